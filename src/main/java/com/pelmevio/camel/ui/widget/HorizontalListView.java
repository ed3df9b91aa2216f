/*
 * Adapter-backed single row that keeps as children only the items overlapping the visible strip,
 * tracked by mFirstPosition and mFirstLeft in content coordinates against the scroll offset
 * mOffsetX. Touches go through a GestureDetector. Drags call moveTo directly, flings start a
 * Scroller that computeScroll drains through moveTo, and taps are hit-tested against the children.
 * moveTo clamps the offset and calls fill, which removes and adds items at both ends and lays them
 * out. onLayout calls fill as well, first resetting everything when the data changed. Removed
 * items go to per-view-type bins that addItem offers back to the adapter as convert views.
 */
package com.pelmevio.camel.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * One-row list whose items are laid out from left to right and scrolled sideways by dragging or
 * flinging. Only the items in sight are children; items scrolled out are handed back to the
 * adapter as convert views. A tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter mAdapter;
	/** content x shown at the left edge */
	private int mOffsetX;
	/** largest mOffsetX, known once the last item has been laid out */
	private int mScrollLimit = Integer.MAX_VALUE;
	/** adapter position and content x of the first child */
	private int mFirstPosition;
	private int mFirstLeft;
	/**
	 * Set by setAdapter and the observer. The next onLayout then discards all children and bins
	 * and scrolls back to the start.
	 */
	private boolean mDataChanged;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Views removed by recycle, with one queue per adapter view type. addItem polls the queue that
	 * matches the item it builds.
	 */
	private SparseArray<LinkedList<View>> mRecycled = new SparseArray<LinkedList<View>>();

	/**
	 * Registered only on the current adapter. Any change or invalidation leads to the full reset
	 * in onLayout.
	 */
	private DataSetObserver mAdapterWatcher = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated()
		{
			onChanged();
		}
	};

	public HorizontalListView(Context context)
	{
		super(context);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Stops a running fling when a finger lands, so the drag starts from the offset
				// where the fling stopped.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				// A sideways drag keeps a surrounding ScrollView from taking the touch.
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the current x, positive when the finger moves
				// left, so the offset grows and later items come into view.
				moveTo(mOffsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// The velocity is negated because a leftward fling has negative velocity but must
				// raise the offset. Before the last item has been laid out, mScrollLimit is
				// Integer.MAX_VALUE, and moveTo's clamp stops the fling once fill finds the end.
				mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mScrollLimit, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY()))
					{
						// Children are kept in adapter order from mFirstPosition, so child index i
						// is adapter position mFirstPosition + i.
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mAdapterWatcher);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mAdapterWatcher);
		}
		// Forces the reset in the next onLayout even for a null adapter. The reset removes the old
		// children, and fill then returns at once.
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView()
	{
		// the row has no selection
		return null;
	}

	@Override
	public void setSelection(int position)
	{
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		// Items without their own params get WRAP_CONTENT width and MATCH_PARENT height, so
		// addItem measures them to fill the row's inner height.
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Without a fixed height the row is as tall as its first item.
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0)
		{
			// A fresh view for item 0, built only to read its height and never added as a child.
			View child = mAdapter.getView(0, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			measureItem(child, lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height,
					MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			// Example: a 60-pixel item with 4 pixels of padding above and below gives 68. Under
			// AT_MOST this is capped at the parent's limit; under UNSPECIFIED it is used as is.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(h, height) : h;
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged)
		{
			// Starts again from the first item.
			mDataChanged = false;
			// The in-layout removals avoid requesting another layout from inside onLayout.
			// Clearing the bins means views built by an old adapter are never offered to a new
			// one.
			removeAllViewsInLayout();
			mRecycled.clear();
			mOffsetX = 0;
			mFirstPosition = 0;
			mFirstLeft = 0;
		}
		// Runs on every layout, so a size change refills the strip for the new width at the kept
		// offset.
		fill();
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			// Each frame moves to the Scroller's current x and asks for another frame until the
			// fling ends.
			moveTo(mScroller.getCurrX());
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Children see the event first, but the GestureDetector still sees every event, so a drag
		// that starts on a clickable item still scrolls the row.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	private void moveTo(int x)
	{
		// Clamped to 0 through mScrollLimit. When the clamped value equals the current offset, as
		// when pushing past either end, nothing is refilled or redrawn.
		x = Math.max(0, Math.min(x, mScrollLimit));
		if (x != mOffsetX)
		{
			mOffsetX = x;
			fill();
			invalidate();
		}
	}

	/**
	 * Makes the children exactly the items that lie in sight at mOffsetX and places them.
	 */
	private void fill()
	{
		if (mAdapter == null)
		{
			return;
		}
		// width is the inner width the items must cover. right starts at the content x where the
		// current children end.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int count = mAdapter.getCount();
		int right = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++)
		{
			right += getChildAt(i).getMeasuredWidth();
		}
		// drop the items right of sight
		while (getChildCount() > 0)
		{
			View last = getChildAt(getChildCount() - 1);
			// The last child stays while its left edge lies before the visible right edge,
			// mOffsetX + width.
			if (right - last.getMeasuredWidth() < mOffsetX + width)
			{
				break;
			}
			right -= last.getMeasuredWidth();
			// The position is worked out from the child count before removal lowers it.
			recycle(last, mFirstPosition + getChildCount() - 1);
		}
		// add items on the right
		int next = mFirstPosition + getChildCount();
		while (right < mOffsetX + width && next < count)
		{
			right += addItem(next++, -1).getMeasuredWidth();
		}
		// Once no item is left to add, the end of the content is known. The limit is then the
		// content width less the visible width, or 0 when everything fits. Example: five 100-pixel
		// items in a 300-pixel strip give right = 500 and a limit of 200.
		mScrollLimit = next >= count ? Math.max(0, right - width) : Integer.MAX_VALUE;
		// Pulls the offset back if the limit just fell below it, before the left side is trimmed.
		mOffsetX = Math.min(mOffsetX, mScrollLimit);
		// drop the items left of sight
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mOffsetX)
		{
			View first = getChildAt(0);
			mFirstLeft += first.getMeasuredWidth();
			// mFirstPosition++ passes the old position, then advances so the next child becomes
			// the first item.
			recycle(first, mFirstPosition++);
		}
		// add items on the left
		while (mFirstLeft > mOffsetX && mFirstPosition > 0)
		{
			// Index 0 inserts at the front, and the new item's width moves mFirstLeft left by that
			// much, so the children stay contiguous.
			mFirstLeft -= addItem(--mFirstPosition, 0).getMeasuredWidth();
		}
		// Screen x of the first child is its content x minus the offset, shifted by the left
		// padding. A first item at content x 0 with offset 50 and padding 8 is placed at -42.
		int x = getPaddingLeft() + mFirstLeft - mOffsetX;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private View addItem(int position, int index)
	{
		// A polled view is taken out of its queue. When the queue is empty or there is no queue,
		// poll or the check gives null, and the adapter builds a new view.
		LinkedList<View> bin = mRecycled.get(mAdapter.getItemViewType(position));
		View child = mAdapter.getView(position, bin == null ? null : bin.poll(), this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null)
		{
			lp = generateDefaultLayoutParams();
		}
		// Index -1 appends. The final true keeps the call from requesting a layout from inside
		// fill.
		addViewInLayout(child, index, lp, true);
		// Height rule: a positive lp.height is used exactly, MATCH_PARENT fills the inner height,
		// and anything else may take up to it.
		int inner = getHeight() - getPaddingTop() - getPaddingBottom();
		measureItem(child, lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(inner,
						lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY
								: MeasureSpec.AT_MOST));
		return child;
	}

	private void measureItem(View child, int heightSpec)
	{
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// A positive lp.width is used exactly. Otherwise the item takes whatever width it asks
		// for, since a scrolling row has no width to impose.
		int widthSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width,
				MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	private void recycle(View child, int position)
	{
		removeViewInLayout(child);
		int type = mAdapter.getItemViewType(position);
		// Views of type ITEM_VIEW_TYPE_IGNORE are dropped rather than kept for reuse.
		if (type == ITEM_VIEW_TYPE_IGNORE)
		{
			return;
		}
		if (mRecycled.get(type) == null)
		{
			mRecycled.put(type, new LinkedList<View>());
		}
		mRecycled.get(type).add(child);
	}
}
