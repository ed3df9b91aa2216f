/*
 * Supplies avatar rows for a horizontal list of users, each loaded through the shared ImageLoader
 * with rounded display options. The list comes from the constructor or setPraiseHeads and is held
 * by reference; addPraiseHeads inserts at the front so the newest user is shown first, and both
 * change methods redraw the rows.
 */
package com.pelmevio.camel.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter
{

	private Context mContext;
	private ArrayList<User> mPraiseHeads = new ArrayList<User>();
	private static class ViewHolder
	{
		private ImageView imt_horizontal_head;
	}

	private ImageLoader imageLoader;

	public HorizontalListViewAdapter(Context context,
			ArrayList<User> praiseHeads)
	{
		mContext = context;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		mPraiseHeads = praiseHeads;
	}

	public void setPraiseHeads(ArrayList<User> praiseHeads)
	{
		this.mPraiseHeads = praiseHeads;
		notifyDataSetChanged();
	}

	public void addPraiseHeads(User head)
	{
		// Index 0 puts the new user first and shifts the others right; this also changes the list
		// that was passed in.
		this.mPraiseHeads.add(0, head);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mPraiseHeads.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mPraiseHeads.get(position);
	}

	@Override
	public long getItemId(int position)
	{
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
					R.layout.item_horizontal_head, null);
			viewHolder.imt_horizontal_head = (ImageView) convertView
					.findViewById(R.id.imt_horizontal_head);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		User userHead = mPraiseHeads.get(position);
		// A non-empty local path wins over the remote head; TextUtils.isEmpty treats null and ""
		// alike, so a null local path falls through to the remote one.
		if (!TextUtils.isEmpty(userHead.localHead))
		{
			imageLoader.displayImage(
					"file://" + userHead.localHead,
					viewHolder.imt_horizontal_head,
					ImageLoaderOptions.optionsRounded);
		} else
		{
			imageLoader.displayImage(userHead.head,
					viewHolder.imt_horizontal_head,
					ImageLoaderOptions.optionsRounded);
		}

		return convertView;
	}

}
