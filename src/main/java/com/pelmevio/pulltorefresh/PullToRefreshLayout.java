/*
 * Lays out a head view, one content view and a foot view in a column that slides by the drag
 * offsets, and turns vertical finger movement into those offsets once the content can scroll no
 * further. dispatchTouchEvent updates headOffset or footOffset and steps through the mode
 * constants, while enterMode sets the arrows, spinners and texts for each mode. After release, the
 * mBack runnable glides the offsets back. The listener's onRefresh or onLoadMore runs while the
 * mode is busy; refreshFinish or loadmoreFinish then moves to SETTLING, from which mBack returns
 * everything to IDLE.
 */
package com.pelmevio.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevio.camel.R;

/**
 * 下拉刷新、上拉加载. Holds one content view (a list or a scroll view) between the head
 * (layout refresh_head) and the foot (layout load_more); either may be a child in the XML, or it
 * is inflated here. Pulling the content down from its top past the head's height and letting go
 * calls onRefresh; pulling it up from its end past the foot's height calls onLoadMore. The
 * listener answers with refreshFinish / loadmoreFinish, 0 meaning success.
 */
public class PullToRefreshLayout extends FrameLayout
{
	/**
	 * IDLE goes to ARMED once pulled past the head or foot height and back to IDLE if pushed back.
	 * ARMED goes to BUSY on release, BUSY to SETTLING through refreshFinish or loadmoreFinish, and
	 * SETTLING to IDLE when both offsets reach 0.
	 */
	private static final int IDLE = 0;
	private static final int HEAD_ARMED = 1;
	private static final int HEAD_BUSY = 2;
	private static final int FOOT_ARMED = 3;
	private static final int FOOT_BUSY = 4;
	private static final int SETTLING = 5;
	/** the result meaning success in refreshFinish and loadmoreFinish */
	private static final int RESULT_OK = 0;
	/** the content moves half as far as the finger */
	private static final float DRAG_RESISTANCE = 2;

	private int mode = IDLE;
	private OnRefreshListener mListener;
	/** how far the content is pulled down (>= 0) or up (<= 0) */
	private float headOffset;
	/**
	 * Pull-up distance, clamped to 0 or below; a drag starts on one side only while the other
	 * offset is 0, so at most one of the two is nonzero.
	 */
	private float footOffset;
	private float lastY;
	private boolean mFingerDown;
	/** whether this gesture moves the content, so its touch events are kept from the content */
	private boolean mDragging;

	private View refreshView;
	private View pullView;
	private View refreshingView;
	private ImageView refreshStateImageView;
	private TextView refreshStateTextView;
	private View loadmoreView;
	private View pullUpView;
	private View loadingView;
	private ImageView loadStateImageView;
	private TextView loadStateTextView;
	private View pullableView;
	private RotateAnimation rotating;

	/** moves the content back towards where the mode wants it, a step every 10 ms */
	private final Runnable mBack = new Runnable()
	{
		@Override
		public void run()
		{
			// While the finger is down the chain stops without reposting; the release calls
			// startBack again.
			if (mFingerDown)
			{
				return;
			}
			// A busy head stays in view but no lower than its own height: released at 150 with a
			// 100-pixel head it settles at 100, and released at 60 it stays at 60.
			float downTarget = mode == HEAD_BUSY ? Math.min(headOffset, refreshView.getMeasuredHeight()) : 0;
			float upTarget = mode == FOOT_BUSY ? Math.max(footOffset, -loadmoreView.getMeasuredHeight()) : 0;
			headOffset = approach(headOffset, downTarget);
			footOffset = approach(footOffset, upTarget);
			requestLayout();
			// Reposts until both offsets reach their targets; a busy mode then holds still, while
			// SETTLING at rest hands over to IDLE.
			if (headOffset != downTarget || footOffset != upTarget)
			{
				postDelayed(this, 10);
			} else if (mode == SETTLING && headOffset == 0 && footOffset == 0)
			{
				enterMode(IDLE);
			}
		}
	};

	/**
	 * The view fields are set only by onFinishInflate, which runs when the layout is inflated from
	 * XML; enterMode and onLayout rely on them.
	 */
	public PullToRefreshLayout(Context context)
	{
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		refreshView = findViewById(R.id.head_view);
		if (refreshView == null)
		{
			// Inflating with this as parent but not attached gives the head FrameLayout params
			// from its XML root, and addView then appends it.
			refreshView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
			addView(refreshView);
		}
		loadmoreView = findViewById(R.id.loadmore_view);
		if (loadmoreView == null)
		{
			loadmoreView = LayoutInflater.from(getContext()).inflate(R.layout.load_more, this, false);
			addView(loadmoreView);
		}
		// Any other child becomes the content; when there are several, the last one wins.
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i) != refreshView && getChildAt(i) != loadmoreView)
			{
				pullableView = getChildAt(i);
			}
		}
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		rotating = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotating.setDuration(1000);
		rotating.setRepeatCount(Animation.INFINITE);
		rotating.setInterpolator(new LinearInterpolator());
		enterMode(IDLE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The head sits right above the content and the foot right below it.
		int offset = (int) (headOffset + footOffset);
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		int bottom = offset;
		if (pullableView != null)
		{
			bottom = offset + pullableView.getMeasuredHeight();
			pullableView.layout(0, offset, pullableView.getMeasuredWidth(), bottom);
		}
		loadmoreView.layout(0, bottom, loadmoreView.getMeasuredWidth(), bottom + loadmoreView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			mFingerDown = true;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// Keeps pulling the head while it shows, and starts a pull-down only on a downward
			// move with the content at its top, no foot showing and no load running. The foot gets
			// the mirror test, and a move that fails both goes to the content unchanged.
			if (headOffset > 0 || (dy > 0 && footOffset == 0 && mode != FOOT_BUSY && canPullDown()))
			{
				// The content moves half the finger's distance, clamped at 0, so pushing back past
				// the start stops there instead of crossing into a pull-up: 10 with dy -40 gives
				// 0.
				headOffset = Math.max(0, headOffset + dy / DRAG_RESISTANCE);
			} else if (footOffset < 0 || (dy < 0 && headOffset == 0 && mode != HEAD_BUSY && canPullUp()))
			{
				footOffset = Math.min(0, footOffset + dy / DRAG_RESISTANCE);
			} else
			{
				break;
			}
			if (!mDragging)
			{
				// The content stops following this gesture.
				mDragging = true;
				// The children get one ACTION_CANCEL copy so a pressed row or a started scroll
				// lets go; later moves return true and never reach them.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// Only IDLE arms and only ARMED disarms, so the busy and SETTLING modes keep their
			// look while the content is dragged.
			if (mode == IDLE && headOffset > refreshView.getMeasuredHeight())
			{
				enterMode(HEAD_ARMED);
			} else if (mode == HEAD_ARMED && headOffset <= refreshView.getMeasuredHeight())
			{
				enterMode(IDLE);
			} else if (mode == IDLE && -footOffset > loadmoreView.getMeasuredHeight())
			{
				enterMode(FOOT_ARMED);
			} else if (mode == FOOT_ARMED && -footOffset <= loadmoreView.getMeasuredHeight())
			{
				enterMode(IDLE);
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mFingerDown = false;
			// The mode turns busy before the listener runs, so a listener that finishes at once
			// still passes the mode check in refreshFinish or loadmoreFinish.
			if (mode == HEAD_ARMED)
			{
				enterMode(HEAD_BUSY);
				if (mListener != null)
				{
					mListener.onRefresh(this);
				}
			} else if (mode == FOOT_ARMED)
			{
				enterMode(FOOT_BUSY);
				if (mListener != null)
				{
					mListener.onLoadMore(this);
				}
			}
			startBack();
			// The content saw the cancel rather than this gesture's end, so the up is consumed
			// here.
			if (mDragging)
			{
				mDragging = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Ends a refresh: shows the result for a second, then hides the head. Does nothing when no
	 * refresh is going on (as after the first load of a screen).
	 * 
	 * @param refreshResult 0 for success, anything else for failure
	 */
	public void refreshFinish(int refreshResult)
	{
		if (mode != HEAD_BUSY)
		{
			return;
		}
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == RESULT_OK)
		{
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
		} else
		{
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setImageResource(R.drawable.refresh_failed);
		}
		finish();
	}

	/**
	 * Ends a load: shows the result for a second, then hides the foot. Does nothing when no load
	 * is going on.
	 * 
	 * @param loadResult 0 for success, anything else for failure
	 */
	public void loadmoreFinish(int loadResult)
	{
		if (mode != FOOT_BUSY)
		{
			return;
		}
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (loadResult == RESULT_OK)
		{
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setImageResource(R.drawable.load_succeed);
		} else
		{
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setImageResource(R.drawable.load_failed);
		}
		finish();
	}

	private void finish()
	{
		enterMode(SETTLING);
		// The result stays on screen for a second; the run that follows finds SETTLING, whose
		// targets are 0.
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				startBack();
			}
		}, 1000);
	}

	private void startBack()
	{
		// Removing first keeps a single chain, since two chains would each step every 10 ms and
		// halve the glide time.
		removeCallbacks(mBack);
		post(mBack);
	}

	private static float approach(float value, float target)
	{
		// Each step covers a quarter of the gap, at least 8 pixels: 200 toward 0 goes 150, 112.5,
		// 84.4 and so on. Once the gap is 32 or less every step is 8, and a gap of 8 or less snaps
		// straight to the target.
		float step = Math.max(8, Math.abs(value - target) / 4);
		if (Math.abs(value - target) <= step)
		{
			return target;
		}
		return value > target ? value - step : value + step;
	}

	private boolean canPullDown()
	{
		// canScrollVertically(-1) being false means the content is at its top; with no content
		// view nothing can be pulled.
		return pullableView != null && !pullableView.canScrollVertically(-1);
	}

	private boolean canPullUp()
	{
		return pullableView != null && !pullableView.canScrollVertically(1);
	}

	private void enterMode(int to)
	{
		mode = to;
		switch (mode)
		{
		// IDLE resets both head and foot; SETTLING has no case, so the result icons and texts stay
		// until IDLE.
		case IDLE:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.setRotation(0);
			pullView.setVisibility(View.VISIBLE);
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.setRotation(0);
			pullUpView.setVisibility(View.VISIBLE);
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			break;
		case HEAD_ARMED:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.setRotation(180);
			break;
		case HEAD_BUSY:
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(rotating);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case FOOT_ARMED:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.setRotation(180);
			break;
		case FOOT_BUSY:
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(rotating);
			loadStateTextView.setText(R.string.loading);
			break;
		}
	}

	public interface OnRefreshListener
	{
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
