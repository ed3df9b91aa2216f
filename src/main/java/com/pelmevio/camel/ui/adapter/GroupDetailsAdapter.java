package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class GroupDetailsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<User> mMembers = new ArrayList<User>();

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public GroupDetailsAdapter(Context context, ArrayList<User> members) {
		mContext = context;
		mMembers = members;
	}

	/**
	 * Replaces the list reference and redraws.
	 */
	public void setMembers(ArrayList<User> members) {
		mMembers = members;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMembers.size();
	}

	@Override
	public User getItem(int position) {
		return mMembers.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_group_content, null);
			holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User member = mMembers.get(position);
		holder.text_name.setText(member.name);
		// 0 shows the male tag, any other value the female tag.
		if (member.sex == 0) {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_male);
		} else {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_female);
		}
		ImageLoader.getInstance().displayImage(member.head, holder.img_head,
				ImageLoaderOptions.optionsRounded);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView img_head;
		private ImageView img_sex;
		private TextView text_name;
	}
}
