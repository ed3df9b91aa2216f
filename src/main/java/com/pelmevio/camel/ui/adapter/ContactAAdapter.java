/*
 * Binds followed users to list rows and answers the side bar's section queries over the same list.
 * getView reuses rows through a ViewHolder kept in the view's tag, and hides the header letter
 * when the previous user has the same one. The list must therefore already be sorted by header for
 * each letter to appear once. The three SectionIndexer methods all read mDataList directly and
 * number sections by the header's first character, so 'B' is section 66 and not an index into
 * getSections.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The followed users, sorted by their header letter, which is shown above the first user of each
 * letter. As a SectionIndexer it serves the side bar, which passes the letter itself (its
 * character code) as the section number.
 */
public class ContactAAdapter extends MyAdapter<User> implements SectionIndexer {
	/**
	 * Layout each row is inflated from. It must hold views with the ids getView looks up, since
	 * findViewById returns null for a missing id and the later setText calls would then throw.
	 */
	private int mLayoutRes;

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public ContactAAdapter(Context context, int layoutRes, List<User> userList) {
		super(context);
		mLayoutRes = layoutRes;
		// A null list here makes getCount throw the first time the list view asks for its size.
		mDataList = userList;
	}

	/**
	 * Replaces the list reference and redraws.
	 */
	public void setUserList(List<User> userList) {
		setData(userList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so LayoutInflater builds no layout params from the row
			// root's XML attributes.
			convertView = mLayoutInflater.inflate(mLayoutRes, null);
			holder.header = (TextView) convertView.findViewById(R.id.header);
			holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			holder.text_signature = (TextView) convertView.findViewById(R.id.text_signature);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = mDataList.get(position);
		// The letter shows only above the first user that has it.
		String header = user.header;
		// For headers A, A, B, the rows at positions 0 and 2 show their letter and position 1
		// hides it. A user with an empty or null header never shows one.
		if (TextUtils.isEmpty(header)
				|| (position > 0 && header.equals(mDataList.get(position - 1).header))) {
			holder.header.setVisibility(View.GONE);
		} else {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(header);
		}
		holder.text_name.setText(user.name);
		holder.text_signature.setText(user.signature);
		// 0 shows the male tag, any other value the female tag.
		if (user.sex == 0) {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_male);
		} else {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_female);
		}
		// Loaded with the rounded options, which show the default head while loading and when the
		// URL is empty or fails, so a recycled row never keeps the previous user's picture.
		ImageLoader.getInstance().displayImage(user.head, holder.img_head,
				ImageLoaderOptions.optionsRounded);
		return convertView;
	}

	/**
	 * The first position whose header starts with the letter whose character code is section, or
	 * -1 when no user has it.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top, so on a sorted list it finds the first user of the letter. For
		// section 'C' (67) and headers A, C, C it returns 1.
		for (int i = 0; i < mDataList.size(); i++) {
			String header = mDataList.get(i).header;
			if (!TextUtils.isEmpty(header) && header.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The character code of the header letter at position (0 for a user with none), in the same
	 * numbering as getPositionForSection.
	 */
	@Override
	public int getSectionForPosition(int position) {
		String header = mDataList.get(position).header;
		// A header such as "B" gives 66, which getPositionForSection maps back to that letter's
		// first row.
		return TextUtils.isEmpty(header) ? 0 : header.charAt(0);
	}

	/**
	 * The header letters present, in list order. Section numbers are character codes, not indexes
	 * into this array.
	 */
	@Override
	public Object[] getSections() {
		List<String> sections = new ArrayList<String>();
		for (User user : mDataList) {
			// Whole header strings are compared, so an entry is skipped only when an equal string
			// is already present, and the result keeps first-seen order.
			if (!TextUtils.isEmpty(user.header) && !sections.contains(user.header)) {
				sections.add(user.header);
			}
		}
		return sections.toArray();
	}

	/**
	 * Row views looked up once at inflation and kept in the row's tag, so a recycled row skips
	 * findViewById.
	 */
	private static class ViewHolder {
		private TextView header;
		private ImageView img_head;
		private ImageView img_sex;
		private TextView text_name;
		private TextView text_signature;
	}
}
