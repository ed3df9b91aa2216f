/*
 * Part of the stand-in server (see StubServer): a user's notifications, which the server's own
 * events add through Store.notify.
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageRoutes {

	static void register(final StubServer s) {
		final Store store = s.store;
		// A page of my notifications, newest first ({unreadcnt, msgs}); the ones read are marked read.
		s.route("/message/index", request -> {
			Store.Account account = store.auth(request);
			List<JSONObject> newestFirst = new ArrayList<JSONObject>();
			for (int i = account.messages.size() - 1; i >= 0; i--) {
				newestFirst.add((JSONObject) account.messages.get(i).clone());
			}
			JSONObject info = new JSONObject(true);
			info.put("unreadcnt", unread(account));
			List<JSONObject> page = StubServer.page(newestFirst, request);
			info.put("msgs", page);
			for (JSONObject read : page) {
				account.messages.get(account.messages.size() - read.getIntValue("no")).put("isread", 1);
			}
			return info;
		});
		// The number of unread notifications; the poll also tells where the user is.
		s.route("/notify", request -> {
			Store.Account account = store.auth(request);
			if (!request.get("Coordinate").isEmpty()) {
				account.coordinate = request.get("Coordinate");
			}
			JSONObject result = new JSONObject(true);
			result.put("newmsg", unread(account));
			return result;
		});
	}

	private static int unread(Store.Account account) {
		int count = 0;
		for (JSONObject message : account.messages) {
			if (message.getIntValue("isread") == 0) {
				count++;
			}
		}
		return count;
	}
}
