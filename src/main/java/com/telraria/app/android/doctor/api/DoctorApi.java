/*
 * Static request helpers for the "docpr" endpoint. Each one starts from the shared parameters
 * returned by getParams, sets a numeric "type" that selects the operation, and sends the request
 * through the inherited get with the caller's handler. Only docPr adds a timestamp and a JSON
 * payload.
 */
package com.telraria.app.android.doctor.api;

import com.loopj.android.http.RequestParams;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.StringUtil;

public class DoctorApi extends CommonApi {



    public static void docPr(String jsonString,MyHttpResponseHandler handler){
        RequestParams params = getParams();
        params.put("type", 1);
        // ctime is the current epoch time in milliseconds, sent as a string.
        params.put("ctime",System.currentTimeMillis()+"");
        params.put("jsonString",jsonString);
        get(params, "docpr", handler);
    }

    public static void bingLiDangan(MyHttpResponseHandler handler){
        RequestParams params = getParams();
        params.put("type", 2);
        get(params, "docpr", handler);
    }

    public static void getByRiLi(String time,MyHttpResponseHandler handler){
        RequestParams params = getParams();
        params.put("type", 5);
        params.put("startTime",time);
        get(params, "docpr", handler);
    }

    public static void getHongdian(MyHttpResponseHandler handler){
        RequestParams params = getParams();
        params.put("type", 4);
        // start of the current day
        Long start = StringUtil.getTime(StringUtil.getStrTime(System.currentTimeMillis()+"","yyyyMMdd"),"yyyyMMdd");
        // Formatting to the yyyyMMdd pattern and parsing back is what discards the hours, minutes
        // and seconds.
        params.put("startTime",start);
        get(params, "docpr", handler);
    }
}
