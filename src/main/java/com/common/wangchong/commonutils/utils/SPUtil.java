package com.common.wangchong.commonutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class SPUtil {
	private final SharedPreferences sp;

	private SPUtil(Context context) {
		sp = context.getSharedPreferences("common_sp", Context.MODE_PRIVATE);
	}

	/**
	 * A light wrapper over the context's preferences file, which Android itself caches.
	 */
	public static SPUtil getInstance(Context context) {
		return new SPUtil(context);
	}

	/**
	 * Reads the value of the default's type: Boolean, Integer, Long, Float, else String.
	 */
	@SuppressWarnings("unchecked")
	public <T> T read(String key, T defValue) {
		Object value;
		if (defValue instanceof Boolean) {
			value = sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Integer) {
			value = sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Long) {
			value = sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Float) {
			value = sp.getFloat(key, (Float) defValue);
		} else {
			value = sp.getString(key, (String) defValue);
		}
		return (T) value;
	}

	public void save(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.apply();
	}
}
