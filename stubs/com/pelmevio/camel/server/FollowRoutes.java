/*
 * Part of the stand-in server (see StubServer): following other users.
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONArray;

public class FollowRoutes {

	static void register(final StubServer s) {
		final Store store = s.store;
		// Follows fuid, who is told so; -1 when there is no such user.
		s.route("/follow/add", request -> {
			Store.Account account = store.auth(request);
			Store.Account followed = other(store, request);
			if (account.follows.add(followed.uid)) {
				store.notify(followed, account, 120, "");
			}
			return null;
		});
		s.route("/follow/cancel", request -> {
			Store.Account account = store.auth(request);
			account.follows.remove(other(store, request).uid);
			return null;
		});
		// The users I follow.
		s.route("/follow/users", request -> {
			JSONArray users = new JSONArray();
			for (String uid : store.auth(request).follows) {
				users.add(store.user(store.accounts.get(uid)));
			}
			return users;
		});
	}

	private static Store.Account other(Store store, StubServer.Request request) {
		Store.Account other = store.accounts.get(request.get("fuid"));
		if (other == null) {
			throw new StubServer.Failure(-1);
		}
		return other;
	}
}
