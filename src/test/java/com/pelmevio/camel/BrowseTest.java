/*
 * Checks the browsing screens against the stub server, seeded through reader with accounts that
 * own a library name, a "lng,lat" place and ISBNs. The tests cover the four ranking pages on the
 * main screen and their paging, the home's categories and a category's books, search, and
 * following, chatting with and visiting a book's owners. Answers arrive after the screen is built,
 * so every check on loaded data first waits for a count or a visibility. Helpers reach into
 * fragments and pagers to read rows. Some tests reroute one server path to an empty, blocked or
 * failing answer and check that the screen ends its wait and keeps working.
 */
package com.pelmevio.camel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.server.Store;
import com.pelmevio.camel.ui.activity.CaptureActivity;
import com.pelmevio.camel.ui.activity.ChatActivity;
import com.pelmevio.camel.ui.activity.ContactInfoActivity;
import com.pelmevio.camel.ui.activity.ContactLibraryActivity;
import com.pelmevio.camel.ui.activity.HomeActivity;
import com.pelmevio.camel.ui.activity.LibRankBookFragment;
import com.pelmevio.camel.ui.activity.LibRankDistFragment;
import com.pelmevio.camel.ui.activity.LibRankFateFragment;
import com.pelmevio.camel.ui.activity.LibRankHotFragment;
import com.pelmevio.camel.ui.activity.LibraryDetailActivity;
import com.pelmevio.camel.ui.activity.LibrarySearchActivity;
import com.pelmevio.camel.ui.activity.LibraryUserActivity;
import com.pelmevio.camel.ui.activity.MainActivity;
import com.pelmevio.camel.ui.widget.jazzyviewpager.JazzyViewPager;
import com.pelmevio.camel.utils.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BrowseTest extends ServerTestCase {

	/**
	 * ISBNs for the seeded libraries; the screens are expected to name HONGLOU 《红楼梦》 and SHIJI
	 * 《史记》.
	 */
	private static final String HONGLOU = "9787020002207";
	private static final String XIYOU = "9787020008742";
	private static final String HUOZHE = "9787544201018";
	private static final String SHIJI = "9787101043211";

	@Test
	public void rankingsListOtherLibrariesInEachOrder() throws Exception {
		// me sits at 116.40,39.90, near is 0.01 degrees off on each axis, and far is several
		// degrees away; far owns the most books.
		Store.Account me = reader("13800000001", "我", "116.40,39.90", HONGLOU);
		Store.Account far = reader("13800000002", "远方", "121.47,31.23", HONGLOU, XIYOU, HUOZHE);
		Store.Account near = reader("13800000003", "近邻", "116.41,39.91", SHIJI);
		loggedIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView books = rankList(main, LibRankBookFragment.class);
		// The counts below include the list's footer.
		waitFor(() -> books.getAdapter().getCount() == 3);
		assertEquals("远方的书房", rowText(books, 0, R.id.text_lib_name));
		// By book count, far's three books rank first and near's one second.
		assertEquals("3", rowText(books, 0, R.id.text_book_num));

		// Row 1 is near; its library area and head image open different screens, each carrying
		// near as a User extra.
		View row = books.getAdapter().getView(1, null, books);
		row.findViewById(R.id.rel_lib_item).performClick();
		Intent library = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ContactLibraryActivity.class.getName(), library.getComponent().getClassName());
		assertEquals(near.uid, ((User) library.getSerializableExtra("FUSER")).uid);
		row.findViewById(R.id.img_head).performClick();
		Intent info = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(near.uid, ((User) info.getSerializableExtra("FUID")).uid);

		// The distance tab moves the pager to its fourth page, index 3.
		main.findViewById(R.id.tv_distance).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_page_vp);
		assertEquals(3, pager.getCurrentItem());
		waitFor(() -> rankList(main, LibRankDistFragment.class) != null
				&& rankList(main, LibRankDistFragment.class).getAdapter().getCount() == 3);
		// By distance, near comes first and far second.
		assertEquals("近邻的书房", rowText(rankList(main, LibRankDistFragment.class), 0, R.id.text_lib_name));
		assertEquals(far.name + "的书房", rowText(rankList(main, LibRankDistFragment.class), 1, R.id.text_lib_name));
		LinearLayout.LayoutParams line = (LinearLayout.LayoutParams) main.findViewById(R.id.id_tab_line_iv).getLayoutParams();
		// The tab underline is a quarter of the screen wide; after the pager's scroll runs for a
		// second of frames, its left margin lies past the second tab's end.
		int tab = main.getResources().getDisplayMetrics().widthPixels / 4;
		assertEquals(tab, line.width);
		drawFrames(main);
		line = (LinearLayout.LayoutParams) main.findViewById(R.id.id_tab_line_iv).getLayoutParams();
		assertTrue(line.leftMargin > 2 * tab);
	}

	@Test
	public void rankingsLoadTheNextPageAtTheFooterUntilAShortOne() throws Exception {
		// Twenty-five other readers: the first page holds 20 rows plus the footer, 21 in all.
		MainActivity main = mainAmongTwentyFiveReaders();
		ListView books = rankList(main, LibRankBookFragment.class);
		waitFor(() -> books.getAdapter().getCount() == 21);
		View footer = books.getAdapter().getView(20, null, books);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.btnLoadMore).getVisibility());

		// The second page brings the last 5, making 26 rows with the footer; because it is shorter
		// than 20, the footer switches to its no-more text.
		footer.findViewById(R.id.btnLoadMore).performClick();
		waitFor(() -> books.getAdapter().getCount() == 26);
		assertEquals("读者24的书房", rowText(books, 24, R.id.text_lib_name));
		assertEquals(View.VISIBLE, footer.findViewById(R.id.text_no_more).getVisibility());
		assertEquals(View.GONE, footer.findViewById(R.id.btnLoadMore).getVisibility());
	}

	@Test
	public void rankingsAskForEachPageOnce() throws Exception {
		MainActivity main = mainAmongTwentyFiveReaders();
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_page_vp);
		// The pages in pager order, so index i selects pages[i].
		Class<?>[] pages = { LibRankBookFragment.class, LibRankFateFragment.class, LibRankHotFragment.class, LibRankDistFragment.class };
		for (int i = 0; i < pages.length; i++) {
			Class<?> page = pages[i];
			pager.setCurrentItem(i);
			waitFor(() -> rankList(main, page) != null && rankList(main, page).getAdapter().getCount() == 21);
			ListView list = rankList(main, page);
			// Scrolling stops at the footer twice before the next page comes, then once after the last.
			stopAtFooter(rankPage(main, page), list);
			stopAtFooter(rankPage(main, page), list);
			// Waits for at least 26 rows; 31 would mean both stops fetched page two.
			waitFor(() -> list.getAdapter().getCount() >= 26);
			// Gives a second answer time to arrive and be applied before the exact count is taken.
			Thread.sleep(500);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page.getSimpleName(), 26, list.getAdapter().getCount());
			// A third stop comes after the short last page, and the footer must still show
			// no-more.
			stopAtFooter(rankPage(main, page), list);
			assertEquals(page.getSimpleName(), View.VISIBLE, list.getAdapter().getView(25, null, list).findViewById(R.id.text_no_more).getVisibility());
		}
	}

	/** The main screen of a reader logged in among 25 others, who make the rankings two pages long. */
	private MainActivity mainAmongTwentyFiveReaders() {
		// Everyone gets an empty place, since only list lengths matter here.
		Store.Account me = reader("13800000001", "我", "", HONGLOU);
		for (int i = 0; i < 25; i++) {
			// Mobiles 13900001000 to 13900001024, named 读者0 to 读者24.
			reader("1390000" + (1000 + i), "读者" + i, "", XIYOU);
		}
		loggedIn(me);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Scrolling comes to rest with the list's footer as its last row shown. */
	private static void stopAtFooter(Fragment page, ListView list) {
		// The footer is the adapter's last position; onScroll reports it as the only visible row
		// of footer + 1, followed by the idle state, as a fling ending at the bottom would.
		int footer = list.getAdapter().getCount() - 1;
		((AbsListView.OnScrollListener) page).onScroll(list, footer, 1, footer + 1);
		((AbsListView.OnScrollListener) page).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void guestBrowsesCategoriesAndTheirBooks() throws Exception {
		reader("13800000002", "书友", "", HONGLOU, XIYOU, SHIJI);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gv_library);
		// This seed gives four categories; the first, 文学, shows 4 books and 1 owner.
		waitFor(() -> grid.getAdapter().getCount() == 4);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("文学", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("4", ((TextView) cell.findViewById(R.id.tv_book_count)).getText().toString());
		assertEquals("1", ((TextView) cell.findViewById(R.id.tv_user_count)).getText().toString());

		// Tapping the category opens its books, read from a pager of 4 cards.
		grid.performItemClick(cell, 0, 0);
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(LibraryDetailActivity.class.getName(), intent.getComponent().getClassName());
		LibraryDetailActivity detail = Robolectric.buildActivity(LibraryDetailActivity.class, intent).setup().get();
		JazzyViewPager pager = (JazzyViewPager) detail.findViewById(R.id.jazzy_pager);
		waitFor(() -> pager.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_favs).getVisibility());
		assertEquals("《红楼梦》", pageText(pager, 0, R.id.tv_name));
		// The favourites area opens the owners screen with the first card's ISBN as "id".
		detail.findViewById(R.id.lay_favs).performClick();
		Intent owners = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(LibraryUserActivity.class.getName(), owners.getComponent().getClassName());
		assertEquals(HONGLOU, owners.getStringExtra("id"));

		// The guest visits an owner's library: its bookcases show.
		LibraryUserActivity users = ownersOf(HONGLOU);
		users.findViewById(R.id.bt_book_home).performClick();
		Intent library = Shadows.shadowOf(users).getNextStartedActivity();
		ContactLibraryActivity visit = Robolectric.buildActivity(ContactLibraryActivity.class, library).setup().get();
		GridView bookcases = (GridView) visit.findViewById(R.id.grid_library);
		// Two bookcases load for the guest and no toast shows, so no error was reported.
		waitFor(() -> bookcases.getAdapter().getCount() == 2);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFindsBooksByNameOrAuthor() throws Exception {
		reader("13800000002", "书友", "", HONGLOU, SHIJI);
		LibrarySearchActivity search = Robolectric.buildActivity(LibrarySearchActivity.class).setup().get();
		TextView msg = (TextView) search.findViewById(R.id.tv_msg);
		// Before any search, the message reports the 2 seeded books.
		waitFor(() -> msg.getText().toString().endsWith("目前合计2本"));

		EditText key = (EditText) search.findViewById(R.id.et_search);
		key.setText("史");
		// Runs the search as the keyboard's search key would.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		JazzyViewPager pager = (JazzyViewPager) search.findViewById(R.id.jazzy_pager);
		waitFor(() -> pager.getVisibility() == View.VISIBLE);
		// 史 matches three books, and 《史记》 is first.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("《史记》", pageText(pager, 0, R.id.tv_name));

		key.setText("没有这本书");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// No match hides the pager and shows the no-data layout.
		waitFor(() -> search.findViewById(R.id.lay_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pager.getVisibility());

		// The scan button opens CaptureActivity.
		search.findViewById(R.id.bt_submit).performClick();
		Intent scan = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
	}

	@Test
	public void categoriesStayTappableAfterAnEmptyRefresh() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gv_library);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		// From here on, every category request answers with an empty array.
		server.route("/category/items", request -> new JSONArray());
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container);
		// Turns the spinner on and calls the fragment's refresh as a swipe would.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
		waitFor(() -> !swipe.isRefreshing());
		// After the empty answer, position 0 still opens 文学, so the shown categories stay in
		// place.
		grid.performItemClick(null, 0, 0);
		assertEquals("文学", Shadows.shadowOf(home).getNextStartedActivity().getStringExtra("name"));
	}

	@Test
	public void guestLeavesBeforeTheCategoriesArrive() throws Exception {
		CountDownLatch left = new CountDownLatch(1);
		// The server holds this answer until the screen has been destroyed.
		server.route("/category/items", request -> {
			left.await();
			return JSON.parseArray("[{\"name\":\"文学\"}]");
		});
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		GridView grid = (GridView) home.get().findViewById(R.id.gv_library);
		home.pause().stop().destroy();
		left.countDown();
		// The late answer still lands in the grid of the destroyed screen, without a crash.
		waitFor(() -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void aSecondSearchReplacesTheShownBooks() throws Exception {
		LibrarySearchActivity search = Robolectric.buildActivity(LibrarySearchActivity.class).setup().get();
		EditText key = (EditText) search.findViewById(R.id.et_search);
		JazzyViewPager pager = (JazzyViewPager) search.findViewById(R.id.jazzy_pager);
		key.setText("史");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The first search's three books show before the second search starts.
		waitFor(() -> pager.getAdapter().getCount() == 3);
		key.setText("红楼");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The screen lays out again before the answer comes.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// The pending answer must still replace the three cards with one.
		waitFor(() -> pager.getAdapter().getCount() == 1);
		assertEquals("《红楼梦》", pageText(pager, 0, R.id.tv_name));
	}

	@Test
	public void aSearchAnswerWithoutBooksEndsTheSearch() throws Exception {
		// An empty object, so the search answer carries no book list.
		server.route("/isbn/search", request -> new JSONObject());
		LibrarySearchActivity search = Robolectric.buildActivity(LibrarySearchActivity.class).setup().get();
		EditText key = (EditText) search.findViewById(R.id.et_search);
		key.setText("史");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForToast("连接网络失败，请查看网络连接");
		// The failure toast shows and the wait dialog is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ownersOfABookCanBeFollowedChattedAndVisited() throws Exception {
		Store.Account me = reader("13800000001", "我", "", HONGLOU, XIYOU);
		Store.Account owner = reader("13800000002", "书友", "", HONGLOU, SHIJI);
		loggedIn(me);
		LibraryUserActivity users = ownersOf(HONGLOU);
		ImageView follow = (ImageView) page(users, 0).findViewById(R.id.iv_guanzhu);
		assertEquals("书友", ((TextView) page(users, 0).findViewById(R.id.tv_name)).getText().toString());
		// The owner's figure is shown with one decimal and a degree sign.
		assertEquals("33.0°", ((TextView) page(users, 0).findViewById(R.id.tv_kamar_count)).getText().toString());
		// pic_05 means not followed and pic_03 means followed, as the two taps below confirm.
		assertEquals(R.drawable.pic_05, Shadows.shadowOf(follow.getDrawable()).getCreatedFromResId());

		follow.performClick();
		waitFor(() -> Shadows.shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.pic_03);
		// Following updates both the server's follow list and the cached one.
		assertTrue(me.follows.contains(owner.uid));
		assertEquals(1, followedInCache().size());
		follow.performClick();
		waitFor(() -> Shadows.shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.pic_05);
		assertTrue(me.follows.isEmpty());
		assertTrue(followedInCache().isEmpty());

		users.findViewById(R.id.bt_chat).performClick();
		Intent chat = Shadows.shadowOf(users).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Chat is addressed by the owner's cid, and the library visit by the User.
		assertEquals(owner.cid, chat.getStringExtra("userId"));
		users.findViewById(R.id.bt_book_home).performClick();
		Intent library = Shadows.shadowOf(users).getNextStartedActivity();
		assertEquals(ContactLibraryActivity.class.getName(), library.getComponent().getClassName());
		assertEquals(owner.uid, ((User) library.getSerializableExtra("FUSER")).uid);
	}

	@Test
	public void ownersLoadTheNextPageOnReachingTheLastCard() throws Exception {
		// Twenty-two owners of one book; the first page holds 20 cards.
		for (int i = 0; i < 22; i++) {
			reader("1390000" + (1000 + i), "读者" + i, "", HONGLOU);
		}
		LibraryUserActivity users = ownersOf(HONGLOU);
		JazzyViewPager pager = (JazzyViewPager) users.findViewById(R.id.jazzy_pager);
		assertEquals(20, pager.getAdapter().getCount());
		// Scrolling smoothly to card 19, the last one loaded, needs drawn frames to finish, and
		// arriving there fetches the remaining 2.
		pager.setCurrentItem(19, true);
		drawFrames(users);
		waitFor(() -> pager.getAdapter().getCount() == 22);
	}

	@Test
	public void aFailedUnfollowKeepsTheFollowedIcon() throws Exception {
		Store.Account me = reader("13800000001", "我", "", HONGLOU);
		Store.Account owner = reader("13800000002", "书友", "", HONGLOU);
		loggedIn(me);
		me.follows.add(owner.uid);
		User followed = new User();
		followed.uid = owner.uid;
		// Seeds the cached follow list with the owner, so the card starts out followed.
		ACache.get(RuntimeEnvironment.getApplication()).put("save_contactinfo_key",
				new ArrayList<User>(Arrays.asList(followed)));
		LibraryUserActivity users = ownersOf(HONGLOU);
		ImageView follow = (ImageView) page(users, 0).findViewById(R.id.iv_guanzhu);
		assertEquals(R.drawable.pic_03, Shadows.shadowOf(follow.getDrawable()).getCreatedFromResId());

		// The server's session no longer matches the one kept locally, so the unfollow fails with
		// -1101001, as the wait below expects.
		me.session = "expired";
		follow.performClick();
		waitFor(() -> "连接失败-1101001".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure, both the icon and the cached follow list are unchanged.
		assertEquals(R.drawable.pic_03, Shadows.shadowOf(follow.getDrawable()).getCreatedFromResId());
		assertEquals(1, followedInCache().size());
	}

	/** Runs the window's frames for a second, as the screen would, so animations such as a pager's scroll end. */
	private static void drawFrames(Activity activity) {
		View window = activity.getWindow().getDecorView();
		// A canvas the size of the window; each draw runs computeScroll, which steps scroll
		// animations, and 60 frames of 16 ms make about a second.
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(canvas);
		}
	}

	/** A reader with a complete profile, a place ("lng,lat") and books. */
	private Store.Account reader(String mobile, String name, String coordinate, String... isbns) {
		Store.Account account = account(mobile, name);
		account.libraryname = name + "的书房";
		account.coordinate = coordinate;
		account.books.addAll(Arrays.asList(isbns));
		return account;
	}

	/** The ranking page of that class, once the page has its views. */
	private Fragment rankPage(MainActivity main, Class<?> page) {
		// The ranking pages are child fragments of the fragment in fragment_container.
		Fragment library = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		for (Fragment fragment : library.getChildFragmentManager().getFragments()) {
			// A page whose view is not yet created counts as absent, so callers retry through
			// waitFor.
			if (page.isInstance(fragment) && fragment.getView() != null) {
				return fragment;
			}
		}
		return null;
	}

	/** The list of the ranking page of that class, once the page has its views. */
	private ListView rankList(MainActivity main, Class<?> page) {
		Fragment fragment = rankPage(main, page);
		return fragment == null ? null : (ListView) fragment.getView().findViewById(R.id.list_lib_content);
	}

	private static String rowText(ListView list, int position, int id) {
		// getView with no recycled row builds a fresh row for that position from the adapter's
		// data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private LibraryUserActivity ownersOf(String isbn) throws Exception {
		// Builds the owners screen the way the favourites area would, with the ISBN as "id".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryUserActivity.class).putExtra("id", isbn);
		LibraryUserActivity users = Robolectric.buildActivity(LibraryUserActivity.class, intent).setup().get();
		JazzyViewPager pager = (JazzyViewPager) users.findViewById(R.id.jazzy_pager);
		// Returns only once the first card exists as a view.
		waitFor(() -> pager.getAdapter().getCount() > 0 && page(users, 0) != null);
		return users;
	}

	private static View page(LibraryUserActivity users, int position) {
		return ((JazzyViewPager) users.findViewById(R.id.jazzy_pager)).findViewFromObject(position);
	}

	private static String pageText(JazzyViewPager pager, int position, int id) {
		return ((TextView) pager.findViewFromObject(position).findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static List<User> followedInCache() {
		return (List<User>) ACache.get(RuntimeEnvironment.getApplication()).getAsObject("save_contactinfo_key");
	}
}
