/*
 * Shows and edits the signed-in user's profile: avatar, name, sex, signature and location. The
 * profile is read from a local cache at start. Each edit screen or photo flow returns through
 * onActivityResult, which updates the view and calls accountUpdateRequest. accountUpdateRequest
 * sends the whole profile with one field replaced, and on success writes the changed field back to
 * the cache. A new avatar goes through camera or gallery, then a crop screen, then compression and
 * a file upload, and only after that upload succeeds is the profile update sent. The file name in
 * headName ties these steps together and is kept across activity recreation.
 */
package com.pelmevio.camel.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.Constant;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpAccountController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.ui.widget.SelectPicPopupWindow;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.ImageUtils;
import com.pelmevio.camel.utils.LocalUserInfo;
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

public class PersonnalInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for the screens started for a result; MODIFYHEAD and LOCATIONADRR are never
	 * passed to startActivityForResult and serve only as update types in accountUpdateRequest.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final int MODIFYHEAD = 4;
	private static final int MODIFYNAME = 5;
	private static final int MODIFYSIGN = 6;
	private static final int MODIFYADRR = 7;
	private static final int LOCATIONADRR = 8;
	private static final int MODIFYSEX = 9;

	/**
	 * File name under CAMELSDCARDPATH shared by the camera output, the crop output, the
	 * image-cache keys, the upload key and the remote avatar URL; a new name is made on each
	 * avatar tap.
	 */
	private String headName;
	private User userInfo;
	private Context mContext;
    private ACache mCache;
	private ImageView img_back;
	private ImageView img_set_head;

	// 个人资料
	private TextView text_username;
	private TextView text_sign;
	private TextView text_sex;
	private TextView text_location;

	private RelativeLayout rel_userhead;
	private RelativeLayout rel_username;
	private RelativeLayout rel_usersign;
	private RelativeLayout rel_usersex;
	private RelativeLayout rel_userlocation;

	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_personal);
		mContext = this;
		// The camera and crop screens write to headName, so it outlives a recreation.
		if (savedInstanceState != null) {
			headName = savedInstanceState.getString("headName");
		}
		mCache = ACache.get(this);
		imageLoader = ImageLoader.getInstance();
		// The image loader is set up with the library's default configuration before any
		// displayImage call below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		((TextView) findViewById(R.id.text_title))
				.setText(R.string.activity_personal);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_set_head = (ImageView) findViewById(R.id.img_set_head);

		rel_userhead = (RelativeLayout) findViewById(R.id.rel_userhead);
		rel_username = (RelativeLayout) findViewById(R.id.rel_username);
		rel_usersex = (RelativeLayout) findViewById(R.id.rel_usersex);
		rel_userlocation = (RelativeLayout) findViewById(R.id.rel_userlocation);
		rel_usersign = (RelativeLayout) findViewById(R.id.rel_usersign);

		text_username = (TextView) findViewById(R.id.text_username);
		text_sex = (TextView) findViewById(R.id.text_sex);
		text_sign = (TextView) findViewById(R.id.text_sign);
		text_location = (TextView) findViewById(R.id.text_location);

		img_back.setVisibility(View.VISIBLE);

		rel_userhead.setOnClickListener(this);
		rel_username.setOnClickListener(this);
		rel_usersex.setOnClickListener(this);
		rel_userlocation.setOnClickListener(this);
		rel_usersign.setOnClickListener(this);
		img_back.setOnClickListener(this);

		initData();
	}

	private void initData() {

		// The profile lives under this cache key; every successful update writes the changed
		// object back under the same key.
		userInfo = (User) mCache.getAsObject("save_userinfo_key");
		// A locally saved avatar file is shown in preference to the remote URL, so a fresh upload
		// appears without downloading it.
		if (!TextUtils.isEmpty(userInfo.localHead)) {
		    imageLoader.displayImage("file://" + userInfo.localHead,
                    img_set_head, ImageLoaderOptions.optionsRounded);
        } else {
            imageLoader.displayImage(userInfo.head,
                    img_set_head, ImageLoaderOptions.optionsRounded);
	    }
		text_username.setText(userInfo.name);
		if (!TextUtils.isEmpty(userInfo.signature)) {
			text_sign.setText(userInfo.signature);
		}
		// Sex 0 shows male, 1 shows female, and any other value shows a placeholder meaning none
		// set.
		if (userInfo.sex == 0) {
			text_sex.setText("男");
		} else if (userInfo.sex == 1) {
			text_sex.setText("女");
		} else {
			text_sex.setText("暂无");
		}
		text_location.setText(userInfo.address);
		
		// When the app holds a located address and the profile has none, that address is stored,
		// shown and sent to the server without asking the user.
		String addr = DemoApplication.addr;
        if (!TextUtils.isEmpty(addr)) {
        	if (TextUtils.isEmpty(text_location.getText().toString())) {
        		userInfo.address = addr;
				mCache.put("save_userinfo_key", userInfo);
				text_location.setText(addr);
				accountUpdateRequest(LOCATIONADRR, addr);
			}
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("headName", headName);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rel_userhead:
			// The name joins the user id, a timestamp from getNowTime and ".jpg", for example uid
			// + "0314153045123" + ".jpg", so each new avatar gets its own file and remote key.
			headName = LocalUserInfo.getInstance(mContext).getUserUid()
					+ getNowTime() + ".jpg";
			menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.line_personal),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rel_username:
			Intent nameIntent = new Intent(mContext, ModifyNameActivity.class);
			nameIntent.putExtra("TEXT", text_username.getText().toString());
			startActivityForResult(nameIntent, MODIFYNAME);
			break;
		case R.id.rel_usersex:
			Intent sexIntent = new Intent(mContext, ModifySexActivity.class);
			sexIntent.putExtra("sex", userInfo.sex);
			startActivityForResult(sexIntent, MODIFYSEX);
			break;
		case R.id.rel_userlocation:
			Intent addrIntent = new Intent(mContext, ModifyAddrActivity.class);
			startActivityForResult(addrIntent, MODIFYADRR);
			break;
		case R.id.rel_usersign:
			Intent signIntent = new Intent(mContext, ModifySignActivity.class);
			signIntent.putExtra("TEXT", text_sign.getText().toString());
			startActivityForResult(signIntent, MODIFYSIGN);
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before either choice so it is not left over the camera or
			// gallery screen.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 拍照
				Intent cameraintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image straight to the headName file, so the result
				// intent's data is not read for this case.
				cameraintent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Constant.CAMELSDCARDPATH,
								headName)));
				startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
				break;
			case R.id.btn_pick_photo:
				// 相册选取
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed screen changes nothing, whichever request it answers.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// The photo is read back from the headName file; a null bitmap means the file is
			// missing, and the flow stops with a toast.
			Bitmap bitmap = ImageUtils.rotaingImageSave(
					Constant.CAMELSDCARDPATH, headName);
			if (bitmap == null) {
				DemoApplication.showToast("图片不存在");
				return;
			}
			File file = new File(Constant.CAMELSDCARDPATH, headName);
			// Both photo sources go through the same 200-pixel square crop, whose output replaces
			// the headName file.
			startPhotoZoom(Uri.fromFile(file), 200);
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null)
				startPhotoZoom(data.getData(), 200);
			break;
		case PHOTO_REQUEST_CUT:
			MemoryCacheUtils.removeFromCache("file://"+Constant.CAMELSDCARDPATH+headName, imageLoader.getMemoryCache());
			DiskCacheUtils.removeFromCache("file://"+Constant.CAMELSDCARDPATH+headName, imageLoader.getDiskCache());
			imageLoader.displayImage("file://"+Constant.CAMELSDCARDPATH+headName, img_set_head,
					ImageLoaderOptions.optionsRounded);
			// RESULT_OK tells the caller the profile changed, even before the upload finishes.
			setResult(RESULT_OK);
			// The file is compressed in place before upload, so the uploaded copy is the
			// compressed one.
			ImageUtils.compressBitmap(Constant.CAMELSDCARDPATH + headName); // 对图片进行压缩
            updateFile();
			break;
		case MODIFYNAME:
			if (data != null) {
				String name = data.getStringExtra("TEXT");
				// Empty text is ignored, so no request is sent and the old value stays.
				if (name.length() != 0) {
					text_username.setText(name);
					accountUpdateRequest(MODIFYNAME, name);
				}
			}
			break;
		case MODIFYADRR:
			if (data != null) {
				String addr = data.getStringExtra("modifyaddr");
				if (addr.length() != 0) {
					text_location.setText(addr);
					accountUpdateRequest(MODIFYADRR, addr);
				}
			}
			break;
		case MODIFYSEX:
			if (data != null) {
				// -1 is the default when the extra is missing, so only a returned value leads to
				// an update; 0 shows male and any other value shows female.
				int sex = data.getIntExtra("sex", -1);
				if (sex > -1) {
					if (sex == 0) {
						text_sex.setText("男");
					} else {
						text_sex.setText("女");
					}
				    accountUpdateRequest(MODIFYSEX, sex + "");
				}
			}
			break;
		case MODIFYSIGN:
			if (data != null) {
				String sign = data.getStringExtra("TEXT");
				if (sign.length() != 0) {
					text_sign.setText(sign);
					accountUpdateRequest(MODIFYSIGN, sign);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// Asks the system crop screen for a 1:1 crop scaled to size by size pixels, written as PNG
		// to the headName file instead of being returned in the result.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false); //若为false则表示不返回数据
		intent.putExtra("output", Uri.fromFile(new File(Constant.CAMELSDCARDPATH,headName)));//保存图片
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

    /**
     * The progress dialog opened here is closed on a missing file, on an upload error, or later by
     * accountUpdateRequest's callbacks after a successful upload.
     */
    private void updateFile () {
        showProgreessDialog();
        File file = new File(Constant.CAMELSDCARDPATH + headName);
        if (!file.exists()) {
            dismissProgressDialog();
            return;
        }
        try {
            UploadManager uploadManager = new UploadManager();
            uploadManager.put(file.getAbsolutePath(), headName,
                    LocalUserInfo.getInstance(mContext).getUserImageToken(),
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info,
                                JSONObject response) {
                            Log.e("qiniu", info.toString());
                            // A null response body counts as a failed upload, and the profile is
                            // left unchanged.
                            if (response == null) {
                                DemoApplication.showToast("更新头像失败");
                                dismissProgressDialog();
                            } else {
                                // The local path is passed as editName; on success it becomes
                                // localHead, while the remote URL is built from headName inside
                                // accountUpdateRequest.
                                accountUpdateRequest(MODIFYHEAD,
                                        Constant.CAMELSDCARDPATH + headName);
                            }
                        }
                    }, null);
        } catch (Exception e) {
            e.printStackTrace();
            DemoApplication.showToast("更新头像失败");
            dismissProgressDialog();
        }
    }

	/**
	 * 修改个人资料
	 * 
	 * @param type
	 *            int : 需要更新的列
	 * @param editName
	 *            String : 需要更新的值
	 */
	private void accountUpdateRequest(final int type, final String editName) {
		// Every field starts from the cached profile, so the request always carries the full
		// profile with only the field named by type replaced.
		String headUrl = userInfo.head;
		String name = userInfo.name;
		String address = userInfo.address;
		String signature = userInfo.signature;
		String sex = userInfo.sex + "";
		if (MODIFYHEAD == type) {
			// The server gets the remote URL, which on success goes to head, while localHead stores
			// the local path in editName. initData shows localHead in preference to head.
			headUrl = LocalUserInfo.getInstance(mContext).getPicDomain()
					+ "/" + headName;
		} else if (MODIFYNAME == type) {
			name = editName;
		} else if (MODIFYSEX == type) {
			sex = editName;
		} else if (MODIFYSIGN == type) {
			signature = editName;
		} else if (MODIFYADRR == type || LOCATIONADRR == type) {
			address = editName;
		}
		// The computed URL is captured in a final local so the callback can store the same value
		// in userInfo.head.
		final String head = headUrl;
		HttpAccountController.accountUpdateRequest(LocalUserInfo
				.getInstance(mContext).getUserUid(), LocalUserInfo
				.getInstance(mContext).getUserSession(), name, headUrl,
				address, Integer.valueOf(sex), signature,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						// This dismisses the dialog for every update type, including those that
						// never showed it.
						dismissProgressDialog();
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						// Only state 1 changes userInfo and the cache; the text views were already
						// set when the edit result came in.
						if (1 == entity.getState()) {
							if (MODIFYHEAD == type) {
								userInfo.localHead = editName;
								userInfo.head = head;
								DemoApplication.showToast("更新头像成功");
							} else if (MODIFYNAME == type) {
								DemoApplication.showToast("更新用户名成功");
								userInfo.name = editName;
							} else if (MODIFYSIGN == type) {
								userInfo.signature = editName;
								DemoApplication.showToast("更新签名成功");
							} else if (MODIFYADRR == type) {
								userInfo.address = editName;
								DemoApplication.showToast("更新地址成功");
							} else if (LOCATIONADRR == type) {
								// The automatic location fill saves quietly, with no toast.
								userInfo.address = editName;
							} else if (MODIFYSEX == type) {
								userInfo.sex = Integer.valueOf(editName);
								DemoApplication.showToast("更新性别成功");
							}

							// Saving the whole object keeps the cache in line with the field just
							// accepted by the server.
							mCache.put("save_userinfo_key", userInfo);
							setResult(RESULT_OK);

						} else if (-1103001 == entity.getState()) {
							DemoApplication.showToast("用户名已存在，请重新输入");
						} else {
							DemoApplication.showToast("更新资料失败"
									+ entity.getState());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						dismissProgressDialog();
						// Network-level failures show a single resource message whatever field was
						// being updated.
						DemoApplication.showToast(getResources().getString(
								R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// Returning null means onSuccess parses rawJsonResponse itself.
						return null;
					}
				});
	}

	// 使用系统当前日期加以调整作为照片的名称
	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		// The pattern gives month, day, hour, minute, second and milliseconds; for example 14
		// March 15:30:45.123 gives "0314153045123".
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}

	/**
	 * @Description: 主动显示键盘
	 */
	public void showKeyboard(EditText editText) {
		// Focus is forced in touch mode before requesting it, then the soft keyboard is asked to
		// show for that field.
		if (editText != null) {
			// 部分手机需要设置.
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) editText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, 0);
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Each resume and pause is reported to the MobclickAgent analytics library so it can time
	    // the page.
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
