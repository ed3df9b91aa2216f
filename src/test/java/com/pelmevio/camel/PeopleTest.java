/*
 * Robolectric tests cover profiles, fate matches, the ranking, contacts and groups, using accounts
 * whose shelves are drawn from the store's book catalogue. me() logs in and seeds the ACache keys
 * for contacts, the assistant and the feedback account. reader() adds further accounts with
 * distinct phone numbers. open() builds a screen, and started() checks which screen a click
 * started. Many checks read server.store directly to confirm a click reached the server, and
 * several drive scrolling or pull-to-refresh with synthetic events to prove that paging fires
 * once.
 */
package com.pelmevio.camel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.model.FateUser;
import com.pelmevio.camel.model.RankInfo;
import com.pelmevio.camel.server.Store;
import com.pelmevio.camel.server.StubServer;
import com.pelmevio.camel.ui.activity.CaptureActivity;
import com.pelmevio.camel.ui.activity.ChatActivity;
import com.pelmevio.camel.ui.activity.ContactGroupActivity;
import com.pelmevio.camel.ui.activity.ContactInfoActivity;
import com.pelmevio.camel.ui.activity.ContactLibraryActivity;
import com.pelmevio.camel.ui.activity.FateContactActivity;
import com.pelmevio.camel.ui.activity.GroupDetailsActivity;
import com.pelmevio.camel.ui.activity.MyFate2Activity;
import com.pelmevio.camel.ui.activity.MyFateActivity;
import com.pelmevio.camel.ui.activity.RankHomeActivity;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalSave;
import com.pelmevio.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Profiles, fate matches, the ranking, contacts and groups, through their screens.
 */
public class PeopleTest extends ServerTestCase {

	private List<String> isbns() {
		// Each call builds a new list from the catalogue's key set. get(0) names the same book
		// across calls within a test only because the catalogue does not change in between.
		return new ArrayList<String>(server.store.catalogue.keySet());
	}

	/** Logged in, with the follows, assistant and feedback accounts that login caches. */
	private Store.Account me(String... books) {
		Store.Account me = account("13800000000", "我");
		me.books.addAll(Arrays.asList(books));
		loggedIn(me);
		// A test that skips me() starts with none of these cache keys. The myFate and fateContact
		// tests that log in by hand check that case.
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		cache.put("save_contactinfo_key", new ArrayList<User>());
		cache.put("save_assistant_key", user(server.store.assistant));
		cache.put("save_feedback_key", user(server.store.feedback));
		return me;
	}

	private Store.Account reader(String name, String... books) {
		// The phone is 139 followed by 10000000 plus the current account count, for example
		// 13910000003 when three accounts exist. Each new reader therefore gets a fresh number as
		// long as no account is removed first.
		Store.Account reader = account("139" + (10000000 + server.store.accounts.size()), name);
		reader.books.addAll(Arrays.asList(books));
		return reader;
	}

	private static int icon(Activity activity, int id) {
		// Returns the resource id the ImageView's drawable was created from, which is how the
		// followed icon pic_03 and the unfollowed icon pic_05 are told apart.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Intent started(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Sends down, move and up at a fixed x of 10, each 10 ms apart. When fromY is less than toY
	 * the gesture pulls down to refresh; the reverse pulls up to load more.
	 */
	private static void drag(View view, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void profileFollowsChatsAndOpensLibrary() throws Exception {
		Store.Account me = me();
		Store.Account other = reader("李四", isbns().get(0));
		other.sex = 1;
		ContactInfoActivity activity = open(ContactInfoActivity.class,
				new Intent().putExtra("FUID", user(other)));
		assertEquals("李四", text(activity, R.id.text_title));
		assertEquals("女", text(activity, R.id.text_sex));
		// The reader holds one catalogue book, shown as 藏书1本.
		assertEquals("藏书1本", text(activity, R.id.text_book_count));

		// The follow icon toggles. The first click follows and shows pic_03, the second unfollows
		// and shows pic_05, and each change is checked on me.follows on the server.
		activity.findViewById(R.id.img_focus).performClick();
		waitForToast("关注成功");
		assertTrue(me.follows.contains(other.uid));
		assertEquals(R.drawable.pic_03, icon(activity, R.id.img_focus));
		activity.findViewById(R.id.img_focus).performClick();
		waitForToast("取消关注");
		assertFalse(me.follows.contains(other.uid));
		assertEquals(R.drawable.pic_05, icon(activity, R.id.img_focus));

		activity.findViewById(R.id.btn_send_msg).performClick();
		Intent chat = started(activity, ChatActivity.class);
		assertEquals(other.cid, chat.getStringExtra("userId"));
		assertEquals(other.uid, ((User) chat.getSerializableExtra("USERINFO")).uid);
		// Starting a chat from a profile stores the partner's User in the uid-heads map under
		// their cid.
		assertTrue(((HashMap<?, ?>) LocalSave.getObject(activity, "save_uidheads")).containsKey(other.cid));
		activity.findViewById(R.id.rel_library).performClick();
		assertEquals(other.uid, ((User) started(activity, ContactLibraryActivity.class).getSerializableExtra("FUSER")).uid);

		// From a chat the partner is found among the contacts, and "send" goes back to the chat.
		ACache.get(activity).put("save_contactinfo_key", new ArrayList<User>(Arrays.asList(user(other))));
		ContactInfoActivity fromChat = open(ContactInfoActivity.class,
				new Intent().putExtra("userid", other.cid).putExtra("WHERE", "CHAT"));
		assertEquals(R.drawable.pic_03, icon(fromChat, R.id.img_focus));
		fromChat.findViewById(R.id.btn_send_msg).performClick();
		// Opened from a chat, "send" only finishes the profile and starts nothing, so the user
		// lands back in that chat.
		assertTrue(fromChat.isFinishing());
		assertNull(shadowOf(fromChat).getNextStartedActivity());
	}

	@Test
	public void failedFollowRestoresTheIcon() throws Exception {
		Store.Account me = me();
		Store.Account other = reader("李四");
		ContactInfoActivity activity = open(ContactInfoActivity.class,
				new Intent().putExtra("FUID", user(other)));
		// With the account removed from the store, the follow call fails. The icon goes back to
		// pic_05, the contact cache stays empty and the server records no follow.
		server.store.accounts.remove(other.uid);
		activity.findViewById(R.id.img_focus).performClick();
		waitForToast("连接失败-1");
		assertEquals(R.drawable.pic_05, icon(activity, R.id.img_focus));
		assertTrue(((ArrayList<?>) ACache.get(activity).getAsObject("save_contactinfo_key")).isEmpty());
		assertTrue(me.follows.isEmpty());
	}

	@Test
	public void theAssistantsProfileOffersNoFollow() throws Exception {
		me();
		ContactInfoActivity activity = open(ContactInfoActivity.class,
				new Intent().putExtra("FUID", user(server.store.assistant)));
		// The assistant's profile hides the follow button but still lets the user send a message.
		assertEquals(View.GONE, activity.findViewById(R.id.img_focus).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_send_msg).getVisibility());
	}

	@Test
	public void myFateShowsEightReadersAndChangesThem() throws Exception {
		String a = isbns().get(0), b = isbns().get(1);
		// me holds books a and b. One reader holds both; seven readers and last hold only a; 无缘人
		// shares no book with me. That makes nine matches, and the first batch shows eight of
		// them.
		me(a, b);
		reader("同好", a, b);
		for (int i = 0; i < 7; i++) {
			reader("读者" + i, a);
		}
		Store.Account last = reader("最后一位", a);
		reader("无缘人", isbns().get(2));
		MyFate2Activity activity = open(MyFate2Activity.class, new Intent());
		// The ninth text view fills last, so waiting on it means the whole first batch is shown.
		waitFor(() -> text(activity, R.id.tv_fate_nine).length() > 0);
		// Sharing both of my books reads as 100.0°, and sharing one of the two reads as 50.0°.
		assertEquals("100.0°", text(activity, R.id.tv_fate_one));
		assertEquals("50.0°", text(activity, R.id.tv_fate_nine));

		// Changing the batch brings the one remaining match, last, into slot one at 50.0°, and
		// slot two stays empty, so clicking it starts nothing.
		activity.findViewById(R.id.lay_fate_change).performClick();
		waitFor(() -> !"100.0°".equals(text(activity, R.id.tv_fate_one)));
		assertEquals("50.0°", text(activity, R.id.tv_fate_one));
		activity.findViewById(R.id.iv_fate_one).performClick();
		assertEquals(last.uid, ((User) started(activity, ContactInfoActivity.class).getSerializableExtra("FUID")).uid);
		activity.findViewById(R.id.iv_fate_two).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void myFateListFollowsAndShares() throws Exception {
		Store.Account me = me(isbns().get(0));
		Store.Account other = reader("李四", isbns().get(0));
		MyFateActivity activity = open(MyFateActivity.class, new Intent());
		ListView list = activity.findViewById(R.id.list_my_fate);
		// The adapter counts one row more than there are matches: 2 for a single reader here, 21
		// for a page of 20 below. The child count also confirms both rows are laid out.
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("李四", ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
		assertEquals("100%", ((TextView) list.getChildAt(0).findViewById(R.id.text_fate_like)).getText().toString());

		list.getChildAt(0).findViewById(R.id.btn_focus).performClick();
		waitForToast("关注成功");
		assertTrue(me.follows.contains(other.uid));
		list.performItemClick(null, 0, 0);
		assertEquals(other.uid, ((User) started(activity, ContactInfoActivity.class).getSerializableExtra("FUID")).uid);

		activity.findViewById(R.id.img_share).performClick();
		// The share intent is built asynchronously, so the test waits for it. Its text must end
		// with /share/ and the user's uid.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/" + me.uid));
	}

	@Test
	public void myFateLoadsBeforeAnyContactsAreCached() throws Exception {
		Store.Account me = account("13800000000", "我");
		me.books.add(isbns().get(0));
		loggedIn(me);
		reader("李四", isbns().get(0));
		// No cache keys were seeded here, and the list must still load the single match.
		MyFateActivity activity = open(MyFateActivity.class, new Intent());
		ListView list = activity.findViewById(R.id.list_my_fate);
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void myFateAsksForTheNextPageOnceWhileItComes() throws Exception {
		me(isbns().get(0));
		for (int i = 0; i < 25; i++) {
			reader("读者" + i, isbns().get(0));
		}
		MyFateActivity activity = open(MyFateActivity.class, new Intent());
		ListView list = activity.findViewById(R.id.list_my_fate);
		// 21 rows means the first page of 20 readers plus the extra row.
		waitFor(() -> list.getAdapter().getCount() == 21);
		// onScroll(list, 14, 7, 21) shows rows 14 to 20, the last one. The two idle stops must
		// request the next page exactly once.
		activity.onScroll(list, 14, 7, 21);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() >= 26);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// 26 rows means all 25 readers plus the extra row, so the remaining 5 were appended a
		// single time.
		assertEquals(26, list.getAdapter().getCount());
	}

	@Test
	public void myFateWithNoMatchSendsToTheScanner() throws Exception {
		me(isbns().get(0));
		reader("李四", isbns().get(1));
		MyFateActivity activity = open(MyFateActivity.class, new Intent());
		// With no shared book, the screen shows a dialog. Confirming it opens the scanner with
		// SCANTYPE false and closes the fate list.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
		assertFalse(started(activity, CaptureActivity.class).getBooleanExtra("SCANTYPE", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fateContactFollowsJoinsTheGroupAndCallsTheAssistant() throws Exception {
		Store.Account me = me(isbns().get(0));
		Store.Account other = reader("李四", isbns().get(0));
		FateContactActivity activity = followFromFateContacts(other);
		assertTrue(me.follows.contains(other.uid));

		assertEquals(View.GONE, activity.findViewById(R.id.lin_join_group).getVisibility());
		// The join-group row stays hidden until this broadcast names a group. Its click then opens
		// a group chat for that id.
		activity.sendBroadcast(new Intent(Constant.BROADCAST_ACTION_JONIN_GTOUP).putExtra("GROUPID", isbns().get(0)));
		waitFor(() -> activity.findViewById(R.id.lin_join_group).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.lin_join_group).performClick();
		Intent chat = started(activity, ChatActivity.class);
		assertEquals(ChatActivity.CHATTYPE_GROUP, chat.getIntExtra("chatType", 0));
		assertEquals(isbns().get(0), chat.getStringExtra("groupId"));

		// Opened with NUM 7 and no match list, the screen shows the reward text, and its right
		// button opens a chat with the assistant's cid.
		FateContactActivity noFate = open(FateContactActivity.class, new Intent().putExtra("NUM", 7));
		assertEquals("恭喜你获得10元的红包，联系骆驼小助手领取吧", text(noFate, R.id.text_content_toast));
		noFate.findViewById(R.id.btn_right).performClick();
		assertEquals(server.store.assistant.cid, started(noFate, ChatActivity.class).getStringExtra("userId"));
	}

	@Test
	public void fateContactFollowsBeforeAnyContactsAreCached() throws Exception {
		loggedIn(account("13800000000", "我"));
		FateContactActivity activity = followFromFateContacts(reader("李四"));
		// Following when no contact cache exists must create the cached list holding the single
		// new contact.
		assertEquals(1, ((ArrayList<?>) ACache.get(activity).getAsObject("save_contactinfo_key")).size());
	}

	/** Opens the fate contacts with the one reader, as a match, and follows them there. */
	private FateContactActivity followFromFateContacts(Store.Account other) throws Exception {
		// A FateUser wraps the reader's User, and the screen receives it through the CAMELUSER
		// extra alongside NUM 8.
		FateUser match = new FateUser();
		match.user = user(other);
		FateContactActivity activity = open(FateContactActivity.class, new Intent().putExtra("NUM", 8)
				.putExtra("CAMELUSER", new ArrayList<FateUser>(Arrays.asList(match))));
		ListView list = activity.findViewById(R.id.list_fate_contact);
		waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.btn_focus).performClick();
		waitForToast("关注成功");
		return activity;
	}

	@Test
	public void rankingRefreshesAndLoadsMore() throws Exception {
		Store.Account me = me(isbns().get(0));
		for (int i = 0; i < 20; i++) {
			reader("读者" + i, isbns().get(0), isbns().get(1));
		}
		RankHomeActivity activity = open(RankHomeActivity.class, new Intent());
		ListView list = activity.findViewById(R.id.list_rank_home);
		waitFor(() -> list.getAdapter().getCount() == 20);
		assertEquals("第21名", text(activity, R.id.text_rank_num));

		// Pull down after adding books: my place goes up, the feedback account's to the first page.
		me.books.addAll(isbns().subList(1, 4));
		server.store.feedback.books.addAll(isbns().subList(0, 3));
		PullToRefreshLayout ptrl = activity.findViewById(R.id.refresh_view);
		drag(ptrl, 100, 400);
		// After the pull-down the server ranks me first and the header reports my 4 books.
		waitFor(() -> "第1名".equals(text(activity, R.id.text_rank_num)));
		assertEquals("已收录4本书", text(activity, R.id.text_obtain_books));

		// Pull up at the end: the rest come, the assistant with them, the feedback account not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ScrollView scroll = activity.findViewById(R.id.scroll_view);
		// Scrolling to the very bottom is what lets the following upward drag count as a pull to
		// load more.
		scroll.scrollTo(0, 100000);
		shadowOf(Looper.getMainLooper()).idle();
		drag(ptrl, 400, 100);
		waitFor(() -> list.getAdapter().getCount() > 20);
		List<String> uids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			uids.add(((RankInfo) list.getAdapter().getItem(i)).user.uid);
		}
		// Without the feedback account the ranking holds me, the 20 readers and the assistant, 22
		// in all. The page of 20 plus the 2 loaded next must arrive without duplicates.
		assertEquals(22, uids.size());
		assertEquals(22, new HashSet<String>(uids).size());
		assertTrue(uids.contains(server.store.assistant.uid));
		assertFalse(uids.contains(server.store.feedback.uid));

		// Row 0 after the refresh is me, so clicking it opens my own profile.
		list.performItemClick(null, 0, 0);
		assertEquals(me.uid, ((User) started(activity, ContactInfoActivity.class).getSerializableExtra("FUID")).uid);
	}

	@Test
	public void rankingPullsEndWhenTheServerRefuses() throws Exception {
		Store.Account me = me(isbns().get(0));
		RankHomeActivity activity = open(RankHomeActivity.class, new Intent());
		waitFor(() -> text(activity, R.id.text_rank_num).length() > 0);
		// Changing the session on the server makes the next requests refused. The refresh must end
		// showing 刷新失败 and the load-more showing 加载失败.
		me.session = "expired";
		PullToRefreshLayout ptrl = activity.findViewById(R.id.refresh_view);
		drag(ptrl, 100, 400);
		waitFor(() -> "刷新失败".equals(text(activity, R.id.state_tv)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		drag(ptrl, 400, 100);
		waitFor(() -> "加载失败".equals(text(activity, R.id.loadstate_tv)));
	}

	@Test
	public void rankingLeavesOutTheFeedbackAccount() throws Exception {
		me(isbns().get(0));
		// The feedback account holds three books, more than my one, yet the list keeps only two
		// entries with me in row 0.
		server.store.feedback.books.addAll(isbns().subList(0, 3));
		RankHomeActivity activity = open(RankHomeActivity.class, new Intent());
		ListView list = activity.findViewById(R.id.list_rank_home);
		waitFor(() -> text(activity, R.id.text_rank_num).length() > 0);
		assertEquals("第2名", text(activity, R.id.text_rank_num));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("我", ((RankInfo) list.getAdapter().getItem(0)).user.name);
	}

	@Test
	public void contactsSortedByPinyinAndGroupsOpenChats() throws Exception {
		Store.Account me = me(isbns().get(0));
		Store.Account zhang = reader("张三", isbns().get(0));
		Store.Account li = reader("李四");
		// Follows are set straight on the server, so the contact list the screen fetches holds
		// both readers plus the assistant.
		me.follows.add(zhang.uid);
		me.follows.add(li.uid);
		ContactGroupActivity activity = open(ContactGroupActivity.class, new Intent());
		ListView contacts = activity.findViewById(R.id.list_focus_contact);
		waitFor(() -> contacts.getAdapter().getCount() == 3);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			names.add(((User) contacts.getAdapter().getItem(i)).name);
		}
		// The order follows the pinyin of each name: 李 (li) before 小 (xiao) before 张 (zhang).
		assertEquals(Arrays.asList("李四", "小骆驼助手", "张三"), names);
		contacts.performItemClick(null, 0, 0);
		assertEquals(li.cid, started(activity, ChatActivity.class).getStringExtra("userId"));

		ListView groups = activity.findViewById(R.id.list_group);
		// The single group is the one whose id is the shared ISBN, and clicking it opens a group
		// chat for that id.
		waitFor(() -> groups.getAdapter().getCount() == 1);
		groups.performItemClick(null, 0, 0);
		Intent chat = started(activity, ChatActivity.class);
		assertEquals(ChatActivity.CHATTYPE_GROUP, chat.getIntExtra("chatType", 0));
		assertEquals(isbns().get(0), chat.getStringExtra("groupId"));
	}

	@Test
	public void groupDetailsListsMembersBlocksAndQuits() throws Exception {
		Store.Account me = me(isbns().get(0));
		reader("李四", isbns().get(0));
		String gid = isbns().get(0);
		GroupDetailsActivity activity = open(GroupDetailsActivity.class, new Intent().putExtra("groupId", gid));
		ListView members = activity.findViewById(R.id.list_group_contact);
		// Both me and 李四 own the book whose ISBN is the group id, so the group has two members.
		waitFor(() -> members.getAdapter().getCount() == 2);
		assertEquals("群成员 (2 )", text(activity, R.id.text_group_num));

		activity.findViewById(R.id.rel_group_msg_check).performClick();
		// Blocking group messages shows the unblock switch and sets the blocked flag on the SDK's
		// group.
		waitFor(() -> activity.findViewById(R.id.iv_switch_unblock_groupmsg).getVisibility() == View.VISIBLE);
		assertTrue(EMGroupManager.getInstance().getGroup(gid).getMsgBlocked());

		activity.findViewById(R.id.btn_group_out).performClick();
		// Quitting needs the confirmation dialog. After it, the server drops me from the group's
		// members and the screen finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
		waitForToast("已退出该群");
		assertFalse(server.store.groups.get(gid).members.contains(me.uid));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void groupDetailsReportFailedFetch() throws Exception {
		String gid = isbns().get(0);
		me(gid);
		EMGroupManager.getInstance().getGroup(gid);
		// The group fetch route is replaced by one that always fails with code -1. The screen must
		// show its connection-failure string and hide the loading view.
		server.route("/chat/groups", request -> {
			throw new StubServer.Failure(-1);
		});
		GroupDetailsActivity activity = open(GroupDetailsActivity.class, new Intent().putExtra("groupId", gid));
		waitForToast(activity.getString(R.string.connet_fail_response));
		assertEquals(View.GONE, activity.findViewById(R.id.common_loading).getVisibility());
	}
}
