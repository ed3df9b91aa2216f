/*
 * Shows tag strings supplied through MyAdapter, one TextView per row, alternating the text's
 * layout gravity by position so the tags zigzag. Odd positions align left and even positions align
 * right, so position 0 goes right and position 1 goes left.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevio.camel.R;

public class BookTagAdapter extends MyAdapter<String>{

	public BookTagAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.view_book_tags, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tv_tags);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast requires the TextView's parent in view_book_tags to be a LinearLayout. The
		// params are changed in place and then set again so the view is laid out anew.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.textView.getLayoutParams();

		if(position%2 == 1){
			lp.gravity = Gravity.LEFT;
		}else{
			lp.gravity = Gravity.RIGHT;
		}
		holder.textView.setLayoutParams(lp);

		holder.textView.setText(getItem(position));

		return convertView;
	}


	private class ViewHolder{
		TextView textView;
	}
	
	
}
