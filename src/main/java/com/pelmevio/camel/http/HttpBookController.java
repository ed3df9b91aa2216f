/*
 * Builds signed POST requests for the ISBN lookup and for adding, viewing and deleting books,
 * sending each through BaseRequest.post with the caller's handler. Every method follows the same
 * sequence: put the arguments and DemoApplication.versionCode into RequestParams, build a
 * key=value string of those parameters sorted by key ignoring case, and add getSign of that string
 * as sign. Only bookAddRequest validates its input and reports through its return value whether a
 * request was sent.
 */
package com.pelmevio.camel.http;

import android.text.TextUtils;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class HttpBookController {

	/** 获取isbn数据 */
	private static final String ISBN_URL = "/isbn";
	/** 书本加入书架 */
	private static final String BOOKADD_URL = "/book/add";
	/** 书本详情 */
	private static final String BOOKDETAIL_URL = "/book/detail";
	/** 删除书架里面的书 */
	private static final String BOOKDEL_URL = "/book/del";

	private HttpBookController() {

	}

	/**
	 * isbn数据返回
	 * 
	 * @param uid
	 * @param session
	 * @param isbn
	 *            (国际标准书号)
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void bookIsbnRequest(String uid, String session, String isbn, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams muparams = new RequestParams();
		muparams.put("uid", uid);
		muparams.put("session", session);
		muparams.put("isbn", isbn);
		muparams.put("Version", DemoApplication.versionCode);
		// For isbn "978", session "s" and uid "7", the string is
		// "isbn=978&session=s&uid=7&Version=" followed by the version code.
		String mSign = "isbn=" + isbn + "&session=" + session + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		muparams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(ISBN_URL, muparams, myBaseJsonHttpResponseHandler);
	}

	/**
	 * 书架入书
	 * 
	 * @param uid
	 * @param session
	 * @param isbn
	 *            (国际标准书号)
	 * @param name
	 *            (书籍名称)
	 * @param author
	 *            (作者)
	 * @param coverurl
	 *            (封面url)
	 * @param desc
	 *            (简介)
	 * @param ds
	 *            (目录)
	 * @param publish
	 *            (出版社)
	 * @param price
	 *            (元)
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static boolean bookAddRequest(String uid, String session, String isbn, String name, String author, String coverurl, String desc,
			String ds, String publish, String price, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams muparams = new RequestParams();
		// The isbn, name and cover URL are required. If any one is null or empty, the method
		// returns false and sends nothing. uid and session are not checked.
		if (TextUtils.isEmpty(isbn) || TextUtils.isEmpty(name) || TextUtils.isEmpty(coverurl)) {
			return false;
		}
		// Optional fields that are null or empty are replaced with "". A null would otherwise be
		// concatenated into the sign string as "null" while being put into the params as null.
		if (TextUtils.isEmpty(author)) {
			author = "";
		}
		if (TextUtils.isEmpty(desc)) {
			desc = "";
		}
		if (TextUtils.isEmpty(ds)) {
			ds = "";
		}
		if (TextUtils.isEmpty(publish)) {
			publish = "";
		}
		if (TextUtils.isEmpty(price)) {
			price = "";
		}
		muparams.put("uid", uid);
		muparams.put("session", session);
		muparams.put("isbn", isbn);
		muparams.put("name", name);
		muparams.put("author", author);
		muparams.put("coverurl", coverurl);
		muparams.put("desc", desc);
		muparams.put("ds", ds);
		muparams.put("publish", publish);
		muparams.put("price", price);
		muparams.put("Version", DemoApplication.versionCode);
		// Sorted by key ignoring case: author, coverurl, desc, ds, isbn, name, price, publish,
		// session, uid, Version. It must list exactly the parameters put above, so that getSign
		// receives the same set the request carries.
		String mSign = "author=" + author + "&coverurl=" + coverurl + "&desc=" + desc + "&ds=" + ds + "&isbn=" + isbn + "&name=" + name
				+ "&price=" + price + "&publish=" + publish + "&session=" + session + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		muparams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(BOOKADD_URL, muparams, myBaseJsonHttpResponseHandler);
		// True only means the request was handed to BaseRequest.post. The outcome of the call
		// reaches the handler.
		return true;
	}

	/**
	 * 书籍详情
	 * 
	 * @param uid
	 * @param session
	 * @param bid
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void bookDetailRequest(String uid, String session, String bid, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams muparams = new RequestParams();
		muparams.put("uid", uid);
		muparams.put("session", session);
		muparams.put("bid", bid);
		muparams.put("Version", DemoApplication.versionCode);
		// Detail and delete build the same bid/session/uid/Version string and differ only in the
		// URL they post to.
		String mSign = "bid=" + bid + "&session=" + session + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		muparams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(BOOKDETAIL_URL, muparams, myBaseJsonHttpResponseHandler);
	}

	/**
	 * 删除书籍
	 * 
	 * @param uid
	 * @param session
	 * @param bid
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void bookDelRequest(String uid, String session, String bid, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams muparams = new RequestParams();
		muparams.put("uid", uid);
		muparams.put("session", session);
		muparams.put("bid", bid);
		muparams.put("Version", DemoApplication.versionCode);
		String mSign = "bid=" + bid + "&session=" + session + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		muparams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(BOOKDEL_URL, muparams, myBaseJsonHttpResponseHandler);
	}
}
