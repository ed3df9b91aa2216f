/*
 * Shows the signed-in user's notification messages as a list that loads in pages. Each page is
 * fetched from the server by item offset and either replaces the list (offset 0) or is added to
 * its end. A footer under the list shows one of four states: a loading row, a load-more button, a
 * no-more text, or nothing. The next page loads when the user taps the button or stops scrolling
 * with the footer as the last visible row. While a request runs, the footer's loading row is
 * visible, and that visibility is what prevents a second scroll load from starting.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpMessageController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.NotifyInfo;
import com.pelmevio.camel.ui.adapter.SessionNotifyAdapter;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class NotifyFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private LinearLayout common_loading;
	private ListView list_session_nofity;
	private Context mContext;
	private TextView noDataTv;
	// footerview
	private View mFooterView;
	private View layLoading;
	private TextView btnLoadMore, text_no_more;
	/**
	 * Adapter position of the last row on screen, footer included; onScroll writes it and
	 * onScrollStateChanged compares it with the footer position.
	 */
	private int mVisibleLastIndex; // 最后的可视项索引
	/**
	 * Set once a short page arrives and cleared only by a reload from offset 0, so it blocks
	 * scroll loads until the next refresh.
	 */
	private boolean hasNoMoreData;
	/**
	 * Backing list handed to the adapter; the adapter's set and add methods change what it shows.
	 */
	private ArrayList<NotifyInfo.NotifyMsg> mNotifyMegs = new ArrayList<NotifyInfo.NotifyMsg>();
	private SessionNotifyAdapter mNotifyAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 解析布局
		View view = inflater.inflate(R.layout.fragment_notify, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = getActivity();
		// initView calls getView(), which only returns the layout after onCreateView has finished,
		// so setup happens here.
		initView();
	}

	private void initView() {
		list_session_nofity = (ListView) getView().findViewById(
				R.id.list_session_nofity);
		common_loading = (LinearLayout) getView().findViewById(
				R.id.common_loading);
		noDataTv = (TextView) getView().findViewById(R.id.tv_nodata);
		// The full-screen spinner stays up until the first response and is hidden in both the
		// success and failure callbacks.
		common_loading.setVisibility(View.VISIBLE);
		mNotifyAdapter = new SessionNotifyAdapter(mContext, mNotifyMegs);
		list_session_nofity.setAdapter(mNotifyAdapter);

		list_session_nofity.setOnScrollListener(this);
		//加载listview底部视图
		mFooterView = View.inflate(mContext, R.layout.layout_footerview, null);
		layLoading = mFooterView.findViewById(R.id.layLoading);
		btnLoadMore = (TextView) mFooterView.findViewById(R.id.btnLoadMore);
		text_no_more = (TextView) mFooterView.findViewById(R.id.text_no_more);
		
		list_session_nofity.addFooterView(mFooterView);
		
		btnLoadMore.setOnClickListener(this);

		getNotifyMessageList(0);
	}

	/**
	 * lastNo is the number of items already shown, used as the server offset; 0 means a fresh load
	 * whose page replaces the list. With one page of 20 shown, the next call passes 20.
	 */
	private void getNotifyMessageList(final int lastNo) {
		HttpMessageController.MessageRequest(LocalUserInfo.getInstance(mContext)
				.getUserUid(), LocalUserInfo.getInstance(mContext)
				.getUserSession(), lastNo, new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						// The footer goes back to the load-more button before the body is read, so
						// a reply whose state is not 1 still leaves the user a way to retry.
						setFooterLoaderMore();
						common_loading.setVisibility(View.GONE);
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						// Only state 1 changes the list; any other state just ends the loading
						// display.
						if (1 == entity.getState()) {

							NotifyInfo mNotifyInfos = JSON.parseObject(
									entity.getResult(), NotifyInfo.class);
							if (mNotifyAdapter != null) {
								// A refresh starts over, so a last page seen before no longer counts.
								if (lastNo == 0) {
									hasNoMoreData = false;
								}
								// Fewer than 20 messages means this was the last page, so
								// hasNoMoreData stops further scroll loads; an empty page also hides
								// the footer entirely.
								if (mNotifyInfos.msgs.size() < 20) {
									setFooterNoMore();
									hasNoMoreData = true;
									if (mNotifyInfos.msgs.size() == 0) {
										setFooterGone();
									}
								}
								
								if (lastNo == 0) {
									mNotifyAdapter.setSessionNotifyContent(mNotifyInfos.msgs);									
								} else {
									mNotifyAdapter.addSessionNotifyContent(mNotifyInfos.msgs);
								}
								// The count is taken after merging, so an empty later page does
								// not show the no-data text while earlier pages remain.
								if (mNotifyAdapter.getCount() == 0) {
									noDataTv.setVisibility(View.VISIBLE);
									list_session_nofity.setVisibility(View.GONE);
								} else {
									noDataTv.setVisibility(View.GONE);
									list_session_nofity.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						common_loading.setVisibility(View.GONE);
						// Hiding every footer part also hides layLoading, so the next idle scroll
						// onto the footer can retry the same offset.
						setFooterGone();
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// Returning null leaves the response argument unused; onSuccess parses
						// rawJsonResponse itself.
						return null;
					}
				});
	}

	/**
	 * Public entry that reloads from offset 0, replacing the current messages and re-enabling
	 * scroll loads.
	 */
	public void refreshNotify() {
		getNotifyMessageList(0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer takes one extra position after the data, so with 20 items the data ends at
		// index 19 and the footer sits at 20. A load fires only when that footer is the last
		// visible row and no page is loading (the footer shows layLoading until it arrives).
		int itemsLastIndex = mNotifyAdapter.getCount() - 1; //数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; //加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mVisibleLastIndex == lastIndex && !hasNoMoreData
				&& layLoading.getVisibility() != View.VISIBLE) {
			setFooterRefreshing();
			getNotifyMessageList(mNotifyAdapter.getCount());
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// With 20 items, first visible 12 and 9 rows visible, this is 12 + 9 - 1 = 20, the
		// footer's position, which allows a load.
		mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 正在加载.
	 */
	private void setFooterRefreshing() {
		layLoading.setVisibility(View.VISIBLE);
		btnLoadMore.setVisibility(View.GONE);
		text_no_more.setVisibility(View.GONE);
	}

	/**
	 * 加载更多.
	 */
	private void setFooterLoaderMore() {
		layLoading.setVisibility(View.GONE);
		btnLoadMore.setVisibility(View.VISIBLE);
		text_no_more.setVisibility(View.GONE);
	}

	/**
	 * 没有更多.
	 */
	private void setFooterNoMore() {
		layLoading.setVisibility(View.GONE);
		btnLoadMore.setVisibility(View.GONE);
		text_no_more.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏底部视图.
	 */
	private void setFooterGone() {
		layLoading.setVisibility(View.GONE);
		btnLoadMore.setVisibility(View.GONE);
		text_no_more.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLoadMore:
			setFooterRefreshing();
			// Uses the same offset rule as the scroll path, so both triggers request the page
			// after the items already shown.
			getNotifyMessageList(mNotifyAdapter.getCount());
			break;
		default : 
			break;
		
		}
		
	}

}
