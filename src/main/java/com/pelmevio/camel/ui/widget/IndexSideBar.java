/*
 * Draws a vertical strip of index characters, each centred in an equal slice of the view's height,
 * and turns a touch on a slice into a jump in the attached ListView. setIndex must supply the
 * characters before the view is drawn or touched; the list and dialog text are optional. On down
 * or move the touched character is shown and the list selects its section; any other action hides
 * the text.
 */
package com.pelmevio.camel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmevio.camel.R;

/**
 * 侧边栏索引
 * 
 */
public class IndexSideBar extends View
{
	private char[] mIndexChars; // 索引内容
	private ListView mList; // 作用在的ListView
	private TextView mDialogText; // 触摸侧边栏显示的文本框
	private Paint mPaint;
	private SectionIndexer mSectionIndexter = null;
	private Bitmap mbitmap;
	private final int mType = 1;
	private Context mContext;

	public IndexSideBar(Context context)
	{
		super(context);
		mPaint = new Paint();
		mContext = context;
	}

	public IndexSideBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint = new Paint();
		mContext = context;

	}

	public IndexSideBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mPaint = new Paint();
		mContext = context;
	}

	public void setListView(ListView list)
	{
		mList = list;
	}

	public void setTextView(TextView mDialogText)
	{
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		int y = (int) event.getY();
		// With a height of 520 and 26 characters each slot is 20, so y 105 maps to index 5. The
		// height must be at least the character count, or the slot is 0 and the division throws.
		int index = y / (getMeasuredHeight() / mIndexChars.length);
		// Clamping covers drags past the bottom or above the top; Java division truncates toward
		// zero, so y from -19 to -1 already gives 0.
		if (index >= mIndexChars.length)
		{
			index = mIndexChars.length - 1;
		} else if (index < 0)
		{
			index = 0;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE)
		{
			setBackgroundResource(R.drawable.scrollbar_bg);
			mPaint.setColor(Color.parseColor("#3399ff"));
			if (mDialogText != null)
			{
				mDialogText.setVisibility(View.VISIBLE);
				mDialogText.setText(String.valueOf(mIndexChars[index]));

				mDialogText.setTextSize(34);
			}

			if (mList != null)
			{
				// Resolved on the first touch and then reused; a list with headers wraps its
				// adapter in HeaderViewListAdapter, so the indexer is taken from inside it.
				if (mSectionIndexter == null)
				{
					if (mList.getAdapter() instanceof SectionIndexer)
					{
						mSectionIndexter = (SectionIndexer) mList.getAdapter();
					} else
					{
						mSectionIndexter = (SectionIndexer) ((HeaderViewListAdapter) mList
								.getAdapter()).getWrappedAdapter();
					}

				}
				// The character is passed as its numeric code; -1 means no section matches and the
				// list stays where it is.
				int position = mSectionIndexter
						.getPositionForSection(mIndexChars[index]);
				if (position == -1)
				{
					return true;
				}
				mList.setSelection(position);
			}
		} else
		{
			if (mDialogText != null) mDialogText.setVisibility(View.INVISIBLE);
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int textSize = (int) mContext.getResources().getDimension(
				R.dimen.indexSideBarTextSize);

		mPaint.setColor(getResources().getColor(R.color.user_info_skill_bg));
		mPaint.setTextSize(textSize);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);

		float widthCenter = getMeasuredWidth() / 2;
		if (mIndexChars.length > 0)
		{
			// Slot height is divided in integers before it becomes a float; character i is drawn
			// with its baseline at (i + 0.5) slots, e.g. 10, 30, 50 for a slot of 20.
			float height = getMeasuredHeight() / mIndexChars.length;
			for (int i = 0; i < mIndexChars.length; i++)
			{
				canvas.drawText(String.valueOf(mIndexChars[i]), widthCenter,
						(i + 1) * height - height / 2f, mPaint);
			}
		}
		// Requesting another draw from inside onDraw keeps the view redrawing continuously.
		invalidate();
		super.onDraw(canvas);
	}
	
	public void setIndex(char[] indexchars) {
		this.mIndexChars = indexchars;
	}
}
