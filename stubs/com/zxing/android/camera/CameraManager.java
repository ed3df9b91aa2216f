/*
 * Stand-in for the zxing scanner's camera part (com.zxing.android, not in the tree): drives the
 * back camera (android.hardware.Camera) for CaptureActivity and says where the scan frame is.
 */
package com.zxing.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private final Context context;
	private Camera camera;
	private boolean previewing;

	public CameraManager(Context context) {
		this.context = context;
	}

	/** Opens the back camera and shows its preview on holder, turned for the portrait screen. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back camera");
			}
		}
		// Only orientation and display are set; zxing's own CameraManager also configures preview
		// size, focus mode and flash, which nothing here does.
		camera.setDisplayOrientation(90);
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame (NV21) to handler as message what, with the frame's bytes as
	 * obj and its width and height as arg1 and arg2.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				private boolean sent;

				public void onPreviewFrame(byte[] data, Camera camera) {
					if (!sent) {
						sent = true;
						Camera.Size size = camera.getParameters().getPreviewSize();
						handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * The scan frame on the screen, as CaptureActivity lays its texts around it: a square of 5/8 of
	 * the screen's width, centred across, with a third of the height left over above it.
	 */
	public Rect getFramingRect() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int side = dm.widthPixels * 5 / 8;
		int left = (dm.widthPixels - side) / 2;
		int top = (dm.heightPixels - side) / 3;
		return new Rect(left, top, left + side, top + side);
	}
}
