/*
 * Drives the library screens under Robolectric against the test server's store. Each test seeds
 * accounts, books, borrows or reviews in server.store, logs a reader in, and builds an activity
 * with the extras it reads. It then clicks views and waits for the loads before checking both the
 * widgets and the store. The helpers keep that order: offerCoins goes through openBorrow, which
 * logs in and caches an empty contact list before the borrow screen is built. borrow appends
 * records whose ids follow the list size, and rowText binds one adapter row afresh to read a text
 * view.
 */
package com.pelmevio.camel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.model.Book;
import com.pelmevio.camel.model.LibraryCar;
import com.pelmevio.camel.server.Store;
import com.pelmevio.camel.ui.activity.AddJudgeActivity;
import com.pelmevio.camel.ui.activity.BookDetatilActivity;
import com.pelmevio.camel.ui.activity.BorrowBookActivity;
import com.pelmevio.camel.ui.activity.CaptureActivity;
import com.pelmevio.camel.ui.activity.ContactInfoActivity;
import com.pelmevio.camel.ui.activity.ContactLibraryActivity;
import com.pelmevio.camel.ui.activity.JudgeActivity;
import com.pelmevio.camel.ui.activity.LibraryActivity;
import com.pelmevio.camel.ui.activity.LibraryDetatilActivity;
import com.pelmevio.camel.ui.activity.PraiseMoreActivity;
import com.pelmevio.camel.ui.activity.UserBookActivity;
import com.pelmevio.camel.ui.adapter.LibraryAdapter;
import com.pelmevio.camel.utils.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * server, account, loggedIn, waitFor, text and user come from ServerTestCase; nearly every check
 * sits behind waitFor because the activities fill their views only after the server's replies
 * arrive.
 */
public class LibraryTest extends ServerTestCase {

	/**
	 * These are catalogue keys used as book ids; the detail test expects the server's entry for
	 * HONGLOUMENG to read 红楼梦 by 曹雪芹, and the borrow log expects SHIJI to show as 史记.
	 */
	private static final String HONGLOUMENG = "9787020002207";
	private static final String SHIJI = "9787101043211";

	/**
	 * Seventeen books, each with its own name and category, must come out as 15 entries on the
	 * first page and exactly 2 more after a scroll to the bottom, with no entry repeated.
	 */
	@Test
	public void myLibraryShowsBookcasesPagesThemRenamesAndShares() throws Exception {
		Store.Account me = account("13800000001", "小明");
		me.libraryname = "小明的书房";
		// Each entry goes both into the catalogue under its isbn and onto the reader's shelf, so
		// the 17 entries the adapter ends with can carry 17 different names.
		for (int i = 1; i <= 17; i++) {
			JSONObject book = new JSONObject();
			book.put("isbn", "isbn" + i);
			book.put("name", "书" + i);
			book.put("category", "类" + i);
			book.put("cover", "");
			server.store.catalogue.put("isbn" + i, book);
			me.books.add("isbn" + i);
		}
		// One praiser is enough for the praise count to read 1人点赞.
		me.praisers.add(account("13800000002", "小红").uid);
		loggedIn(me);
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.grid_library);
		LibraryAdapter adapter = (LibraryAdapter) grid.getAdapter();
		waitFor(() -> adapter.getBooks().size() == 15);
		assertEquals("1人点赞", text(activity, R.id.text_praise_num));
		assertEquals("小明的书房", text(activity, R.id.text_library_name_show));

		// The bottom of the scroll loads the next page after the 15 bookcases shown.
		activity.onScrollBottomListener(true);
		waitFor(() -> adapter.getBooks().size() == 17);
		// A set drops duplicates, so a size of 17 shows that the second page added new entries
		// rather than repeating the first page.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 17; i++) {
			names.add(adapter.getBooks().get(i).name);
		}
		assertEquals(17, names.size());

		// The rename dialog's ensure button sends the new name to the server; the test watches the
		// store's account rather than the screen.
		activity.findViewById(R.id.rel_modify).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.eidt_text_view)).setText("新的书房");
		dialog.findViewById(R.id.btn_ensure).performClick();
		waitFor(() -> "新的书房".equals(me.libraryname));

		// The share click is repeated inside waitFor because a click made before the screen is
		// ready may start nothing; the one-element array carries the started intent out of the
		// lambda, which can only capture effectively final locals.
		Intent[] chooser = new Intent[1];
		waitFor(() -> {
			activity.findViewById(R.id.img_share).performClick();
			chooser[0] = shadowOf(activity).getNextStartedActivity();
			return chooser[0] != null;
		});
		// The started intent is a chooser that wraps the real send intent under EXTRA_INTENT; its
		// text must mention the 17 books and end with the server's share address for this uid.
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("看看我的17本书"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.url() + "/share/" + me.uid));
	}

	/**
	 * Walks the gallery path: the background click opens a popup, its pick button starts an
	 * ACTION_PICK for result, a picked image starts a crop for result, and the crop's output file
	 * is what gets uploaded.
	 */
	@Test
	public void myLibraryBackgroundFromTheGalleryIsCroppedAndUploaded() throws Exception {
		Store.Account me = account("13800000001", "小明");
		loggedIn(me);
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		activity.findViewById(R.id.img_library_bg).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning a content uri as the pick result is what makes the activity start its crop
		// intent next.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));

		// The crop screen writes its picture where it is told.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// No crop screen really runs, so the test writes a 450 by 300 PNG at the EXTRA_OUTPUT path
		// itself; mkdirs returns false when the folder already exists, and madeFolder records
		// whether cleanup may remove it.
		File picture = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		boolean madeFolder = picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(450, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picture and any folder the test made are removed even when the upload wait fails, so
		// each run starts from the same disk state.
		try {
			shadow.receiveResult(crop, Activity.RESULT_OK, null);
			waitFor(() -> me.background != null);
		} finally {
			picture.delete();
			if (madeFolder) {
				picture.getParentFile().delete();
			}
		}
		// The stored background url is the server url, then /pic/, then the file's own name, and
		// the store keeps the picture under that same name.
		assertEquals(server.url() + "/pic/" + picture.getName(), me.background);
		assertTrue(server.store.pictures.containsKey(picture.getName()));
	}

	/**
	 * Checks that a reader's praise counts once, both within one screen and across a freshly built
	 * screen, and that the owner gets exactly one message for it.
	 */
	@Test
	public void anotherLibraryIsPraisedOnce() throws Exception {
		Store.Account me = account("13800000001", "小明");
		Store.Account owner = account("13800000002", "小红");
		owner.libraryname = "小红的书房";
		owner.books.add(HONGLOUMENG);
		owner.books.add(SHIJI);
		loggedIn(me);
		// ContactLibraryActivity reads the owner from the FUSER extra; only the uid is set, and
		// the title and books are waited for as they load.
		User fuser = new User();
		fuser.uid = owner.uid;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactLibraryActivity.class).putExtra("FUSER", fuser);
		ContactLibraryActivity activity = Robolectric.buildActivity(ContactLibraryActivity.class, intent).setup().get();
		waitFor(() -> "小红的书房".equals(text(activity, R.id.text_title)));
		// Two books on the owner's shelf show as two grid items, and text_num starts at 0 before
		// any praise.
		assertEquals(2, ((GridView) activity.findViewById(R.id.grid_library)).getAdapter().getCount());
		assertEquals("0", text(activity, R.id.text_num));

		activity.findViewById(R.id.line_praise).performClick();
		waitFor(() -> ShadowToast.showedToast("点赞成功"));
		assertEquals("1人点赞", text(activity, R.id.text_praise_num));
		// A second tap on the same screen answers 已点赞 with no wait, so the screen must remember
		// its own praise.
		activity.findViewById(R.id.line_praise).performClick();
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());

		// Opened again, the library knows it was praised: a tap praises no more.
		ContactLibraryActivity again = Robolectric.buildActivity(ContactLibraryActivity.class, intent).setup().get();
		waitFor(() -> "1".equals(text(again, R.id.text_num)));
		// Resetting the toast shadow makes sure the 已点赞 checked next comes from the new screen and
		// not the earlier one.
		ShadowToast.reset();
		again.findViewById(R.id.line_praise).performClick();
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
		// However many taps were made, the store holds one praiser and one message of type 110.
		assertEquals(1, owner.praisers.size());
		assertEquals(1, owner.messages.size());
		assertEquals(110, owner.messages.get(0).getIntValue("type"));

		// Each of the three bottom buttons starts a screen: borrowing opens UserBookActivity,
		// comments pass the owner's uid as USERID, and the praise row opens PraiseMoreActivity.
		again.findViewById(R.id.lay_brrow).performClick();
		assertEquals(UserBookActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		again.findViewById(R.id.lay_comment).performClick();
		assertEquals(owner.uid, shadowOf(again).getNextStartedActivity().getStringExtra("USERID"));
		again.findViewById(R.id.rel_lib_praisemore).performClick();
		assertEquals(PraiseMoreActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Replaces both library routes with canned replies: the info reply carries 15 bookcases, the
	 * first of them empty, and the list reply gives one empty and one full bookcase as the next
	 * page. An empty bookcase must therefore still take a grid cell for the count to reach 15 and
	 * then 17.
	 */
	@Test
	public void anotherLibraryShowsEmptyBookcasesAndPagesOn() throws Exception {
		loggedIn(account("13800000001", "小明"));
		JSONObject info = server.store.user(account("13800000002", "小红"));
		JSONArray first = new JSONArray();
		for (int i = 0; i < 15; i++) {
			first.add(bookcase("类" + i, i > 0));
		}
		info.put("bookcases", first);
		server.route("/library/info", request -> info);
		server.route("/bookcase/list", request -> Arrays.asList(bookcase("空", false), bookcase("满", true)));
		User fuser = new User();
		fuser.uid = info.getString("uid");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactLibraryActivity.class).putExtra("FUSER", fuser);
		ContactLibraryActivity activity = Robolectric.buildActivity(ContactLibraryActivity.class, intent).setup().get();
		GridView grid = activity.findViewById(R.id.grid_library);
		waitFor(() -> grid.getAdapter().getCount() == 15);
		assertEquals("0人点赞", text(activity, R.id.text_praise_num));
		activity.onScrollBottomListener(true);
		waitFor(() -> grid.getAdapter().getCount() == 17);
	}

	/** A bookcase as the server sends it, holding 红楼梦 or no book. */
	private static JSONObject bookcase(String name, boolean full) {
		// The JSON is built by string concatenation, so the name must hold no quote or backslash;
		// bookcase("空", false) gives {"name":"空","books":[]}, while full adds one book with id
		// HONGLOUMENG and an empty coverurl.
		return JSON.parseObject("{\"name\":\"" + name + "\",\"books\":[" + (full ? "{\"id\":\"" + HONGLOUMENG + "\",\"coverurl\":\"\"}" : "") + "]}");
	}

	/**
	 * Goes from a bookcase grid to the detail screen: the clicked book's id travels as BID, and
	 * the detail screen loads name, author and holder count, where two accounts holding the book
	 * give 2人.
	 */
	@Test
	public void aBookcaseOpensABooksDetails() throws Exception {
		Store.Account me = account("13800000001", "小明");
		account("13800000002", "小红").books.add(HONGLOUMENG);
		me.books.add(HONGLOUMENG);
		loggedIn(me);
		ArrayList<Book> books = new ArrayList<Book>();
		Book book = new Book();
		book.id = HONGLOUMENG;
		book.name = "红楼梦";
		books.add(book);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryDetatilActivity.class)
				.putExtra("books", books).putExtra("name", "文学");
		LibraryDetatilActivity bookcase = Robolectric.buildActivity(LibraryDetatilActivity.class, intent).setup().get();
		GridView grid = bookcase.findViewById(R.id.gv_library);
		// No real child view is passed; the click carries only position 0, the single book in the
		// extras.
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(bookcase).getNextStartedActivity();
		assertEquals(HONGLOUMENG, detail.getStringExtra("BID"));

		BookDetatilActivity activity = Robolectric.buildActivity(BookDetatilActivity.class, detail).setup().get();
		waitFor(() -> "红楼梦".equals(text(activity, R.id.text_book_name)));
		assertEquals("作者：曹雪芹", text(activity, R.id.text_book_author));
		assertEquals("2人", text(activity, R.id.text_group_num));
	}

	/** Opens the owner's books (红楼梦), picks it and offers the coins. */
	private UserBookActivity offerCoins(Store.Account me, Store.Account owner, String coins) throws Exception {
		// This always adds HONGLOUMENG to the owner's shelf, so callers get a one-book grid, and
		// it waits for that book before selecting it. On return the coin dialog has been
		// confirmed, but the server's reply may still be pending, so callers wait for its effect.
		owner.books.add(HONGLOUMENG);
		UserBookActivity activity = openBorrow(me, owner);
		GridView grid = activity.findViewById(R.id.grid_user_book);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		activity.findViewById(R.id.btn_ok).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_coin)).setText(coins);
		dialog.findViewById(R.id.btn_ensure).performClick();
		return activity;
	}

	/**
	 * With 10 coins and an offer of 4, the borrower ends at 10 − 4 = 6 and the owner at 4. The
	 * screen finishes with result code 1001, and the owner gets a store message of type 100 plus a
	 * chat message with id 1 and the book name.
	 */
	@Test
	public void borrowingABookPaysTheOwnerAndTellsHimInTheChat() throws Exception {
		Store.Account me = account("13800000001", "小明");
		me.coin = 10;
		Store.Account owner = account("13800000002", "小红");
		UserBookActivity activity = offerCoins(me, owner, "4");
		waitFor(activity::isFinishing);

		assertEquals(1001, shadowOf(activity).getResultCode());
		assertEquals(6, me.coin);
		assertEquals(4, owner.coin);
		assertEquals(100, owner.messages.get(0).getIntValue("type"));
		assertTrue(owner.messages.get(0).getString("content").contains("借书支付"));
		// The owner's conversation is looked up by his cid, and its last message must be the one
		// the borrow sent.
		EMMessage message = EMChatManager.getInstance().getConversation(owner.cid).getLastMessage();
		assertEquals("1", message.getStringAttribute("id", null));
		assertEquals("红楼梦", message.getStringAttribute("borrow_name", null));
	}

	/**
	 * An offer of 5 against 2 coins is refused: the toast appears, the screen stays open, the
	 * coins are unchanged and no borrow is recorded.
	 */
	@Test
	public void borrowingWithTooFewCoinsSaysSo() throws Exception {
		Store.Account me = account("13800000001", "小明");
		me.coin = 2;
		Store.Account owner = account("13800000002", "小红");
		UserBookActivity activity = offerCoins(me, owner, "5");
		waitFor(() -> ShadowToast.showedToast("书币不足!"));
		assertFalse(activity.isFinishing());
		assertEquals(2, me.coin);
		assertTrue(server.store.borrows.isEmpty());
	}

	/**
	 * An owner with no books makes the screen open a dialog; confirming it starts CaptureActivity
	 * with SCANTYPE false, read against a default of true so that a missing extra fails the check.
	 */
	@Test
	public void anOwnerWithNoBooksOffersTheScanner() throws Exception {
		UserBookActivity activity = openBorrow(account("13800000001", "小明"), account("13800000002", "小红"));
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("这位同学的书房还没有书！", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
		dialog.findViewById(R.id.btn_ensure).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertFalse(scan.getBooleanExtra("SCANTYPE", true));
	}

	@Test
	public void borrowLogsShowWhoBorrowedFromWhom() throws Exception {
		Store.Account me = account("13800000001", "小明");
		Store.Account lender = account("13800000002", "小红");
		Store.Account borrower = account("13800000003", "小刚");
		borrow(me, lender, HONGLOUMENG);
		borrow(borrower, me, SHIJI);
		loggedIn(me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BorrowBookActivity.class).putExtra("USERID", me.uid);
		BorrowBookActivity activity = Robolectric.buildActivity(BorrowBookActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.list_borrow_book);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("向我借了一本史记", rowText(list, 0, R.id.tvBookBorrowInfo));
		assertEquals("小刚", rowText(list, 0, R.id.user_name));
		assertEquals("借给我一本红楼梦", rowText(list, 1, R.id.tvBookBorrowInfo));
		assertEquals("小红", rowText(list, 1, R.id.user_name));
	}

	/** The praisers of a reader whom 21 praised, their first page of 20 shown. */
	private PraiseMoreActivity praisers() throws Exception {
		// Phone numbers 13900001000 to 13900001020 keep the 21 accounts distinct; the wait for 21
		// rows covers the first page of 20 plus the load-more row at position 20.
		Store.Account me = account("13800000001", "小明");
		for (int i = 0; i < 21; i++) {
			me.praisers.add(account("1390000" + (1000 + i), "书友" + i).uid);
		}
		loggedIn(me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PraiseMoreActivity.class).putExtra("USERID", me.uid);
		PraiseMoreActivity activity = Robolectric.buildActivity(PraiseMoreActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.list_praise);
		waitFor(() -> list.getAdapter().getCount() == 21);
		return activity;
	}

	/**
	 * Row 0 is 书友20, the last one added; the load-more button at position 20 fetches the one
	 * remaining praiser, 书友0, which lands at position 20 and grows the count from 21 to 22.
	 */
	@Test
	public void praisersLoadMore() throws Exception {
		PraiseMoreActivity activity = praisers();
		ListView list = activity.findViewById(R.id.list_praise);
		assertEquals("书友20", rowText(list, 0, R.id.text_name));
		View footer = list.getAdapter().getView(20, null, list);
		footer.findViewById(R.id.btnLoadMore).performClick();
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertEquals("书友0", rowText(list, 20, R.id.text_name));
	}

	@Test
	public void praisersAskForTheNextPageOnce() throws Exception {
		PraiseMoreActivity activity = praisers();
		// In the onScroll call below, first visible 20 plus 1 visible equals the total of 21, so
		// the last row is on screen; each of the two idle states that follow could ask for the
		// next page.
		ListView list = activity.findViewById(R.id.list_praise);
		// Scrolling stops at the footer twice before the next page comes.
		activity.onScroll(list, 20, 1, 21);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() >= 22);
		// After the count reaches 22, the sleep and the drained main looper give a second request,
		// had one been sent, time to land and push the count past 22.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22, list.getAdapter().getCount());
	}

	/**
	 * Unlike openBorrow, this puts nothing in the ACache contact entry, so the screen must load
	 * the owner's one book with no contacts cached; the USERINFO extra comes from user(owner).
	 */
	@Test
	public void theBorrowScreenOpensWithNoContactsCached() throws Exception {
		Store.Account owner = account("13800000002", "小红");
		owner.books.add(HONGLOUMENG);
		loggedIn(account("13800000001", "小明"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserBookActivity.class).putExtra("USERINFO", user(owner));
		UserBookActivity activity = Robolectric.buildActivity(UserBookActivity.class, intent).setup().get();
		GridView grid = activity.findViewById(R.id.grid_user_book);
		waitFor(() -> grid.getAdapter().getCount() == 1);
	}

	/**
	 * An adapter holding one bookcase still yields a view at position 1, the tile after the
	 * bookcases; it is handed the bookcase's view to recycle, so the tile must clear the count
	 * that the bookcase set.
	 */
	@Test
	public void theAddTileAfterABookcaseShowsNoCount() {
		LibraryCar bookcase = new LibraryCar();
		bookcase.books.add(new Book());
		LibraryAdapter adapter = new LibraryAdapter(RuntimeEnvironment.getApplication(), new ArrayList<LibraryCar>(Arrays.asList(bookcase)), 720);
		GridView grid = new GridView(RuntimeEnvironment.getApplication());
		View tile = adapter.getView(1, adapter.getView(0, null, grid), grid);
		assertEquals("", ((TextView) tile.findViewById(R.id.text_book_count)).getText().toString());
	}

	/**
	 * A cover address starting with https must reach the image loader as the start of the uri it
	 * records for the cover view.
	 */
	@Test
	public void aBookcaseCoverAtAnHttpsAddressLoadsFromThere() {
		Book book = new Book();
		book.coverurl = "https://127.0.0.1/cover.png";
		LibraryCar bookcase = new LibraryCar();
		bookcase.books.add(book);
		LibraryAdapter adapter = new LibraryAdapter(RuntimeEnvironment.getApplication(), new ArrayList<LibraryCar>(Arrays.asList(bookcase)), 720);
		// Each bookcase view holds an inner grid of covers, whose first view is the ImageView for
		// the single book.
		GridView covers = adapter.getView(0, null, new GridView(RuntimeEnvironment.getApplication())).findViewById(R.id.gv_library_book);
		ImageView cover = (ImageView) covers.getAdapter().getView(0, null, covers);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(cover).startsWith(book.coverurl));
	}

	/**
	 * Walks a review from an empty list to its listing: the empty list shows tv_nodata and the
	 * new-review button, which starts AddJudgeActivity for result with the other reader's uid.
	 * Checking box 4 and sending records 4 stars and messages that reader.
	 */
	@Test
	public void aReviewIsWrittenAndListed() throws Exception {
		Store.Account me = account("13800000001", "小明");
		Store.Account other = account("13800000002", "小红");
		loggedIn(me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JudgeActivity.class).putExtra("USERID", other.uid);
		JudgeActivity judges = Robolectric.buildActivity(JudgeActivity.class, intent).setup().get();
		waitFor(() -> judges.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, judges.findViewById(R.id.tv_new_judge).getVisibility());
		judges.findViewById(R.id.tv_new_judge).performClick();
		Intent add = shadowOf(judges).getNextStartedActivityForResult().intent;
		assertEquals(other.uid, add.getStringExtra("userid"));

		AddJudgeActivity activity = Robolectric.buildActivity(AddJudgeActivity.class, add).setup().get();
		activity.findViewById(R.id.checkBox4).performClick();
		((EditText) activity.findViewById(R.id.ed_judge)).setText("书保存得很好，按时归还。");
		activity.findViewById(R.id.btn_ok).performClick();
		waitFor(activity::isFinishing);
		assertEquals(AddJudgeActivity.RESULT_JUDGE_ADDED, shadowOf(activity).getResultCode());
		assertEquals(4, server.store.assessments.get(0).star);
		assertTrue(other.messages.get(0).getString("content").contains("评价"));

		// Feeding RESULT_JUDGE_ADDED back to the list screen makes it reload; it reaches 2 rows,
		// and row 0 is the new review by 小明.
		shadowOf(judges).receiveResult(add, AddJudgeActivity.RESULT_JUDGE_ADDED, null);
		ListView list = judges.findViewById(R.id.list_judge);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("书保存得很好，按时归还。", rowText(list, 0, R.id.tvJudgeInfo));
		assertEquals("小明", rowText(list, 0, R.id.user_name));
	}

	/**
	 * Twenty reviews fill a page, giving 21 rows and a hidden common_loading. Row 0 shows the last
	 * review added, review19, and its picture is requested under that address followed by an
	 * underscore and more, which startsWith allows.
	 */
	@Test
	public void aFullPageOfReviewsShowsItsPicturesAndOpensTheReviewer() throws Exception {
		Store.Account me = account("13800000001", "小明");
		Store.Account other = account("13800000002", "小红");
		loggedIn(me);
		for (int i = 0; i < 20; i++) {
			Store.Assessment review = new Store.Assessment();
			review.from = other.uid;
			review.to = me.uid;
			review.content = "书友" + i;
			review.imgs = "https://127.0.0.1/pic/review" + i;
			server.store.assessments.add(review);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JudgeActivity.class).putExtra("USERID", me.uid);
		JudgeActivity judges = Robolectric.buildActivity(JudgeActivity.class, intent).setup().get();
		ListView list = judges.findViewById(R.id.list_judge);
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertEquals(View.GONE, judges.findViewById(R.id.common_loading).getVisibility());
		GridView pictures = list.getAdapter().getView(0, null, list).findViewById(R.id.gv_jud);
		ImageView picture = pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(picture).startsWith("https://127.0.0.1/pic/review19_"));

		// Clicking row 0 opens ContactInfoActivity for the reviewer, passed as a User under FUID.
		list.performItemClick(null, 0, 0);
		Intent info = shadowOf(judges).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(other.uid, ((User) info.getSerializableExtra("FUID")).uid);
	}

	/**
	 * Logs me in and stores an empty contact list in ACache under save_contactinfo_key before the
	 * screen starts; the USERINFO user copies uid, cid and name from the owner's account.
	 */
	private UserBookActivity openBorrow(Store.Account me, Store.Account owner) {
		loggedIn(me);
		ACache.get(RuntimeEnvironment.getApplication()).put("save_contactinfo_key", new ArrayList<User>());
		User user = new User();
		user.uid = owner.uid;
		user.cid = owner.cid;
		user.name = owner.name;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserBookActivity.class).putExtra("USERINFO", user);
		return Robolectric.buildActivity(UserBookActivity.class, intent).setup().get();
	}

	/**
	 * Ids count up from the store's size, so the first seeded borrow gets "1" and the second "2";
	 * the time is taken at the call, so seeded borrows are stamped back to back.
	 */
	private void borrow(Store.Account borrower, Store.Account lender, String isbn) {
		Store.Borrow borrow = new Store.Borrow();
		borrow.id = String.valueOf(server.store.borrows.size() + 1);
		borrow.borrower = borrower.uid;
		borrow.lender = lender.uid;
		borrow.isbn = isbn;
		borrow.time = System.currentTimeMillis();
		server.store.borrows.add(borrow);
	}

	/**
	 * Asks the adapter for a view with nothing to recycle, so it reads what the adapter binds at
	 * that position even for rows not on screen; an id that is absent or not a TextView throws.
	 */
	private static String rowText(AdapterView<?> list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
