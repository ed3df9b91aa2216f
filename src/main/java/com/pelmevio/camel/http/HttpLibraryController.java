/*
 * Builds and posts signed form requests for the library, bookcase, book exchange, borrowing,
 * assessment and ranking endpoints. Each static method fills a RequestParams with the caller's uid
 * and session, its own arguments and DemoApplication.versionCode under "Version". It then joins
 * chosen key=value pairs into one string, stores BaseRequest.getSign of that string under "sign",
 * and hands the params, the endpoint path and the caller's handler to BaseRequest.post. The reply
 * goes only to that handler. The methods return nothing and keep no state, and the private
 * constructor prevents instances.
 */
package com.pelmevio.camel.http;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class HttpLibraryController {

	/**
	 * Endpoint paths handed to BaseRequest.post. LIBRARYBOOKCASE_URL and BOOKCASE_URL hold the
	 * same path, so libraryBookCaseRequest and getUserBookSheves reach one endpoint with different
	 * parameters.
	 */
	private static final String LIBRARYHOME_URL = "/library/home";
	private static final String LIBRARYMATCH_URL = "/library/match";
	private static final String LIBRARYBOOKCASE_URL = "/bookcase/list";
	private static final String LIBRARYINFO_URL = "/library/info";
	private static final String LIBRARYNAME_URL = "/library/name";
	private static final String LIBRARYPRRAISE_URL = "/library/parise";
	private static final String LIBRARYBG_URL = "/library/background";
	private static final String LIBRARYGETPARIZE_URL = "/library/getparise";
	private static final String BOOKCASE_URL = "/bookcase/list";
	private static final String BOOKADDEXANGE_URL = "/book/AddExchage";
	private static final String BOOKLIST_URL = "/bookcase/books";
	private static final String BOOKBORROW_URL = "/book/BorrowBook";
	private static final String GETBORROWLOGS_URL = "/book/GetBorrowLogs?";
	private static final String GETASSESSMENTLOGS_URL = "/account/GetAssessmentLogs";
	private static final String UPASSESSMENT_URL = "/account/Assessment";
	private static final String RANKHOME_URL = "/rank/home";
	private static final String RANKLIST_URL = "/rank/list";

	private HttpLibraryController() {
	}

	/**
	 * Pages through library matches from the position lastNo, with a page size fixed at 20 both in
	 * the params and in the signed string.
	 */
	public static void libraryMatchRequest(String uid, String session,
			int lastNo, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("lastNo", lastNo);
		params.put("take", 20);
		params.put("Version", DemoApplication.versionCode);
		// Keys appear in case-insensitive alphabetical order with Version last. With uid "u1",
		// session "s1", lastNo 0 and versionCode 5 the string is
		// "lastNo=0&session=s1&take=20&uid=u1&Version=5". If a put above changes, this string must
		// change with it, or the sent values and the signed text no longer agree.
		String signStrs = "lastNo=" + lastNo + "&session=" + session
				+ "&take=20&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(LIBRARYMATCH_URL, params,
				myBaseJsonHttpResponseHandler);
	}

	/**
	 * Sends a book's name and isbn with the user's name, address and mobile.
	 */
	public static void addExchage(String uid, String session, String name,
			String isbn, String userName, String userAddr, String userMobile,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("name", name);
		params.put("isbn", isbn);
		params.put("userName", userName);
		params.put("userAddr", userAddr);
		params.put("userMobile", userMobile);
		params.put("Version", DemoApplication.versionCode);
		// The signed string is built from session, uid and Version plus a literal take=20. The
		// book and contact fields are sent but are not part of it.
		String signStrs = "&session=" + session + "&take=20&uid=" + uid
				+ "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(BOOKADDEXANGE_URL, params,
				myBaseJsonHttpResponseHandler);
	}

	/**
	 * Pages through the assessment logs of userid, starting at lastNo and taking the caller's
	 * take.
	 */
	public static void getAssessmentLogs(String userid, String uid,
			String session, int lastNo, int take,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("uid", uid);
		params.put("session", session);
		params.put("lastNo", lastNo);
		params.put("take", take);
		params.put("Version", DemoApplication.versionCode);
		// The signed text carries take=20 whatever take is passed.
		String signStrs = "&session=" + session + "&take=20&uid=" + uid
				+ "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(GETASSESSMENTLOGS_URL, params,
				myBaseJsonHttpResponseHandler);
	}

	/**
	 * Sends one assessment of userid: a star count, text content and an imgs string, all taken as
	 * given.
	 */
	public static void addAssessment(String uid, String session, String userid,
			int star, String content, String imgs,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("uid", uid);
		params.put("star", star);
		params.put("session", session);
		params.put("content", content);
		params.put("imgs", imgs);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "&session=" + session + "&take=20&uid=" + uid
				+ "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(UPASSESSMENT_URL, params,
				myBaseJsonHttpResponseHandler);
	}

	/**
	 * Lists the bookcases of the user fuid, one page from lastNo.
	 */
	public static void getUserBookSheves(String uid, String session,
			String fuid, int lastNo, int take,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("fuid", fuid);
		// lastNo and take go in as text built with "" +, which gives the same decimal digits the
		// int overloads produce in the other methods.
		params.put("lastNo", "" + lastNo);
		params.put("take", "" + take);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "&session=" + session + "&take=" + 20 + "&uid="
				+ uid + "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(BOOKCASE_URL, params, myBaseJsonHttpResponseHandler);
	}

	/**
	 * The key "Caseid" is sent with this exact capitalisation.
	 */
	public static void getUserBookList(String uid, String session, String fuid,
			String caseId, int lastNo, int take,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		// Lists the books of one bookcase caseId owned by fuid, paged like getUserBookSheves. The
		// signed text likewise leaves out fuid, Caseid and lastNo.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("fuid", fuid);
		params.put("Caseid", caseId);
		params.put("lastNo", "" + lastNo);
		params.put("take", "" + take);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "&session=" + session + "&take=" + 20 + "&uid="
				+ uid + "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(BOOKLIST_URL, params, myBaseJsonHttpResponseHandler);
	}

	/**
	 * The signed string uses take=20 regardless of the take argument.
	 */
	public static void getBorrowList(String userid, String uid, String session,
			int lastNo, int take,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		// Both uid and userid are sent, but only uid enters the signed string.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("userid", userid);
		params.put("lastNo", lastNo);
		params.put("session", session);
		params.put("take", take);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "&session=" + session + "&take=" + 20 + "&uid="
				+ uid + "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(GETBORROWLOGS_URL, params,
				myBaseJsonHttpResponseHandler);
	}

	/**
	 * Sends no take, so the page size is whatever the endpoint chooses. The signed string lists
	 * fuid, lastNo, session, uid and Version in that order.
	 */
	public static void libraryBookCaseRequest(String uid, String session,
			String fuid, int lastNo,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("fuid", fuid);
		params.put("lastNo", lastNo);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "fuid=" + fuid + "&lastNo=" + lastNo + "&session="
				+ session + "&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(LIBRARYBOOKCASE_URL, params,
				myBaseJsonHttpResponseHandler);
	}

	/**
	 * Fetches library info for the user fuid. Only the three identifying values and Version are
	 * sent and signed.
	 */
	public static void libraryInfoRequest(String uid, String session,
			String fuid,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("fuid", fuid);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "fuid=" + fuid + "&session=" + session + "&uid="
				+ uid + "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(LIBRARYINFO_URL, params,
				myBaseJsonHttpResponseHandler);
	}

	/**
	 * Sends a new library name. With name "Home", session "s1", uid "u1" and versionCode 5 the
	 * signed text is "name=Home&session=s1&uid=u1&Version=5".
	 */
	public static void libraryNameRequest(String uid, String session,
			String name,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("name", name);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "name=" + name + "&session=" + session + "&uid="
				+ uid + "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest
				.post(LIBRARYNAME_URL, params, myBaseJsonHttpResponseHandler);
	}

	/**
	 * Uses the smallest signed set in this class, session, uid and Version, since the ranking home
	 * takes no other arguments.
	 */
	public static void RankHomeRequest(String uid, String session,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "session=" + session + "&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(RANKHOME_URL, params, myBaseJsonHttpResponseHandler);
	}

	/**
	 * Pages through the ranking list from lastNo, 20 at a time. The signed string matches
	 * libraryMatchRequest's in shape.
	 */
	public static void RankListRequest(String uid, String session, int lastNo,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("lastNo", lastNo);
		params.put("take", 20);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "lastNo=" + lastNo + "&session=" + session
				+ "&take=20&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(RANKLIST_URL, params, myBaseJsonHttpResponseHandler);
	}

	/**
	 * Sends a praise for the library of fuid, signed over fuid, session, uid and Version.
	 */
	public static void libraryPraiseRequest(String uid, String session,
			String fuid,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("fuid", fuid);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "fuid=" + fuid + "&session=" + session + "&uid="
				+ uid + "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest
				.post(LIBRARYPRRAISE_URL, params, myBaseJsonHttpResponseHandler);
	}

	/**
	 * Sends the background value bg as given. bg is signed, so any change to it after signing
	 * would not match.
	 */
	public static void libraryBgRequest(String uid, String session,
			String bg, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("bg", bg);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "bg=" + bg + "&session=" + session + "&uid="
				+ uid + "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(LIBRARYBG_URL, params,
				myBaseJsonHttpResponseHandler);
	}

	/**
	 * Pages the library home list from lastNo, 20 at a time, in the order the int orderby selects.
	 * orderby sits between lastNo and session in the signed text, e.g.
	 * "lastNo=0&orderby=1&session=s1&take=20&uid=u1&Version=5".
	 */
	public static void libraryHomeRequest(String uid, String session,
			int orderby, int lastNo,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("orderby", orderby);
		params.put("lastNo", lastNo);
		params.put("take", 20);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "lastNo=" + lastNo + "&orderby=" + orderby
				+ "&session=" + session + "&take=20&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest
				.post(LIBRARYHOME_URL, params, myBaseJsonHttpResponseHandler);
	}

	/**
	 * Pages the praise entries of fuid from lastNo with a fixed take of 20. Every sent value
	 * appears in the signed string.
	 */
	public static void libraryGetParizeRequest(String uid, String session,
			String fuid, int lastNo,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("fuid", fuid);
		params.put("lastNo", lastNo);
		params.put("take", 20);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "fuid=" + fuid + "&lastNo=" + lastNo + "&session="
				+ session + "&take=20&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(LIBRARYGETPARIZE_URL, params,
				myBaseJsonHttpResponseHandler);
	}

}
