/*
 * Shows the settings screen with feedback chat, about page and logout. Feedback opens ChatActivity
 * with the cached feedback user and records that user in the saved cid-to-user map. Logout asks
 * for confirmation in a custom dialog, then calls DemoApplication.logout and, on success, clears
 * the ACache, returns to LoginActivity and finishes with RESULT_OK.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalSave;
import com.easemob.EMCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rel_advice;
	private RelativeLayout rel_about;
	private Button btn_quit_out;
	private Context mContext;
	private ACache mCache;
	private ImageView img_back;
	/**
	 * Kept as a field so onDestroy can dismiss a confirmation dialog that is still showing and
	 * avoid leaking its window.
	 */
	private Dialog builder;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext = this;
		mCache = ACache.get(this);
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(R.string.activity_setting);
		rel_advice = (RelativeLayout) findViewById(R.id.rel_advice);
		rel_about = (RelativeLayout) findViewById(R.id.rel_about);
		btn_quit_out = (Button) findViewById(R.id.btn_quit_out);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);

		rel_advice.setOnClickListener(this);
		rel_about.setOnClickListener(this);
		btn_quit_out.setOnClickListener(this);
		img_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_advice:
			// Reads the feedback user cached under "save_feedback_key"; feedBack.cid is read
			// without a null check, so that entry must already exist.
			User feedBack = (User)ACache.get(mContext).getAsObject("save_feedback_key");
			Intent mIntent = new Intent(mContext, ChatActivity.class);
			mIntent.putExtra("userId", feedBack.cid);
			mIntent.putExtra("feedBack", true);
			startActivity(mIntent);
			// Adds or replaces the feedback user under its cid in the stored map, creating the map
			// on first use; a duplicate cid overwrites the earlier entry.
			HashMap<String,User> cidHeadImg = (HashMap<String, User>) LocalSave.getObject(mContext, "save_uidheads");
			if (cidHeadImg == null) {
				cidHeadImg = new HashMap<String, User>();
			}
			cidHeadImg.put(feedBack.cid, feedBack);
			LocalSave.saveObject(mContext, "save_uidheads", cidHeadImg);
			break;
		case R.id.rel_about:
			Intent sIntent = new Intent(mContext, AboutMoreInfoActivity.class);
			startActivity(sIntent);
			break;
		case R.id.btn_quit_out:
			showTextDialog();
			break;
		case R.id.img_back:
			finish();
			break;

		}

	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// The dialog ignores outside touches, so it stays until one of the callbacks below closes
		// it.
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage(getResources().getString(R.string.are_logged_out));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		DemoApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// The EMCallBack methods can run off the main thread, so all UI work is posted
				// with runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Intent sIntent = new Intent(mContext,LoginActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
						// LoginActivity in the task. The cache is cleared and RESULT_OK is handed
						// to whichever activity started this one for a result.
						sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(sIntent);
						mCache.clear();
						setResult(RESULT_OK);
						finish();
						
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						DemoApplication.showToast("退出登录失败" + message);
					}
				});
			}
		});

	}
	
	/**
	 * 确定是否退出登录dialog
	 */
	private void showTextDialog() {
		 builder = new Dialog(mContext, R.style.about_dialog);
		final View view = LayoutInflater.from(mContext).inflate(R.layout.alert_login_out_dialog, null);
		builder.setContentView(view);
		builder.setCanceledOnTouchOutside(true);
		TextView text_message = (TextView) view.findViewById(R.id.text_show_toast);
		Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
		Button btn_ensure = (Button)view.findViewById(R.id.btn_ensure);
		text_message.setText(getResources().getText(R.string.login_out));
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
				
			}
		});
		btn_ensure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first keeps the confirmation dialog from staying under the logout
				// progress dialog.
				builder.dismiss();
				logout();
				
			}
		});
	

		builder.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (builder != null) {
			builder.dismiss();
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
