/*
 * Abstract BaseAdapter that holds the item list and a LayoutInflater for subclasses and answers
 * count, item and id from that list, so a subclass only writes getView.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters over one list of items: setData hands in the list and redraws.
 */
public abstract class MyAdapter<T> extends BaseAdapter {

	protected LayoutInflater mLayoutInflater;
	/**
	 * Starts empty rather than null, so getCount works before any data arrives. Passing null to
	 * setData or assigning null in a subclass constructor gives up that guarantee.
	 */
	protected List<T> mDataList = new ArrayList<T>();

	public MyAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list, not a copy.
	 */
	public void setData(List<T> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}
}
