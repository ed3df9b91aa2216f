/*
 * Shows each group's name in an item_list_group row, reusing rows through a ViewHolder stored in
 * the view's tag. The data is the list given at construction or to setGroups, kept by reference in
 * mDataList.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.model.GidHead;

import java.util.ArrayList;

/**
 * The chat groups the user is in, one name per row.
 */
public class GroupChatAdapter extends MyAdapter<GidHead> {

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public GroupChatAdapter(Context context, ArrayList<GidHead> groups) {
		super(context);
		mDataList = groups;
	}

	/**
	 * Replaces the list reference and redraws.
	 */
	public void setGroups(ArrayList<GidHead> groups) {
		setData(groups);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_list_group, null);
			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem indexes mDataList at this position. A null name leaves the TextView empty,
		// because TextView treats null text as "".
		holder.text_name.setText(getItem(position).name);
		return convertView;
	}

	private static class ViewHolder {
		private TextView text_name;
	}
}
