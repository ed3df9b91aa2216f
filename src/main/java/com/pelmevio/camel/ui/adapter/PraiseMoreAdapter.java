/*
 * Feeds a list of FateUser entries as read-only rows showing name, signature, sex tag and rounded
 * avatar, with no click handling. setPraiseMore replaces the backing list and addPraiseMore
 * appends a page to it, and both then call notifyDataSetChanged so the list redraws. getView
 * reuses recycled rows through a ViewHolder stored as the row's tag.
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
import com.pelmevio.camel.model.FateUser;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class PraiseMoreAdapter extends BaseAdapter {
	private ArrayList<FateUser> mMyFates = new ArrayList<FateUser>();
	private Context mContext;
	private ImageLoader imageLoader;

	/**
	 * Keeps the caller's list itself, not a copy, so addPraiseMore appends to that same list.
	 */
	public PraiseMoreAdapter(Context context, ArrayList<FateUser> myfates) {
		mContext = context;
		mMyFates = myfates;
		// Takes the shared ImageLoader singleton and gives it a default configuration from this
		// context before rows load avatars.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * After this call addPraiseMore appends to the new list, not to the one given to the
	 * constructor.
	 */
	public void setPraiseMore(ArrayList<FateUser> myFates) {
		this.mMyFates = myFates;
		notifyDataSetChanged();
	}

	public void addPraiseMore(ArrayList<FateUser> myFates) {

		// Appends in place and redraws, e.g. 15 rows plus a page of 15 gives getCount() 30.
		mMyFates.addAll(myFates);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mMyFates.size();
	}

	@Override
	public FateUser getItem(int position) {

		return mMyFates.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Positions double as ids, so an id stays stable only until the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view; otherwise the holder kept in the
		// view's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_praise, null);
			holder.img_head = (ImageView) convertView
					.findViewById(R.id.img_head);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.text_signature = (TextView) convertView
					.findViewById(R.id.text_signature);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FateUser camelUser = mMyFates.get(position);
		holder.text_name.setText(camelUser.user.name);
		holder.text_signature.setText(camelUser.user.signature);
		// sex 0 picks the male tag; any other value picks the female tag.
		if (camelUser.user.sex == 0) {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_male);
		} else {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_female);
		}
		imageLoader.displayImage(camelUser.user.head, holder.img_head,
				ImageLoaderOptions.optionsRounded);
		return convertView;
	}

	private static class ViewHolder {

		private ImageView img_head;
		private ImageView img_sex;
		private TextView text_name;
		private TextView text_signature;
	}
}
