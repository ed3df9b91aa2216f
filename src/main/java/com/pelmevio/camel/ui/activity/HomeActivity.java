/*
 * Routes the launch. A logged-in user goes straight to MainActivity; anyone else gets
 * Library2Fragment under the login and register buttons.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;

/**
 * The start: a logged-in user goes on to the main screen; a guest sees the book library with the
 * login and register buttons.
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DemoApplication.getInstance().isLogin()) {
			startActivity(new Intent(this, MainActivity.class));
			// finish plus return removes this screen and skips building its layout, so back from
			// MainActivity does not land here.
			finish();
			return;
		}
		setContentView(R.layout.activity_home);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		// On recreation the fragment manager restores the earlier Library2Fragment, so adding one
		// only on a fresh start avoids stacking two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new Library2Fragment())
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			startActivity(new Intent(this, LoginActivity.class));
			// Login replaces this screen, while register keeps it underneath, so backing out of
			// registration returns here.
			finish();
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}
}
