/*
 * Part of the stand-in server (see StubServer): the chat groups. Every book has a chat group whose
 * gid is the book's ISBN and whose name is the book's; a user who has the book in his library is in
 * its group until he leaves it (/chat/quit). The chat SDK's stand-in (EMGroupManager) reads the
 * same groups, naming the user by his chat id (cid) instead of uid and session.
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ChatRoutes {

	static void register(final StubServer s) {
		final Store store = s.store;
		// The groups of a user: [{gid, name, members}], members as cids.
		s.route("/chat/groups", request -> {
			Store.Account account = request.get("uid").isEmpty() ? byCid(store, request.get("cid")) : store.auth(request);
			join(store);
			JSONArray groups = new JSONArray();
			for (Store.Group group : store.groups.values()) {
				if (!group.members.contains(account.uid)) {
					continue;
				}
				JSONObject item = new JSONObject(true);
				item.put("gid", group.gid);
				item.put("name", group.name);
				JSONArray members = new JSONArray();
				for (String uid : group.members) {
					members.add(store.accounts.get(uid).cid);
				}
				item.put("members", members);
				groups.add(item);
			}
			return groups;
		});
		// The users with the given chat ids: {"u":[user, ...]}. cids is "a,b" or "['a','b']".
		s.route("/chat/info", request -> {
			store.auth(request);
			JSONArray users = new JSONArray();
			for (String cid : request.get("cids").split("[\\[\\]',\"\\s]+")) {
				for (Store.Account account : store.accounts.values()) {
					if (!cid.isEmpty() && cid.equals(account.cid)) {
						users.add(store.user(account));
					}
				}
			}
			JSONObject result = new JSONObject(true);
			result.put("u", users);
			return result;
		});
		s.route("/chat/quit", request -> {
			Store.Account account = store.auth(request);
			join(store);
			Store.Group group = store.groups.get(request.get("gid"));
			if (group == null || !group.members.contains(account.uid)) {
				throw new StubServer.Failure(-1);
			}
			group.members.remove(account.uid);
			group.quitters.add(account.uid);
			return null;
		});
	}

	/** Puts every user into the groups of the books in his library, unless he left them. */
	static void join(Store store) {
		for (Store.Account account : store.accounts.values()) {
			for (String isbn : account.books) {
				Store.Group group = store.groups.get(isbn);
				if (group == null) {
					group = new Store.Group();
					group.gid = isbn;
					JSONObject book = store.catalogue.get(isbn);
					group.name = book != null && book.getString("name") != null ? book.getString("name") : isbn;
					store.groups.put(isbn, group);
				}
				if (!group.quitters.contains(account.uid)) {
					group.members.add(account.uid);
				}
			}
		}
	}

	private static Store.Account byCid(Store store, String cid) {
		for (Store.Account account : store.accounts.values()) {
			if (account.cid != null && account.cid.equals(cid)) {
				return account;
			}
		}
		throw new StubServer.Failure(-1101001);
	}
}
