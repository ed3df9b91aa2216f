/*
 * A ListView that takes touch events away from its rows once a drag is judged mostly vertical, so
 * the list itself scrolls; a GestureDetector using YScrollDetector makes that call inside
 * onInterceptTouchEvent.
 */
package com.pelmevio.camel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that takes touch events from its children once a scroll is judged vertical. Every
 * constructor creates the detector.
 */
public class HorizontalList extends ListView{
	View.OnTouchListener mGestureListener;
	private GestureDetector mGestureDetector;
	private final String TAG="HorizontalScrollListView";
	public HorizontalList(Context context) {
		super(context);
		mGestureDetector=new GestureDetector(new YScrollDetector());
	}

	public HorizontalList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mGestureDetector=new GestureDetector(new YScrollDetector());
		setFadingEdgeLength(0);
	}

	public HorizontalList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector=new GestureDetector(new YScrollDetector());
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector is fed an event only when super has not already claimed it, because ||
		// stops at the first true.
		return super.onInterceptTouchEvent(ev)||mGestureDetector.onTouchEvent(ev);
	}
	
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Returns true only when both distances are non-zero and the vertical one is at least as
		 * large: dx 3 with dy 5 intercepts, while dx 0 with dy 8 does not.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			//对于垂直方向滑动时子控制可以滑动垂直
			return distanceY != 0 && distanceX != 0
					&& Math.abs(distanceY) >= Math.abs(distanceX);
		}

	}
}
