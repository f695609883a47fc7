/*
 * Loads a province and city table from a raw JSON resource once, on first access, and turns
 * province and city ids into a display name. The constructor reads the resource into a string
 * through readRaw, parses it with Gson into a MeetProvincesModel and keeps its province list.
 * getProvinceList exposes that list, and getAddress scans it.
 */
package com.vellenia.immeet.common;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.vellenia.immeet.R;
import com.vellenia.immeet.mode.CityModel;
import com.vellenia.immeet.mode.MeetProvincesModel;
import com.vellenia.immeet.mode.ProvinceModel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CityManager {
    private static CityManager mInstance;

    private List<ProvinceModel> province_list;

    /**
     * The Context is used only when the instance is first created; later calls ignore it.
     */
    public static CityManager getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new CityManager(c);
        }
        return mInstance;
    }

    private CityManager(Context c) {
        String ret = readRaw(c, R.raw.citys);
        Gson gson = new Gson();
        MeetProvincesModel model = gson.fromJson(ret, MeetProvincesModel.class);
        province_list = model.getMeetprovinces();

    }

    public List<ProvinceModel> getProvinceList() {
        return province_list;
    }

    /**
     * Appends the matching province name and then the matching city name with no separator, so a
     * province named A with its city B gives AB. An unknown province gives an empty string, and a
     * known province with an unknown city gives only the province name. Both ids must be non-null
     * because equals is called on them.
     */
    public String getAddress(String provinceId, String cityId) {
        StringBuffer address = new StringBuffer();
        for (int i=0; i<province_list.size(); i++) {
            ProvinceModel provinceModel = province_list.get(i);
            if (provinceId.equals(provinceModel.getProvinceId())) {
                address.append(provinceModel.getProvinceName());
                List<CityModel> city_list = provinceModel.getCitys();
                for (int j=0; j<city_list.size(); j++) {
                    CityModel cityModel = city_list.get(j);
                    if (cityId.equals(cityModel.getCityId())) {
                        address.append(cityModel.getCityName());
                    }
                }
            }
        }
        Log.d("TAG", "--->getAddress: provinceId=" + provinceId + ", cityId=" + cityId + ", address=" + address.toString());
        return address.toString();
    }

    private String readRaw(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);

        // 要读取的文件的长度
        try {
            // The available byte count is only logged; the reading below does not depend on it.
            int len = is.available();
            Log.d("TAG", "--->要读取的文件长度=" + len);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        String result = null;
        try {
            int totallen = 0;
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads 1024-byte chunks until read returns -1. Only byteCount bytes are written each
            // time, so a short last chunk adds no leftover bytes.
            while ((byteCount = is.read(buffer)) != -1) {
                baos.write(buffer, 0, byteCount);
                totallen += byteCount;
            }
            Log.d("TAG", "--->总共读取到的文件长度=" + totallen);
            is.close();
            baos.close();
            // Decodes the bytes with the platform default charset.
            result = new String(baos.toByteArray());
            Log.d("TAG", "--->实际的文件长度=" + result.getBytes().length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Stays null when an IOException interrupts reading.
        return result;
    }

}
