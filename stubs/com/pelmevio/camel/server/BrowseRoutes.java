/*
 * Part of the stand-in server (see StubServer): browsing readers' libraries and the catalogue's
 * books (rankings, categories, search, the owners of a book).
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrowseRoutes {

	static void register(final StubServer s) {
		final Store store = s.store;
		// The other readers' libraries (LibraryHome), paged, ordered by orderby: 1 most books,
		// 2 most like mine, 3 most praises, 4 nearest to my coordinate (unknown places last).
		s.route("/library/home", request -> {
			final Store.Account me = store.auth(request);
			List<Store.Account> others = new ArrayList<Store.Account>();
			for (Store.Account account : store.accounts.values()) {
				if (account != me && account.isComplete()) {
					others.add(account);
				}
			}
			switch (request.getInt("orderby", 1)) {
			case 2:
				others.sort(Comparator.comparingInt(a -> -store.percent(me, a)));
				break;
			case 3:
				others.sort(Comparator.comparingInt(a -> -a.praisers.size()));
				break;
			case 4:
				others.sort(Comparator.comparingDouble(a -> distance(me.coordinate, a.coordinate)));
				break;
			default:
				others.sort(Comparator.comparingInt(a -> -a.books.size()));
			}
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (Store.Account account : others) {
				JSONObject item = store.user(account);
				item.put("praiseCt", account.praisers.size());
				item.put("similarity", store.percent(me, account));
				item.put("coord", account.coordinate);
				items.add(item);
			}
			return StubServer.page(items, request);
		});
		// Every catalogue category (LibraryType): its number of books and of readers who own one.
		s.route("/category/items", request -> {
			Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
			Map<String, Set<String>> readers = new LinkedHashMap<String, Set<String>>();
			for (JSONObject book : store.catalogue.values()) {
				String name = book.getString("category");
				if (!categories.containsKey(name)) {
					JSONObject category = new JSONObject(true);
					category.put("name", name);
					category.put("booktotal", 0);
					categories.put(name, category);
					readers.put(name, new LinkedHashSet<String>());
				}
				categories.get(name).put("booktotal", categories.get(name).getIntValue("booktotal") + 1);
				for (Store.Account owner : store.owners(book.getString("isbn"))) {
					readers.get(name).add(owner.uid);
				}
			}
			JSONArray result = new JSONArray();
			for (JSONObject category : categories.values()) {
				category.put("usertotal", readers.get(category.getString("name")).size());
				result.add(category);
			}
			return result;
		});
		// The books of one category (LibraryDetail), paged; favscnt is the number of owners.
		s.route("/book/GetCategoryBooks", request -> {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject book : store.catalogue.values()) {
				if (book.getString("category").equals(request.get("categoryName"))) {
					JSONObject item = book(store, book);
					item.put("favscnt", item.remove("fcnt"));
					items.add(item);
				}
			}
			return StubServer.page(items, request);
		});
		// The number of books in all readers' libraries.
		s.route("/book/GetBookTotal", request -> {
			int total = 0;
			for (Store.Account account : store.accounts.values()) {
				total += account.books.size();
			}
			return total;
		});
		// The books whose name or author holds key: {"books":[Books]}, paged.
		s.route("/isbn/search", request -> {
			String key = request.get("key").trim().toLowerCase();
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject book : store.catalogue.values()) {
				if (!key.isEmpty() && (book.getString("name").toLowerCase().contains(key)
						|| book.getString("author").toLowerCase().contains(key))) {
					items.add(book(store, book));
				}
			}
			JSONObject result = new JSONObject(true);
			result.put("books", StubServer.page(items, request));
			return result;
		});
		// The owners of a book other than me (FateUser), most like me first, paged; percent is in
		// tenths of a percent, as the app shows it (percent / 10 + "°").
		s.route("/account/GetIsbnUsers", request -> {
			final Store.Account me = store.viewer(request);
			List<Store.Account> owners = store.owners(request.get("isbn"));
			owners.remove(me);
			if (me != null) {
				owners.sort(Comparator.comparingInt(a -> -store.percent(me, a)));
			}
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (Store.Account owner : owners) {
				items.add(store.fateUser(me, owner));
			}
			return StubServer.page(items, request);
		});
	}

	/** A catalogue book as a Books item: its category and publisher as tags, fcnt its owners. */
	private static JSONObject book(Store store, JSONObject book) {
		JSONObject item = new JSONObject(true);
		item.put("id", book.getString("isbn"));
		item.put("name", book.getString("name"));
		item.put("cover", book.getString("cover"));
		item.put("author", book.getString("author"));
		JSONArray tags = new JSONArray();
		tags.add(book.getString("category"));
		tags.add(book.getString("publish"));
		item.put("tags", tags);
		item.put("fcnt", store.owners(book.getString("isbn")).size());
		return item;
	}

	/** Metres between two "lng,lat" places; the largest value when either is unknown. */
	static double distance(String from, String to) {
		double[] a = place(from);
		double[] b = place(to);
		if (a == null || b == null) {
			return Double.MAX_VALUE;
		}
		double lat1 = Math.toRadians(a[1]);
		double lat2 = Math.toRadians(b[1]);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static double[] place(String coordinate) {
		try {
			String[] parts = coordinate.split(",");
			double[] place = { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
			return place[0] == 0 && place[1] == 0 ? null : place;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
