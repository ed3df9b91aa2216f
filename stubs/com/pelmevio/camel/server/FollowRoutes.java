/*
 * Part of the stand-in server (see StubServer): following other users.
 */
package com.pelmevio.camel.server;

public class FollowRoutes {

	static void register(final StubServer s) {
		final Store store = s.store;
		// Follows fuid, who is told so; -1 when there is no such user.
		s.route("/follow/add", request -> {
			Store.Account account = store.auth(request);
			Store.Account followed = store.account(request.get("fuid"));
			if (account.follows.add(followed.uid)) {
				store.notify(followed, account, 120, "");
			}
			return null;
		});
		s.route("/follow/cancel", request -> {
			Store.Account account = store.auth(request);
			account.follows.remove(store.account(request.get("fuid")).uid);
			return null;
		});
		// The users I follow.
		s.route("/follow/users", request -> store.users(store.auth(request).follows));
	}
}
