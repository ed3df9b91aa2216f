/*
 * Binds a list of user books to rows that each show a cover loaded through the shared ImageLoader,
 * the book name and a checkbox. Callers set the displayed check with setIsSelectedId and keep a
 * separate per-position record through refreshChecked, setItemChecked and the query methods.
 * setBooks and addBooks redraw the rows but leave checkedMap as it was, so refreshChecked is
 * needed afterwards to match the new size.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.model.UserBookEntity;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the user's book list. Row check state is kept two ways: checkedMap by position, and
 * mSelectedPosition, which alone drives the checkbox shown in getView.
 */
public class UserBookAdapter extends BaseAdapter
{

	private Context mContext;
	private int mScreenWidth;
	private ArrayList<UserBookEntity> mbooks = new ArrayList<UserBookEntity>();
	/**
	 * Holds one entry per position once refreshChecked has run; setItemChecked can add a key for
	 * any position, including one beyond the current list.
	 */
	private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	private boolean isSelected = false;
	/**
	 * Positions start at 0, so the initial -1 leaves every row unchecked.
	 */
	private int mSelectedPosition = -1;

	public static class ViewHolder
	{
		private ImageView img_library_book;
		private TextView text_book_name;
		public CheckBox check_book_select;
	}

	private ImageLoader imageLoader;

	/**
	 * The list is stored by reference, not copied, so addBooks later appends into the caller's own
	 * list.
	 */
	public UserBookAdapter(Context context, ArrayList<UserBookEntity> books,
			int screenWidth)
	{
		mContext = context;
		mbooks = books;
		mScreenWidth = screenWidth;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	/**
	 * Resets every current position to false; run it before isItemChecked, because a position with
	 * no entry has no value to unbox.
	 */
	public void refreshChecked()
	{
		checkedMap.clear();
		for (int i = 0; i < mbooks.size(); i++)
		{
			checkedMap.put(i, false);
		}
	}

	public boolean hasChecked()
	{
		for (Boolean checked : checkedMap.values())
		{
			if (checked)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty map gives true here, while hasChecked gives false for the same empty map.
	 */
	public boolean isAllSelected()
	{
		for (Boolean checked : checkedMap.values())
		{
			if (!checked)
			{
				return false;
			}
		}
		return true;
	}

	public boolean isItemChecked(int position)
	{
		// Unboxing the null of a missing key throws NullPointerException, so the position must
		// already be filled by refreshChecked or setItemChecked.
		return checkedMap.get(position);
	}

	public void setItemChecked(int position, boolean isChecked)
	{
		checkedMap.put(position, isChecked);
	}

	public void setFlag(boolean flag)
	{
		isSelected = flag;
	}

	public void setIsSelectedId(int id)
	{
		mSelectedPosition = id;
	}

	public boolean getFlag()
	{
		return isSelected;
	}

	public void setBooks(ArrayList<UserBookEntity> books)
	{
		mbooks = books;
		notifyDataSetChanged();
	}

	public ArrayList<UserBookEntity> getBooks()
	{
		return mbooks;
	}

	public void addBooks(ArrayList<UserBookEntity> books)
	{
		mbooks.addAll(books);
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return mbooks.size();
	}

	@Override
	public UserBookEntity getItem(int position)
	{
		return mbooks.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions and do not follow a book when setBooks replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_user_booklist_item, null);
			viewHolder.img_library_book = (ImageView) convertView
					.findViewById(R.id.iv_user_book);
			viewHolder.text_book_name = (TextView) convertView
					.findViewById(R.id.text_book_name);
			viewHolder.check_book_select = (CheckBox) convertView
					.findViewById(R.id.check_book_select);

			// 设置封面长宽比例
			RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) viewHolder.img_library_book
					.getLayoutParams();
			// Cover width is taken as a third of the screen width minus 60, and the height is 3/2
			// of that: a width of 1080 gives (360 - 60) * 3 / 2 = 450.
			laParams.height = (mScreenWidth / 3 - 60) * 3 / 2;
			// The new params replace the inflated ones, keeping only the computed height and a
			// width that fills the parent.
			viewHolder.img_library_book
					.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							laParams.height));
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind because recycled rows keep the previous row's checked state; at most
		// one row, the one at mSelectedPosition, shows checked.
		if (mSelectedPosition == position)
		{
			viewHolder.check_book_select.setChecked(true);
		} else
		{
			viewHolder.check_book_select.setChecked(false);
		}

		UserBookEntity book = mbooks.get(position);
		imageLoader.displayImage(book.coverurl, viewHolder.img_library_book,
				ImageLoaderOptions.optionsLibrary);
		viewHolder.text_book_name.setText(book.name);

		return convertView;
	}
}
