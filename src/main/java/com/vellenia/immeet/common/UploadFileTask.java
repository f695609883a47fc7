/*
 * Uploads one or more in-memory files in the background and reports whether all of them succeeded.
 * Each map passed to execute supplies a file name, a type string and the raw bytes. doInBackground
 * hands each set to sendData, which posts them as a multipart form to a fixed endpoint. sendData
 * then reads a JSON reply whose retcode decides success.
 */
package com.vellenia.immeet.common;

import android.os.AsyncTask;
import android.util.Log;

import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class UploadFileTask extends AsyncTask<Map<String, Object>, Void, Boolean> {
    private static final String TAG = "UploadFileTask";

    @Override
    protected Boolean doInBackground(Map<String, Object>... params) {
        // Starts true, so a call with no maps reports success. The non-short-circuit &= keeps
        // sending the remaining files after one fails, while still making the result false.
        boolean allOk = true;
        for (int i = 0; i < params.length; i++) {
            Map<String, Object> upfileInfo = params[i];
            // Reads the keys fname, ftype and bitmapBytes; a value of another type throws
            // ClassCastException at these casts.
            String fname = (String) upfileInfo.get("fname");
            String ftype = (String) upfileInfo.get("ftype");
            byte[] bitmapBytes = (byte[]) upfileInfo.get("bitmapBytes");
            allOk &= sendData(fname, ftype, bitmapBytes);
        }
        return allOk;
    }

    /**
     * dirName is sent as the ftypes field, and imageName is sent both as fnames and as the file
     * name of the images part.
     */
    public boolean sendData(String imageName, String dirName, byte[] bitmapBytes) {
        boolean isOk = false;

        try {
            HttpClient httpClient = HttpsClient.newHttpsClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost("http://files.example/upload");
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addTextBody("ftypes", dirName, ContentType.TEXT_PLAIN);
            builder.addTextBody("fnames", imageName, ContentType.TEXT_PLAIN);
            builder.addPart("images", new ByteArrayBody(bitmapBytes, imageName));
            httpPost.setEntity(builder.build());
            HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
            String sResponse;
            try {
                // Only the first line of the reply is read, so the JSON must arrive on a single
                // line.
                sResponse = bufferedReader.readLine();
            } finally {
                bufferedReader.close();
            }

            // If the reply body was empty, sResponse is null and this constructor throws, which
            // the catch below turns into a false result.
            JSONObject jsonObject=new JSONObject(sResponse);
            int retcode = jsonObject.getInt("retcode");
            Log.d(TAG, "--->sendData: 注册上传头像， imageName=" + imageName + ", retcode=" + retcode);
            if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
                Log.d(TAG, "--->sendData: 注册上传头像， imageName=" + imageName + ", retcode=" + retcode + ", 上传成功");
                isOk = true;
            } else {
                Log.d(TAG, "--->sendData: 注册上传头像， imageName=" + imageName + ", retcode=" + retcode + ", 上传s瑟吉欧白");
                isOk = false;
            }
        } catch (Exception exception) {
            Log.d(TAG, "--->sendData: exception=" + exception.toString());
        }
        return isOk;
    }

}
