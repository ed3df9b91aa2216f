/*
 * Shows a paged list of borrowed books for the user id given in the "USERID" extra, ten records
 * per request. getBorrowList is the single loader: offset 0 replaces the adapter's list (first
 * load and swipe refresh), any other offset appends, and the next offset is the adapter's current
 * count. A footer under the list switches among loading, load-more and no-more states. A further
 * page is fetched by tapping load-more or when the list comes to rest with the footer row in view.
 * hasNoMoreData, isRefresh and the footer's loading state guard against repeated requests.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.BookBorrowInfo;
import com.pelmevio.camel.ui.adapter.BookBorrowItemAdapter;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class BorrowBookActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener {

	/**
	 * Id of the user whose borrowings are listed, sent to the request separately from the
	 * logged-in uid and session.
	 */
	private String id;

	private Context mContext;

	private ListView listBorrowBook;
	private LinearLayout common_loading;
	private TextView tvNodata;

	private SwipeRefreshLayout swipeLayout;
	private View layLoading;
	private View mFooterView;
	private TextView btnLoadMore, text_no_more;
	/**
	 * Adapter position of the last row on screen; onScroll updates it and onScrollStateChanged
	 * compares it with the footer's position.
	 */
	private int mVisibleLastIndex;
	/**
	 * Set once a page comes back short, which stops scroll-triggered loading; a full page, as a
	 * refresh may bring, clears it.
	 */
	private boolean hasNoMoreData;

	private BookBorrowItemAdapter mBookBorrowItemAdapter;
	private ArrayList<BookBorrowInfo> mBookBorrowInfos = new ArrayList<BookBorrowInfo>();

	/**
	 * Set when a swipe refresh starts and cleared by either response handler, so a second swipe
	 * while one is pending sends no request; the first load and load-more do not set it.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrow_list);
		mContext = this;

		Intent intent = getIntent();
		id = intent.getStringExtra("USERID");

		initUIAcionBar(getResources().getString(R.string.activity_borrow_book));
		initView();
	}

	private void initView() {
		listBorrowBook = (ListView) findViewById(R.id.list_borrow_book);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		swipeLayout.setOnRefreshListener(this);
		listBorrowBook.setOnScrollListener(this);

		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// The footer is added before setAdapter, as older Android versions require for footer
		// views.
		mFooterView = View.inflate(mContext, R.layout.layout_footerview, null);
		layLoading = mFooterView.findViewById(R.id.layLoading);
		btnLoadMore = (TextView) mFooterView.findViewById(R.id.btnLoadMore);
		text_no_more = (TextView) mFooterView.findViewById(R.id.text_no_more);
		common_loading = (LinearLayout) findViewById(R.id.common_loading);
		tvNodata = (TextView) findViewById(R.id.tv_nodata);
		// The full-screen loading view stays up until the first response, success or failure.
		common_loading.setVisibility(View.VISIBLE);

		btnLoadMore.setOnClickListener(this);
		layLoading.setOnClickListener(this);
		// Taps on the loading row and on the no-more text also reach onClick, which ignores them.
		text_no_more.setOnClickListener(this);
		listBorrowBook.addFooterView(mFooterView);
		// Kept hidden until a response brings a full page.
		mFooterView.setVisibility(View.GONE);

		mBookBorrowItemAdapter = new BookBorrowItemAdapter(mContext,
				mBookBorrowInfos);
		listBorrowBook.setAdapter(mBookBorrowItemAdapter);
		listBorrowBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		getBorrowList(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnLoadMore:
			setFooterRefreshing();
			// The offset equals the item count, so with 20 rows loaded the next request starts at
			// 20.
			getBorrowList(mBookBorrowItemAdapter.getCount());
			break;
		default:
			break;
		}
	}

	private void getBorrowList(int lastNo) {
		HttpLibraryController.getBorrowList(id, LocalUserInfo.getInstance(
				mContext).getUserUid(), LocalUserInfo.getInstance(mContext)
				.getUserSession(), lastNo, 10, new BaseJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {

				// Reset first so the refresh indicator, footer and loading view clear even when
				// the server state is not 1; the footer falls back to load-more here.
				isRefresh = false;
				swipeLayout.setRefreshing(false);
				setFooterLoaderMore();
				common_loading.setVisibility(View.GONE);

				BaseEntity baseEntity = JSON.parseObject(rawJsonResponse,
						BaseEntity.class);

				if (1 == baseEntity.getState()) {

					ArrayList<BookBorrowInfo> borrowInfos = (ArrayList<BookBorrowInfo>) JSON
							.parseArray(baseEntity.getResult(),
									BookBorrowInfo.class);

					// A page shorter than 10 marks the end: 7 rows hides the footer and blocks
					// scroll loading, while exactly 10 shows load-more again even if nothing
					// follows.
					if (borrowInfos.size() < 10) {
						setFooterNoMore();
						hasNoMoreData = true;
					} else {
						mFooterView.setVisibility(View.VISIBLE);
						hasNoMoreData = false;
					}

					// Offset 0 means a first load or a refresh, so the list is replaced; an empty
					// first page swaps the list for the no-data text.
					if (0 == lastNo) {
						mBookBorrowItemAdapter.setBookBorrowInfos(borrowInfos);
						if (borrowInfos.size() == 0) {
							listBorrowBook.setVisibility(View.GONE);
							tvNodata.setVisibility(View.VISIBLE);
							setFooterGone();
						} else {
							listBorrowBook.setVisibility(View.VISIBLE);
							tvNodata.setVisibility(View.GONE);
						}
					} else {
						// Later pages are appended after the rows already shown.
						mBookBorrowItemAdapter.addBookBorrowInfos(borrowInfos);
					}
				} else {
					DemoApplication.showToast("连接失败" + baseEntity.getState());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Object errorResponse) {
				isRefresh = false;
				swipeLayout.setRefreshing(false);
				// Only the footer's children are hidden; the footer view keeps its visibility, and
				// hasNoMoreData keeps its previous value.
				setFooterGone();
				common_loading.setVisibility(View.GONE);
				DemoApplication.showToast(mContext.getResources().getString(
						R.string.connet_fail_response));
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return null;
			}
		});
	}

	private void showTextDialog() {
		final Dialog builder = new Dialog(mContext, R.style.about_dialog);
		View view = (LayoutInflater.from(mContext)).inflate(
				R.layout.alert_toast_dialog, null);
		builder.setContentView(view);

		TextView text_title = (TextView) view.findViewById(R.id.text_title);
		text_title.setText("暂无数据！");

		Button btn_ensure = (Button) view.findViewById(R.id.btn_ensure);
		builder.setCanceledOnTouchOutside(true);
		btn_ensure.setText("我知道了");
		btn_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
				finish();
			}
		});
		builder.show();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		if(!isRefresh) {
			isRefresh = true;
			getBorrowList(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits right after the last item, so its position equals the item count: with
		// 10 items and rows 3 to 10 on screen, mVisibleLastIndex is 10 and a load starts.
		int itemsLastIndex = mBookBorrowItemAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		// Loads only when scrolling has stopped, more data may exist and the footer is not already
		// loading; the last check stops repeated idle events from requesting the same offset
		// twice.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mVisibleLastIndex == lastIndex && !hasNoMoreData
				&& layLoading.getVisibility() != View.VISIBLE) {
			setFooterRefreshing();
			getBorrowList(mBookBorrowItemAdapter.getCount());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Each footer helper shows at most one of the three footer children; setFooterNoMore also
	 * hides the whole footer.
	 */
	private void setFooterRefreshing() {
		layLoading.setVisibility(View.VISIBLE);
		btnLoadMore.setVisibility(View.GONE);
		text_no_more.setVisibility(View.GONE);
	}

	private void setFooterLoaderMore() {
		layLoading.setVisibility(View.GONE);
		btnLoadMore.setVisibility(View.VISIBLE);
		text_no_more.setVisibility(View.GONE);
	}

	private void setFooterNoMore() {
		layLoading.setVisibility(View.GONE);
		btnLoadMore.setVisibility(View.GONE);
		text_no_more.setVisibility(View.VISIBLE);
		mFooterView.setVisibility(View.GONE);
	}

	private void setFooterGone() {
		layLoading.setVisibility(View.GONE);
		btnLoadMore.setVisibility(View.GONE);
		text_no_more.setVisibility(View.GONE);
	}
}
