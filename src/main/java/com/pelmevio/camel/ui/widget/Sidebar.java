/*
 * Side bar that only hands a fixed 27-entry index of capital letters and '#' to IndexSideBar from
 * each constructor.
 */
package com.pelmevio.camel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The contact list's side bar: an IndexSideBar with the letters A to Z and '#' as its index and
 * no letter bubble (setTextView is not called).
 */
public class Sidebar extends IndexSideBar
{
	/**
	 * Shared by all instances. Each constructor sets it after the super constructor returns, so
	 * IndexSideBar finishes its own setup before any index is given.
	 */
	private static final char[] INDEX = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

	public Sidebar(Context context)
	{
		super(context);
		setIndex(INDEX);
	}

	public Sidebar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setIndex(INDEX);
	}

	public Sidebar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setIndex(INDEX);
	}
}
