/*
 * Base for the app's screens. onCreate stores the activity as mContext and hides the action bar;
 * initUIAcionBar shows it again with a custom title view and a back area. The class is its own
 * click listener, so a subclass that overrides onClick replaces the back handling unless it calls
 * super. The progress dialog is built on first show and reused. The keyboard helpers toggle the
 * soft input or hide it from the focused view.
 */
package com.pelmevio.camel.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelmevio.camel.R;

/**
 * Base of the app's screens: the action bar with a back button and a title, the progress dialog
 * and the soft keyboard.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected Context mContext;
	protected ActionBar actionBar;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		actionBar = getActionBar();
		// getActionBar() is null when the theme has no action bar; the field then stays null.
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	/** Shows the action bar with a back button and the title. */
	protected void initUIAcionBar(String title) {
		// Needs a non-null actionBar, so call it only after onCreate and only on a theme that has
		// one.
		actionBar.show();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View customTitleView = getLayoutInflater().inflate(R.layout.default_actionbar, null);
		((TextView) customTitleView.findViewById(R.id.actionbar_title)).setText(title);
		// The back area routes to onClick here, which finishes the screen.
		customTitleView.findViewById(R.id.default_back_layout).setOnClickListener(this);
		actionBar.setCustomView(customTitleView);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.default_back_layout) {
			finish();
		}
	}

	public void showProgreessDialog() {
		// Built once; later calls reuse it, so the message and touch-outside setting are applied
		// only the first time.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
			// A touch outside does not close it; the back key still can, since cancelable is left
			// at its default.
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// The checks make a dismiss before any show, or a second dismiss, do nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state: it shows a hidden keyboard but hides one that
		// is already showing.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void hiddenSoftInputmethod() {
		View focus = getCurrentFocus();
		// With no focused view there is no window token to hide from, so nothing happens.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
