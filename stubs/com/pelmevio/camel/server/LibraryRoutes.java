/*
 * Part of the stand-in server (see StubServer): libraries (bookcases, name, background, praise),
 * book details, borrowing books with coins and reviews of users.
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LibraryRoutes {

	/** Bookcases /library/info gives; the screens page the rest from /bookcase/list. */
	static final int FIRST_BOOKCASES = 15;

	static void register(final StubServer s) {
		final Store store = s.store;
		// The library of fuid as the app's User reads it, with the first page of bookcases; a
		// visitor without a session may read it too.
		s.route("/library/info", request -> {
			Store.Account account = store.viewer(request);
			Store.Account owner = store.account(request.get("fuid"));
			JSONObject info = store.user(owner);
			List<JSONObject> bookcases = bookcases(store, owner);
			for (int i = 0; i < bookcases.size(); i++) {
				bookcases.get(i).put("no", i + 1);
			}
			info.put("bookcases", bookcases.subList(0, Math.min(FIRST_BOOKCASES, bookcases.size())));
			info.put("praiseCt", owner.praisers.size());
			info.put("isPraised", account != null && owner.praisers.contains(account.uid) ? 1 : 0);
			JSONObject praises = new JSONObject(true);
			praises.put("total", owner.praisers.size());
			praises.put("users", store.users(newestFirst(owner.praisers)));
			info.put("praises", praises);
			int borrowcnt = 0;
			for (Store.Borrow borrow : store.borrows) {
				if (owner.uid.equals(borrow.borrower) || owner.uid.equals(borrow.lender)) {
					borrowcnt++;
				}
			}
			info.put("borrowcnt", borrowcnt);
			info.put("assessmentcnt", assessments(store, owner).size());
			return info;
		});
		// A page of fuid's bookcases (LibraryCar, or BookCaseEntity for the borrow screen), for
		// visitors too.
		s.route("/bookcase/list", request -> {
			return StubServer.page(bookcases(store, store.account(request.get("fuid"))), request);
		});
		s.route("/library/name", request -> {
			store.auth(request).libraryname = request.get("name");
			return null;
		});
		s.route("/library/background", request -> {
			store.auth(request).background = request.get("bg");
			return null;
		});
		// Praises fuid's library, once per praiser; the owner is told so the first time.
		s.route("/library/parise", request -> {
			Store.Account account = store.auth(request);
			Store.Account owner = store.account(request.get("fuid"));
			if (owner.praisers.add(account.uid)) {
				store.notify(owner, account, 110, "");
			}
			return null;
		});
		// The users who praised fuid's library, newest first (FateUser).
		s.route("/library/getparise", request -> {
			Store.Account account = store.auth(request);
			List<JSONObject> praisers = new ArrayList<JSONObject>();
			for (String uid : newestFirst(store.account(request.get("fuid")).praisers)) {
				praisers.add(store.fateUser(account, store.accounts.get(uid)));
			}
			return StubServer.page(praisers, request);
		});
		// A book of the catalogue (BookDetail); cmember counts its chat group.
		s.route("/book/detail", request -> {
			store.auth(request);
			JSONObject book = store.catalogue.get(request.get("bid"));
			if (book == null) {
				throw new StubServer.Failure(-1);
			}
			JSONObject detail = new JSONObject(true);
			detail.put("coverurl", book.getString("cover"));
			detail.put("name", book.getString("name"));
			detail.put("author", book.getString("author"));
			detail.put("intro", book.getString("summary"));
			ChatRoutes.join(store);
			Store.Group group = store.groups.get(book.getString("isbn"));
			detail.put("cmember", group == null ? 0 : group.members.size());
			return detail;
		});
		// Asks userid to lend the book isbn: the borrower pays coin coins to him at once
		// (-1103009 when he has too few). Answers the borrow's id.
		s.route("/book/BorrowBook", request -> {
			Store.Account account = store.auth(request);
			Store.Account owner = store.account(request.get("userid"));
			int coin = request.getInt("coin", 0);
			if (account.coin < coin) {
				throw new StubServer.Failure(-1103009);
			}
			account.coin -= coin;
			owner.coin += coin;
			Store.Borrow borrow = new Store.Borrow();
			borrow.id = String.valueOf(store.borrows.size() + 1);
			borrow.borrower = account.uid;
			borrow.lender = owner.uid;
			borrow.isbn = request.get("isbn");
			borrow.coin = coin;
			borrow.time = System.currentTimeMillis();
			store.borrows.add(borrow);
			store.notify(owner, account, 100, account.name + "想借你的《" + book(store, borrow.isbn).getString("name")
					+ "》，借书支付" + coin + "个书币");
			return borrow.id;
		});
		// userid's borrow log, newest first: type 1 someone borrowed from him, 2 he borrowed.
		s.route("/book/GetBorrowLogs", request -> {
			store.auth(request);
			String uid = store.account(request.get("userid")).uid;
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			List<JSONObject> logs = new ArrayList<JSONObject>();
			for (int i = store.borrows.size() - 1; i >= 0; i--) {
				Store.Borrow borrow = store.borrows.get(i);
				boolean lent = uid.equals(borrow.lender);
				if (!lent && !uid.equals(borrow.borrower)) {
					continue;
				}
				JSONObject log = new JSONObject(true);
				log.put("user", store.user(store.accounts.get(lent ? borrow.borrower : borrow.lender)));
				log.put("type", lent ? 1 : 2);
				log.put("isbn", book(store, borrow.isbn));
				log.put("time", format.format(new Date(borrow.time)));
				logs.add(log);
			}
			return StubServer.page(logs, request);
		});
		// The reviews of userid, newest first; the caller may write one unless it is himself.
		s.route("/account/GetAssessmentLogs", request -> {
			Store.Account account = store.auth(request);
			Store.Account user = store.account(request.get("userid"));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List<JSONObject> datas = new ArrayList<JSONObject>();
			for (Store.Assessment assessment : assessments(store, user)) {
				JSONObject data = new JSONObject(true);
				data.put("user", store.user(store.accounts.get(assessment.from)));
				data.put("content", assessment.content);
				data.put("star", assessment.star);
				data.put("time", format.format(new Date(assessment.time)));
				data.put("imgs", assessment.imgs.isEmpty() ? new JSONArray() : Arrays.asList(assessment.imgs.split(",")));
				datas.add(data);
			}
			JSONObject result = new JSONObject(true);
			result.put("datas", StubServer.page(datas, request));
			result.put("isallowassess", account == user ? 0 : 1);
			return result;
		});
		// Reviews userid, who is told so.
		s.route("/account/Assessment", request -> {
			Store.Account account = store.auth(request);
			Store.Account user = store.account(request.get("userid"));
			Store.Assessment assessment = new Store.Assessment();
			assessment.from = account.uid;
			assessment.to = user.uid;
			assessment.star = request.getInt("star", 0);
			assessment.content = request.get("content");
			assessment.imgs = request.get("imgs");
			assessment.time = System.currentTimeMillis();
			store.assessments.add(assessment);
			store.notify(user, account, 100, account.name + "评价了你：" + assessment.content);
			return null;
		});
	}

	/** The user's books grouped by category, in the order the categories first appear. */
	static List<JSONObject> bookcases(Store store, Store.Account account) {
		Map<String, JSONObject> cases = new LinkedHashMap<String, JSONObject>();
		for (String isbn : account.books) {
			String category = store.catalogue.get(isbn).getString("category");
			JSONObject bookcase = cases.get(category);
			if (bookcase == null) {
				bookcase = new JSONObject(true);
				bookcase.put("id", category);
				bookcase.put("name", category);
				bookcase.put("books", new JSONArray());
				cases.put(category, bookcase);
			}
			bookcase.getJSONArray("books").add(book(store, isbn));
		}
		return new ArrayList<JSONObject>(cases.values());
	}

	/** A catalogue book as the app's Book reads it. */
	static JSONObject book(Store store, String isbn) {
		JSONObject entry = store.catalogue.get(isbn);
		JSONObject book = new JSONObject(true);
		book.put("id", isbn);
		book.put("name", entry.getString("name"));
		book.put("coverurl", entry.getString("cover"));
		book.put("author", entry.getString("author"));
		book.put("summary", entry.getString("summary"));
		book.put("publish", entry.getString("publish"));
		book.put("price", entry.getString("price"));
		return book;
	}

	private static List<Store.Assessment> assessments(Store store, Store.Account user) {
		List<Store.Assessment> assessments = new ArrayList<Store.Assessment>();
		for (Store.Assessment assessment : store.assessments) {
			if (assessment.to.equals(user.uid)) {
				assessments.add(0, assessment);
			}
		}
		return assessments;
	}

	private static List<String> newestFirst(Collection<String> uids) {
		List<String> list = new ArrayList<String>(uids);
		Collections.reverse(list);
		return list;
	}
}
