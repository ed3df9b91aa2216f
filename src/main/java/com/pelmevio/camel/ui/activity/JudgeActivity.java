/*
 * Shows the judge logs of the user named by the "USERID" extra as a list paged 20 entries at a
 * time, with pull-to-refresh and a load-more footer. Every load goes through getJudgeLogs with an
 * offset. The offset is 0 for the first load, for a refresh and for a return from AddJudgeActivity
 * with RESULT_JUDGE_ADDED, and it is the adapter's count for the footer button or a scroll onto
 * the footer. The response callback clears isRefresh, sets hasNoMoreData and the footer views,
 * shows or hides the new-judge entry, and replaces the adapter's list at offset 0 or appends to it
 * otherwise. The visibility of the footer's layLoading view doubles as the marker that a page
 * request is pending.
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
import com.pelmevio.camel.model.JudgeLogInfo;
import com.pelmevio.camel.ui.adapter.JudgeMentItemAdapter;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价列表
 */
public class JudgeActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
	
	private Context mContext;
	private ArrayList<JudgeLogInfo> mJudgeLogInfos=new ArrayList<JudgeLogInfo>();
	private JudgeMentItemAdapter mJudgeMentItemAdapter;
	private boolean isRefresh = false;//是否刷新
	private ListView listJudgeMent;
	private SwipeRefreshLayout swipeLayout;
	private TextView tvNewJudge,tvNodata;
	private LinearLayout common_loading;
	private int mVisibleLastIndex;
	private TextView btnLoadMore;
	private View mFooterView, layLoading;
	private TextView text_no_more;
	private String userid;
	/**
	 * Set when a page comes back with fewer than 20 entries, cleared when a full page comes back.
	 * While set, scrolling to the end requests no more.
	 */
	private boolean hasNoMoreData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_judge_list);
		mContext = this;
		userid = getIntent().getStringExtra("USERID");
		initUIAcionBar(getResources().getString(R.string.activity_judge));
		initView();
	}
	
	private void initView(){
		listJudgeMent = (ListView)findViewById(R.id.list_judge);
		tvNewJudge=(TextView)findViewById(R.id.tv_new_judge);
		tvNodata = (TextView)findViewById(R.id.tv_nodata);
		
		// On the viewer's own list the new-judge entry is hidden and gets no click listener; for
		// anyone else a tap opens AddJudgeActivity, though the isallowassess value in each
		// response can still hide or show it.
		if(userid.equals(LocalUserInfo.getInstance(mContext).getUserUid())){
			tvNewJudge.setVisibility(View.GONE);
		}else{
			tvNewJudge.setOnClickListener(this);
		}
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		listJudgeMent.setOnScrollListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
					  android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mFooterView = View.inflate(mContext, R.layout.layout_footerview, null);
		layLoading = mFooterView.findViewById(R.id.layLoading);
		btnLoadMore = (TextView) mFooterView.findViewById(R.id.btnLoadMore);
		text_no_more = (TextView) mFooterView.findViewById(R.id.text_no_more);
		common_loading = (LinearLayout)findViewById(R.id.common_loading);
		common_loading.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
		btnLoadMore.setOnClickListener(this);
		layLoading.setOnClickListener(this);
		text_no_more.setOnClickListener(this);
		// The footer is added before setAdapter, which older platform versions require. It is not
		// an item, so a tap on it reaches its own views and not onItemClick.
		listJudgeMent.addFooterView(mFooterView, null, false);
			
		//将BaseAdapter和listview绑定
		mJudgeMentItemAdapter=new JudgeMentItemAdapter(mContext,mJudgeLogInfos);
		listJudgeMent.setAdapter(mJudgeMentItemAdapter);
		//注册监听器
		listJudgeMent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The footer was added as not selectable, so taps on it do not arrive here; the
				// tapped entry's user is passed to ContactInfoActivity under "FUID".
				JudgeLogInfo.UserEntity user = mJudgeMentItemAdapter.getItem(position).getUser();
				Intent mIntent = new Intent(mContext,
						ContactInfoActivity.class);
				mIntent.putExtra("FUID", user);
				startActivity(mIntent);
		}
		});
		
		// The first page is requested only after the adapter and listeners are in place, so the
		// response has a list to fill.
		getJudgeLogs(0);
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick runs first for every tap; taps on layLoading and text_no_more reach only
		// it and the default case.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_new_judge://新建评价
			Intent intent = new Intent(this, AddJudgeActivity.class);
			intent.putExtra("userid", userid);
			// onActivityResult checks only the result code, not this request code 1.
			startActivityForResult(intent, 1);
			break;
		case R.id.btnLoadMore:
			setFooterRefreshing();
			// The offset is the number of entries already loaded, e.g. 40 after two full pages, so
			// the next page starts at entry 40.
			getJudgeLogs(mJudgeMentItemAdapter.getCount());
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an added judge triggers a reload from the start.
		if(resultCode == AddJudgeActivity.RESULT_JUDGE_ADDED){
			//刷新
			getJudgeLogs(0);
		}
	}
	
	/**
	 * 获取评价记录
	 * @param lastNo 已加载的条数
	 */
	private void getJudgeLogs(final int lastNo) {
		// The arguments are the viewed user, the viewer's uid and session, the offset and a page
		// size of 20, which the size check in onSuccess relies on.
		HttpLibraryController.getAssessmentLogs(userid,
				LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(), lastNo,20,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						try{
							// The loading state is reset before parsing so it is cleared even when
							// the state is not 1; setFooterLoaderMore is the default that the
							// page-size check below may replace.
							isRefresh = false;
							swipeLayout.setRefreshing(false);
							setFooterLoaderMore();
							common_loading.setVisibility(View.GONE);
								
							//rawJsonResponse就是服务器端返回的json数据
							//把json数据转换成BaseEntity对象
							BaseEntity entity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
							if(1 == entity.getState()){
									//如果和服务器端联通
									//将entity.getResult()得到的json字符串转换成javaBean对象
									ArrayList<JudgeLogInfo> judgeLogInfos = (ArrayList<JudgeLogInfo>) JSON.parseArray(
											new JSONObject(entity.getResult()).optString("datas"), JudgeLogInfo.class);
									// An isallowassess of 0, or a missing value, which optInt
									// reads as 0, hides the new-judge entry; a positive value
									// shows it; a negative value leaves it as it is.
									int allow = new JSONObject(entity.getResult()).optInt("isallowassess");
									if(allow==0){
										tvNewJudge.setVisibility(View.GONE);
									}else if(allow>0){
										tvNewJudge.setVisibility(View.VISIBLE);
									}
									// A short page marks the end: 13 entries sets hasNoMoreData,
									// while exactly 20 keeps the footer visible, so a last page of
									// 20 costs one more request that returns 0 entries.
									if(judgeLogInfos.size()<20){
										setFooterNoMore();
										hasNoMoreData = true;
									}else{
										hasNoMoreData = false;
										common_loading.setVisibility(View.GONE);
										mFooterView.setVisibility(View.VISIBLE);
									}
									// Offset 0 replaces the whole list, which is how refreshes
									// drop stale entries; an empty first page swaps the list for
									// the no-data text.
									if(lastNo == 0){
										mJudgeMentItemAdapter.setJudgeLogInfos(judgeLogInfos);
										if(judgeLogInfos.size() == 0){
											listJudgeMent.setVisibility(View.GONE);
											tvNodata.setVisibility(View.VISIBLE);
											setFooterGone();
										}else{
											listJudgeMent.setVisibility(View.VISIBLE);
											tvNodata.setVisibility(View.GONE);
										}
									}else{
										mJudgeMentItemAdapter.addJudgeLogInfos(judgeLogInfos);
									}
							}else{
								// Any state other than 1 only shows a toast with that state; the
								// list and hasNoMoreData stay as they were.
								DemoApplication.showToast("连接失败"+entity.getState());
							}
				
						}catch(JSONException e){
								e.printStackTrace();
								DemoApplication.showToast("连接失败");
						}
			
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, Object errorResponse) {
						// Clearing all footer views, layLoading included, lets a later scroll onto
						// the footer retry, since hasNoMoreData is left unchanged.
						isRefresh = false;
						swipeLayout.setRefreshing(false);
						setFooterGone();
						common_loading.setVisibility(View.GONE);
						DemoApplication.showToast(mContext.getResources()
								.getString(R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// Returning null leaves the response argument of onSuccess null; onSuccess
						// parses rawJsonResponse itself.
						return null;
					}
				});
	}
	
	/**
	 * Builds a dialog with the no-judge message and a button that dismisses it; a tap outside the
	 * dialog also closes it.
	 */
	private void showTextDialog() {
		final Dialog builder = new Dialog(mContext, R.style.about_dialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.alert_toast_dialog, null);
		builder.setContentView(view);
		TextView text_title = (TextView) view
				.findViewById(R.id.text_title);
		text_title.setText("暂无评价！");
		Button btn_ensure = (Button) view.findViewById(R.id.btn_ensure);
		builder.setCanceledOnTouchOutside(true);
		btn_ensure.setText("我知道了");
		btn_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onRefresh() {
		//这里执行刷新时候使用到的数据
		if(!isRefresh){
			// A swipe while a refresh is pending sends no second request; both callbacks clear the
			// flag.
			isRefresh = true;
			//刷新
			getJudgeLogs(0);
		}
			
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mJudgeMentItemAdapter.getCount() - 1; //数据集最后一项的索引
		// For example, with 20 items the footer sits at index 20. Loading starts when scrolling
		// stops with that row as the last visible one and no load is pending (the footer shows
		// layLoading until it arrives).
		int lastIndex = itemsLastIndex + 1; //加上底部的loadMoreView项
		if(scrollState == SCROLL_STATE_IDLE && mVisibleLastIndex == lastIndex && !hasNoMoreData && layLoading.getVisibility() != View.VISIBLE){
			setFooterRefreshing();
			getJudgeLogs(mJudgeMentItemAdapter.getCount());
		}
	}
	/**
	 * Keeps the position of the last row on screen for onScrollStateChanged; e.g. first row 15
	 * with 6 rows visible gives 20, the footer's position when 20 entries are loaded.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//这个firstVisibleItem是当前ListView中第一个Item的索引
		//visibleItemCount是能在当前屏幕显示的item总数
		//最后一项的索引应该是这两个参数的和减一
		mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		
	}
	
	/**
	 * A visible layLoading is what onScrollStateChanged reads as a pending load, so it stays
	 * visible until a callback replaces it.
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
	 * Unlike the other footer states, this one also hides common_loading and the footer view
	 * itself; only a later full page makes the footer visible again.
	 */
	private void setFooterNoMore() {
		layLoading.setVisibility(View.GONE);
		btnLoadMore.setVisibility(View.GONE);
		common_loading.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
		text_no_more.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the three inner views but leaves the footer row's own visibility alone.
	 */
	private void setFooterGone() {
		layLoading.setVisibility(View.GONE);
		btnLoadMore.setVisibility(View.GONE);
		text_no_more.setVisibility(View.GONE);
	}
}
