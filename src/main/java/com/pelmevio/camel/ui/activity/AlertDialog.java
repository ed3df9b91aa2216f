/*
 * Confirmation screen shown in dialog style, with the "msg" extra as its text. OK returns
 * RESULT_OK; cancel and the back key finish with no result set, which reaches the caller as
 * RESULT_CANCELED.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmevio.camel.R;

/**
 * 确认对话框（以对话框样式显示的页面）：显示 extra "msg"，确定时返回 RESULT_OK，取消时什么也不返回
 */
public class AlertDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			// Only OK sets a result, and it does so before the shared finish() below.
			setResult(RESULT_OK);
		}
		finish();
	}
}
