/*
 * Drives the scanner screen under Robolectric with no real camera. Each test opens CaptureActivity
 * in book mode (true) or fate mode (false) and draws an EAN-13 barcode into a made-up NV21 preview
 * frame. It hands that frame to the shadow camera's preview callback, then polls for a dialog or a
 * started activity and checks the stub server's account. The fields me and controller are shared
 * by the helpers and reset for every test. logIn can use account() and loggedIn() because JUnit 4
 * runs the superclass's @Before, which starts the server, before the subclass's.
 */
package com.pelmevio.camel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.pelmevio.camel.model.FateUser;
import com.pelmevio.camel.server.Store;
import com.pelmevio.camel.ui.activity.CaptureActivity;
import com.pelmevio.camel.ui.activity.LibraryActivity;
import com.pelmevio.camel.ui.activity.LibraryUserActivity;
import com.pelmevio.camel.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Scanning a book's barcode with the camera into the user's library. */
public class ScanTest extends ServerTestCase {

	private Store.Account me;
	private ActivityController<CaptureActivity> controller;

	@Before
	public void logIn() {
		// The beep's sound file plays as a 200 ms sound.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		me = account("13800000001", "小明");
		loggedIn(me);
	}

	@Test
	public void scannedBookJoinsLibrary() throws Exception {
		CaptureActivity scanner = open(true);
		scan(scanner, "9787020002207");
		// nextScreen moves the looper clock on 100 ms per poll, so timed work such as the coin
		// animation gets to finish before the new screen is started.
		Intent next = nextScreen(scanner);
		assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(me.books.contains("9787020002207"));
		assertEquals(1, me.coin);
		// The beep from R.raw.voice played through.
		MediaPlayer beep = ReflectionHelpers.getField(scanner, "mediaPlayer");
		// Playback can only have completed because the fake clock passed the 200 ms length set in
		// logIn while nextScreen polled.
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, Shadows.shadowOf(beep).getState());
	}

	@Test
	public void unknownBookFoundThroughKuaiPai() throws Exception {
		CaptureActivity scanner = open(false);
		scan(scanner, "9787544201018");
		// Here waitRunning is needed rather than waitFor, because waitFor only runs tasks that are
		// already due and never moves the clock forward.
		waitRunning(() -> dialogText() != null);
		assertEquals("该书已经添加到书房！", dialogText());
		assertTrue(me.books.contains("9787544201018"));
	}

	@Test
	public void nonBookCodeIsRefused() throws Exception {
		CaptureActivity scanner = open(true);
		scan(scanner, "6901234567892");
		waitFor(() -> dialogText() != null);
		assertEquals("别蒙我，你扫的不是书", dialogText());
		assertTrue(me.books.isEmpty());
	}

	@Test
	public void secondScanOfSameBook() throws Exception {
		Store.Account reader = account("13800000002", "小红");
		reader.books.add("9787020002207");
		me.books.add("9787020002207");
		CaptureActivity scanner = open(false);
		scan(scanner, "9787020002207");
		// The first scan shows nothing to wait on, so it counts as handled once the app's cache
		// holds its scanned list under save_scanisbn_key.
		waitFor(() -> ACache.get(RuntimeEnvironment.getApplication()).getAsObject("save_scanisbn_key") != null);
		assertEquals(1, ((ArrayList<?>) ACache.get(RuntimeEnvironment.getApplication()).getAsObject("save_scanisbn_key")).size());
		// The user leaves the scanner and comes back to scan the book again.
		controller.pause().resume();
		// The controller resumes the same activity instance, so the scanner reference is still the
		// live screen.
		scan(scanner, "9787020002207");
		Intent next = nextScreen(scanner);
		assertEquals(LibraryUserActivity.class.getName(), next.getComponent().getClassName());
		ArrayList<?> readers = (ArrayList<?>) next.getSerializableExtra("list");
		assertEquals(reader.uid, ((FateUser) readers.get(0)).user.uid);
		// Scanning a book the account already owns adds no duplicate.
		assertEquals(1, me.books.size());
	}

	@Test
	public void ownedBookScannedTwiceWithoutLeaving() throws Exception {
		me.books.add("9787020002207");
		CaptureActivity scanner = open(true);
		scan(scanner, "9787020002207");
		waitFor(() -> ACache.get(RuntimeEnvironment.getApplication()).getAsObject("save_scanisbn_key") != null);
		// The scanner looks again after 100 ms.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scan(scanner, "9787020002207");
		// In book mode the owned book leads to LibraryActivity, while in fate mode after a pause
		// and resume it led to the readers' list.
		assertEquals(LibraryActivity.class.getName(), nextScreen(scanner).getComponent().getClassName());
	}

	@Test
	public void addSendsPublisherAndPriceAndBearsAnEmptyAnswer() throws Exception {
		Map<String, String> sent = new ConcurrentHashMap<String, String>();
		// Replaces the /book/add handler so the test can record the form fields. The map is
		// concurrent because the handler may run off the test thread.
		server.route("/book/add", request -> {
			sent.putAll(request.params);
			// A null result is the empty answer from the test's name. The app must still report
			// the book as added.
			return null;
		});
		CaptureActivity scanner = open(true);
		scan(scanner, "9787020002207");
		waitFor(() -> dialogText() != null);
		assertEquals("该书已经添加到书房！", dialogText());
		assertEquals("人民文学出版社", sent.get("publish"));
		assertEquals("59.70", sent.get("price"));
	}

	/** The scanner in book or fate mode, its camera preview surface made. */
	private CaptureActivity open(boolean bookMode) {
		// setup() takes the activity through create, start and resume, and the SCANTYPE extra
		// picks the mode.
		controller = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("SCANTYPE", bookMode)).setup();
		CaptureActivity scanner = controller.get();
		// Robolectric calls no surface callbacks by itself. scan() reads the camera from the
		// camera manager, and this call is what leaves a camera there.
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.surfaceview)).getHolder());
		return scanner;
	}

	/**
	 * Shows the camera an EAN-13 barcode: a 640x480 NV21 preview frame holding the barcode turned a
	 * quarter anticlockwise, as a camera turned for the portrait screen sees it.
	 */
	private void scan(CaptureActivity scanner, String code) throws Exception {
		// Encodes the 13 digits into a 400 by 160 matrix, where true marks a dark module.
		BitMatrix barcode = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 160);
		int width = 640, height = 480;
		// NV21 holds a full luminance plane of width*height bytes followed by interleaved chroma
		// at half size. For 640x480 that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// A luminance of 0xff makes the whole frame white.
		Arrays.fill(frame, (byte) 0xff);
		// Chroma bytes of 128 carry no colour, so the frame reads as plain grey levels.
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		for (int x = 0; x < barcode.getWidth(); x++) {
			for (int y = 0; y < barcode.getHeight(); y++) {
				if (barcode.get(x, y)) {
					// Barcode column x becomes frame row 439 - x, and barcode row y becomes frame
					// column 240 + y. So x = 0, y = 0 lands at index 439*640 + 240 = 281200, and
					// the bars fill rows 40 to 439 and columns 240 to 399.
					frame[(height - 1 - (40 + x)) * width + 240 + y] = 0;
				}
			}
		}
		Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
		Shadows.shadowOf(camera).invokePreviewCallback(frame);
	}

	private String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null while no dialog exists or the latest one was dismissed, so callers can poll
		// until it is not null.
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.text_title)).getText().toString();
	}

	/** Waits for the condition, letting the main looper's clock run (the coin animation's second). */
	private void waitRunning(BooleanSupplier condition) throws InterruptedException {
		waitFor(() -> {
			// Each poll adds 100 ms of looper time, up to 20 seconds over waitFor's 200 tries.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** The screen the scanner opens. */
	private Intent nextScreen(CaptureActivity scanner) throws InterruptedException {
		// getNextStartedActivity removes the intent it returns. The one-element array keeps the
		// intent from the poll that succeeded, which a lambda could not store in a local variable.
		Intent[] next = new Intent[1];
		waitRunning(() -> (next[0] = Shadows.shadowOf(scanner).getNextStartedActivity()) != null);
		return next[0];
	}
}
