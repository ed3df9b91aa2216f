/*
 * Notification payload with an unread count and a message list; each message carries sender, type,
 * time, read flag and tags, and both lists start empty.
 */
package com.pelmevio.camel.model;

import com.pelmevio.camel.domain.User;

import java.util.ArrayList;

public class NotifyInfo {
	
	public int unreadcnt;
	public ArrayList<NotifyMsg> msgs = new ArrayList<NotifyMsg>();
	
	public class NotifyMsg{
		public String id;
		public int no;
		public String content;//内容
		public int type;//类型
		public long time;//时间
		public User from;
		public int isread;//0未读　１已读
		public ArrayList<String>tags = new ArrayList<String>();
	}
	
}
