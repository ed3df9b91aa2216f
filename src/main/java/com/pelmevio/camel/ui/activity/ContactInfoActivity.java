/*
 * Shows one user's profile and lets the signed-in user follow or unfollow them, message them, or
 * open their library. The user comes from the "FUID" extra or, failing that, from the cached
 * follow list, matched on cid against the "userid" extra; if neither yields a user, the activity
 * closes. The follow list is read from ACache at startup, and each successful follow or unfollow
 * request edits it in memory and writes it back under the same key. The follow icon and isFocus
 * are flipped at tap time, then set again by the request callbacks.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpFallowController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalSave;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class ContactInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	/**
	 * Set from membership in contactList, flipped on tap, then overwritten by the follow or
	 * unfollow callbacks; it picks which request the next tap sends.
	 */
	private boolean isFocus;// 标记是否关注
	private ImageView img_focus, img_back;
	private Button btn_send_msg;
	private ImageView img_set_head;
	private TextView text_sex, text_addr, text_sign, tv_coin, tv_job,
			tv_book_count;
	private RelativeLayout rel_library;// 图书馆
	private User mUidHead;
	private String mWhereFrom;
	private ACache mCache;
	/**
	 * Follow list cached under "save_contactinfo_key"; membership tests and removal go through
	 * List.contains and remove, so they depend on User equality.
	 */
	private ArrayList<User> contactList = new ArrayList<User>();
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_info);

		mContext = this;
		mCache = ACache.get(this);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// 每进入一次活动 首先重新获取一下联系人列表 并判断当前用户是否属于联系人列表
		contactList = (ArrayList<User>) ACache.get(mContext).getAsObject(
				"save_contactinfo_key");
		// A cache miss returns null; an empty list lets the later contains, add and remove calls
		// run without null checks.
		if (contactList == null) {
			contactList = new ArrayList<User>();
		}

		// initView must come first, because initData writes into the views it looks up.
		initView();
		initData();

	}

	private void initView() {
		
		img_back = (ImageView) this.findViewById(R.id.img_back);
		img_set_head = (ImageView) findViewById(R.id.img_set_head);
		text_sex = (TextView) findViewById(R.id.text_sex);
		img_focus = (ImageView) this.findViewById(R.id.img_focus);
		btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
		rel_library = (RelativeLayout) findViewById(R.id.rel_library);
		text_sign = (TextView) findViewById(R.id.text_sign);
		text_addr = (TextView) findViewById(R.id.text_addr);
		tv_coin = (TextView) findViewById(R.id.text_coin);
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_book_count = (TextView) findViewById(R.id.text_book_count);

		img_back.setVisibility(View.VISIBLE);
		img_focus.setVisibility(View.VISIBLE);

		img_focus.setOnClickListener(this);
		btn_send_msg.setOnClickListener(this);
		img_back.setOnClickListener(this);
		rel_library.setOnClickListener(this);
	}

	private void initData() {
		// A serialized User in the extras takes precedence; the "userid" extra is only a fallback
		// lookup key.
		mUidHead = (User) getIntent().getSerializableExtra("FUID");
		String userid = getIntent().getStringExtra("userid");
		if (mUidHead == null) {
			for (User info : contactList) {
				if (info.cid.equals(userid)) {
					mUidHead = info;
					break;
				}
			}
		}

		// finish does not end this method, so the profile setup stays inside the else branch.
		if (mUidHead == null) {
			DemoApplication.showToast("用户信息获取失败");
			finish();
		} else {
			// Read only here; the value "CHAT" makes the send-message button just close this
			// screen.
			mWhereFrom = getIntent().getStringExtra("WHERE");

			((TextView) findViewById(R.id.text_title)).setText(mUidHead.name);

			imageLoader.displayImage(mUidHead.head, img_set_head,
					ImageLoaderOptions.optionsRounded);
			// pic_03 marks a followed user and pic_05 an unfollowed one, here and in every
			// callback below.
			if (contactList.contains(mUidHead)) {
				img_focus.setImageResource(R.drawable.pic_03);
				isFocus = true;
			} else {
				img_focus.setImageResource(R.drawable.pic_05);
				isFocus = false;
			}

			// The assistant account, if cached, never shows the follow icon.
			User assistantInfo = (User) ACache.get(mContext).getAsObject(
					"save_assistant_key");
			if (assistantInfo != null
					&& mUidHead.uid.equals(assistantInfo.uid)) {
				img_focus.setVisibility(View.GONE);
			}

			// The signed-in user's own profile hides following and messaging; the assistant's keeps
			// following hidden.
			if (mUidHead.uid.equals(LocalUserInfo.getInstance(mContext)
					.getUserUid())) {
				img_focus.setVisibility(View.GONE);
				btn_send_msg.setVisibility(View.GONE);
			} else {
				// Re-shows the icon for anyone but the assistant, so the hide done just above is
				// kept.
				if (assistantInfo == null
						|| !mUidHead.uid.equals(assistantInfo.uid)) {
					img_focus.setVisibility(View.VISIBLE);
				}
				btn_send_msg.setVisibility(View.VISIBLE);
			}

			tv_job.setText(mUidHead.job);
			tv_coin.setText("" + mUidHead.coin);
			tv_book_count.setText("藏书" + mUidHead.bookCt + "本");

			// 0 shows 男, 1 shows 女, and any other value shows 暂无.
			if (mUidHead.sex == 0) {
				text_sex.setText("男");
			} else if (mUidHead.sex == 1) {
				text_sex.setText("女");
			} else {
				text_sex.setText("暂无");
			}

			if (!TextUtils.isEmpty(mUidHead.signature)) {
				text_sign.setText(mUidHead.signature);
			} else {
				text_sign.setText("这家伙很懒，没有签名");
			}

			// An address such as "null null" also falls back to 未知, because any text containing
			// "null" is rejected.
			if (!TextUtils.isEmpty(mUidHead.address)
					&& !mUidHead.address.contains("null")) {
				text_addr.setText(mUidHead.address);
			} else {
				text_addr.setText("未知");
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_msg:
			// When this screen was opened from a chat, returning is enough and no second chat is
			// started.
			if ("CHAT".equals(mWhereFrom)) {
				finish();
			} else {
				String userId = mUidHead.cid;
				Intent mIntent = new Intent(mContext, ChatActivity.class);
				mIntent.putExtra("userId", userId);
				mIntent.putExtra("USERINFO", mUidHead);
				startActivity(mIntent);
				setResult(RESULT_OK);
				// Read-modify-write of a map keyed by cid, saved through LocalSave: a new map is
				// created when none is stored, and an existing entry for the same cid is replaced.
				HashMap<String, User> uidHeads = (HashMap<String, User>) LocalSave
						.getObject(mContext, "save_uidheads");
				if (uidHeads == null) {
					uidHeads = new HashMap<String, User>();
				}
				uidHeads.put(userId, mUidHead);
				LocalSave.saveObject(mContext, "save_uidheads",
						uidHeads);
			}
			break;
		case R.id.img_focus:
			// The icon changes before the server answers; the callbacks confirm it or set it back.
			if (isFocus) {
				setFallowCancelReguest(mUidHead);
				img_focus.setImageResource(R.drawable.pic_05);

			} else {
				setFallowAddReguest(mUidHead);
				img_focus.setImageResource(R.drawable.pic_03);
			}
			break;
		case R.id.rel_library:
			// The signed-in user's own profile opens their library screen; anyone else's opens the
			// contact library with the user passed as "FUSER".
			if (mUidHead.uid.equals(LocalUserInfo.getInstance(mContext)
					.getUserUid())) {
				startActivity(new Intent(mContext, LibraryActivity.class));
			} else {
				Intent mIntent = new Intent(mContext,
						ContactLibraryActivity.class);
				mIntent.putExtra("FUSER", mUidHead);
				startActivity(mIntent);
			}
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 请求关注好友请求 */
	private void setFallowAddReguest(final User user) {
		HttpFallowController.fallowAddRequest(LocalUserInfo.getInstance(
				mContext).getUserUid(), LocalUserInfo.getInstance(mContext)
				.getUserSession(), user.uid,
				new BaseJsonHttpResponseHandler<Object>() {

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {

						// The typed response is not used; onSuccess parses rawJsonResponse itself
						// with fastjson.
						return null;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						// State 1 counts as success; the user is added and the cache rewritten
						// only when not already in the list, so no duplicate entries arise.
						if (1 == entity.getState()) {
							if (!contactList.contains(user)) {
								isFocus = true;
								img_focus.setImageResource(R.drawable.pic_03);
								DemoApplication.showToast("关注成功");
								contactList.add(user);
								mCache.put("save_contactinfo_key",
										contactList);
							}

						} else {
							// Any other state restores the unfollowed icon and shows the state
							// number in the toast.
							img_focus.setImageResource(R.drawable.pic_05);
							isFocus = false;
							DemoApplication.showToast("连接失败"
									+ entity.getState());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						// On a transport or HTTP failure the follow is treated as not made.
						img_focus.setImageResource(R.drawable.pic_05);
						isFocus = false;

						DemoApplication.showToast(mContext.getResources()
								.getString(R.string.connet_fail_response));
					}
				});
	}

	/** 取消关注好友请求 */
	private void setFallowCancelReguest(final User user) {
		HttpFallowController.fallowCancelRequest(LocalUserInfo.getInstance(
				mContext).getUserUid(), LocalUserInfo.getInstance(mContext)
				.getUserSession(), user.uid,
				new BaseJsonHttpResponseHandler<Object>() {

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {

						return null;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						// On success the user is removed by equality and the shortened list
						// replaces the cached one.
						if (1 == entity.getState()) {
							img_focus.setImageResource(R.drawable.pic_05);
							isFocus = false;
							DemoApplication.showToast("取消关注");
							contactList.remove(user);
							mCache.put("save_contactinfo_key",
									contactList);

						} else {
							// A non-1 state or a failure restores the followed state, since the
							// unfollow did not take effect.
							img_focus.setImageResource(R.drawable.pic_03);
							isFocus = true;
							DemoApplication.showToast("连接失败"
									+ entity.getState());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						img_focus.setImageResource(R.drawable.pic_03);
						isFocus = true;

						DemoApplication.showToast(mContext.getResources()
								.getString(R.string.connet_fail_response));
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause paired on each activity to record its
		// sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
