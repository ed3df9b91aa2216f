/*
 * Stores the chat account name and password in private shared preferences, and at startup logs the
 * chat client back in when both are stored. onInit must run before any other method, because they
 * all read the preferences field it sets. logout clears only the password, which is enough to make
 * isLogined false while the name stays stored.
 */
package com.pelmevio.camel;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * Keeps the chat account that the app logged in with, so that a restart stays logged in.
 */
public class CamelHXSDKHelper {

	private static final String PREFERENCE_NAME = "hx_account";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	/**
	 * Created when the class loads; preferences stays null until onInit runs.
	 */
	private static CamelHXSDKHelper instance = new CamelHXSDKHelper();
	private SharedPreferences preferences;

	public static CamelHXSDKHelper getInstance() {
		return instance;
	}

	public void onInit(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Needs both values non-null; the login gets a null callback, so its outcome is not
		// reported here.
		if (isLogined()) {
			EMChatManager.getInstance().login(getHXId(), getPassword(), null);
		}
	}

	public boolean isLogined() {
		return getHXId() != null && getPassword() != null;
	}

	public String getHXId() {
		return preferences.getString(PREF_USERNAME, null);
	}

	public String getPassword() {
		return preferences.getString(PREF_PWD, null);
	}

	public void setHXId(String username) {
		preferences.edit().putString(PREF_USERNAME, username).commit();
	}

	public void setPassword(String pwd) {
		preferences.edit().putString(PREF_PWD, pwd).commit();
	}

	public void logout(EMCallBack callback) {
		// The password goes first, so the stored login counts as gone before the chat client is
		// told to log out.
		setPassword(null);
		EMChatManager.getInstance().logout();
		// callback.onSuccess runs right after logout() returns, whatever the chat logout did.
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
