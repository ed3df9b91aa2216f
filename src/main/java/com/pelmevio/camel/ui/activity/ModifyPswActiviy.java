/*
 * Resets a password using a phone number, an SMS code and a new password. The get-code button
 * checks the phone, shows a progress dialog and sends the code request; on success a KeyCount
 * countdown disables that button for sixty seconds. OK checks all three fields, sends the hashed
 * password, and closes the screen when the server answers state 1. Every response handler first
 * dismisses the dialog, then turns the state of the parsed BaseEntity into a toast.
 */
package com.pelmevio.camel.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpUserController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.utils.MD5Util;
import com.pelmevio.camel.utils.StrUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 修改密码（忘记密码）：手机号、验证码、新密码。成功后关闭，回到登录页。
 */
public class ModifyPswActiviy extends BaseActivity implements View.OnClickListener {

	private EditText edit_regist_phone;
	private EditText edit_regist_code;
	private EditText edit_regist_psw;
	private Button btn_get_code;
	private Button btn_ok;
	private ImageView img_back;
	/**
	 * Kept as a field so onDestroy can cancel it; it stays null until a code request succeeds.
	 */
	private KeyCount keyCount; // 验证码计时类
	private static final long COUNTTIME = 60000; // 60秒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_psw);
		((TextView) findViewById(R.id.text_title)).setText(R.string.activity_modify_psw);
		edit_regist_phone = (EditText) findViewById(R.id.edit_regist_phone);
		edit_regist_code = (EditText) findViewById(R.id.edit_regist_code);
		edit_regist_psw = (EditText) findViewById(R.id.edit_regist_psw);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		btn_get_code.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		img_back.setOnClickListener(this);

		// The filters cap the phone at 11 characters and the code at 6; the 11 matches the exact
		// length that vertifyPhone requires.
		edit_regist_phone.setFilters(StrUtils.lengthFilter(mContext, "输入超出限制", 11));
		edit_regist_code.setFilters(StrUtils.lengthFilter(mContext, "输入超出限制", 6));
	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click, even a back click, so each case works with the
		// same trimmed values.
		String mobile = edit_regist_phone.getText().toString().trim();
		String code = edit_regist_code.getText().toString().trim();
		String pwd = edit_regist_psw.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_get_code: // 获取验证码
			if (vertifyPhone(mobile)) {
				showProgreessDialog();
				verfifyCodeRequest(mobile);
			}
			break;
		case R.id.btn_ok: // 提交
			// The checks run left to right and stop at the first failure, so only one toast
			// appears; an empty phone is reported before a missing code.
			if (vertifyPhone(mobile) && vertifyCode(code) && vertifyPsw(pwd)) {
				showProgreessDialog();
				// 与注册、登录一样，只发送密码的MD5
				modifyPswRequest(mobile, MD5Util.getMD5String(pwd), code);
			}
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void verfifyCodeRequest(String mobile) {
		HttpUserController.userVerfifyCodeRequest(mobile, new BaseJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				dismissProgressDialog();
				BaseEntity baseEntity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
				// Only state 1 starts the countdown. Any other state leaves the button usable, and
				// a state not listed here shows its number in the toast.
				if (1 == baseEntity.getState()) {
					DemoApplication.showToast("正在取验证码，请短信查看");
					keyCount = new KeyCount(COUNTTIME, 1000);
					keyCount.start();
				} else if (-1102006 == baseEntity.getState()) {
					DemoApplication.showToast("验证码发送时间过短");
				} else {
					DemoApplication.showToast("连接失败" + baseEntity.getState());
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
				// Returning null leaves the response argument of onSuccess unused; the handlers
				// parse rawJsonResponse with fastjson themselves.
				return null;
			}
		});
	}

	/**
	 * 修改密码
	 */
	private void modifyPswRequest(String mobile, String pwd, String vcode) {
		HttpUserController.userModifypwdRequest(mobile, pwd, vcode, new BaseJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				dismissProgressDialog();
				BaseEntity baseEntity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
				if (1 == baseEntity.getState()) {
					DemoApplication.showToast("密码修改成功，请重新登录");
					// On success the screen closes without setting a result, and the screen
					// underneath shows next.
					finish();
				} else if (-1102005 == baseEntity.getState()) {
					DemoApplication.showToast("验证码错误");
				} else if (-1102007 == baseEntity.getState()) {
					DemoApplication.showToast("账号不存在");
				} else {
					DemoApplication.showToast("连接失败" + baseEntity.getState());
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
				return null;
			}
		});
	}

	/**
	 * 验证手机号
	 */
	private boolean vertifyPhone(String phNum) {
		boolean areAllTrue = false;
		if (TextUtils.isEmpty(phNum)) {
			DemoApplication.showToast("请输入手机号");
		} else if (phNum.length() != 11) {
			DemoApplication.showToast("请输入正确的手机位数");
		} else if (!StrUtils.isMobile(phNum)) {
			DemoApplication.showToast("请输入正确的手机号");
		} else {
			areAllTrue = true;
		}
		return areAllTrue;
	}

	/**
	 * 验证验证码
	 */
	private boolean vertifyCode(String vcode) {
		if (TextUtils.isEmpty(vcode)) {
			DemoApplication.showToast("请输入验证码");
			return false;
		}
		// Only emptiness is checked here; whether the code is right is left to the server's state.
		return true;
	}

	/**
	 * 验证新密码
	 */
	private boolean vertifyPsw(String pwd) {
		boolean areAllTrue = false;
		if (TextUtils.isEmpty(pwd)) {
			DemoApplication.showToast("请输入新密码");
		} else if (pwd.length() < 6) {
			DemoApplication.showToast("请输入至少6位数密码");
		} else {
			areAllTrue = true;
		}
		return areAllTrue;
	}

	/**
	 * 验证码倒计时，计时中按钮不可点
	 */
	class KeyCount extends CountDownTimer {

		public KeyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_get_code.setText("重获验证码");
			btn_get_code.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Rounds to whole seconds: 59,990 ms left shows 60, and 1,400 ms shows 1. Each tick
			// disables the button again, so it stays unusable until onFinish.
			btn_get_code.setText("重新获取(" + Math.round(millisUntilFinished / 1000.0) + ")");
			btn_get_code.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		if (keyCount != null) {
			// Cancelling stops later ticks from touching the button after the screen is gone.
			keyCount.cancel();
		}
		super.onDestroy();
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
