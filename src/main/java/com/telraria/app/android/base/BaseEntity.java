/*
 * A serializable base type for entities, with a helper that maps a JSONObject onto an entity class
 * through Gson.
 */
package com.telraria.app.android.base;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	/**
	 * 把JSON对象映射到实体的公有字段
	 */
	public static <T> T createEntityFromJson(JSONObject json, Class<T> cls) throws JSONException {
		try {
			return new Gson().fromJson(json.toString(), cls);
		} catch (JsonParseException e) {
			// Gson parse errors are rethrown as JSONException, so callers catch only one exception
			// type.
			throw new JSONException(e.getMessage());
		}
	}
}
