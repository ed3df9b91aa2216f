/*
 * Edits one text value and hands it back. The current nickname arrives in the TEXT extra and goes
 * into the field with the cursor at its end; OK returns the trimmed text. A StrUtils filter caps
 * input at 16 characters, and the soft keyboard opens at once.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Edits the nickname. The caller passes the current name in the "TEXT" extra. OK returns the
 * edited name under the same key with RESULT_OK.
 */
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_back;
	private Button btn_ok;
	private EditText edit_modify_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		((TextView) findViewById(R.id.text_title)).setText(R.string.activity_personal_name);
		edit_modify_name = (EditText) findViewById(R.id.edit_modify_name);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		img_back = (ImageView) findViewById(R.id.img_back);
		btn_ok.setVisibility(View.VISIBLE);
		img_back.setVisibility(View.VISIBLE);
		btn_ok.setOnClickListener(this);
		img_back.setOnClickListener(this);
		String name = getIntent().getStringExtra("TEXT");
		if (name == null) {
			// A missing extra becomes an empty string, so setText and the selection index below
			// get a valid value.
			name = "";
		}
		edit_modify_name.setText(name);
		// Puts the cursor after the last character: for "Tom" the index is 3, so typing appends to
		// the name.
		edit_modify_name.setSelection(name.length());
		// The nickname limit is 16, as on the profile completion screen.
		InputFilter[] edfilters = StrUtils.lengthFilter(mContext, "内容超出限制", 16);
		edit_modify_name.setFilters(edfilters);
		// ShowKeyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the keyboard even though the user has not touched the field.
		imm.showSoftInput(edit_modify_name, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back sets no result, so the caller gets RESULT_CANCELED with no data.
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_ok:
			Intent mIntent = new Intent();
			// The text is trimmed before it is returned, so "  Tom " comes back as "Tom" and an
			// all-space entry comes back empty; the length is not checked again here.
			mIntent.putExtra("TEXT", edit_modify_name.getText().toString().trim());
			setResult(RESULT_OK, mIntent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
