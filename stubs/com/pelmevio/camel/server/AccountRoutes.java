/*
 * Part of the stand-in server (see StubServer): the user's own account and profile.
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AccountRoutes {

	static void register(final StubServer s) {
		final Store store = s.store;
		// The profile with the follows and the system accounts (LoginInfo); -1103004 until complete.
		s.route("/account/info", request -> {
			Store.Account account = store.auth(request);
			if (!account.isComplete()) {
				throw new StubServer.Failure(-1103004);
			}
			return loginInfo(store, account);
		});
		// Sets the profile; the sign comes as "job". -1103001 when another user has the name.
		s.route("/account/update", request -> {
			Store.Account account = store.auth(request);
			String name = request.get("name");
			for (Store.Account other : store.accounts.values()) {
				if (other != account && name.equals(other.name)) {
					throw new StubServer.Failure(-1103001);
				}
			}
			account.name = name;
			account.head = request.get("head");
			account.address = request.get("address");
			account.sex = request.getInt("sex", 0);
			account.job = request.get("job");
			account.signature = account.job;
			if (account.libraryname == null) {
				account.libraryname = name + "的书房";
			}
			return loginInfo(store, account);
		});
	}

	static JSONObject loginInfo(Store store, Store.Account account) {
		JSONObject info = store.user(account);
		info.put("cpwd", account.cpwd);
		JSONArray follows = new JSONArray();
		for (String uid : account.follows) {
			follows.add(store.user(store.accounts.get(uid)));
		}
		info.put("follows", follows);
		info.put("assistant", store.user(store.assistant));
		info.put("feedBack", store.user(store.feedback));
		return info;
	}
}
