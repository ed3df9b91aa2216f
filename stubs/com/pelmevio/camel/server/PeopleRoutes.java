/*
 * Part of the stand-in server (see StubServer): the readers who match me and the ranking of
 * readers by their book count.
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PeopleRoutes {

	static void register(final StubServer s) {
		final Store store = s.store;
		// The other readers who share a book with me, best match first: [{user, percent, coord, no}].
		s.route("/library/match", request -> {
			final Store.Account me = store.auth(request);
			List<Store.Account> others = new ArrayList<Store.Account>();
			for (Store.Account other : store.accounts.values()) {
				if (other != me && other != store.assistant && other != store.feedback
						&& !Collections.disjoint(me.books, other.books)) {
					others.add(other);
				}
			}
			others.sort((a, b) -> store.percent(me, b) - store.percent(me, a));
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (Store.Account other : others) {
				items.add(store.fateUser(me, other));
			}
			return StubServer.page(items, request);
		});
		// My place and the first page of the ranking: {myrank, ranks}.
		s.route("/rank/home", request -> {
			Store.Account me = store.auth(request);
			JSONObject result = new JSONObject(true);
			// A second ranking, so that no object is sent twice (fastjson would write a $ref).
			for (JSONObject rank : ranking(store)) {
				if (rank.getJSONObject("user").getString("uid").equals(me.uid)) {
					result.put("myrank", rank);
				}
			}
			result.put("ranks", StubServer.page(ranking(store), request));
			return result;
		});
		s.route("/rank/list", request -> {
			store.auth(request);
			return StubServer.page(ranking(store), request);
		});
	}

	/** Every user by his book count, most first: [{user, rank, count}], rank counting from 1. */
	private static List<JSONObject> ranking(Store store) {
		List<Store.Account> accounts = new ArrayList<Store.Account>(store.accounts.values());
		accounts.sort((a, b) -> b.books.size() - a.books.size());
		List<JSONObject> ranks = new ArrayList<JSONObject>();
		for (Store.Account account : accounts) {
			JSONObject rank = new JSONObject(true);
			rank.put("user", store.user(account));
			rank.put("rank", ranks.size() + 1);
			rank.put("count", account.books.size());
			ranks.add(rank);
		}
		return ranks;
	}
}
