package com.vellenia.immeet.common;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpHttpsClientProbeTest {
    @Test
    public void probe() throws Exception {
        com.vellenia.immeet.AppDriver.startServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            System.out.println("PROBE got " + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(in));
            byte[] out = "{\"retcode\":1012}\n".getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        HttpClient c = HttpsClient.newHttpsClient();
        HttpPost p = new HttpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
        MultipartEntityBuilder b = MultipartEntityBuilder.create();
        b.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        b.addTextBody("ftypes", "1", ContentType.TEXT_PLAIN);
        b.addTextBody("fnames", "1.jpg", ContentType.TEXT_PLAIN);
        b.addPart("images", new ByteArrayBody(new byte[]{65,66,67}, "1.jpg"));
        p.setEntity(b.build());
        HttpResponse r = c.execute(p, new BasicHttpContext());
        System.out.println("PROBE reply " + EntityUtils.toString(r.getEntity()));
        try {
            HttpResponse r2 = c.execute(new HttpPost("https://service.example/v1/geoip"));
            System.out.println("PROBE https " + r2.getStatusLine() + " " + EntityUtils.toString(r2.getEntity()));
        } catch (Throwable e) { System.out.println("PROBE https " + e); }
        try {
            HttpResponse r3 = new DefaultHttpClient().execute(new HttpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/upload"));
            System.out.println("PROBE default " + r3.getStatusLine());
        } catch (Throwable e) { System.out.println("PROBE default " + e); }
        server.stop(0);
    }
}
