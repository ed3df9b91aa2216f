/*
 * Keeps the signed-in user's profile values in one private SharedPreferences file, reading each
 * with a fixed key and a default and writing each with an immediate commit. A single instance is
 * created lazily by getInstance, which also replaces the shared static editor, so getInstance must
 * run before any setter. The feedback account is read from ACache instead, and the rank data is
 * stored as JSON text and parsed back into RankLibrary.
 */
package com.pelmevio.camel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.model.RankLibrary;

/**
 * 本地用户信息操作
 * 显示存储用户名
 */
public class LocalUserInfo {
	private static LocalUserInfo sInstance;
	private static final String PREFERENCE_NAME = "local_shareinfo";//存储名字
	/**
	 * These are static and shared by the single instance, so they are set only once, by the first
	 * context passed to getInstance.
	 */
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor editor = null;
	/**
	 * Holds the application context rather than the given one, so a passed activity is not kept
	 * alive by this static field.
	 */
	private static Context mContext;
	
	private static final String PREF_USERUID = "pre_useruidinfo";//用户ID
	private static final String PREF_USERSESSION = "pre_usersessioninfo";//用户sessionToken
	private static final String PREF_USERFIST = "pre_userfist";//是否首次登陆
	private static final String PREF_USERSNAME = "pre_username";//用户的名字
	private static final String PREF_ICON = "pre_icon";//用户图像
	private static final String PREF_USERSCANUM = "pre_userscannum";//发布次数
	private static final String PREF_PICDOMAIN = "pre_picdomain";//图像域名
	private static final String PREF_USERIMAGETOKEN = "pre_userimagetoken";//图片加密的token，
	private static final String PREF_USERRANKLIBRARY = "pre_userranklibrary";//排行榜

	private LocalUserInfo(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		mContext = cxt.getApplicationContext();
	}
	
	
	public static LocalUserInfo getInstance(Context cxt) {
		if (sInstance == null) {
			sInstance = new LocalUserInfo(cxt);
		}
		// A fresh editor on every call; setters called before any getInstance would hit a null
		// editor.
		editor = mSharedPreferences.edit();
		return sInstance;
	}
	/**
	 * 设置用户UID
	 */
	public void setUserUid(String str_value) {
		editor.putString(PREF_USERUID, str_value);
		// commit writes synchronously, so the value is on disk when the setter returns.
		editor.commit();
	}

	/**
	 * 获取用户UID
	 *
	 * */
	public String getUserUid() {
		return mSharedPreferences.getString(PREF_USERUID, "");
	}
	
	/**
	 * 设置图片加密的token
	 */
	public void setUserImageToken(String str_value) {
		editor.putString(PREF_USERIMAGETOKEN, str_value);
		editor.commit();
	}

	/**
	 * 获取图片加密的token
	 *
	 * */
	public String getUserImageToken() {
		return mSharedPreferences.getString(PREF_USERIMAGETOKEN, "");
	}
	
	/**
	 * 设置图片的域名
	 */
	public void setPicDomain(String str_value) {
		editor.putString(PREF_PICDOMAIN, str_value);
		editor.commit();
	}

	/**
	 * 获取图片的域名
	 *
	 * */
	public String getPicDomain() {
		return mSharedPreferences.getString(PREF_PICDOMAIN, "");
	}
	
	/**
	 * 设置是否首次登陆
	 */
	public void setUserFist(boolean value) {
		editor.putBoolean(PREF_USERFIST, value);
		editor.commit();
	}

	/**
	 * 获取是否首次登陆
	 *
	 * */
	public boolean getUserFist() {
		// Defaults to true, so a store that never had this key counts as a first login.
		return mSharedPreferences.getBoolean(PREF_USERFIST, true);
	}
	
	
	/**
	 * 设置SessionToken
	 */
	public void setUserSession(String str_value) {
		editor.putString(PREF_USERSESSION, str_value);
		editor.commit();
	}

	/**
	 * 获取SessionToken
	 *
	 * */
	public String getUserSession() {
		return mSharedPreferences.getString(PREF_USERSESSION, "");
	}
	
	/**
	 * 设置用户的名字
	 */
	public void setUserName(String str_value) {
		editor.putString(PREF_USERSNAME, str_value);
		editor.commit();
	}

	/**
	 * 获取用户的名字
	 *
	 * */
	public String getUserName() {
		return mSharedPreferences.getString(PREF_USERSNAME, "");
	}
	
	
	/**
	 * 获取用户发布次数
	 *
	 * */
	public int getUserScanNum() {
		// Defaults to 0 until a count is saved.
		return mSharedPreferences.getInt(PREF_USERSCANUM, 0);
	}

	/**
	 * 设置用户发布次数
	 */
	public void setUserScanNum(int value) {
		editor.putInt(PREF_USERSCANUM, value);
		editor.commit();
	}
	
	/**
	 * 获取意见反馈账号（登录时缓存在ACache的"save_feedback_key"）
	 *
	 * */
	public User getUserFeedBack() {
		// The cached object is cast to User, so anything else stored under that key fails with
		// ClassCastException.
		return (User) ACache.get(mContext).getAsObject("save_feedback_key");
	}

	/**
	 * 设置排行榜（/rank/home返回的json）
	 */
	public void setUserRankLibrary(String str_value) {
		editor.putString(PREF_USERRANKLIBRARY, str_value);
		editor.commit();
	}

	/**
	 * 获取排行榜，没有存过时为null
	 *
	 * */
	public RankLibrary getUserRankLibrary() {
		String json = mSharedPreferences.getString(PREF_USERRANKLIBRARY, "");
		// The empty default means nothing was saved, or an empty string was saved; both give null.
		if (json.length() == 0) {
			return null;
		}
		return JSON.parseObject(json, RankLibrary.class);
	}

}
