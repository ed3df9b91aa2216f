/*
 * Lets the user rate the user named by the "userid" extra with a star count and text, then posts
 * the review with no images. The OK button checks the stars first, then the text. Only when both
 * are present does it show the progress dialog and send. A reply state of 1 sets
 * RESULT_JUDGE_ADDED and closes the screen. Any other state, or a network failure, keeps the
 * screen open with a toast, and the dialog is dismissed in both cases.
 */
package com.pelmevio.camel.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.ui.widget.JudgeStar;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 新建评价：给 "userid" 这个用户打星并写评价。成功后以结果码1返回，JudgeActivity 据此刷新。
 */
public class AddJudgeActivity extends BaseActivity implements View.OnClickListener {

	/** The result code JudgeActivity reloads on. */
	public static final int RESULT_JUDGE_ADDED = 1;

	private EditText ed_judge;
	private JudgeStar judge_star;
	private Button btn_ok;
	private ImageView img_back;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_judge);
		// Null when the caller gave no extra; it is sent on unchanged.
		userid = getIntent().getStringExtra("userid");
		((TextView) findViewById(R.id.text_title)).setText(R.string.add_judge);
		ed_judge = (EditText) findViewById(R.id.ed_judge);
		judge_star = (JudgeStar) findViewById(R.id.judge_star);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		img_back = (ImageView) findViewById(R.id.img_back);
		btn_ok.setVisibility(View.VISIBLE);
		img_back.setVisibility(View.VISIBLE);
		btn_ok.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Trimmed, so text that is only whitespace counts as empty.
			String content = ed_judge.getText().toString().trim();
			int star = judge_star.getStar();
			// A star count of 0 means none was chosen. Stars are checked first, so with neither
			// given only the star toast appears.
			if (star == 0) {
				DemoApplication.showToast("请选择星级");
			} else if (TextUtils.isEmpty(content)) {
				DemoApplication.showToast("请输入评价内容");
			} else {
				// The dialog stays up until one of the two callbacks dismisses it.
				showProgreessDialog();
				addJudgeRequest(star, content);
			}
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

	/**
	 * 提交评价，不带图片
	 */
	private void addJudgeRequest(int star, String content) {
		// Sends the own uid and session from LocalUserInfo, the reviewed user id, the stars, the
		// text and an empty image string.
		HttpLibraryController.addAssessment(LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(), userid, star, content, "",
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						// Dismissed before parsing, so the dialog closes whatever the reply holds.
						dismissProgressDialog();
						// The raw text is parsed here with fastjson. The typed response argument
						// is always null, because parseResponse below returns null.
						BaseEntity mBaseEntity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						if (1 == mBaseEntity.getState()) {
							DemoApplication.showToast("评价成功");
							// Setting the result before finish() lets the caller see this code in
							// onActivityResult.
							setResult(RESULT_JUDGE_ADDED);
							finish();
						} else {
							// Shows the state after the message; for example, state 0 shows the
							// failure text followed by 0.
							DemoApplication.showToast("评价失败" + mBaseEntity.getState());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							Object errorResponse) {
						dismissProgressDialog();
						DemoApplication.showToast("连接网络失败");
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						// Returning null leaves all parsing to the callbacks above.
						return null;
					}
				});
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
