/*
 * Shows the users who liked content of the user given by the USERID extra, with pull-to-refresh
 * and paging through a list footer. getLibraryParize takes an offset: 0 reloads the first page and
 * replaces the adapter data, and any other value appends a page. The adapter count is passed as
 * the next offset. The footer has loading, load-more and no-more states set by the setFooter
 * methods. hasNoMoreData and isRefresh keep paging and refreshing from firing again while they
 * should not. Tapping a row opens that liker's contact info.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.FateUser;
import com.pelmevio.camel.ui.adapter.PraiseMoreAdapter;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 *
 * 点赞更多
 */
public class PraiseMoreActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{
	 private ListView list_praise;
	 private ImageView img_back;
	 private Context mContext;
	 private SwipeRefreshLayout swipeLayout;
	 private ArrayList<FateUser> mPraiseInfo =new ArrayList<FateUser>();
	 private PraiseMoreAdapter mPraiseAdapter;
	 /**
	  * True while a pull-to-refresh request is in flight; both callbacks clear it.
	  */
	 private boolean isRefresh = false;
	 private String mFuid;
	
	// 加载更多
	private View mFooterView;
	private LinearLayout common_loading;
	private View layLoading;
	private TextView btnLoadMore;
	private TextView text_no_more;
	/**
	 * Set when a page comes back shorter than 20 rows; only onRefresh clears it.
	 */
	private boolean hasNoMoreData;
	/**
	 * Last visible list position, footer included. onScroll updates it and onScrollStateChanged
	 * reads it.
	 */
	private int mVisibleLastIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_praise); 
		mContext = this;
		inintView();
	}
	private  void inintView(){
		((TextView)findViewById(R.id.text_title)).setText(R.string.activity_praise);
		list_praise = (ListView) findViewById(R.id.list_praise);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		
		mPraiseAdapter =new PraiseMoreAdapter(mContext, mPraiseInfo);
		list_praise.setAdapter(mPraiseAdapter);
		list_praise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = mPraiseAdapter.getItem(position).user;
				Intent mIntent = new Intent(mContext,ContactInfoActivity.class);
				// Passes the liker's User object itself under the FUID key, not an id string.
				mIntent.putExtra("FUID", user);
				startActivity(mIntent);
			}
		});
		// 下拉刷新
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		list_praise.setOnScrollListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		
		//添加尾部
		mFooterView =View.inflate(mContext, R.layout.layout_footerview, null);
		layLoading = mFooterView.findViewById(R.id.layLoading);
		btnLoadMore = (TextView) mFooterView.findViewById(R.id.btnLoadMore);
		text_no_more = (TextView) mFooterView.findViewById(R.id.text_no_more);
		// Loading view from the activity layout rather than the footer; both callbacks hide it
		// after the first response.
		common_loading = (LinearLayout)findViewById(R.id.common_loading);
		
		btnLoadMore.setOnClickListener(this);
		layLoading.setOnClickListener(this);
		text_no_more.setOnClickListener(this);
		// The footer is not an item, so a tap on it never reaches onItemClick.
		list_praise.addFooterView(mFooterView, null, false);
		
		mFuid = getIntent().getStringExtra("USERID");
		// The first load uses offset 0, so it replaces whatever the adapter holds.
		getLibraryParize(0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btnLoadMore:
			setFooterRefreshing();
			// The offset is the number of rows already shown. For example, after one full page it
			// is 20, so the next request starts after those rows.
			getLibraryParize(mPraiseAdapter.getCount());
			break;
		default:
			break;
		}		
	}
	
	// 共享获取点赞列表
	private void getLibraryParize(final int lastNo){
		HttpLibraryController.libraryGetParizeRequest(LocalUserInfo.getInstance(mContext).getUserUid(), LocalUserInfo.getInstance(mContext).getUserSession(),
				mFuid, lastNo,new BaseJsonHttpResponseHandler() {
					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						return null;
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							Object response) {
						// Resets the refresh state and puts the footer back to the load-more
						// button first, so the page-size check below can override it.
						isRefresh  = false;
						swipeLayout.setRefreshing(false);
						setFooterLoaderMore();
						common_loading.setVisibility(View.GONE);
						BaseEntity baseEntity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						if(1 == baseEntity.getState()){
							 mPraiseInfo = (ArrayList<FateUser>) JSON.parseArray(baseEntity.getResult(), FateUser.class);
							 // A page shorter than 20 rows is treated as the last one. For
							 // example, 7 rows show the no-more text, and 0 rows hide the footer
							 // entirely.
							 if (mPraiseInfo.size() < 20) {
								 setFooterNoMore();
								hasNoMoreData = true;
								if (mPraiseInfo.size() == 0) {
									setFooterGone();
								}
							}
							 // lastNo 0 means a first load or a refresh, so the list is replaced;
							 // any other offset appends the page.
							 if(0 == lastNo){
								 mPraiseAdapter.setPraiseMore(mPraiseInfo);
							 }else{
								 mPraiseAdapter.addPraiseMore(mPraiseInfo);
							 }
						}else{
							// A non-success state shows a toast with the state number and leaves
							// the list unchanged.
							DemoApplication.showToast("连接失败" + baseEntity.getState());
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, Object errorResponse) {
						isRefresh  = false;
						swipeLayout.setRefreshing(false);
						// Failure hides the footer but leaves hasNoMoreData unchanged, so scrolling to
						// the end again retries.
						setFooterGone();
						common_loading.setVisibility(View.GONE);
						DemoApplication.showToast(mContext.getResources().getString(R.string.connet_fail_response));
					}
				});
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 rows, items use positions 0–19 and the footer is 20, so lastIndex is 20. Paging
		// starts only when scrolling stops with the footer visible, more data may exist and no
		// load is already showing.
		int itemsLastIndex = mPraiseAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mVisibleLastIndex == lastIndex && !hasNoMoreData
				&& layLoading.getVisibility() != View.VISIBLE) {
			// 加载更多
			setFooterRefreshing();
			getLibraryParize(mPraiseAdapter.getCount());
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的索引
		mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	public void onRefresh() {
		// Ignores a pull while a refresh is already pending. Clearing hasNoMoreData re-enables paging
		// after a reload from 0.
		if(!isRefresh){
			isRefresh = true;
			hasNoMoreData = false;
			getLibraryParize(0);
		}
	}
	/**
	 * Shows only the loading indicator. layLoading being visible is also what blocks a second
	 * scroll-triggered load.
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
	/**
	 * Shows only the no-more text, whereas setFooterGone hides all three views.
	 */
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
}
