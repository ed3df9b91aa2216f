/*
 * Signs a user in by phone number and password, then runs three asynchronous steps in a chain. The
 * first is a login request that returns a uid and session. The second is an account-info request
 * that fills the profile cache. The third is a login to the EaseMob chat server, which then opens
 * MainActivity. onClick checks the input and shows the progress dialog, and each later step either
 * starts the next step or closes the dialog and shows a toast. Session data goes to LocalUserInfo,
 * and the profile goes to ACache under the same keys MeFragment writes and reads.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpAccountController;
import com.pelmevio.camel.http.HttpUserController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.LoginInfo;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.CommonUtils;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.pelmevio.camel.utils.MD5Util;
import com.pelmevio.camel.utils.StrUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 登陆页面
 * 
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private EditText edit_login_username;
	private EditText edit_login_psw;
	private Button btn_login_enter;
	private TextView text_modify_psw;
	
	private ImageView img_back;
	private Context mContext;
	/**
	 * Disk cache opened in onCreate; getAccountInfoRequest writes the profile entries into it, so
	 * it must exist before any login response arrives.
	 */
	private ACache mCache;
	public static final int REQUEST_CODE_SETNICK = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mCache = ACache.get(this);
		setContentView(R.layout.activity_login);
		// 设置标题
		TextView mTitle = (TextView) this.findViewById(R.id.text_title);
		mTitle.setText(R.string.activity_login);
		
		edit_login_username = (EditText) this.findViewById(R.id.edit_login_username);
		edit_login_psw = (EditText) this.findViewById(R.id.edit_login_psw);
		btn_login_enter = (Button) this.findViewById(R.id.btn_login_enter);
		
		text_modify_psw = (TextView) this.findViewById(R.id.text_modify_psw);		
		img_back = (ImageView) this.findViewById(R.id.img_back);
		
		img_back.setVisibility(View.VISIBLE);
		
		btn_login_enter.setOnClickListener(this);
		text_modify_psw.setOnClickListener(this);
		img_back.setOnClickListener(this);
		
		//手机号输入框最大字符
		InputFilter[] phone_filters = StrUtils.lengthFilter(mContext,"输入超出限制", 11);
		// Caps the number field at 11 characters, the exact length vertifyPhone demands, and
		// passes the message to use when input goes past it.
		edit_login_username.setFilters(phone_filters);
		// 用户名改变时清空密码
		edit_login_username.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the number, even one digit, empties the password field, so a
				// password can't carry over to a different number.
				edit_login_psw.setText(null);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//保存上次登陆用户名
		if(LocalUserInfo.getInstance(mContext).getUserName()!= null){
			// Runs after the watcher is registered, so this prefill also triggers the password
			// clear; the field is still empty at that point anyway.
			edit_login_username.setText(LocalUserInfo.getInstance(mContext).getUserName());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登陆
		case R.id.btn_login_enter:
			// Checked first, so an offline user gets no validation toasts and no progress dialog.
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
				return;
			}
			final String mobile = edit_login_username.getText().toString().trim(); // 手机号
			final String psw = edit_login_psw.getText().toString().trim(); // 密码
			
			// The && short-circuits, so a bad phone number skips the password check and only one
			// toast appears.
			if (vertifyPhone(mobile) && vertifyPsw(psw)) {
				showProgreessDialog();
				// Only the MD5 of the trimmed password is sent; the dialog shown just before is
				// closed by whichever callback ends the chain.
				loginRequest(mobile, MD5Util.getMD5String(psw));
			}else{
				return;
			}
			break;
		// 修改密码
		case R.id.text_modify_psw:
			Intent mIntent = new Intent(this, ModifyPswActiviy.class);
			startActivity(mIntent);
			break;

		// 返回
		case R.id.img_back:
			// Opens HomeActivity and finishes this screen rather than returning to whatever
			// launched it.
			Intent back_intent = new Intent(this,HomeActivity.class);
			startActivity(back_intent);
			finish();
		default:
			break;
		}
	}

	/**
	 * @explain 登陆后台
	 * @param mobile
	 * @param pwd
	 */
	private void loginRequest(final String mobile, final String pwd) {
		HttpUserController.userLoginRequest(mobile, pwd, new BaseJsonHttpResponseHandler() {
					@Override
					protected Object parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
						// Returning null makes the response argument null in onSuccess, so each
						// callback parses rawJsonResponse itself with fastjson.
						return null;
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, Object response) {
						BaseEntity mBaseEntity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						// State 1 is success and its uid and session feed the account-info
						// request; -1102008 and -1102007 get their own toasts, and any other state
						// is appended to the failure toast, e.g. "连接失败-5".
						if (1 == mBaseEntity.getState()) {
							User sUser = JSON.parseObject(mBaseEntity.getResult(),User.class);
							//存储uid,session
							LocalUserInfo.getInstance(mContext).setUserName(mobile);
							LocalUserInfo.getInstance(mContext).setUserUid(sUser.uid);
							LocalUserInfo.getInstance(mContext).setUserSession(sUser.session);
							LocalUserInfo.getInstance(mContext).setPicDomain(sUser.picdomain);
							LocalUserInfo.getInstance(mContext).setUserImageToken(sUser.imgtoken);							
							//获取全部的信息
							getAccountInfoRequest(sUser.uid,sUser.session);
						} else if(-1102008 == mBaseEntity.getState()){
							DemoApplication.showToast("密码错误");
							dismissProgressDialog();
						}else if(-1102007 == mBaseEntity.getState()){
							DemoApplication.showToast("账号不存在");
							dismissProgressDialog();
						} else {
							DemoApplication.showToast("连接失败"+mBaseEntity.getState());
							dismissProgressDialog();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,Object errorResponse) {
						dismissProgressDialog();
						// Transport-level failure: the dialog is closed before the generic
						// connection toast.
						DemoApplication.showToast(getResources().getString(R.string.connet_fail_response));
					}
				});
	}
	
	/**
	 * 从服务器获取账号相关信息
	 * @param uid
	 * @param session
	 */
	private void getAccountInfoRequest(String uid,String session){
		// Second step of the chain, reached only from a state-1 login response.
		HttpAccountController.accountInfoRequest(uid, session, new BaseJsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				BaseEntity mBaseEntity = JSON.parseObject(rawJsonResponse,BaseEntity.class);
				if (1 == mBaseEntity.getState()) {
					try{
						// Any parse or cache error in this block is caught below. It closes the
						// dialog, says so and skips the chat login.
						LoginInfo mInfo = JSON.parseObject(mBaseEntity.getResult(),LoginInfo.class);
						// The profile is copied into a User because that is the type cached under
						// save_userinfo_key, which MeFragment also reads back.
						User user = new User();
						user.uid = mInfo.uid;
						user.cid = mInfo.cid;
						user.cpwd = mInfo.cpwd;
						user.name = mInfo.name;
						user.sex = mInfo.sex;
						user.signature = mInfo.signature;
						user.head = mInfo.head;
						user.address = mInfo.address;
						user.libraryname = mInfo.libraryname;
						user.background = mInfo.background;
						user.job = mInfo.job;
						user.coin = mInfo.coin;
						user.bookCt = mInfo.bookCt;
						//缓存信息
						mCache.put("save_userinfo_key", user);
						mCache.put("save_contactinfo_key", mInfo.follows);
						mCache.put("save_assistant_key", mInfo.assistant);
						mCache.put("save_feedback_key", mInfo.feedBack);
						//登录EM服务器
						loginHxService(user.cid, user.cpwd, user.name);
					}catch(Exception e){
						dismissProgressDialog();
						DemoApplication.showToast(getResources().getString(R.string.connet_fail_response));
						e.printStackTrace();
					}
				}else if(-1103004 == mBaseEntity.getState()){
					DemoApplication.showToast("请完善个人信息");
					// Incomplete profile: AccountUpdateActivity opens and the chat login is
					// skipped, leaving this screen beneath it.
					startActivity(new Intent(mContext,AccountUpdateActivity.class));
					dismissProgressDialog();
				} else {
					DemoApplication.showToast("连接失败"+mBaseEntity.getState());
					dismissProgressDialog();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				dismissProgressDialog();
				DemoApplication.showToast(getResources().getString(R.string.connet_fail_response));
			}
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return null;
			}
		});
	}
	
	/**
	 * 登陆环信服务器
	 * @param cid
	 * @param cpwd
	 * @param usernick
	 */
	public void loginHxService(final String cid,final String cpwd,final String usernick) {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(cid, cpwd, new EMCallBack() {
					@Override
					public void onSuccess() {
						// 取消掉这个Dialog
						dismissProgressDialog();

						// 登陆成功，保存用户名密码
						DemoApplication.getInstance().setUserName(cid);
						// Set only inside the chat-login success callback, so the application
						// stores credentials the chat server just took.
						DemoApplication.getInstance().setPassword(cpwd);
						// All three loads must succeed before navigation; if any throws, the user
						// is logged out of chat and MainActivity is never opened.
						try {
							// 加载群组 会话

							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							EMGroupManager.getInstance().getGroupsFromServer();

						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							DemoApplication.getInstance().logout(null);
							// The toast is posted with runOnUiThread, as in onError, so it is
							// shown from the main thread whatever thread delivers the callback.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),R.string.login_failure_failed, Toast.LENGTH_LONG).show();
								}
							});
							return;
						}
						// 跳转
						startActivity(new Intent(mContext, MainActivity.class));

						// 更新当前用户的nickname
						boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(usernick.trim());
						// A failed nick update is only logged; MainActivity has already been
						// started.
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						// A chat login failure shows the SDK's message after the Login_failed
						// text; the LocalUserInfo and cache writes from earlier steps stay in
						// place.
						dismissProgressDialog();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),getString(R.string.Login_failed) + message,Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	/**
	 * True only for a non-empty, exactly 11-character string that StrUtils.isMobile accepts; e.g.
	 * a 10-digit entry fails the length test, shows the digit-count toast and never reaches
	 * isMobile.
	 */
	private boolean vertifyPhone(String phone) {
		boolean valid = false;
		if (TextUtils.isEmpty(phone)) {
			DemoApplication.showToast("请输入手机号");
		} else if (phone.length() != 11) {
			DemoApplication.showToast("请输入正确的手机位数");
		} else if (!StrUtils.isMobile(phone)) {
			DemoApplication.showToast("请输入正确的手机号");
		} else {
			valid = true;
		}
		return valid;
	}

	private boolean vertifyPsw(String password) {
		boolean valid = false;
		// Only emptiness is checked; because onClick trims first, an all-space password counts as
		// empty.
		if (TextUtils.isEmpty(password)) {
			DemoApplication.showToast("请输入密码");
		} else {
			valid = true;
		}
		return valid;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, HomeActivity is started and this screen finished, the
		// same as the img_back button.
		Intent back_intent = new Intent(this,HomeActivity.class);
		startActivity(back_intent);
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When an existing instance is brought back with a new intent, the old password is cleared
		// while the number stays.
		edit_login_psw.setText("");
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so Umeng analytics records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
