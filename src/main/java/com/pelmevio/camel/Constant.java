/*
 * App-wide static constants that other classes share: list item identifiers, preference keys,
 * message attribute names, a broadcast action string and a debug flag. Every field is final except
 * GROUPID. The storage path is computed once, when the class is first initialized, by appending a
 * folder name to CommonUtils.getSDPath().
 */
package com.pelmevio.camel;

import com.pelmevio.camel.utils.CommonUtils;

public class Constant {

	// 好友
	// 刚进入大家统一的名字和头像
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";

	// sharedPreferences
	public static final String SAVE_USERINFO_KEY = "save_userinfo_key";
	public static final String SAVE_CONTACTINFO_KEY = "save_contactinfo_key";
	public static final String SAVE_GROUPINFO_KEY = "save_groupinfo_key";
	public static final String SAVE_LIBRARYINFO_KEY = "save_libraryinfo_key";
	public static final String SAVE_FEEDBACK_KEY = "save_feedback_key";
	public static final String SAVE_ASSISTANT_KEY = "save_assistant_key";

	public static final String SAVE_SCANISBN_KEY = "save_scanisbn_key";

	public static final String SAVE_GIDHEADS = "save_gidheads";
	public static final String SAVE_UIDHEADS = "save_uidheads";

	// 程序SD存储路径
	public static final String CAMELSDCARDPATH = CommonUtils.getSDPath()
			+ "/PelmeVio/";

	/**
	 * 账号在别处登录
	 */
	public static final String ACCOUNT_REMOVED = "account_removed";

	/**
	 * Not final, so any class can reassign this shared value at run time, and readers see whatever
	 * was written last.
	 */
	public static String GROUPID = "";

	public static final boolean IS_DEBUG = true;

	public static final String BROADCAST_ACTION_JONIN_GTOUP = "com.pelmevio.camel.ui.activity.MainActivity.BroadcastAction";

	/**
	 * 消息是否为借阅或音视频通话记录
	 */
	public static final String MESSAGE_ATTR_IS_BORROW_CALL = "is_borrow_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	/**
	 * 借阅消息中的借书id
	 */
	public static final String MESSAGE_BORROW_ID = "id";
	/**
	 * 借阅消息用于显示的名字
	 */
	public static final String MESSAGE_BORROW_NAME = "borrow_name";
}
