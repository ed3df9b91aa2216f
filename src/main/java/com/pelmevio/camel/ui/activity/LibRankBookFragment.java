/*
 * Shows ranked library books in a pull-to-refresh list whose footer loads further pages by offset,
 * passing the order code RANKBOOKORDERBY to both the adapter and each request. The first load is
 * lazy: lazyLoad requests page 0 only once the views exist (isPrepared), the inherited isVisible
 * flag is true and no response has yet arrived (mHasLoadedOnce). Later loads come from a swipe
 * (offset 0), from the load-more button or from a scroll onto the footer, with the offset set to
 * the adapter's count. Each response resets the refresh and footer state and then replaces the
 * adapter's content at offset 0 or appends to it.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.LibraryHome;
import com.pelmevio.camel.ui.adapter.LibContentAdapter;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class LibRankBookFragment extends LibBaseFragment implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener {

	private Context mContext;
	private ListView list_lib_content;
	private ArrayList<LibraryHome> mLibRankBooks = new ArrayList<LibraryHome>();
	private LibContentAdapter mLibAdapter;
	private SwipeRefreshLayout swipeLayout;
	private boolean isRefresh = false;// 是否刷新
	private LinearLayout common_loading;
	private int mVisibleLastIndex;
	private TextView btnLoadMore;
	private View mFooterView, layLoading;
	private TextView text_no_more;
	private static final int RANKBOOKORDERBY = 1;
	/**
	 * Set after initView in onActivityCreated; until then lazyLoad does nothing, because the views
	 * it touches have not been found yet.
	 */
	private boolean isPrepared;
	/**
	 * Set by any successful HTTP response, whatever its state, so lazyLoad never requests again
	 * afterwards; a failure leaves it clear so a later lazyLoad retries.
	 */
	private boolean mHasLoadedOnce;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rankBook = inflater.inflate(R.layout.fragment_lib_content,
				container, false);
		Log.i("xmq", "onCreateView++");
		return rankBook;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext must be set before initView, which inflates the footer with it; getView() is
		// usable here because onCreateView has returned.
		mContext = getActivity();
		// 初始化界面
		initView();

		isPrepared = true;
		// Covers the case where the fragment is already visible when its views become ready.
		lazyLoad();
		Log.i("xmq", "onActivityCreated++");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		list_lib_content = (ListView) getView().findViewById(
				R.id.list_lib_content);
		common_loading = (LinearLayout) getView().findViewById(
				R.id.common_loading);
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		list_lib_content.setOnScrollListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mFooterView = View.inflate(mContext, R.layout.layout_footerview, null);
		layLoading = mFooterView.findViewById(R.id.layLoading);
		btnLoadMore = (TextView) mFooterView.findViewById(R.id.btnLoadMore);
		text_no_more = (TextView) mFooterView.findViewById(R.id.text_no_more);
		btnLoadMore.setOnClickListener(this);
		layLoading.setOnClickListener(this);
		text_no_more.setOnClickListener(this);
		list_lib_content.addFooterView(mFooterView);
		mLibAdapter = new LibContentAdapter(mContext, mLibRankBooks,
				RANKBOOKORDERBY);
		list_lib_content.setAdapter(mLibAdapter);
	}

	/**
	 * 排行书籍
	 * 
	 * @param lastNo
	 *            已加载的条数
	 */
	private void getLibraryRankBook(final int lastNo) {
		// No page size is passed; the handler treats fewer than 20 results as the last page.
		HttpLibraryController.libraryHomeRequest(
				LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(),
				RANKBOOKORDERBY, lastNo, new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						// rawJsonResponse就是服务器端返回的json数据
						// 把json数据转换成BaseEntity对象
						isRefresh = false;
						swipeLayout.setRefreshing(false);
						setFooterLoaderMore();
						common_loading.setVisibility(View.GONE);
						mHasLoadedOnce = true;
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						if (1 == entity.getState()) {
							// 如果和服务器端联通
							// 将entity.getResult()得到的json字符串转换成javaBean对象
							mLibRankBooks = (ArrayList<LibraryHome>) JSON
									.parseArray(entity.getResult(),
											LibraryHome.class);
							// A short page, e.g. 7 books, switches the footer to no-more, which
							// also stops scroll loading; a full page of 20 leaves the load-more
							// button set above.
							if (mLibRankBooks.size() < 20) {
								setFooterNoMore();
								if (mLibRankBooks.size() == 0) {
									setFooterNoMore();
								}
							}
							// Offset 0 replaces the content, so a refresh drops old entries.
							if (lastNo == 0) {
								mLibAdapter.setLibContent(mLibRankBooks);
							} else {
								mLibAdapter.addLibContent(mLibRankBooks);
							}
						} else {
							// A state other than 1 only shows a toast; mHasLoadedOnce stays set,
							// so lazyLoad will not retry.
							DemoApplication.showToast("连接失败" + entity.getState());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						isRefresh = false;
						swipeLayout.setRefreshing(false);
						common_loading.setVisibility(View.GONE);
						// With the no-more text and the spinner hidden, a scroll onto the footer
						// can retry the same offset.
						setFooterGone();
						DemoApplication.showToast(mContext.getResources()
								.getString(R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// Returning null leaves the response argument of onSuccess null; the raw
						// string is parsed there instead.
						return null;
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, 20 loaded books put the footer at index 20, and stopping with it as the
		// last visible row requests offset 20.
		int itemsLastIndex = mLibAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// The footer's state is the end flag: no request while it shows a pending load or no more.
		if (scrollState == SCROLL_STATE_IDLE
				&& mVisibleLastIndex == lastIndex
				&& layLoading.getVisibility() != View.VISIBLE
				&& text_no_more.getVisibility() != View.VISIBLE) {
			setFooterRefreshing();
			getLibraryRankBook(mLibAdapter.getCount());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Last visible position, counting the footer row, read by onScrollStateChanged.
		mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onRefresh() {
		// Blocks a second refresh until a callback clears the flag.
		if (!isRefresh) {
			isRefresh = true;
			getLibraryRankBook(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the load-more button starts a request; taps on the spinner or the no-more text fall
		// to the default case.
		switch (v.getId()) {
		case R.id.btnLoadMore:
			setFooterRefreshing();
			getLibraryRankBook(mLibAdapter.getCount());
			break;

		default:
			break;
		}
	}

	/**
	 * A visible layLoading blocks scroll loading until a callback replaces it.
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
	}

	private void setFooterGone() {
		layLoading.setVisibility(View.GONE);
		btnLoadMore.setVisibility(View.GONE);
		text_no_more.setVisibility(View.GONE);
	}

	@Override
	protected void lazyLoad() {
		Log.i("xmq", "lazyLoad++");
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// The full-screen spinner is shown only for this first load; both callbacks hide it.
		common_loading.setVisibility(View.VISIBLE);
		// 请求数据
		getLibraryRankBook(0);
	}
}
