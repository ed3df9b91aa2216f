/*
 * Base for tests that run the app against an in-process StubServer. Before each test it starts a
 * new server and points the app's camel.server and camel.kuaipai properties at it. It also clears
 * statics that would carry state between tests. The helpers make server accounts, log them in on
 * the device the way the app's own login does, and poll the main looper until a condition holds.
 */
package com.pelmevio.camel;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.server.Store;
import com.pelmevio.camel.server.StubServer;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh in-process stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		// These properties are set before any activity is built, so every request the app makes
		// reaches this test's server.
		System.setProperty("camel.server", server.url());
		System.setProperty("camel.kuaipai", server.url() + "/kuaipai/");
		// The app keeps these in statics, which outlive one test's application.
		Field preferences = LocalUserInfo.class.getDeclaredField("sInstance");
		preferences.setAccessible(true);
		// With sInstance null, the next getInstance builds a fresh LocalUserInfo for the current
		// test's application.
		preferences.set(null, null);
		// Clears the chat user, conversations and groups that an earlier test may have left
		// behind.
		EMChatManager.getInstance().logout();
		// A phone with an SD card, before Constant.CAMELSDCARDPATH is first read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 tries with 50 ms sleeps give ten seconds of wall time. idle() runs only the tasks
		// due now, and the sleep lets background threads, such as network calls, make progress.
		for (int i = 0; i < 200; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	protected void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The account as the app's User reads it from the server. */
	protected User user(Store.Account account) {
		// Passing the store's JSON through fastjson gives the fields exactly as the app would
		// parse them.
		return JSON.parseObject(server.store.user(account).toJSONString(), User.class);
	}

	/** An account on the server with a complete profile. */
	protected Store.Account account(String mobile, String name) {
		// Fields derived from the uid keep accounts apart. For uid 7 the session is session7 and
		// the head is the server URL followed by /pic/head7.
		Store.Account account = server.store.newAccount(mobile, "pwd");
		account.name = name;
		account.head = server.url() + "/pic/head" + account.uid;
		account.session = "session" + account.uid;
		return account;
	}

	/** The account, logged in on this device as the app's login leaves it. */
	protected User loggedIn(Store.Account account) {
		LocalUserInfo info = LocalUserInfo.getInstance(RuntimeEnvironment.getApplication());
		info.setUserName(account.mobile);
		info.setUserUid(account.uid);
		info.setUserSession(account.session);
		info.setPicDomain(server.url() + "/pic");
		User user = new User();
		user.uid = account.uid;
		user.cid = account.cid;
		user.cpwd = account.cpwd;
		user.name = account.name;
		user.head = account.head;
		ACache.get(RuntimeEnvironment.getApplication()).put("save_userinfo_key", user);
		DemoApplication.getInstance().setUserName(account.cid);
		DemoApplication.getInstance().setPassword(account.cpwd);
		// The chat stub's login fails silently with a null callback if cid or cpwd is empty.
		EMChatManager.getInstance().login(account.cid, account.cpwd, null);
		return user;
	}
}
