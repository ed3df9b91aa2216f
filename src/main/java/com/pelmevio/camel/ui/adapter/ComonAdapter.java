/*
 * Abstract list adapter that adds nothing to MyAdapter beyond passing the context on to its
 * constructor.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;

/**
 * The same base as MyAdapter, under the name the image grids use.
 */
public abstract class ComonAdapter<T> extends MyAdapter<T> {

	public ComonAdapter(Context context) {
		super(context);
	}
}
