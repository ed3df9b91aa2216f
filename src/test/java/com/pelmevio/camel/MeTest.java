/*
 * Robolectric tests drive the Me tab of MainActivity and the screens it opens against the stub
 * server, checking both what the views show and the Store.Account fields the screens changed on
 * the server side. me() builds the host already on its Me tab. open() clicks a view and builds the
 * screen named by the intent that click started. edit() runs one profile sub-screen and hands its
 * result back to the personal-info screen, so no screen ever starts another for real. Each test
 * shapes its account before loggedIn, then waits with waitFor or waitForToast, because the results
 * land after the clicks return.
 */
package com.pelmevio.camel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.pelmevio.camel.server.Store;
import com.pelmevio.camel.ui.activity.AboutMoreInfoActivity;
import com.pelmevio.camel.ui.activity.BookCoinActivity;
import com.pelmevio.camel.ui.activity.ChatActivity;
import com.pelmevio.camel.ui.activity.ExchangeBookActivity;
import com.pelmevio.camel.ui.activity.LibraryActivity;
import com.pelmevio.camel.ui.activity.LoginActivity;
import com.pelmevio.camel.ui.activity.MainActivity;
import com.pelmevio.camel.ui.activity.ModifyAddrActivity;
import com.pelmevio.camel.ui.activity.ModifyNameActivity;
import com.pelmevio.camel.ui.activity.ModifySexActivity;
import com.pelmevio.camel.ui.activity.ModifySignActivity;
import com.pelmevio.camel.ui.activity.MyFate2Activity;
import com.pelmevio.camel.ui.activity.PersonnalInfoActivity;
import com.pelmevio.camel.ui.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: my summary, profile editing, settings and book coins. */
public class MeTest extends ServerTestCase {

	/**
	 * DemoApplication.addr is static and outlives the test, so the place editProfile sets would
	 * otherwise carry over into later tests run in the same process.
	 */
	@After
	public void forgetPlace() {
		DemoApplication.addr = "";
	}

	/** The main screen on its Me tab. */
	private FragmentActivity me() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// btn_me is clicked to switch tabs.
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.findViewById(R.id.btn_me).performClick();
		// Any fragment transaction the tab click committed is run now; without it the Me
		// fragment's views may not be attached yet and the later findViewById calls on its rows
		// would find nothing.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** Clicks the view and starts the screen it opened, which must be of the given class. */
	private <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		// The click only records the start on the shadow. The next line pops that intent from the
		// queue, so a later call sees only starts that come after it.
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from the captured intent itself, so every extra the clicking screen
		// put in reaches the new activity just as a real start would deliver it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens a profile row's screen, lets the user act on it and hands its result back. */
	private <T extends Activity> void edit(Activity personal, int row, Class<T> screen, Consumer<T> act) {
		// The action passed in must end by making the sub-screen call finish(), which the
		// assertion below checks.
		T activity = open(personal, row, screen);
		act.accept(activity);
		assertTrue(activity.isFinishing());
		// The sub-screen's own start intent is the key receiveResult uses to find the request code
		// personal started it with, so the result reaches personal's onActivityResult for the
		// right row.
		shadowOf(personal).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
	}

	@Test
	public void summaryAndEntries() throws Exception {
		Store.Account me = account("13800000001", "小李");
		me.sex = 1;
		me.job = "教师";
		me.signature = "爱读书";
		me.coin = 7;
		// Two ISBNs are expected to show as 藏书2本, and coin 7 as the plain text "7".
		me.books.addAll(Arrays.asList("9787020002207", "9787020008742"));
		loggedIn(me);
		FragmentActivity host = me();
		// The Me tab fills its fields only after the server answers, so the test waits for the
		// name before asserting the other fields exactly.
		waitFor(() -> "小李".equals(text(host, R.id.text_username)));
		assertEquals("爱读书", text(host, R.id.text_usersign));
		assertEquals("藏书2本", text(host, R.id.text_book_count));
		assertEquals("7", text(host, R.id.text_coin_count));
		assertEquals(View.VISIBLE, host.findViewById(R.id.img_sex).getVisibility());

		// entries and screens are parallel arrays. Index i pairs a row with the screen it must
		// open while logged in, for example rel_contact with BookCoinActivity.
		int[] entries = { R.id.rel_lib, R.id.rel_contact, R.id.line_modify_info, R.id.rel_fate, R.id.rel_set };
		Class<?>[] screens = { LibraryActivity.class, BookCoinActivity.class, PersonnalInfoActivity.class,
				MyFate2Activity.class, SettingActivity.class };
		for (int i = 0; i < entries.length; i++) {
			host.findViewById(entries[i]).performClick();
			// Each getNextStartedActivity call pops the start it checks, so every pass of the loop
			// sees only the start from its own click.
			assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
		// Once logged out, every row except rel_set must lead to LoginActivity instead of its own
		// screen. The second loop checks exactly that.
		DemoApplication.getInstance().logout(null);
		for (int i = 0; i < entries.length; i++) {
			host.findViewById(entries[i]).performClick();
			Class<?> expected = entries[i] == R.id.rel_set ? SettingActivity.class : LoginActivity.class;
			assertEquals(expected.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void editProfile() throws Exception {
		Store.Account me = account("13800000001", "小李");
		loggedIn(me);
		// The device's place, as DemoApplication.updateLocation leaves it (Robolectric's Geocoder
		// shadow answers only the instance a test holds, not the one the app makes).
		DemoApplication.addr = "浙江省杭州市西湖区";
		// The host is built only after addr is set, so the screens read the device place from the
		// start.
		FragmentActivity host = me();
		waitFor(() -> "小李".equals(text(host, R.id.text_username)));
		PersonnalInfoActivity personal = open(host, R.id.line_modify_info, PersonnalInfoActivity.class);
		// Merely opening the personal-info screen is expected to push addr to the server, which is
		// why me.address changes before any edit is made.
		waitFor(() -> "浙江省杭州市西湖区".equals(me.address));

		edit(personal, R.id.rel_username, ModifyNameActivity.class, a -> {
			((EditText) a.findViewById(R.id.edit_modify_name)).setText("李同学");
			a.findViewById(R.id.btn_ok).performClick();
		});
		waitForToast("更新用户名成功");
		// Choosing _lay_sex_1 stores sex 1 on the server, and the personal screen then shows it as
		// 女.
		edit(personal, R.id.rel_usersex, ModifySexActivity.class, a -> a.findViewById(R.id._lay_sex_1).performClick());
		waitForToast("更新性别成功");
		edit(personal, R.id.rel_userlocation, ModifyAddrActivity.class, a -> {
			ListView provinces = (ListView) a.findViewById(R.id.reg_list);
			// performItemClick takes a view, a position and an id. Province position 33 followed
			// by city position 1 must yield the address 浙江省宁波市 asserted below, replacing the place
			// that came from addr.
			provinces.performItemClick(null, 33, 0);
			ListView cities = (ListView) a.findViewById(R.id.city_list);
			cities.performItemClick(null, 1, 1);
		});
		waitForToast("更新地址成功");
		edit(personal, R.id.rel_usersign, ModifySignActivity.class, a -> {
			((EditText) a.findViewById(R.id.edit_modify_sign)).setText("读书使人快乐");
			a.findViewById(R.id.btn_ok).performClick();
		});
		waitForToast("更新签名成功");
		// The fields are read from the server's Store.Account, not the screen, which proves each
		// edit was sent and accepted.
		assertEquals("读书使人快乐", me.signature);
		assertEquals("李同学", me.name);
		assertEquals(1, me.sex);
		assertEquals("浙江省宁波市", me.address);
		assertEquals("女", text(personal, R.id.text_sex));

		// Back on the Me tab, the edits show.
		shadowOf(host).receiveResult(personal.getIntent(), shadowOf(personal).getResultCode(), null);
		assertEquals("李同学", text(host, R.id.text_username));
		assertEquals("读书使人快乐", text(host, R.id.text_usersign));
	}

	@Test
	public void newAvatar() throws Exception {
		Store.Account me = account("13800000001", "小李");
		loggedIn(me);
		PersonnalInfoActivity personal = Robolectric.buildActivity(PersonnalInfoActivity.class).setup().get();
		personal.findViewById(R.id.rel_userhead).performClick();
		// Clicking the head row opens a popup window rather than an activity. The application
		// shadow's latest popup holds the pick-photo button.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(personal).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// An OK result carrying an image content URI is what makes the screen start the crop
		// request read next.
		shadowOf(personal).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The crop screen writes its square picture to the file it is given.
		Intent crop = shadowOf(personal).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent's output extra names the file the screen later uploads. The test writes
		// the app's default head drawable there, making the parent directories first, because no
		// crop app answers under Robolectric.
		File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		cropped.getParentFile().mkdirs();
		Files.copy(new File("src/main/res/drawable/defult_head.png").toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, null);
		waitForToast("更新头像成功");
		// The expected head is the server URL plus /pic/ plus the cropped file's name, and the
		// store must keep the picture under that same name.
		String head = server.url() + "/pic/" + cropped.getName();
		assertEquals(head, me.head);
		assertTrue(server.store.pictures.containsKey(cropped.getName()));

		// A later change keeps the new avatar.
		edit(personal, R.id.rel_username, ModifyNameActivity.class, a -> {
			((EditText) a.findViewById(R.id.edit_modify_name)).setText("李同学");
			a.findViewById(R.id.btn_ok).performClick();
		});
		waitForToast("更新用户名成功");
		// Renaming sends the profile again. If it carried the head the screen loaded at start,
		// me.head would go back to the old value.
		assertEquals(head, me.head);
	}

	@Test
	public void newAvatarAfterRecreate() throws Exception {
		Store.Account me = account("13800000001", "小李");
		loggedIn(me);
		ActivityController<PersonnalInfoActivity> screen = Robolectric.buildActivity(PersonnalInfoActivity.class).setup();
		screen.get().findViewById(R.id.rel_userhead).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		// Only the request code is kept, because recreate() throws away the activity instance that
		// started the gallery.
		int gallery = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
		// The system recreates the screen while the gallery is open.
		PersonnalInfoActivity personal = screen.recreate().get();
		shadowOf(personal).callOnActivityResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Uri output = shadowOf(personal).getNextStartedActivity().getParcelableExtra("output");
		// Even after the rebuild, the crop output file name must begin with the account uid, so
		// the name is not taken from a field the old instance lost.
		assertTrue(output.getLastPathSegment().startsWith(me.uid));
	}

	@Test
	public void takenName() throws Exception {
		// A second account already holds the name 老王, so renaming to it must be refused and the
		// name left as 小李.
		account("13800000002", "老王");
		Store.Account me = account("13800000001", "小李");
		loggedIn(me);
		PersonnalInfoActivity personal = Robolectric.buildActivity(PersonnalInfoActivity.class).setup().get();
		edit(personal, R.id.rel_username, ModifyNameActivity.class, a -> {
			((EditText) a.findViewById(R.id.edit_modify_name)).setText("老王");
			a.findViewById(R.id.btn_ok).performClick();
		});
		waitForToast("用户名已存在，请重新输入");
		assertEquals("小李", me.name);
	}

	@Test
	public void settings() throws Exception {
		loggedIn(account("13800000001", "小李"));
		FragmentActivity host = me();
		waitFor(() -> "小李".equals(text(host, R.id.text_username)));
		SettingActivity setting = open(host, R.id.rel_set, SettingActivity.class);

		setting.findViewById(R.id.rel_advice).performClick();
		Intent chat = shadowOf(setting).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The advice row opens a chat with the feedback account's cid and the feedBack flag set to
		// true.
		assertEquals(server.store.feedback.cid, chat.getStringExtra("userId"));
		assertTrue(chat.getBooleanExtra("feedBack", false));

		AboutMoreInfoActivity about = open(setting, R.id.rel_about, AboutMoreInfoActivity.class);
		assertEquals("当前版本：1.0", text(about, R.id.text_version_name));
	}

	/**
	 * Fills all five exchange fields and submits. Only the phone is a parameter, so a test can
	 * make that single field invalid.
	 */
	private static void fill(Activity exchange, String phone) {
		((EditText) exchange.findViewById(R.id.edit_exachange_book_name)).setText("围城");
		((EditText) exchange.findViewById(R.id.edit_exachange_book_code)).setText("9787020002207");
		((EditText) exchange.findViewById(R.id.edit_exachange_user_name)).setText("李明");
		((EditText) exchange.findViewById(R.id.edit_exachange_user_phone)).setText(phone);
		((EditText) exchange.findViewById(R.id.edit_exachange_user_address)).setText("杭州市文三路1号");
		exchange.findViewById(R.id.tv_submit_exchange_info).performClick();
	}

	@Test
	public void bookCoins() throws Exception {
		Store.Account me = account("13800000001", "小李");
		me.coin = 12;
		loggedIn(me);
		FragmentActivity host = me();
		waitFor(() -> "12".equals(text(host, R.id.text_coin_count)));
		BookCoinActivity coins = open(host, R.id.rel_contact, BookCoinActivity.class);
		assertEquals("12", text(coins, R.id.tv_book_coin));

		ExchangeBookActivity exchange = open(coins, R.id.img_exchange_book_btn, ExchangeBookActivity.class);
		fill(exchange, "13800000001");
		// The success toast shows after the server accepts the request, and the screen finishes
		// itself.
		waitForToast("已提交兑换请求，请等待处理。");
		assertTrue(exchange.isFinishing());
		// Each submit adds one JSONObject to the store's exchanges list, with the keys name,
		// userAddr and userMobile.
		JSONObject request = server.store.exchanges.get(0);
		assertEquals("围城", request.getString("name"));
		assertEquals("杭州市文三路1号", request.getString("userAddr"));
		assertEquals("13800000001", request.getString("userMobile"));
	}

	@Test
	public void emptyExchangeField() throws Exception {
		loggedIn(account("13800000001", "小李"));
		ExchangeBookActivity exchange = Robolectric.buildActivity(ExchangeBookActivity.class).setup().get();
		// A phone made of one space counts as empty. The toast is asserted without waiting, the
		// phone field must take focus, and nothing reaches the server.
		fill(exchange, " ");
		assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(exchange.findViewById(R.id.edit_exachange_user_phone).hasFocus());
		assertTrue(server.store.exchanges.isEmpty());
	}
}
