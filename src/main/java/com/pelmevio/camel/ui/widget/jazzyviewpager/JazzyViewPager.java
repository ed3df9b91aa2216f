/*
 * Keeps a map from position to the adapter's object, filled through setObjectForPosition, and
 * resolves a position back to its page by asking the adapter's isViewFromObject about each child.
 * Entries are only added or overwritten here, never removed. A position's old object therefore
 * stays until that position is set again.
 */
package com.pelmevio.camel.ui.widget.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that remembers the object its adapter made for each position, so the page view of a
 * position can be found again (the neighbours of the current page, or the page to destroy).
 */
public class JazzyViewPager extends ViewPager
{
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context)
	{
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Called by the adapter's instantiateItem with the object it returns.
	 */
	public void setObjectForPosition(Object obj, int position)
	{
		mObjs.put(position, obj);
	}

	/**
	 * The child view that holds the object of this position, or null when the position has no
	 * object or its page is not among the pager's children.
	 */
	public View findViewFromObject(int position)
	{
		Object o = mObjs.get(position);
		// Null for a position that was never set, or when no adapter is attached.
		if (o == null || getAdapter() == null)
		{
			return null;
		}
		// Linear scan over the pager's current children, so only pages still attached can match.
		for (int i = 0; i < getChildCount(); i++)
		{
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, o))
			{
				return v;
			}
		}
		return null;
	}
}
