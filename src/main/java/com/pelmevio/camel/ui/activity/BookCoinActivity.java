/*
 * Shows the user's book coins, first from the user cached under "save_userinfo_key" and then, on
 * each resume, from the account info reply. A successful reply updates the text and writes the new
 * count back into the cached user, so the next opening starts from it. A failed reply leaves the
 * shown value as it was. The exchange image opens ExchangeBookActivity.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpAccountController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 我的书币：书币数量、获取方法，以及兑换图书的入口
 */
public class BookCoinActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_book_coin;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_books_coin);
		// The same ACache key holds the user that ChatActivity reads as its own profile.
		mCache = ACache.get(this);
		((TextView) findViewById(R.id.text_title)).setText(R.string.activity_book_coin);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		tv_book_coin = (TextView) findViewById(R.id.tv_book_coin);
		findViewById(R.id.img_exchange_book_btn).setOnClickListener(this);
		// 先显示缓存的用户书币
		User user = (User) mCache.getAsObject("save_userinfo_key");
		// With no cached user the screen shows 0 until the reply arrives.
		tv_book_coin.setText("" + (user == null ? 0 : user.coin));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_exchange_book_btn:
			startActivity(new Intent(this, ExchangeBookActivity.class));
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

	/**
	 * 从服务器取最新的书币数，并更新缓存的用户
	 */
	private void getCoinRequest() {
		HttpAccountController.accountInfoRequest(LocalUserInfo.getInstance(this).getUserUid(),
				LocalUserInfo.getInstance(this).getUserSession(), new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						BaseEntity mBaseEntity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						// Only state 1 changes anything; any other state is ignored without a
						// message.
						if (1 == mBaseEntity.getState()) {
							// The result text is parsed again as a JSON object; getIntValue gives
							// 0 when "coin" is missing.
							int coin = JSON.parseObject(mBaseEntity.getResult()).getIntValue("coin");
							tv_book_coin.setText("" + coin);
							User user = (User) mCache.getAsObject("save_userinfo_key");
							// With nothing cached, the fresh count is shown but not stored.
							if (user != null) {
								user.coin = coin;
								// Putting the whole user back replaces the cached object under the
								// same key.
								mCache.put("save_userinfo_key", user);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							Object errorResponse) {
						// 失败时保留缓存的书币数
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return null;
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, after the cached value from onCreate, so coming back from the
		// exchange screen reloads the count.
		getCoinRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
