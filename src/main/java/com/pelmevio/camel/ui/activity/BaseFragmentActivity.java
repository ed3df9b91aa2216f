/*
 * Base for screens that hold fragments. It only hides the action bar when the theme provides one,
 * calling getActionBar each time instead of keeping it.
 */
package com.pelmevio.camel.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that hold fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
	}
}
