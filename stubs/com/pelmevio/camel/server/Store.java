/*
 * Part of the stand-in server (see StubServer): the data it keeps in memory.
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

	/** A user's account, profile and library. */
	public static class Account {
		public String uid;
		public String mobile;
		public String pwd;
		public String session;
		public String cid;
		public String cpwd;
		public String name;
		public int sex;
		public String signature;
		public String head;
		public String address;
		public String job;
		public String libraryname;
		public String background;
		public String coordinate = "";
		public int coin;
		/** Coins given on coinDay for new books (see IsbnRoutes). */
		public int dayCoins;
		public String coinDay;
		/** ISBNs of the user's books, in the order they were added. */
		public final List<String> books = new ArrayList<String>();
		/** uids the user follows. */
		public final Set<String> follows = new LinkedHashSet<String>();
		/** uids of the users who praised the library. */
		public final Set<String> praisers = new LinkedHashSet<String>();
		/** Notifications to this user, oldest first (see notify). */
		public final List<JSONObject> messages = new ArrayList<JSONObject>();

		public boolean isComplete() {
			return name != null && head != null;
		}
	}

	final StubServer server;
	/** Accounts by uid, in the order they registered. */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** The last verification code sent to each mobile (the SMS gateway's stand-in). */
	public final Map<String, String> vcodes = new HashMap<String, String>();
	/** The book catalogue by ISBN, from catalogue.json. */
	public final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
	/** Uploaded pictures by key (the picture storage's stand-in, see UploadRoutes). */
	public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** Chat groups by gid (see ChatRoutes). */
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** Requests to exchange book coins for a book, oldest first (see CoinRoutes). */
	public final List<JSONObject> exchanges = new ArrayList<JSONObject>();

	/** A book's chat group: its gid is the book's ISBN; the users who own the book are in it. */
	public static class Group {
		public String gid;
		public String name;
		/** uids of the members. */
		public final Set<String> members = new LinkedHashSet<String>();
		/** uids who left the group; owning the book does not bring them back. */
		public final Set<String> quitters = new HashSet<String>();
	}

	/** Borrow requests, oldest first (see LibraryRoutes). */
	public final List<Borrow> borrows = new ArrayList<Borrow>();
	/** Reviews of users, oldest first (see LibraryRoutes). */
	public final List<Assessment> assessments = new ArrayList<Assessment>();

	/** A borrow request: the borrower paid coin coins to the lender for the book isbn. */
	public static class Borrow {
		public String id;
		public String borrower;
		public String lender;
		public String isbn;
		public int coin;
		public long time;
	}

	/** A review one user (from) wrote of another (to). */
	public static class Assessment {
		public String from;
		public String to;
		public int star;
		public String content;
		public String imgs;
		public long time;
	}

	/** The system's assistant and feedback accounts, which every login is given. */
	public final Account assistant;
	public final Account feedback;

	Store(StubServer server) {
		this.server = server;
		assistant = newAccount("", "");
		assistant.name = "小骆驼助手";
		feedback = newAccount("", "");
		feedback.name = "意见反馈";
		try (InputStream in = Store.class.getResourceAsStream("catalogue.json")) {
			if (in != null) {
				JSONArray books = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				for (int i = 0; i < books.size(); i++) {
					JSONObject book = books.getJSONObject(i);
					catalogue.put(book.getString("isbn"), book);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public Account byMobile(String mobile) {
		for (Account account : accounts.values()) {
			if (account.mobile != null && account.mobile.equals(mobile)) {
				return account;
			}
		}
		return null;
	}

	public Account newAccount(String mobile, String pwd) {
		Account account = new Account();
		account.uid = String.valueOf(10000 + accounts.size() + 1);
		account.mobile = mobile;
		account.pwd = pwd;
		account.cid = "camel" + account.uid;
		account.cpwd = UUID.randomUUID().toString().substring(0, 8);
		accounts.put(account.uid, account);
		return account;
	}

	/** The account whose uid and session the request carries; state -1101001 when none. */
	public Account auth(StubServer.Request request) {
		Account account = viewer(request);
		if (account == null) {
			throw new StubServer.Failure(-1101001);
		}
		return account;
	}

	/** The account whose uid and session the request carries, or null for a visitor. */
	public Account viewer(StubServer.Request request) {
		Account account = accounts.get(request.get("uid"));
		if (account == null || account.session == null || !account.session.equals(request.get("session"))) {
			return null;
		}
		return account;
	}

	/**
	 * Likeness of two readers in percent: the share of the books in either library that both have.
	 * A FateUser's percent is sent in tenths of a percent, as the app shows it (percent / 10 + "°").
	 */
	public int percent(Account a, Account b) {
		Set<String> union = new LinkedHashSet<String>(a.books);
		union.addAll(b.books);
		if (union.isEmpty()) {
			return 0;
		}
		int shared = 0;
		for (String isbn : a.books) {
			if (b.books.contains(isbn)) {
				shared++;
			}
		}
		return shared * 100 / union.size();
	}

	/** The user with this uid; state -1 when there is none. */
	public Account account(String uid) {
		Account account = accounts.get(uid);
		if (account == null) {
			throw new StubServer.Failure(-1);
		}
		return account;
	}

	/** The readers who have the book in their library. */
	public List<Account> owners(String isbn) {
		List<Account> owners = new ArrayList<Account>();
		for (Account account : accounts.values()) {
			if (account.books.contains(isbn)) {
				owners.add(account);
			}
		}
		return owners;
	}

	/** Another reader as a FateUser sees him from me: {user, percent, coord}. */
	public JSONObject fateUser(Account me, Account other) {
		JSONObject fateUser = new JSONObject(true);
		fateUser.put("user", user(other));
		fateUser.put("percent", me == null ? 0 : percent(me, other) * 10);
		fateUser.put("coord", other.coordinate);
		return fateUser;
	}

	/** Adds a notification from one user to another (type 100 shows content, 110 praise, 120 follow). */
	public void notify(Account to, Account from, int type, String content) {
		JSONObject message = new JSONObject(true);
		message.put("id", UUID.randomUUID().toString());
		message.put("type", type);
		message.put("content", content);
		message.put("time", System.currentTimeMillis());
		message.put("from", user(from));
		message.put("isread", 0);
		to.messages.add(message);
	}

	/** The users with these uids, in their order, as the app's User reads them. */
	public JSONArray users(Collection<String> uids) {
		JSONArray users = new JSONArray();
		for (String uid : uids) {
			users.add(user(accounts.get(uid)));
		}
		return users;
	}

	/** A user as the app's User reads him. */
	public JSONObject user(Account account) {
		JSONObject user = new JSONObject(true);
		user.put("uid", account.uid);
		user.put("cid", account.cid);
		user.put("name", account.name);
		user.put("sex", account.sex);
		user.put("signature", account.signature);
		user.put("head", account.head);
		user.put("address", account.address);
		user.put("job", account.job);
		user.put("libraryname", account.libraryname);
		user.put("background", account.background);
		user.put("coin", account.coin);
		user.put("bookCt", account.books.size());
		return user;
	}
}
