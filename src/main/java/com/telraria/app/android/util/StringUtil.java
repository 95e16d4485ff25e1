/*
 * Groups helpers for login data, building URLs from ids, converting time strings, and caching
 * video details both in memory and in SharedPreferences. Gson turns stored JSON back into
 * entities: the login record comes from the "user_data" key of "login_file", and video entries
 * come from the "video_cache" file keyed by video id. progressVideoInfo sits on top of
 * getCacheVideoString and the static cachedVideos map, while the other methods stand alone.
 */
package com.telraria.app.android.util;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.telraria.app.android.My99IconApplication;
import com.telraria.app.android.config.Constants;
import com.telraria.app.android.config.URLConstants;
import com.telraria.app.android.entity.BingliDangan.Dangan;
import com.telraria.app.android.entity.KangFuFangAnEntity.VideoInfo;
import com.telraria.app.android.entity.LoginEntity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 登录信息、时间转换及视频缓存等工具方法
 */
public class StringUtil {

	/**
	 * Memory layer in front of the "video_cache" preferences file, keyed by video id; it is filled
	 * only in progressVideoInfo and kept for the life of the process.
	 */
	private static HashMap<String, VideoInfo> cachedVideos = new HashMap<String, VideoInfo>();

	public static LoginEntity getLoginEntity(Context context) {
		LoginEntity login = null;
		try {
			Gson gson = new Gson();
			String responseString = SharedPreferenceUtil.getInstance()
					.getString(context, "login_file",
							"user_data", "");
			// When nothing is stored, the empty default makes Gson return null, and bad JSON is
			// caught below, so callers get null in both cases.
			login = gson.fromJson(responseString, LoginEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return login;
	}

	/** 获取视频的URL */
	public static String getVideoUrl(String videoId) {
		// The id is appended as it is, without URL encoding.
		return URLConstants.BASE_URL + "video?videoid="
				+ videoId;
	}
	
	public static String getImageUrl(String imgId) {
		return "http://www.images-host.example/"+imgId;
	}

	/** 为了反向解析会话返回的时间 */
	public static long getTime(String user_time, String format) {
		long re_time = 0;
		SimpleDateFormat d = new SimpleDateFormat(format);
		Date date;
		try {
			// Parsed in the device's default time zone. Text that does not match format is caught
			// below and yields 0, which callers cannot tell apart from the epoch itself.
			date = d.parse(user_time);
			re_time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/** 为了反向解析会话返回的时间 */
	public static String getStrTime(String cc_time, String format) {
		String re_StrTime = null;
		String timeStr = cc_time;
		// Accepts values in scientific notation: "1.4E12" becomes "1400000000000" before parsing.
		// A null cc_time throws here, outside the try.
		if (cc_time.contains("E") || cc_time.contains("e")) {
			BigDecimal bigNum = new BigDecimal(cc_time);
			timeStr = bigNum.toPlainString();
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// A value with a fraction, such as "1.5E0" becoming "1.5", fails Long.valueOf and is
			// caught, so the method returns null.
			long lcc_time = Long.valueOf(timeStr);
			re_StrTime = sdf.format(new Date(lcc_time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re_StrTime;
	}

	public static boolean existsFangan(VideoInfo fangan,boolean isDel) {
		if (fangan == null || Constants.yiShengChildList == null
				|| Constants.yiShengChildList.size() == 0) {
			return false;
		}
		for (int i = 0; i < Constants.yiShengChildList.size(); i++) {
			// Matching is by videoid only; a fangan with a null videoid never matches, and the
			// method returns false.
			if (fangan.videoid != null
					&& fangan.videoid
							.equals(Constants.yiShengChildList.get(i).videoid)) {
				if (isDel) {
					Constants.yiShengChildList.remove(fangan);
				}
				return true;
			}
		}
		return false;
	}

	/** video单例控制和本地缓存 */
	public static VideoInfo progressVideoInfo(String videoId, VideoInfo video) {
		VideoInfo cachedVideo = null;
		if (videoId == null) {
			return null;
		}
		// Lookup order: a non-null memory entry is returned at once; otherwise the preferences
		// file is read and the result is cached in memory.
		if (cachedVideos.containsKey(videoId)) {
			if (cachedVideos.get(videoId) != null) {
				cachedVideo = cachedVideos.get(videoId);
				return cachedVideo;
			}
		} else {
			// The passed video is saved only when the id has no memory entry, so new data for a
			// cached id is ignored. Example: progressVideoInfo("7", a) saves a and returns a copy
			// of it; a later progressVideoInfo("7", b) returns that same copy, not b.
			if (videoId != null && video != null) {
				SharedPreferenceUtil.getInstance().putString(
						My99IconApplication.getInstance(),
						"video_cache", videoId,
						new Gson().toJson(video));
			}
		}
		String videoCache = getCacheVideoString(videoId);
		if (videoCache != null) {
			cachedVideo = new Gson().fromJson(videoCache, VideoInfo.class);
			// The cached object is a fresh Gson copy, not the video passed in, so later changes to
			// the argument do not reach the cache.
			cachedVideos.put(videoId, cachedVideo);
		}
		return cachedVideo;
	}

	/**
	 * Returns null when nothing has been stored for the id.
	 */
	public static String getCacheVideoString(String videoId) {
		return SharedPreferenceUtil.getInstance().getString(
				My99IconApplication.getInstance(),
				"video_cache", videoId, null);
	}

	public static void progressOtherToString(RequestParams params) {
	}

	/**
	 * Sorts the entries by the first Dangan's ctime, newest first, and returns them in that order
	 * (a LinkedHashMap). Empty lists or a non-numeric ctime throw.
	 */
	public static HashMap sortByValues(HashMap map) {
		List list = new LinkedList(map.entrySet());
		// 自定义比较器
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				ArrayList<Dangan> d1 = (ArrayList<Dangan>) ((Map.Entry) o1).getValue();
				ArrayList<Dangan> d2 = (ArrayList<Dangan>) ((Map.Entry) o2).getValue();
				if (d1 == null || d2 == null) {
					return 0;
				} else {
					// Only each list's first element decides the order, and its ctime must be a
					// numeric string. Example: for ctimes "200" and "100", compare returns -1, so
					// the "200" entry comes first.
					long c1 = Long.valueOf(d1.get(0).ctime);
					long c2 = Long.valueOf(d2.get(0).ctime);
					return c1 > c2 ? -1 : 1;
				}
			}
		});
		// LinkedHashMap keeps the sorted insertion order, which a plain HashMap would lose.
		HashMap sorted = new LinkedHashMap();
		for (Object entry : list)
			sorted.put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
		return sorted;
	}
}
