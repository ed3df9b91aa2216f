/*
 * Shows one book's details. onCreate sets the title and the shared image loader, then initData
 * wires the views, reads the book id from the "BID" intent extra, starts the detail request and
 * shows a progress dialog. The response handler dismisses the dialog on either outcome. When the
 * server state is 1 it parses the result into mBookDetail and calls showBookDetail to fill the
 * views.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpBookController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.BookDetail;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class BookDetatilActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	/**
	 * Process-wide Universal Image Loader singleton, used to load the cover picture.
	 */
	private ImageLoader imageLoader;

	private TextView tvTitle;
	private ImageView img_back;

	private ImageView img_book_pic;
	private TextView text_book_name, text_book_author, text_book_content;
	private TextView text_group_num;

	private LinearLayout line_book_detail;

	/**
	 * Set only by a successful response, and showBookDetail reads it, so showBookDetail must run
	 * only after that parse succeeds.
	 */
	private BookDetail mBookDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		mContext = this;

		tvTitle = (TextView) findViewById(R.id.text_title);
		tvTitle.setText(R.string.activity_book_detail);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		initData();
	}

	private void initData() {
		img_back = (ImageView) findViewById(R.id.img_back);

		img_book_pic = (ImageView) findViewById(R.id.img_book_pic);
		text_book_name = (TextView) findViewById(R.id.text_book_name);
		text_book_author = (TextView) findViewById(R.id.text_book_author);
		text_book_content = (TextView) findViewById(R.id.text_book_content);

		line_book_detail = (LinearLayout) findViewById(R.id.line_book_detail);

		text_group_num = (TextView) findViewById(R.id.text_group_num);

		img_back.setVisibility(View.VISIBLE);

		img_back.setOnClickListener(this);

		Intent intent = getIntent();
		// May be null if the launching intent lacks the extra; it is passed to the request
		// unchanged.
		String bid = intent.getStringExtra("BID");

		getBookDetail(bid);

		// Shown once the request has been started; both onSuccess and onFailure dismiss it.
		showProgreessDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reveals the detail container and fills it from mBookDetail, with a label prefix before the
	 * author and a "人" suffix after the member count.
	 */
	private void showBookDetail() {
		line_book_detail.setVisibility(View.VISIBLE);

		imageLoader.displayImage(mBookDetail.coverurl, img_book_pic,
				ImageLoaderOptions.optionsLibrary);
		text_book_name.setText(mBookDetail.name);
		text_book_author.setText("作者：" + mBookDetail.author);
		text_book_content.setText(mBookDetail.intro);
		text_group_num.setText(mBookDetail.cmember + "人");
	}

	private void getBookDetail(String bid) {
		HttpBookController.bookDetailRequest(LocalUserInfo.getInstance(mContext)
				.getUserUid(), LocalUserInfo.getInstance(mContext)
				.getUserSession(), bid, new BaseJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {

				dismissProgressDialog();

				BaseEntity baseEntity = JSON.parseObject(rawJsonResponse,
						BaseEntity.class);

				// A state of 1 means success; any other state is shown in a toast with the number
				// appended, so state 0 gives the failure text followed by "0".
				if (1 == baseEntity.getState()) {
					// A malformed result makes the parse or the display throw; the trace is
					// printed and the views stay as they were.
					try {
						mBookDetail = JSON.parseObject(
								baseEntity.getResult(), BookDetail.class);
						showBookDetail();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					DemoApplication.showToast("连接失败" + baseEntity.getState());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Object errorResponse) {
				dismissProgressDialog();
				DemoApplication.showToast(getResources().getString(
						R.string.connet_fail_response));
			}

			// Returning null leaves the parsed response object null; both handlers work from the
			// raw JSON text instead.
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return null;
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can time the page.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
