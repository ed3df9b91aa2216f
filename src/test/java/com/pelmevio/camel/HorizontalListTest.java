/*
 * Builds the horizontal list in code through both its one-argument and three-argument constructors
 * and dispatches the same down event to each, so the test passes only if neither construction nor
 * touch dispatch throws.
 */
package com.pelmevio.camel;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelmevio.camel.ui.widget.HorizontalList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list made in code, with each constructor, takes a touch.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListTest {

	@Test
	public void aListMadeInCodeTakesATouch() {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		new HorizontalList(RuntimeEnvironment.getApplication()).dispatchTouchEvent(down);
		new HorizontalList(RuntimeEnvironment.getApplication(), null, 0).dispatchTouchEvent(down);
	}
}
