/*
 * Part of the stand-in server (see StubServer): the user's own account and profile, and the
 * passport (register, verification codes, login, password reset).
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

public class AccountRoutes {

	private static final SecureRandom random = new SecureRandom();

	static void register(final StubServer s) {
		final Store store = s.store;
		// "true" when an account has the mobile.
		s.route("/passport/isregist", request -> String.valueOf(store.byMobile(request.get("mobile")) != null));
		// Stands in for the SMS gateway: keeps a 6-digit code for the mobile and prints it.
		s.route("/passport/vcode", request -> {
			String mobile = request.get("mobile");
			String code = String.format("%06d", random.nextInt(1000000));
			store.vcodes.put(mobile, code);
			System.out.println("verification code for " + mobile + ": " + code);
			return null;
		});
		// A new account with the password as sent; -1102005 wrong code, -1102004 already registered.
		s.route("/passport/regist", request -> {
			String mobile = request.get("mobile");
			checkCode(store, request);
			if (store.byMobile(mobile) != null) {
				throw new StubServer.Failure(-1102004);
			}
			Store.Account account = store.newAccount(mobile, request.get("pwd"));
			return login(s, account, request);
		});
		// -1102007 no account with the mobile, -1102008 wrong password.
		s.route("/passport/login", request -> {
			Store.Account account = store.byMobile(request.get("mobile"));
			if (account == null) {
				throw new StubServer.Failure(-1102007);
			}
			if (!account.pwd.equals(request.get("pwd"))) {
				throw new StubServer.Failure(-1102008);
			}
			return login(s, account, request);
		});
		// Sets a new password after checking the code; -1102007 when no account has the mobile.
		s.route("/passport/modifypwd", request -> {
			checkCode(store, request);
			Store.Account account = store.byMobile(request.get("mobile"));
			if (account == null) {
				throw new StubServer.Failure(-1102007);
			}
			account.pwd = request.get("pwd");
			return null;
		});
		// The profile with the follows and the system accounts (LoginInfo); -1103004 until complete.
		s.route("/account/info", request -> {
			Store.Account account = store.auth(request);
			if (!account.isComplete()) {
				throw new StubServer.Failure(-1103004);
			}
			return loginInfo(store, account);
		});
		// Sets the profile. -1103001 when another user has the name.
		s.route("/account/update", request -> {
			Store.Account account = store.auth(request);
			String name = request.get("name");
			for (Store.Account other : store.accounts.values()) {
				if (other != account && name.equals(other.name)) {
					throw new StubServer.Failure(-1103001);
				}
			}
			account.name = name;
			account.head = request.get("head");
			account.address = request.get("address");
			account.sex = request.getInt("sex", 0);
			account.signature = request.get("signature");
			if (account.libraryname == null) {
				account.libraryname = name + "的书房";
			}
			return loginInfo(store, account);
		});
	}

	/** -1102005 unless vcode is the last code sent to the mobile. */
	private static void checkCode(Store store, StubServer.Request request) {
		String code = store.vcodes.get(request.get("mobile"));
		if (code == null || !code.equals(request.get("vcode"))) {
			throw new StubServer.Failure(-1102005);
		}
	}

	/** A new session for the account and what login and register answer. */
	private static JSONObject login(StubServer s, Store.Account account, StubServer.Request request) {
		account.session = UUID.randomUUID().toString();
		account.coordinate = request.get("Coordinate");
		JSONObject result = new JSONObject(true);
		result.put("uid", account.uid);
		result.put("session", account.session);
		result.put("picdomain", s.url() + "/pic");
		result.put("imgtoken", UUID.randomUUID().toString());
		return result;
	}

	static JSONObject loginInfo(Store store, Store.Account account) {
		JSONObject info = store.user(account);
		info.put("cpwd", account.cpwd);
		info.put("follows", store.users(account.follows));
		info.put("assistant", store.user(store.assistant));
		info.put("feedBack", store.user(store.feedback));
		return info;
	}
}
