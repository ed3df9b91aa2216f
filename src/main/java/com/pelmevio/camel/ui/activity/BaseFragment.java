/*
 * Base for the app's fragments. It keeps the context from onAttach in mContext and offers the same
 * lazily built, reused progress dialog as BaseActivity, built on the host activity. Unlike the
 * activity version, this dialog keeps the default touch-outside behaviour.
 */
package com.pelmevio.camel.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelmevio.camel.R;

/**
 * Base of the app's fragments: the context they work in and the progress dialog.
 */
public class BaseFragment extends Fragment {

	protected Context mContext;
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	public void showProgreessDialog() {
		if (progressDialog == null) {
			// getActivity() is non-null only while attached, so show the dialog only then.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.loading));
		}
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
