/*
 * Stand-in for the EaseMob chat SDK (not served): a chat group, as the stand-in server's
 * /chat/groups lists it. Members are chat user names (cids).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final String groupId;
	private String groupName;
	private List<String> members;
	private boolean msgBlocked;

	EMGroup(String groupId, String groupName, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.members = members;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<String> getMembers() {
		return members;
	}

	/** Whether the user has blocked this group's messages (kept on the device only). */
	public boolean getMsgBlocked() {
		return msgBlocked;
	}

	/** Takes name and members from a group fetched from the server. */
	void update(EMGroup from) {
		groupName = from.groupName;
		members = new ArrayList<String>(from.members);
	}

	void setMsgBlocked(boolean msgBlocked) {
		this.msgBlocked = msgBlocked;
	}
}
