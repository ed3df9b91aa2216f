/*
 * FrameLayout with only the two standard constructors; it adds no behaviour and serves as the
 * wrapper type the pager's pages sit in.
 */
package com.pelmevio.camel.ui.widget.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around one JazzyViewPager page; the page is its first child. The adapters' isViewFromObject
 * looks through it.
 */
public class OutlineContainer extends FrameLayout
{
	public OutlineContainer(Context context)
	{
		super(context);
	}

	public OutlineContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
