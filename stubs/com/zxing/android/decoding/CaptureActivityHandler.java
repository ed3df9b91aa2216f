/*
 * Stand-in for the zxing scanner's decoding part (com.zxing.android, not in the tree): starts the
 * camera preview, decodes preview frames on a worker thread with the zxing core library, and hands
 * a found code to CaptureActivity.handleDecode on the main thread. Message 8 (CaptureActivity's
 * SCANSUSCESS) starts the preview and the decoding again.
 */
package com.zxing.android.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelmevio.camel.ui.activity.CaptureActivity;
import com.zxing.android.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

	/** To the decode thread: a preview frame (obj bytes, arg1 width, arg2 height). */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final int RESTART_PREVIEW = 8;

	private enum Phase {
		SCANNING, FOUND, STOPPED
	}

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private Phase phase;

	/** decodeFormats null means every format the core reads; characterSet null means guess. */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = activity.getCameraManager();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// No result-point callback hint is given, so, unlike zxing, the viewfinder is never sent
		// candidate points while decoding.
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		startScanning();
	}

	@Override
	public void handleMessage(Message message) {
		// zxing's handler also reacts to messages that return a scan result or open a product
		// link; here any other what is ignored.
		switch (message.what) {
		case DECODE_SUCCEEDED:
			if (phase == Phase.SCANNING) {
				phase = Phase.FOUND;
				@SuppressWarnings("unchecked")
				Pair<Result, Bitmap> found = (Pair<Result, Bitmap>) message.obj;
				activity.handleDecode(found.first, found.second);
			}
			break;
		case DECODE_FAILED:
			if (phase == Phase.SCANNING) {
				cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			}
			break;
		case RESTART_PREVIEW:
			if (phase != Phase.STOPPED) {
				startScanning();
			}
			break;
		}
	}

	/** Stops the preview and the decode thread; nothing is handed to the activity after this. */
	public void quitSynchronously() {
		phase = Phase.STOPPED;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(RESTART_PREVIEW);
	}

	private void startScanning() {
		phase = Phase.SCANNING;
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	/**
	 * On the decode thread. The camera gives landscape frames while the screen is portrait, so the
	 * frame's luminance is turned a quarter clockwise before it is read.
	 */
	private void decode(byte[] data, int width, int height) {
		byte[] turned = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				turned[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		// The whole turned frame is read, not only the part under the scan frame that zxing's
		// decoder crops to.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		if (result == null) {
			sendEmptyMessage(DECODE_FAILED);
		} else {
			Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888);
			obtainMessage(DECODE_SUCCEEDED, Pair.create(result, thumbnail)).sendToTarget();
		}
	}
}
