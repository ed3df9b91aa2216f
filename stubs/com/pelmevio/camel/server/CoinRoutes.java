/*
 * Part of the stand-in server (see StubServer): book coins, the requests to exchange them for a book.
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONObject;

public class CoinRoutes {

	static void register(final StubServer s) {
		final Store store = s.store;
		// Records a request to exchange for a book; every field of the form is needed (state -1 otherwise).
		s.route("/book/AddExchage", request -> {
			Store.Account account = store.auth(request);
			JSONObject exchange = new JSONObject(true);
			exchange.put("uid", account.uid);
			for (String key : new String[] { "name", "isbn", "userName", "userAddr", "userMobile" }) {
				if (request.get(key).trim().isEmpty()) {
					throw new StubServer.Failure(-1);
				}
				exchange.put(key, request.get(key));
			}
			exchange.put("time", System.currentTimeMillis());
			store.exchanges.add(exchange);
			return null;
		});
	}
}
