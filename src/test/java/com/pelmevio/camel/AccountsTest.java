/*
 * Runs the account screens under Robolectric against a stub server whose store each test seeds and
 * afterwards inspects. Each test types into fields, clicks, and waits for a toast or the next
 * started screen. It then checks the server's account record alongside what the app kept:
 * LocalUserInfo, ACache entries and the chat manager's user. Passwords reach the server as the MD5
 * hex of the typed text, so seeded accounts carry MD5Util.getMD5String of their password.
 */
package com.pelmevio.camel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.server.Store;
import com.pelmevio.camel.server.StubServer;
import com.pelmevio.camel.ui.activity.AccountUpdateActivity;
import com.pelmevio.camel.ui.activity.LoginActivity;
import com.pelmevio.camel.ui.activity.MainActivity;
import com.pelmevio.camel.ui.activity.ModifyPswActiviy;
import com.pelmevio.camel.ui.activity.RegisterActivity;
import com.pelmevio.camel.ui.activity.SettingActivity;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.pelmevio.camel.utils.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * Register, complete the profile, log in, reset the password and log out, through the screens.
 */
public class AccountsTest extends ServerTestCase {

	private static final String MOBILE = "13800138000";

	/**
	 * Fills a field by id directly; the id must belong to an EditText or the cast fails.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The class of the next screen the activity starts, once it has started one. */
	private String waitForNextScreen(Activity activity) throws InterruptedException {
		// The screen starts only after the server answers, so the test waits; peek leaves the
		// intent queued for getNextStartedActivity to remove.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private LoginActivity logIn(String mobile, String password) {
		// setup() takes the screen through create, start and resume, so its buttons respond at
		// once.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.edit_login_username, mobile);
		type(activity, R.id.edit_login_psw, password);
		activity.findViewById(R.id.btn_login_enter).performClick();
		return activity;
	}

	private Store.Account accountWithPassword(String password) {
		Store.Account account = account(MOBILE, "小明");
		// Stores the MD5 hex form that registerOpensProfile checks after a real register, so
		// logging in with the plain text matches.
		account.pwd = MD5Util.getMD5String(password);
		return account;
	}

	@Test
	public void registerOpensProfile() throws Exception {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(activity, R.id.edit_regist_phone, MOBILE);
		activity.findViewById(R.id.btn_get_code).performClick();
		waitForToast("正在取验证码，请短信查看");
		// Reads the code the server issued for this number from its store, in place of an SMS.
		type(activity, R.id.edit_regist_code, server.store.vcodes.get(MOBILE));
		type(activity, R.id.edit_regist_psw, "123456");
		activity.findViewById(R.id.btn_regist_next).performClick();

		assertEquals(AccountUpdateActivity.class.getName(), waitForNextScreen(activity));
		Store.Account account = server.store.byMobile(MOBILE);
		assertEquals(MD5Util.getMD5String("123456"), account.pwd);
		// Register leaves the new account's uid and session, along with the server's picture
		// domain, in LocalUserInfo.
		LocalUserInfo info = LocalUserInfo.getInstance(activity);
		assertEquals(account.uid, info.getUserUid());
		assertEquals(account.session, info.getUserSession());
		assertEquals(server.url() + "/pic", info.getPicDomain());
	}

	@Test
	public void registerRefusesKnownPhoneAndWrongCode() throws Exception {
		// Seeds an existing account so that asking for a code with its number is refused.
		account("13800138001", "老王");
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(activity, R.id.edit_regist_phone, "13800138001");
		activity.findViewById(R.id.btn_get_code).performClick();
		waitForToast("账户已注册");
		// A refused number gets no code stored.
		assertFalse(server.store.vcodes.containsKey("13800138001"));

		// A code exists for MOBILE, so 654321 below fails as a mismatch and no account is made.
		server.store.vcodes.put(MOBILE, "123456");
		type(activity, R.id.edit_regist_phone, MOBILE);
		type(activity, R.id.edit_regist_code, "654321");
		type(activity, R.id.edit_regist_psw, "123456");
		activity.findViewById(R.id.btn_regist_next).performClick();
		waitForToast("验证码错误");
		assertNull(server.store.byMobile(MOBILE));
	}

	/** A real picture file of the given size. */
	private static File picture(File file, int size) throws Exception {
		// mkdirs covers a target folder that does not exist yet, such as the crop output's; the
		// image is an all-black size-by-size PNG.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	@Test
	public void completeProfileUploadsHeadAndOpensMain() throws Exception {
		Store.Account account = server.store.newAccount(MOBILE, "pwd");
		account.session = "s1";
		// This test opens the profile screen directly, so it sets the local state register would
		// have left: uid, session, picture domain and image token.
		LocalUserInfo info = LocalUserInfo.getInstance(RuntimeEnvironment.getApplication());
		info.setUserUid(account.uid);
		info.setUserSession("s1");
		info.setPicDomain(server.url() + "/pic");
		info.setUserImageToken("token");
		AccountUpdateActivity activity = Robolectric.buildActivity(AccountUpdateActivity.class).setup().get();
		type(activity, R.id.edit_nickname, "小明");
		activity.findViewById(R.id.radio_female).performClick();
		type(activity, R.id.eidt_sign, "爱读书");

		// The avatar: gallery, then the crop screen, answered as those apps would.
		activity.findViewById(R.id.img_set_head).performClick();
		// The avatar button opens a popup menu, and its gallery button starts an ACTION_PICK
		// intent.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = picture(new File(activity.getCacheDir(), "photo.png"), 400);
		// Answers the pick with a 400-pixel photo, which makes the screen ask for a crop that
		// writes to an output Uri.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadow.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri output = crop.getParcelableExtra("output");
		// Writes the cropped 200-pixel file where the crop intent asked, then answers with no
		// data, as a crop app might.
		picture(new File(output.getPath()), 200);
		shadow.receiveResult(crop, Activity.RESULT_OK, null);

		activity.findViewById(R.id.btn_update_account).performClick();
		assertEquals(MainActivity.class.getName(), waitForNextScreen(activity));
		// The register screen that opened this one for a result closes on RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The upload is stored under the crop file's name, and the head URL is the picture domain
		// plus that key.
		String key = output.getLastPathSegment();
		assertTrue(server.store.pictures.containsKey(key));
		assertEquals(server.url() + "/pic/" + key, account.head);
		assertEquals("小明", account.name);
		// Picking female stores sex 1.
		assertEquals(1, account.sex);
		assertEquals("爱读书", account.signature);
		// The profile update also logs the chat client in as the account's cid.
		assertEquals(account.cid, EMChatManager.getInstance().getCurrentUser());
		assertEquals("小明", ((User) ACache.get(activity).getAsObject("save_userinfo_key")).name);
	}

	@Test
	public void completeProfileRefusesMissingField() throws Exception {
		Store.Account account = server.store.newAccount(MOBILE, "pwd");
		AccountUpdateActivity activity = Robolectric.buildActivity(AccountUpdateActivity.class).setup().get();
		activity.findViewById(R.id.btn_update_account).performClick();
		// Read at once with no wait, because validation toasts before any request goes out.
		assertEquals("同学，请输入用户名", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.edit_nickname, "小明");
		activity.findViewById(R.id.radio_male).performClick();
		type(activity, R.id.eidt_sign, "爱读书");
		activity.findViewById(R.id.btn_update_account).performClick();
		// With name, sex and sign filled, the next missing field is the avatar.
		assertEquals("同学，请上传头像", ShadowToast.getTextOfLatestToast());
		// The server account still has no name, so nothing was sent.
		assertNull(account.name);
	}

	@Test
	public void loginOpensMainWithCachedAccount() throws Exception {
		Store.Account account = accountWithPassword("123456");
		Store.Account friend = account("13800138001", "老王");
		account.follows.add(friend.uid);
		// The device's place, which the login sends.
		Location place = new Location(LocationManager.GPS_PROVIDER);
		place.setLongitude(120.15);
		place.setLatitude(30.28);
		// The LocationManager shadow reports this fix; login sends it as "lng,lat", which is
		// checked on account.coordinate.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(place);
		LoginActivity activity = logIn(MOBILE, "123456");

		assertEquals(MainActivity.class.getName(), waitForNextScreen(activity));
		assertEquals("120.15,30.28", account.coordinate);
		assertTrue(DemoApplication.getInstance().isLogin());
		assertEquals(account.cid, EMChatManager.getInstance().getCurrentUser());
		assertEquals("小明", EMChatManager.getInstance().getCurrentUserNick());
		// Login caches the user, the follow list as User objects, and the store's assistant and
		// feedback accounts under these keys.
		ACache cache = ACache.get(activity);
		assertEquals(account.uid, ((User) cache.getAsObject("save_userinfo_key")).uid);
		ArrayList<?> follows = (ArrayList<?>) cache.getAsObject("save_contactinfo_key");
		assertEquals(1, follows.size());
		assertEquals(friend.uid, ((User) follows.get(0)).uid);
		assertEquals(server.store.assistant.uid, ((User) cache.getAsObject("save_assistant_key")).uid);
		assertEquals(server.store.feedback.uid, ((User) cache.getAsObject("save_feedback_key")).uid);
	}

	@Test
	public void loginRefusesWrongPasswordAndUnknownPhone() throws Exception {
		// Tries a wrong password first, then an unknown number, on the same screen.
		accountWithPassword("123456");
		LoginActivity activity = logIn(MOBILE, "654321");
		waitForToast("密码错误");
		type(activity, R.id.edit_login_username, "13900139000");
		type(activity, R.id.edit_login_psw, "123456");
		activity.findViewById(R.id.btn_login_enter).performClick();
		waitForToast("账号不存在");
		// Neither failure opens a screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loginWithIncompleteProfileOpensAccountUpdate() throws Exception {
		// An account with no profile fields: login must send it to the profile screen with a hint
		// and keep its session locally.
		Store.Account account = server.store.newAccount(MOBILE, MD5Util.getMD5String("123456"));
		LoginActivity activity = logIn(MOBILE, "123456");
		assertEquals(AccountUpdateActivity.class.getName(), waitForNextScreen(activity));
		assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
		assertEquals(account.session, LocalUserInfo.getInstance(activity).getUserSession());
	}

	@Test
	public void loginEndsWaitWhenAccountInfoFails() throws Exception {
		accountWithPassword("123456");
		// The password login succeeds, then the follow-up info request fails; the toast carries
		// the code and the wait dialog must be closed.
		server.route("/account/info", request -> {
			throw new StubServer.Failure(-1101001);
		});
		logIn(MOBILE, "123456");
		waitForToast("连接失败-1101001");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginStaysWhenGroupsFailToLoad() throws Exception {
		accountWithPassword("123456");
		// When the groups request fails, the user stays on the login screen and is asked to log in
		// again.
		server.route("/chat/groups", request -> {
			throw new StubServer.Failure(-1);
		});
		LoginActivity activity = logIn(MOBILE, "123456");
		waitForToast("获取好友或群聊失败，请重新登录");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void completeProfileEndsWaitWhenChatLoginFails() {
		AccountUpdateActivity activity = Robolectric.buildActivity(AccountUpdateActivity.class).setup().get();
		activity.showProgreessDialog();
		// Empty ids make the chat login fail; idling the main looper runs its posted callback,
		// which must dismiss the dialog.
		activity.loginHxService("", "", "小明");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginRefusesEmptyOrMalformedPhoneBeforeAnyRequest() {
		logIn("", "123456");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// An 11-digit number refused as malformed, with its own toast.
		logIn("12345678901", "123456");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// The progress dialog opens only when a request goes out.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void resetPasswordThenLogIn() throws Exception {
		Store.Account account = accountWithPassword("123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forgot-password link starts ModifyPswActiviy, and that intent then builds the
		// screen.
		login.findViewById(R.id.text_modify_psw).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ModifyPswActiviy.class.getName(), intent.getComponent().getClassName());

		ModifyPswActiviy activity = Robolectric.buildActivity(ModifyPswActiviy.class, intent).setup().get();
		type(activity, R.id.edit_regist_phone, MOBILE);
		activity.findViewById(R.id.btn_get_code).performClick();
		waitForToast("正在取验证码，请短信查看");
		type(activity, R.id.edit_regist_code, server.store.vcodes.get(MOBILE));
		type(activity, R.id.edit_regist_psw, "abcdef");
		activity.findViewById(R.id.btn_ok).performClick();
		// The reset screen finishes once the server accepts, so the new hash is checked only after
		// that.
		waitFor(activity::isFinishing);
		assertEquals(MD5Util.getMD5String("abcdef"), account.pwd);

		// The new password then logs in to the main screen.
		assertEquals(MainActivity.class.getName(), waitForNextScreen(logIn(MOBILE, "abcdef")));
	}

	@Test
	public void logoutReturnsOkAndClearsAccount() {
		loggedIn(account(MOBILE, "小明"));
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Quitting asks for confirmation in a dialog; btn_ensure confirms, and idling runs what
		// the logout posts.
		activity.findViewById(R.id.btn_quit_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		// Logout ends with RESULT_OK, opens login, and leaves no chat user, login flag or cached
		// user.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertFalse(DemoApplication.getInstance().isLogin());
		assertNull(ACache.get(activity).getAsObject("save_userinfo_key"));
	}
}
