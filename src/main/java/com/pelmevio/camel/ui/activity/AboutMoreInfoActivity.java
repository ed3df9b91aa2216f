/*
 * Shows the app's version name under a fixed title, with a back button that closes the screen, and
 * reports the page to analytics on resume and pause.
 */
package com.pelmevio.camel.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于：显示应用的版本名
 */
public class AboutMoreInfoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_more_info);
		((TextView) findViewById(R.id.text_title)).setText(R.string.activity_about);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		TextView text_version_name = (TextView) findViewById(R.id.text_version_name);
		String versionName;
		try {
			// If the package lookup fails the name becomes empty, so the formatted line is shown
			// with a blank version.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}
		// The version_name string must take one format argument, which receives the name.
		text_version_name.setText(getString(R.string.version_name, versionName));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below must stay paired for the page's session to
		// be timed.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
