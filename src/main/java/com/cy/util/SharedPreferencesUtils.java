package com.cy.util;

import android.content.SharedPreferences;

/**
 * SharedPreferences的简单封装。
 * 标记（flag）按键直接读写；数据（data）用 mKey/mValue 读写。
 */
public class SharedPreferencesUtils {
	/** 推送通道ID在CONFIG_DATA中的键，由推送接收器写入 */
	public static final String CHANNEL_ID = "channel_id";

	private SharedPreferences mPreferences;
	private String mKey;
	private String mValue;

	public SharedPreferencesUtils(SharedPreferences preferences) {
		this("", "", preferences);
	}

	public SharedPreferencesUtils(SharedPreferences preferences, String key) {
		this(key, "", preferences);
	}

	public SharedPreferencesUtils(String key, String value,
			SharedPreferences preferences) {
		mKey = key;
		mValue = value;
		mPreferences = preferences;
	}

	/** 该键是否已存储 */
	public boolean checkFlag(String key) {
		return mPreferences.contains(key);
	}

	/** 该键的值，不存在时为"" */
	public String getFlag(String key) {
		return mPreferences.getString(key, "");
	}

	public void insertFlag(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void clearFlag(String key) {
		mPreferences.edit().remove(key).commit();
	}

	public void clearAll() {
		mPreferences.edit().clear().commit();
	}

	public void setmKey(String key) {
		mKey = key;
	}

	public void setmValue(String value) {
		mValue = value;
	}

	/** 以mKey存入mValue */
	public void insertData() {
		insertFlag(mKey, mValue);
	}

	/** mKey的值，不存在时为"" */
	public String readData() {
		return getFlag(mKey);
	}

	public boolean checkChannelId() {
		return !getFlag(CHANNEL_ID).equals("");
	}

	public String getChannelID() {
		return getFlag(CHANNEL_ID);
	}
}
