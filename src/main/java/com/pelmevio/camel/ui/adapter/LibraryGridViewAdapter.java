/*
 * Shows library categories (LibraryType) as cells with a name, a book total and a user total,
 * relying on the MyAdapter base class for the data list, getItem and mLayoutInflater. Each new
 * cell is inflated once, and its three TextViews are cached in a ViewHolder kept as the view's
 * tag.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.model.LibraryType;
import com.pelmevio.camel.utils.StrUtils;

public class LibraryGridViewAdapter extends MyAdapter<LibraryType> {

    public LibraryGridViewAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new cell is inflated and looked up; a recycled cell reuses the holder stored in
        // its tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView =mLayoutInflater.inflate(R.layout.view_item_library_type, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.bookCountTv = (TextView) convertView.findViewById(R.id.tv_book_count);
            holder.userCountTv = (TextView) convertView.findViewById(R.id.tv_user_count);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        LibraryType type = getItem(position);
        holder.nameTv.setText(type.name);
        // Both integer totals pass through the same StrUtils.setStrTypeByInt call before they are
        // shown.
        holder.bookCountTv.setText(StrUtils.setStrTypeByInt(type.booktotal));
        holder.userCountTv.setText(StrUtils.setStrTypeByInt(type.usertotal));
        return convertView;
    }

    /**
     * Holds the three text views of one cell.
     */
    private class ViewHolder{
        TextView nameTv;
        TextView bookCountTv;
        TextView userCountTv;
    }
}
