/*
 * Fills item_list_group_content rows with a member's rounded head picture, name and a male or
 * female tag. Rows are recycled through a ViewHolder kept in the view's tag. Every bound field is
 * set on each call, so a reused row never keeps the previous member's values.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The members of a chat group: head, name and sex tag.
 */
public class GroupDetailsAdapter extends MyAdapter<User> {

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public GroupDetailsAdapter(Context context, ArrayList<User> members) {
		super(context);
		mDataList = members;
	}

	/**
	 * Replaces the list reference and redraws.
	 */
	public void setMembers(ArrayList<User> members) {
		setData(members);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_list_group_content, null);
			holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem comes from MyAdapter and indexes mDataList, which holds the members list given
		// at construction or to setMembers.
		User member = getItem(position);
		holder.text_name.setText(member.name);
		// 0 shows the male tag, any other value the female tag.
		if (member.sex == 0) {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_male);
		} else {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_female);
		}
		// Same rounded options as the contact list, so a missing or failed head shows the default
		// head picture instead of the previous member's.
		ImageLoader.getInstance().displayImage(member.head, holder.img_head,
				ImageLoaderOptions.optionsRounded);
		return convertView;
	}

	/**
	 * Views found once when the row is inflated, so later binds only set values.
	 */
	private static class ViewHolder {
		private ImageView img_head;
		private ImageView img_sex;
		private TextView text_name;
	}
}
