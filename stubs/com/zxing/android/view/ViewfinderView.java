/*
 * Stand-in for the zxing scanner's viewfinder (com.zxing.android, not in the tree): lies over the
 * camera preview, dims it outside the scan frame and draws the frame.
 */
package com.zxing.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.android.camera.CameraManager;

public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF33CC66;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		invalidate();
	}

	/** Draws the viewfinder afresh, as when scanning starts again. */
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		// Only the mask and frame are drawn, with no laser line, result points, result bitmap or
		// timed redraw as in zxing's view.
		Rect frame = cameraManager.getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}
}
