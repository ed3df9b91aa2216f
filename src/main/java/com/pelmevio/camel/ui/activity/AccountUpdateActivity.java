/*
 * Collects a nickname, sex, signature and cropped avatar, uploads the avatar, then registers the
 * profile and signs into the chat service. The camera, the crop screen, the cache eviction, the
 * upload and the cached local head all use one file, Constant.CAMELSDCARDPATH plus headName.
 * Submitting runs a chain of callbacks in order: the storage upload, the account request with the
 * resulting picture URL, then the chat login with the returned credentials. A failure along the
 * way shows a toast and stops the chain.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.pelmevio.camel.Constant;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpAccountController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.LoginInfo;
import com.pelmevio.camel.ui.widget.SelectPicPopupWindow;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.ImageUtils;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.pelmevio.camel.utils.StrUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 账号开通
 * 
 */
public class AccountUpdateActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Initialized with the default configuration in onCreate; its caches for the avatar URI are
	 * cleared after each crop.
	 */
	private ImageLoader imageLoader;
	private ImageView img_back;
	private ImageView img_set_head;
	private Context mContext;
	private Button btn_update_account;
	private RadioGroup radio_group;
	private RadioButton radio_male;
	private RadioButton radio_female;
	private EditText edit_nickname;
	private EditText eidt_sign;

	private SelectPicPopupWindow menuWindow;
	/**
	 * Request codes that route onActivityResult: camera, gallery, and the crop screen that both of
	 * the others start.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * -1 until a radio button is checked, then 0 for the male button and 1 for any other;
	 * submitting is blocked while it is -1.
	 */
	private int mSex = -1;

	private ACache mCache;

	/**
	 * Null until a crop succeeds, which is how submitting knows an avatar was chosen.
	 */
	private String headPathCut;

	/**
	 * Avatar file name, also used as the upload key and as the last part of the picture URL.
	 */
	private String headName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_update);
		mContext = this;
		mCache = ACache.get(this);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		((TextView) findViewById(R.id.text_title))
				.setText(R.string.activity_account_update);

		
		// User id plus timestamp, e.g. uid "u7" at 14:07:09.345 gives "u7", the month and day
		// digits, "140709345", then ".png".
		headName = LocalUserInfo.getInstance(mContext).getUserUid() +getNowTime()+ ".png";
		// The camera and crop screens write to headName, so it outlives a recreation.
		if (savedInstanceState != null) {
			headName = savedInstanceState.getString("headName");
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("headName", headName);
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_set_head = (ImageView) findViewById(R.id.img_set_head);
		btn_update_account = (Button) findViewById(R.id.btn_update_account);
		img_back.setVisibility(View.VISIBLE);

		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		eidt_sign = (EditText) findViewById(R.id.eidt_sign);

		// StrUtils builds the filters with a limit of 16 for the nickname and 60 for the
		// signature, plus the overflow message.
		InputFilter[] edfiltersName = StrUtils.lengthFilter(mContext,
				"内容超出限制", 16);
		edit_nickname.setFilters(edfiltersName);
		InputFilter[] edfiltersSign = StrUtils.lengthFilter(mContext,
				"内容超出限制", 60);
		eidt_sign.setFilters(edfiltersSign);

		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		radio_male = (RadioButton) findViewById(R.id.radio_male);
		radio_female = (RadioButton) findViewById(R.id.radio_female);

		img_back.setOnClickListener(this);
		btn_update_account.setOnClickListener(this);
		img_set_head.setOnClickListener(this);

		radio_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch redraws both buttons so only the checked one shows its check
				// drawable, and records the sex code.
				if (checkedId == R.id.radio_male) {
					radio_male
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.ic_boy_tag),
									null,
									getResources().getDrawable(
											R.drawable.ic_check_boy));
					radio_female
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.ic_girl_tag),
									null,
									getResources().getDrawable(
											R.drawable.ic_check_sex_bg));
					mSex = 0;
				} else {
					radio_male
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.ic_boy_tag),
									null,
									getResources().getDrawable(
											R.drawable.ic_check_sex_bg));
					radio_female
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.ic_girl_tag),
									null,
									getResources().getDrawable(
											R.drawable.ic_check_girl));
					mSex = 1;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_set_head:
			// Anchors the picker popup at the bottom centre of the line_account_update view and
			// hides the keyboard that could cover it.
			menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
			menuWindow.showAtLocation((View) AccountUpdateActivity.this
					.findViewById(R.id.line_account_update), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.btn_update_account:
			// Checks run nickname, sex, signature, avatar; the first miss shows a toast and
			// returns before any dialog or upload.
			String nickName = edit_nickname.getText().toString();
			if (TextUtils.isEmpty(nickName)) {
				DemoApplication.showToast("同学，请输入用户名");
				return;
			}
			if (mSex == -1) {
				DemoApplication.showToast("同学，请选择性别");
				return;
			}
			String signature = eidt_sign.getText().toString();
			if (TextUtils.isEmpty(signature)) {
				DemoApplication.showToast("同学，请输入签名");
				return;
			}
			if(TextUtils.isEmpty(headPathCut)){
				DemoApplication.showToast("同学，请上传头像");
				return;
			}
			
			// The dialog stays up across upload, account request and chat login; the error paths
			// of those steps dismiss it.
			showProgreessDialog();
			updateFile();
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled camera or crop, is ignored and leaves headPathCut
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera wrote to the headName file given as EXTRA_OUTPUT, so the photo is
				// read from there; a null bitmap skips the crop.
				Bitmap bitmap = ImageUtils.rotaingImageSave(Constant.CAMELSDCARDPATH,headName);
				if(bitmap==null){
					DemoApplication.showToast("图片不存在");
					return;
				}
				File file = new File(Constant.CAMELSDCARDPATH, headName);
				startPhotoZoom(Uri.fromFile(file), 200);

				break;
			case PHOTO_REQUEST_GALLERY:
				// A pick with no data starts no crop.
				if (data != null)
					startPhotoZoom(data.getData(), 200);
				break;
			case PHOTO_REQUEST_CUT:
				// The crop wrote to the headName file, so the path is rebuilt here rather than
				// read from data.
				headPathCut = Constant.CAMELSDCARDPATH + headName;
				
				// The same path is reused for every new picture, so cached bitmaps for this URI
				// are dropped first; otherwise the loader would show the previous avatar.
				MemoryCacheUtils.removeFromCache("file://"+headPathCut, imageLoader.getMemoryCache());
				DiskCacheUtils.removeFromCache("file://"+headPathCut, imageLoader.getDiskCache());
				imageLoader.displayImage("file://" + headPathCut,
						img_set_head, ImageLoaderOptions.optionsRounded);
				ImageUtils.compressBitmap(Constant.CAMELSDCARDPATH + headName);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Starts the system crop screen on a picture and asks for a square PNG of size by size pixels,
	 * 200 by 200 here.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
		intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1);// x:y=1:1
		intent.putExtra("outputX", size);// 输出图片大小
		intent.putExtra("outputY", size);
		// No bitmap comes back in the intent; the image arrives only through the output file
		// below.
		intent.putExtra("return-data", false);
		// Same file the camera used, so the crop replaces the source photo and later steps read
		// one path.
		intent.putExtra("output", Uri.fromFile(new File(Constant.CAMELSDCARDPATH,
				headName))); //传人目标uri
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());// 输出图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void updateFile() {
		File file = new File(Constant.CAMELSDCARDPATH+headName);
		if (!file.exists()) {
			dismissProgressDialog();
			DemoApplication.showToast("上传头像失败");
		} else {
			try {
				// Uploads with headName as the storage key and the user's image token; the handler
				// continues the chain, and exceptions thrown by put land in the catch below.
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(file.getAbsolutePath(), headName, LocalUserInfo.getInstance(mContext).getUserImageToken(),new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						Log.e("qiniu", info.toString());
						// A null response body counts as a failed upload, whatever info reports.
						if (response == null) {
							dismissProgressDialog();
							DemoApplication.showToast("上传头像失败");
						} else{
							// E.g. domain "d" and name "u7.png" give "d/u7.png".
							String headPath = LocalUserInfo.getInstance(mContext).getPicDomain()+"/"+headName;
							accountUpdateRequest(headPath);
						}
					}
				}, null);
			} catch (Exception e) {
				dismissProgressDialog();
				DemoApplication.showToast("上传头像失败");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开通账号
	 * 
	 * @param headPath
	 */
	private void accountUpdateRequest(String headPath) {
		// The fields are read again when the upload completes, so the request sends them as they
		// are then, not as at the tap.
		String nickName = edit_nickname.getText().toString();
		String signature = eidt_sign.getText().toString();
		
		HttpAccountController.accountUpdateRequest(LocalUserInfo.getInstance(mContext).getUserUid(), 
				LocalUserInfo.getInstance(mContext).getUserSession(),nickName, headPath, DemoApplication.addr, mSex, 
				signature, new BaseJsonHttpResponseHandler() {
			
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				// State 1 carries a LoginInfo JSON in result; the named error codes and every
				// other state dismiss the dialog and show a toast.
				BaseEntity bs = JSON.parseObject(rawJsonResponse, BaseEntity.class);
				switch(bs.getState()){
				case 1:
					try {
						// Copies the returned profile into a User and adds the local avatar path,
						// so the cached record points at the file already on disk.
						LoginInfo lg = JSON.parseObject(bs.getResult(), LoginInfo.class);
						User mUser = new User();
						mUser.uid = lg.uid;
						mUser.cid = lg.cid;
						mUser.cpwd = lg.cpwd;
						mUser.name = lg.name;
						mUser.sex = lg.sex;
						mUser.signature = lg.signature;
						mUser.head = lg.head;
						mUser.address = lg.address;
						mUser.libraryname = lg.libraryname;
						mUser.background = lg.background;
						mUser.job = lg.job;
						mUser.localHead = Constant.CAMELSDCARDPATH+headName;
						
						mCache.put("save_userinfo_key", mUser);
						mCache.put("save_contactinfo_key", lg.follows);
						mCache.put("save_assistant_key", lg.assistant);
						mCache.put("save_feedback_key", lg.feedBack);
						
						
						// The chat id and password from the response start the last step.
						loginHxService(mUser.cid, mUser.cpwd,mUser.name);
					} catch (JSONException e) {
						// A malformed result ends the chain with the failure toast instead of
						// logging in.
						e.printStackTrace();
						dismissProgressDialog();
						DemoApplication.showToast(getResources().getString(R.string.connet_fail_response));
					}
					break;
				case -1103001://用户名已存在
					dismissProgressDialog();
					DemoApplication.showToast("用户名已存在");
					break;
				case -1102005://验证码错误
					dismissProgressDialog();
					DemoApplication.showToast("验证码错误");
					break;
				default:
					dismissProgressDialog();
					// The state is appended to the toast, e.g. state -5 shows the message followed
					// by -5.
					DemoApplication.showToast("连接失败"+bs.getState());
					break;
				
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Object errorResponse) {
				dismissProgressDialog();
				DemoApplication.showToast(getResources().getString(R.string.connet_fail_response));
			}
		});

	}

	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_pick_photo:
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				break;
			case R.id.btn_take_photo:
				Intent intentc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to the headName file, which is why the camera result ignores
				// the returned intent.
				intentc.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Constant.CAMELSDCARDPATH, headName)));
				startActivityForResult(intentc, PHOTO_REQUEST_TAKEPHOTO);
				break;
			default:
				break;
			}
		}

	};

	 /**
	  * Signs into the chat service with the credentials from the account response; the nickname
	  * reaches the chat profile only after data loading succeeds.
	  */
	 public void loginHxService(final String cid, final String cpwd, final String usernick){
			EMChatManager.getInstance().login(cid, cpwd, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// Credentials are saved and the screen is closed before data loading; finish does
				// not stop the rest of this callback. The main screen opens once loading succeeds.
				DemoApplication.getInstance().setUserName(cid);
				DemoApplication.getInstance().setPassword(cpwd);
				setResult(RESULT_OK);
				finish();
				//登陆成功，获取数据
				 try {
					 // Any exception here logs the user out, shows a toast on the UI thread and
					 // returns before the main screen starts.
					 EMGroupManager.getInstance().loadAllGroups();
					 EMChatManager.getInstance().loadAllConversations();
					 EMGroupManager.getInstance().getGroupsFromServer();
				 } catch (Exception e) {
					 e.printStackTrace();
					 DemoApplication.getInstance().logout(null);
					 runOnUiThread(new Runnable() {
						 @Override
						 public void run() {
							 Toast.makeText(getApplicationContext(), R.string.login_failure_failed,  Toast.LENGTH_LONG).show();
						 }
					 });
					 return;
				 }
				 startActivity(new Intent(mContext , MainActivity.class));
				//更新当前用户的nickname
				 boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(usernick.trim());
				 if (!updatenick) 
					 Log.e("LoginActivity", "update current user nick fail");
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, final String message) {
				// Dismissed so the screen can be submitted again after a chat login error.
				dismissProgressDialog();
				// The toast is posted through runOnUiThread, so it works whatever thread calls
				// onError.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed)+message,  Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	 }
	 /**
		 * 获取系统当前时间
		 * @return
		 */
		private String getNowTime(){
			// Month, day, hour, minute, second, then milliseconds padded to at least two digits: 5
			// ms gives "05", 345 ms gives "345".
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
			return  dateFormat.format(date);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Paired with onPause so the analytics SDK records this screen's sessions.
			MobclickAgent.onResume(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
