/*
 * Stand-in for the EaseMob chat SDK (not served): a chat group, as the stand-in server's
 * /chat/groups lists it. Members and owner are chat user names (cids).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final String groupId;
	private String groupName;
	private String owner;
	private List<String> members;
	private boolean msgBlocked;

	EMGroup(String groupId, String groupName, String owner, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.members = members;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return members;
	}

	/** Whether the user has blocked this group's messages (kept on the device only). */
	public boolean getMsgBlocked() {
		return msgBlocked;
	}

	/** Takes name, owner and members from a group fetched from the server. */
	void update(EMGroup from) {
		groupName = from.groupName;
		owner = from.owner;
		members = new ArrayList<String>(from.members);
	}

	void setMsgBlocked(boolean msgBlocked) {
		this.msgBlocked = msgBlocked;
	}
}
