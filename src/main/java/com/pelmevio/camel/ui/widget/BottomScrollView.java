/*
 * ScrollView that, on every scroll change, reports to an optional listener whether the view now
 * shows the bottom of its single child. The listener is called on each change with true or false,
 * not once per arrival at the bottom.
 */
package com.pelmevio.camel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener whether a scroll has reached the bottom of its content.
 */
public class BottomScrollView extends ScrollView
{
	private OnScrollToBottomListener mOnScrollToBottomListener;

	public BottomScrollView(Context context)
	{
		super(context);
	}

	public BottomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BottomScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Skipped with no listener or no child. getChildAt(0) is the content, because a ScrollView
		// holds a single child.
		if (mOnScrollToBottomListener != null && getChildCount() > 0)
		{
			// At the bottom when the visible part ends at or below the end of the only child.
			boolean bottom = t + getHeight() - getPaddingTop() - getPaddingBottom() >= getChildAt(0)
					.getHeight();
			// Example: with scroll top 400, a view height of 800, no padding and a 1200-pixel
			// child, 400 + 800 >= 1200, so true is passed.
			mOnScrollToBottomListener.onScrollBottomListener(bottom);
		}
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener)
	{
		mOnScrollToBottomListener = listener;
	}

	public interface OnScrollToBottomListener
	{
		void onScrollBottomListener(boolean scrollToBottom);
	}
}
