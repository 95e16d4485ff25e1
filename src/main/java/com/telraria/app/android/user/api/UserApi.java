/*
 * Builds request parameters for a set of server endpoints and sends each one with get and the
 * caller's handler. Every method starts from getParams. Most methods add a numeric type which,
 * together with the endpoint name, picks the operation: for example, userpr gets 1 from
 * addUserFangan, 2 from queryUserFangan, 3 from both delete methods, 4 from both modify methods
 * and 5 from queryLiShiFangan. List arguments go out as JSON strings made by Gson. The methods
 * keep no state, and only uploadToken acts on the reply.
 */
package com.telraria.app.android.user.api;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.telraria.app.android.My99IconApplication;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.LishiFanganEntity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.SharedPreferenceUtil;
import com.telraria.app.android.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserApi extends CommonApi {
	
	/**
	 * Sends type, pillName, times, count and the start st as given, and derives the end et as st
	 * plus the given number of whole days in milliseconds; pillId and timelist are added only when
	 * non-null.
	 */
	public static void createPill(String pillId, ArrayList<String> timeList, int type, String pillName,
			String times, int count, long st, int days, MyHttpResponseHandler responseHandler) {
		RequestParams params = getParams();
		params.put("type", type);
		params.put("pillName", pillName);
		params.put("times", times);
		params.put("count", count);
		params.put("st", st);
		// days * 3600 * 24 is int arithmetic before 1000.0 makes it double; for example, st = 1000
		// and days = 2 give 172800 * 1000.0 + 1000 = 172801000.0.
		Double et = st + days * 3600 * 24 * 1000.0;
		// The #.# pattern prints without exponent notation, so et goes out as 172801000 rather
		// than Double's 1.72801E8; the fraction is zero here because st and days are integers.
		DecimalFormat df = new DecimalFormat("#.#");
		String result = df.format(et);
		params.put("et", result);
		if(pillId != null) {
			params.put("pillId", pillId);
		}
		if(timeList != null) {
			Gson gson = new Gson();
			params.put("timelist", gson.toJson(timeList));
		}
		get(params, "pill", responseHandler);
	}
	public static void queryPill(MyHttpResponseHandler responseHandler) {
		RequestParams params = getParams();
		params.put("type", 2);
		get(params, "pill", responseHandler);
	}
	
	public static void queryJianShenFangVideo(MyHttpResponseHandler responseHandler) {
		RequestParams params = getParams();
		get(params, "fitness", responseHandler);
	}
	
	public static void queryUserFangan(MyHttpResponseHandler responseHandler) {
		RequestParams params = getParams();
		params.put("type", 2);
		get(params, "userpr", responseHandler);
	}
	
	public static void addUserFangan(boolean jiainshenfang, ArrayList<String> videoids, MyHttpResponseHandler responseHandler) {
		RequestParams params = getParams();
		params.put("type", 1);
		// videoids is left out for a null or empty list, and fitness is sent only as the text
		// true, never as false.
		if(videoids != null && videoids.size() > 0) {
			Gson gson = new Gson();
			params.put("videoids", gson.toJson(videoids));
		}
		if(jiainshenfang) {
			params.put("fitness", "true");
		}
		get(params, "userpr", responseHandler);
	}
	
	public static void delUserFangan(String videoid, MyHttpResponseHandler responseHandler) {
		RequestParams params = getParams();
		params.put("type", 3);
		params.put("videoid", videoid);
		get(params, "userpr", responseHandler);
	}
	
	/**
	 * Uses the same type 3 as delUserFangan and adds docpid next to videoid.
	 */
	public static void delYiShengFangan(String docpid, String videoid, MyHttpResponseHandler responseHandler) {
		RequestParams params = getParams();
		params.put("type", 3);
		params.put("docpid", docpid);
		params.put("videoid", videoid);
		get(params, "userpr", responseHandler);
	}
	
	public static void createRecipet(String recipeid, String imgid, String preName,
			String docName, String hospital, String ctime, MyHttpResponseHandler responseHandler) {
		RequestParams params = getParams();
		params.put("imgid", imgid);
		params.put("preName", preName);
		params.put("doc", docName);
		params.put("hospital", hospital);
		params.put("ctime", ctime);
		// A null recipeid sends type 1 without recipeid; any other value sends type 3 along with
		// recipeid, and the other fields are the same in both cases.
		if(recipeid == null) {
			params.put("type", 1);
		} else {
			params.put("type", 3);
			params.put("recipeid", recipeid);
		}
		get(params, "recipet", responseHandler);
	}
	
	public static void queryRecipt(MyHttpResponseHandler responseHandler) {
		RequestParams params = getParams();
		params.put("type", 2);
		get(params, "recipet", responseHandler);
	}
	
	public static void queryLiShiFangan(String phone, MyHttpResponseHandler responseHandler) {
		RequestParams params = getParams();
		params.put("type", 5);
		// Only when phone is given, it replaces any phone already in the base parameters, and
		// docPhone is the trimmed phone of the first user_info entry of the stored login, so a
		// stored login with at least one entry is required here.
		if(phone != null) {
			params.remove("phone");
			params.put("phone", phone);
			LoginEntity loginEntity = StringUtil.getLoginEntity(My99IconApplication.getInstance());
			String docPhone = loginEntity.user_info.get(0).phone.trim();
			params.put("docPhone", docPhone);
		}
		get(params, "userpr", responseHandler);
	} 
	
	public static void modifyUserFangan(ArrayList<LishiFanganEntity.project.video> videos, MyHttpResponseHandler handler) {
		RequestParams params = getParams();
		params.put("type", 4);
		if(videos != null) {
			Gson gson = new Gson();
			params.put("videosJsonStr", gson.toJson(videos));
		}
		get(params, "userpr", handler);
	}
	
	public static void modifyDoctorFangan(String docpid, ArrayList<LishiFanganEntity.project.video> videos, MyHttpResponseHandler handler) {
		RequestParams params = getParams();
		params.put("type", 4);
		params.put("docpid", docpid);
		if(videos != null) {
			Gson gson = new Gson();
			params.put("videosJsonStr", gson.toJson(videos));
		}
		get(params, "userpr", handler);
	}
	
	public static void getTimeLine(String et, MyHttpResponseHandler handler) {
		RequestParams params = getParams();
		params.put("type", 1);
		// A null et sends the current time in milliseconds; otherwise the caller's string is sent
		// unchanged.
		if(et == null) {
			params.put("et", System.currentTimeMillis());
		} else {
			params.put("et", et);
		}
		get(params, "timeline", handler);
	}
	
	public static void modifyTixingShijian(ArrayList<String> modify_time_list, MyHttpResponseHandler handler) {
		RequestParams params = getParams();
		params.put("type", 2);
		// The list is serialized even when it is null, which Gson writes as the text null.
		Gson gson = new Gson();
		params.put("noticeTimes", gson.toJson(modify_time_list));
		Log.i("test modify time ", params.toString());
		get(params, "timeline", handler);
	}
	
	public static void delYao(String id, MyHttpResponseHandler handler) {
		RequestParams params = getParams();
		params.put("type", 4);
		params.put("pillId", id);
		get(params, "pill", handler);
	}
	
	public static void delChufang(String id, MyHttpResponseHandler handler) {
		RequestParams params = getParams();
		params.put("type", 4);
		params.put("recipeid", id);
		get(params, "recipet", handler);
	}
	
	public static void resetPwd(String password, String oldPassword, MyHttpResponseHandler handler) {
		RequestParams params = getParams();
		params.put("password", password);
		params.put("oldPassword", oldPassword);
		get(params, "pass", handler);
	}
	
	/**
	 * Registers the device token with deviceType 2 and stores it under key token in the __token__
	 * preferences only when the reply parses to code 200, so a failed upload leaves the stored
	 * value as it was.
	 */
	public static void uploadToken(final String token) {
		RequestParams params = getParams();
		params.put("deviceToken", token);
		params.put("deviceType", "2");
		get(params, "device", new MyHttpResponseHandler(false, false, null) {

			@Override
			public void processSucData(String responseString) {
				Gson gson = new Gson();
				BaseEntity baseEntity = gson.fromJson(responseString, BaseEntity.class);
				if(baseEntity.code == 200) {
					SharedPreferenceUtil.getInstance().putString(
							My99IconApplication.getInstance(), "__token__",
							"token", token);
				}
			}
			
		});
	}
	
}
