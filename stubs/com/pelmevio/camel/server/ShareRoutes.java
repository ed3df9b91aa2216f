/*
 * Part of the stand-in server (see StubServer): the text and link a user shares.
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONObject;

public class ShareRoutes {

	static void register(final StubServer s) {
		final Store store = s.store;
		// type 100 my rank, 200 my library, 300 my fate, 400 a prize.
		s.route("/share/data", request -> {
			Store.Account account = store.auth(request);
			JSONObject share = new JSONObject(true);
			switch (request.getInt("type", 0)) {
			case 100:
				share.put("content", account.name + "在骆驼书房的藏书排行榜上，快来看看吧！");
				break;
			case 200:
				share.put("content", "来" + account.libraryname + "看看我的" + account.books.size() + "本书吧！");
				break;
			case 300:
				share.put("content", account.name + "在骆驼书房找到了读同样书的有缘人！");
				break;
			default:
				share.put("content", account.name + "在骆驼书房得到了奖励！");
			}
			share.put("link", s.url() + "/share/" + account.uid);
			return share;
		});
	}
}
