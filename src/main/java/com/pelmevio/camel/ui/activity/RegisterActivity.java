/*
 * Registers a new account by phone number in two steps. Tapping the code button validates the
 * number and asks the server whether it is already registered. Only if it is not does the screen
 * request an SMS code and start a 60-second countdown that locks the button. Tapping next
 * validates phone, password and code, then sends the MD5 of the password with a device UUID. On
 * success it stores the returned user fields in LocalUserInfo and opens AccountUpdateActivity. One
 * progress dialog spans each request chain and is dismissed by whichever callback ends it; the
 * screen finishes once AccountUpdateActivity returns RESULT_OK.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpUserController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.DeviceUuidFactory;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.pelmevio.camel.utils.MD5Util;
import com.pelmevio.camel.utils.StrUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_regist_phone;
	private EditText edit_regist_psw;
	private EditText edit_regist_code;
	private Button btn_get_code;
	private Button btn_regist_next;
	/**
	 * Created anew on every successful code request; onDestroy cancels the latest one so no tick
	 * touches the views after the activity is gone.
	 */
	private KeyCount keyCount; // 验证码计时类
	/**
	 * Total countdown in milliseconds; with the 1000 ms interval passed to KeyCount the label
	 * counts from about 60 down to 1.
	 */
	private long COUNTTIME = 60000; // 60秒
	/**
	 * Set true when a countdown starts and false in onFinish; KeyCount.onTick re-enables the
	 * button whenever it reads false.
	 */
	private boolean isCountStart; // 是否已经开始计时
	private Context mContext;
	private static final int REQUEST_ACCOUNT_UPDATE = 1;
	private ImageView img_back;
	/**
	 * UUID string from DeviceUuidFactory, computed once in initView and sent with the register
	 * request.
	 */
	private String devicetoken;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		mCache = ACache.get(this);
		initView();

	}

	private void initView() {
		DeviceUuidFactory uuid = new DeviceUuidFactory(this);
		devicetoken = uuid.getDeviceUuid().toString();
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(R.string.activity_regist);
		edit_regist_phone = (EditText) findViewById(R.id.edit_regist_phone);
		edit_regist_psw = (EditText) findViewById(R.id.edit_regist_psw);
		edit_regist_code = (EditText) findViewById(R.id.edit_regist_code);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		btn_regist_next = (Button) findViewById(R.id.btn_regist_next);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		btn_get_code.setOnClickListener(this);
		btn_regist_next.setOnClickListener(this);
		img_back.setOnClickListener(this);

		// The filters cap typing at 11 characters for the phone and 6 for the code; vertifyPhone
		// still checks for exactly 11, since a shorter entry passes the filter.
		InputFilter[] phone_filters = StrUtils.lengthFilter(mContext,
				"输入超出限制", 11);
		InputFilter[] code_filters = StrUtils.lengthFilter(mContext, "输入超出限制",
				6);
		edit_regist_phone.setFilters(phone_filters);
		edit_regist_code.setFilters(code_filters);

	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click, even for back, but each branch uses only what
		// it needs.
		String mobile = edit_regist_phone.getText().toString();
		String pwd = edit_regist_psw.getText().toString();
		String code = edit_regist_code.getText().toString();
		switch (v.getId()) {
		case R.id.btn_get_code: // 获取验证码
			if (vertifyPhone(mobile)) {
				// The dialog stays up through isRegistRequest and, if the number is free, through
				// verfifyCodeRequest, whose callbacks dismiss it.
				showProgreessDialog();
				isRegistRequest(mobile);
			}
			break;
		case R.id.btn_regist_next:// 下一步
			if (vertifyPhone(mobile) && vertifyPsw(pwd) && vertifyCode(code)) {
				showProgreessDialog();
				// The password is checked in plain form by vertifyPsw, then only its MD5 string is
				// sent.
				registerRequest(mobile, code, MD5Util.getMD5String(pwd),
						devicetoken);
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
	private void verfifyCodeRequest(final String mobile) {
		// Reached only from isRegistRequest after the server reports the number as unregistered.
		// State 1 starts the countdown; any other state only shows a toast, so the button stays
		// enabled for another try.
		HttpUserController.userVerfifyCodeRequest(mobile,

		new BaseJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				dismissProgressDialog();
				BaseEntity baseEntity;
				baseEntity = JSON
						.parseObject(rawJsonResponse, BaseEntity.class);
				if (1 == baseEntity.getState()) {
					DemoApplication.showToast("正在取验证码，请短信查看");
					keyCount = new KeyCount(COUNTTIME, 1000, btn_get_code, false);
					keyCount.start();
					isCountStart = true;
				} else if (-1102006 == baseEntity.getState()) {
					DemoApplication.showToast("验证码发送时间过短");
				} else {
					DemoApplication.showToast("连接失败" + baseEntity.getState());
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Object errorResponse) {
				dismissProgressDialog();
				DemoApplication.showToast("连接网络失败");
			}

			// Returning null leaves the response argument of onSuccess null; the callbacks parse
			// rawJsonResponse themselves with fastjson.
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return null;
			}
		});

	}

	/**
	 * 注册
	 */
	private void registerRequest(final String mobile, String vcode,
			String pwd, String devicetoken) {

		// State 1 means the account was created: the result string is parsed as a User whose uid,
		// session, imgtoken and picdomain, plus the typed mobile as user name, are stored in
		// LocalUserInfo before AccountUpdateActivity opens for a result. Other states only toast
		// and leave the form as typed.
		HttpUserController.userRegisterRequest(mobile, vcode, pwd, devicetoken,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						dismissProgressDialog();
						BaseEntity baseEntity;
						baseEntity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						if (1 == baseEntity.getState()) {
							User sUser = JSON.parseObject(
									baseEntity.getResult(), User.class);
							LocalUserInfo.getInstance(mContext).setUserName(
									mobile);
							LocalUserInfo.getInstance(mContext).setUserUid(
									sUser.uid);
							LocalUserInfo.getInstance(mContext).setUserSession(
									sUser.session);
							LocalUserInfo.getInstance(mContext)
									.setUserImageToken(sUser.imgtoken);
							LocalUserInfo.getInstance(mContext).setPicDomain(
									sUser.picdomain);
							DemoApplication.showToast("注册成功");
							Intent mIntent = new Intent(mContext,
									AccountUpdateActivity.class);
							startActivityForResult(mIntent, REQUEST_ACCOUNT_UPDATE);

						} else if (-1102004 == baseEntity.getState()) {
							DemoApplication.showToast("账户已注册");
						} else if (-1102005 == baseEntity.getState()) {
							DemoApplication.showToast("验证码错误");
						} else {
							DemoApplication.showToast("连接失败"
									+ baseEntity.getState());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						DemoApplication
								.showToast(getResources().getString(
										R.string.connet_fail_response));
						dismissProgressDialog();
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}
				});
	}

	/**
	 * 是否注册
	 */
	private void isRegistRequest(final String mobile) {
		// First request of the code chain. With state 1 the result is compared to the string
		// "true": a registered number ends the chain with a toast, anything else moves on to
		// verfifyCodeRequest without dismissing the dialog. A state other than 1 ends the chain
		// with the state shown in the toast.
		HttpUserController.userIsRegistRequest(mobile,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						BaseEntity baseEntity;
						baseEntity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						if (1 == baseEntity.getState()) {
							if (baseEntity.getResult().equals("true")) {
								DemoApplication.showToast("账户已注册");
								dismissProgressDialog();
							}else{
							  verfifyCodeRequest(mobile);
							}

						} else {
							dismissProgressDialog();
							DemoApplication.showToast("连接失败"
									+ baseEntity.getState());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						DemoApplication
								.showToast(getResources().getString(
										R.string.connet_fail_response));
						dismissProgressDialog();
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}
				});
	}

	/**
	 * 验证手机号
	 */
	private boolean vertifyPhone(String phNum) {
		// Checks run in the order empty, length, format, and only the first failure is toasted;
		// for example "1380013" fails on length before StrUtils.isMobile is tried.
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
	 * 验证密码
	 */
	private boolean vertifyPsw(String pwd) {
		boolean areAllTrue = false;
		if (TextUtils.isEmpty(pwd)) {
			DemoApplication.showToast("请输入密码");
		} else if (pwd.length() < 6) {
			DemoApplication.showToast("请输入至少6位数密码");
		} else {
			areAllTrue = true;
		}
		return areAllTrue;
	}

	/**
	 * 验证验证码
	 */
	private boolean vertifyCode(String vcode) {
		boolean areAllTrue = false;
		// Only emptiness is checked here; any non-empty code is sent, and the register response
		// decides whether it matched.
		if (TextUtils.isEmpty(vcode)) {
			DemoApplication.showToast("请输入验证码");
		} else {
			areAllTrue = true;
		}
		return areAllTrue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from REQUEST_ACCOUNT_UPDATE closes this screen; any other result leaves
		// the user here.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_ACCOUNT_UPDATE:
				finish();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Countdown that drives the get-code button; it holds the button it relabels and reads the
	 * outer isCountStart flag on every tick.
	 */
	class KeyCount extends CountDownTimer {
		private TextView btn;

		public KeyCount(long millisInFuture, long countDownInterval,
				TextView btn, boolean isVoice) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
		}

		@Override
		public void onFinish() {
			btn.setText("重获验证码");
			setButton(btn, true);
			isCountStart = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (!isCountStart) {
				btn.setText("重获验证码");
				setButton(btn, true);
			} else {
				// Rounding instead of truncating keeps the label in step: 59,700 ms left shows 60,
				// 1,400 ms shows 1.
				btn.setText("重新获取(" + Math.round(millisUntilFinished / 1000.0)
						+ ")");
				setButton(btn, false);
			}
		}
	}

	/**
	 * Clickability, background and text color change together, so the button's look always matches
	 * whether a tap will register.
	 */
	private void setButton(TextView button, boolean enabled) {
		button.setClickable(enabled);
		if (enabled) {
			button.setBackgroundResource(R.drawable.btn_code_normal_shape);
			button.setTextColor(getResources().getColor(R.color.white));
		} else {
			button.setBackgroundResource(R.drawable.btn_code_click_shape);
			button.setTextColor(getResources().getColor(R.color.texta_color));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (keyCount != null) {
			keyCount.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics expects onResume and onPause to be called in pairs for each activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
