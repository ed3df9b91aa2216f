package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.model.GidHead;

import java.util.ArrayList;

/**
 * The chat groups the user is in, one name per row.
 */
public class GroupChatAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GidHead> mGroups = new ArrayList<GidHead>();

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public GroupChatAdapter(Context context, ArrayList<GidHead> groups) {
		mContext = context;
		mGroups = groups;
	}

	/**
	 * Replaces the list reference and redraws.
	 */
	public void setFateContacts(ArrayList<GidHead> groups) {
		mGroups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public GidHead getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_group, null);
			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_name.setText(mGroups.get(position).name);
		return convertView;
	}

	private static class ViewHolder {
		private TextView text_name;
	}
}
