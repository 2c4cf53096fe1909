/*
 * Wraps one private SharedPreferences file for string values. The first getInstance call picks the
 * file name, so later calls with another name still use that first file.
 */
package com.dalrerio.mixsdk.analyse.sdk.dk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class EagleSharedPreferences {
	private static EagleSharedPreferences mEagleSharedPreferences;
	private SharedPreferences sp;

	private EagleSharedPreferences(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * The first context and name passed are kept for the rest of the process.
	 */
	public static EagleSharedPreferences getInstance(Context context, String name) {
		if (mEagleSharedPreferences == null) {
			mEagleSharedPreferences = new EagleSharedPreferences(context, name);
		}
		return mEagleSharedPreferences;
	}

	// 读取，没有时返回null
	public String read(String key) {
		// An absent key gives null, never an empty string.
		return sp.getString(key, null);
	}

	// 立即保存
	public void save(String key, String value) {
		// commit writes to disk before returning. Its boolean result is dropped, so a failed save
		// goes unnoticed.
		sp.edit().putString(key, value).commit();
	}
}
