/*
 * Feeds a ranking list in which each RankInfo row shows the user's rounded avatar, name, rank
 * number and a count. Each number is filled into a string resource template. The backing list is
 * the caller's own; setRanks replaces it and addRanks extends it, and each is followed by a
 * redraw. getView inflates a row only when no recycled view is given and otherwise reuses the
 * ViewHolder stored as its tag.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.model.RankInfo;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class RankHomeAdapter extends BaseAdapter {
	private ArrayList<RankInfo> mRanks = new ArrayList<RankInfo>();
	private Context mContext;
	private ImageLoader imageLoader;

	public RankHomeAdapter(Context context, ArrayList<RankInfo> ranks) {
		mContext = context;
		mRanks = ranks;
		// The shared ImageLoader singleton gets a default configuration here before any avatar is
		// loaded.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {

		return mRanks.size();
	}

	public void setRanks(ArrayList<RankInfo> ranks) {
		this.mRanks = ranks;
		notifyDataSetChanged();
	}

	/**
	 * Appends in place to the current list, e.g. 10 existing ranks plus 10 more gives getCount()
	 * 20.
	 */
	public void addRanks(ArrayList<RankInfo> ranks) {

		mRanks.addAll(ranks);
		notifyDataSetChanged();
	}

	@Override
	public RankInfo getItem(int position) {

		return mRanks.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are positions, so they change whenever the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_rank_home, null);
			holder.img_head = (ImageView) convertView
					.findViewById(R.id.img_head);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.text_rank_num = (TextView) convertView
					.findViewById(R.id.text_rank_num);
			holder.text_obtain_books = (TextView) convertView
					.findViewById(R.id.text_obtain_books);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem reads the same backing list, so a position past its size throws
		// IndexOutOfBoundsException.
		RankInfo rank = getItem(position);
		imageLoader.displayImage(rank.user.head, holder.img_head,
				ImageLoaderOptions.optionsRounded);
		holder.text_name.setText(rank.user.name);
		// Both numbers are turned into strings by concatenation with an empty string before
		// String.format fills the template; e.g. rank 3 is passed as "3".
		holder.text_rank_num.setText(String.format(mContext.getResources()
				.getString(R.string.rank_library_rank_num), ""+rank.rank));
		holder.text_obtain_books.setText(String.format(mContext.getResources()
				.getString(R.string.rank_library_book_num), ""+rank.count));

		return convertView;
	}

	/**
	 * Keeps a row's child views so a recycled row is rebound without new lookups.
	 */
	private static class ViewHolder {

		private ImageView img_head;
		private ImageView img_sex;
		private TextView text_name;
		private TextView text_rank_num;
		private TextView text_obtain_books;

	}
}
