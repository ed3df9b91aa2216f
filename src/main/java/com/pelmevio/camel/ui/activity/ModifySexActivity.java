/*
 * Picks one of two values and returns it. The current value from the sex extra marks its row, and
 * tapping either row finishes with that row's value and RESULT_OK.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Picks the sex. The caller passes the current one in the "sex" extra (int, 0 male, 1 female).
 * Tapping a row returns it under the same key with RESULT_OK.
 */
public class ModifySexActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_back;
	private ImageView sex_0, sex_1; // 选中标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_sex);
		((TextView) findViewById(R.id.text_title)).setText("性别");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		sex_0 = (ImageView) findViewById(R.id.sex_0);
		sex_1 = (ImageView) findViewById(R.id.sex_1);
		findViewById(R.id._lay_sex_0).setOnClickListener(this);
		findViewById(R.id._lay_sex_1).setOnClickListener(this);
		// The default -1 for a missing extra matches neither row, so both marks stay hidden.
		int sex = getIntent().getIntExtra("sex", -1);
		sex_0.setVisibility(sex == 0 ? View.VISIBLE : View.INVISIBLE);
		// INVISIBLE keeps each mark's space, so both rows lay out the same whether marked or not.
		sex_1.setVisibility(sex == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back sets no result, so the caller gets RESULT_CANCELED with no data.
		case R.id.img_back:
			finish();
			break;
		case R.id._lay_sex_0:
			returnSex(0);
			break;
		case R.id._lay_sex_1:
			returnSex(1);
			break;
		default:
			break;
		}
	}

	private void returnSex(int sex) {
		Intent mIntent = new Intent();
		mIntent.putExtra("sex", sex);
		// Tapping the row that is already marked still returns RESULT_OK with the same value.
		setResult(RESULT_OK, mIntent);
		finish();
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
