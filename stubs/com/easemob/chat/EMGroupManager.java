/*
 * Stand-in for the EaseMob chat SDK (not served): the chat groups of the logged-in user. They come
 * from the stand-in server's /chat/groups (the setting camel.server), asked for the logged-in chat
 * user (EMChatManager.getCurrentUser(), the cid); the groups fetched are kept in memory.
 */
package com.easemob.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The groups live in memory only: there is no local store to load them from. */
	public void loadAllGroups() {
	}

	/**
	 * Replaces the kept groups with the server's list (a group kept before keeps its blocked
	 * flag). Blocks until the server answers.
	 */
	public void getGroupsFromServer() throws IOException {
		// The SDK's getGroupsFromServer returns the fetched groups and throws EaseMobException on
		// failure; this stub returns nothing and throws IOException, so callers read the groups
		// back through getGroup.
		List<EMGroup> fetched = fetchGroups();
		synchronized (this) {
			List<String> ids = new ArrayList<String>();
			for (EMGroup group : fetched) {
				ids.add(group.getGroupId());
				createOrUpdateLocalGroup(group);
			}
			groups.keySet().retainAll(ids);
		}
	}

	/** The group as the server has it now, not kept (see createOrUpdateLocalGroup). */
	public EMGroup getGroupFromServer(String groupId) throws IOException {
		for (EMGroup group : fetchGroups()) {
			if (group.getGroupId().equals(groupId)) {
				return group;
			}
		}
		throw new IOException("no group " + groupId);
	}

	/** Keeps the group; a kept group of the same id takes its name and members. */
	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		EMGroup local = groups.get(group.getGroupId());
		if (local == null) {
			groups.put(group.getGroupId(), group);
		} else {
			local.update(group);
		}
	}

	/**
	 * The kept group, or null. A group not kept (joined since the last fetch) is looked for on the
	 * server, as the SDK would have heard of it.
	 */
	public EMGroup getGroup(String groupId) {
		// The SDK's getGroup only looks in the groups held in memory and gives null for any other;
		// this stub goes on to ask the server for an unknown id, so a call can block on the
		// network.
		synchronized (this) {
			if (groupId == null || groups.containsKey(groupId)) {
				return groups.get(groupId);
			}
		}
		try {
			createOrUpdateLocalGroup(getGroupFromServer(groupId));
		} catch (Exception e) {
			return null;
		}
		synchronized (this) {
			return groups.get(groupId);
		}
	}

	/** Forgets the kept groups (the user logged out). */
	synchronized void clear() {
		groups.clear();
	}

	public synchronized void blockGroupMessage(String groupId) throws IOException {
		local(groupId).setMsgBlocked(true);
	}

	public synchronized void unblockGroupMessage(String groupId) throws IOException {
		local(groupId).setMsgBlocked(false);
	}

	private EMGroup local(String groupId) throws IOException {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new IOException("no group " + groupId);
		}
		return group;
	}

	/** Asks the server for the groups of the logged-in chat user. */
	private List<EMGroup> fetchGroups() throws IOException {
		String cid = EMChatManager.getInstance().getCurrentUser();
		String base = System.getProperty("camel.server", "http://127.0.0.1:8080");
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/chat/groups").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("cid=" + URLEncoder.encode(cid == null ? "" : cid, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		String body;
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		JSONObject answer = JSON.parseObject(body);
		if (answer == null || answer.getIntValue("state") != 1) {
			throw new IOException("/chat/groups answered " + body);
		}
		List<EMGroup> fetched = new ArrayList<EMGroup>();
		JSONArray items = answer.getJSONArray("result");
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			fetched.add(new EMGroup(item.getString("gid"), item.getString("name"),
					new ArrayList<String>(item.getJSONArray("members").toJavaList(String.class))));
		}
		return fetched;
	}
}
