/*
 * Part of the stand-in server (see StubServer): looking up a scanned ISBN (/isbn), the KuaiPai
 * barcode service's stand-in (/kuaipai/<isbn>.do, answering in KuaiPai's own shape with no
 * envelope), and adding a book to the user's library (/book/add), with the book coins a new book
 * earns: 1 coin a book, at most 10 coins a day.
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

public class IsbnRoutes {

	/** Coins given in a day for new books; the answer's coincnt is this + 1 once they are given. */
	static final int DAY_COINS = 10;

	static void register(final StubServer s) throws IOException {
		final Store store = s.store;
		// The catalogue has no cover pictures: books without one show this one, served as /pic/cover.png.
		try (InputStream in = IsbnRoutes.class.getResourceAsStream("cover.png")) {
			store.pictures.put("cover.png", in.readAllBytes());
		}
		// A book the server knows: the catalogue's indexed books and those a user has added.
		// Otherwise -1105001, and the app asks KuaiPai.
		s.route("/isbn", request -> {
			store.auth(request);
			String isbn = request.get("isbn");
			JSONObject entry = store.catalogue.get(isbn);
			if (entry == null || !(entry.getBooleanValue("indexed") || !store.owners(isbn).isEmpty())) {
				throw new StubServer.Failure(-1105001);
			}
			JSONObject book = kuaiPaiBook(s, entry);
			book.put("id", isbn);
			book.put("coverurl", book.get("logo"));
			return book;
		});
		// KuaiPai: any catalogue book, as {barcode, name, author, logo, summary, publish, price};
		// null for a book not in the catalogue.
		s.routePrefix("/kuaipai/", request -> {
			String isbn = request.path.substring("/kuaipai/".length()).replace(".do", "");
			JSONObject entry = store.catalogue.get(isbn);
			String answer = entry == null ? "null" : JSON.toJSONString(kuaiPaiBook(s, entry));
			return new StubServer.Raw("application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		});
		// The book joins the user's library: {yf, isgetcoin, coincnt}. A book he already has
		// answers -1105002 with the same result; a book not in the catalogue -1.
		s.route("/book/add", request -> {
			Store.Account account = store.auth(request);
			String isbn = request.get("isbn");
			if (!store.catalogue.containsKey(isbn)) {
				throw new StubServer.Failure(-1);
			}
			String today = LocalDate.now().toString();
			if (!today.equals(account.coinDay)) {
				account.coinDay = today;
				account.dayCoins = 0;
			}
			JSONObject result = new JSONObject(true);
			boolean known = account.books.contains(isbn);
			if (known) {
				result.put("isgetcoin", 0);
				result.put("coincnt", account.dayCoins);
			} else {
				account.books.add(isbn);
				boolean earnsCoin = account.dayCoins < DAY_COINS;
				if (earnsCoin) {
					account.dayCoins++;
					account.coin++;
				}
				result.put("isgetcoin", earnsCoin ? 1 : 0);
				result.put("coincnt", earnsCoin ? account.dayCoins : DAY_COINS + 1);
			}
			// The other readers who have the book.
			JSONArray yf = new JSONArray();
			for (Store.Account other : store.owners(isbn)) {
				if (other != account) {
					JSONObject fateUser = store.fateUser(account, other);
					fateUser.put("no", yf.size() + 1);
					yf.add(fateUser);
				}
			}
			result.put("yf", yf);
			if (known) {
				throw new StubServer.Failure(-1105002, result);
			}
			return result;
		});
	}

	/** A catalogue book as KuaiPai answers it; the cover is the server's own when it has none. */
	private static JSONObject kuaiPaiBook(StubServer s, JSONObject entry) {
		String cover = entry.getString("cover");
		JSONObject book = new JSONObject(true);
		book.put("barcode", entry.getString("isbn"));
		book.put("name", entry.getString("name"));
		book.put("author", entry.getString("author"));
		book.put("logo", cover == null || cover.isEmpty() ? s.url() + "/pic/cover.png" : cover);
		book.put("summary", entry.getString("summary"));
		book.put("publish", entry.getString("publish"));
		book.put("price", entry.getString("price"));
		return book;
	}
}
