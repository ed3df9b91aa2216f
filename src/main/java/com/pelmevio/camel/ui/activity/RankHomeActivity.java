/*
 * Shows a ranking screen: the current user's own rank in a header above a list of other users'
 * ranks. initData first fills both from the rank library saved in LocalUserInfo, then asks the
 * server for the first page and for share data. mRankLibArrys, myRank and mAdapter are shared by
 * the saved view and the network callbacks, which replace or extend them on success. On every path
 * the user from getUserFeedBack is removed from the rank lists before display. Rows and the header
 * open ContactInfoActivity for their user, and the share button opens a one-key share panel.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.http.HttpShareController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.RankInfo;
import com.pelmevio.camel.model.RankLibrary;
import com.pelmevio.camel.model.ShareInfo;
import com.pelmevio.camel.ui.adapter.RankHomeAdapter;
import com.pelmevio.camel.ui.widget.ListViewForScrollView;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.pelmevio.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 排行榜首页
 *
 */
public class RankHomeActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private ImageView img_back;
	private ImageView img_share;
	private ImageView img_head;
	private TextView text_name;
	private TextView text_rank_num;
	private TextView text_obtain_books;
	private RelativeLayout rel_my_rank;
	private ListViewForScrollView list_rank_home;
	private PullToRefreshLayout ptrl;
	private RankHomeAdapter mAdapter;
	private ScrollView scroll_view;
	/**
	 * Starts empty so the feedback-user check and the adapter in initData still work when no rank
	 * library has been saved.
	 */
	private ArrayList<RankInfo> mRankLibArrys = new ArrayList<RankInfo>();
	private RankLibrary mRankLib;
	private ShareInfo shareInfo;
	private LinearLayout line_content;
	private RankInfo myRank;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_library);
		mContext = this;
		imageLoader = ImageLoader.getInstance();
		// The shared loader is set up with default options before any displayImage call in
		// initData or refreshData.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		initView();
		initData();
		
	}
	
	private void initView(){
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(R.string.activity_rank_home);
		
		list_rank_home = (ListViewForScrollView) findViewById(R.id.list_rank_home);
		img_head = (ImageView)findViewById(R.id.img_head);
		text_name = (TextView)findViewById(R.id.text_name);
		text_rank_num = (TextView) findViewById(R.id.text_rank_num);
		text_obtain_books = (TextView) findViewById(R.id.text_obtain_books);
		rel_my_rank = (RelativeLayout) findViewById(R.id.rel_my_rank);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_share = (ImageView) findViewById(R.id.img_share);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		line_content = (LinearLayout)findViewById(R.id.line_content);
		ptrl.setOnRefreshListener(new RnakHomeListener());
		img_back.setVisibility(View.VISIBLE);
		img_share.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		img_share.setOnClickListener(this);
		rel_my_rank.setOnClickListener(this);
		scroll_view = (ScrollView)findViewById(R.id.scroll_view);
		scroll_view.smoothScrollTo(0, 0);
		list_rank_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mRankLibArrys, so the list rows must stay in the same order
				// as that list.
				User user = mRankLibArrys.get(position).user;
				Intent mIntent = new Intent(mContext, ContactInfoActivity.class);
				mIntent.putExtra("FUID", user);
				startActivity(mIntent);
			}
		});
	}
	
	/**
	 * 初始化Data数据
	 */
	private void initData(){
		// With no saved library the header is left as laid out, and line_content only becomes
		// visible once getRankHome succeeds.
		mRankLib = LocalUserInfo.getInstance(mContext).getUserRankLibrary();
		if(mRankLib !=null){
			line_content.setVisibility(View.VISIBLE);
			myRank = mRankLib.myrank;
			mRankLibArrys = mRankLib.ranks;
			text_name.setText(myRank.user.name);
			imageLoader.displayImage(myRank.user.head, img_head, ImageLoaderOptions.optionsRounded);
			// The rank number is turned into a string and put into the format, so a rank of 5
			// fills the placeholder with "5".
			text_rank_num.setText(String.format(getResources().getString(R.string.rank_library_rank_num), myRank.rank+""));
			text_obtain_books.setText(String.format(getResources().getString(R.string.rank_library_book_num), myRank.count+""));
		}
		// Only user is set on this probe, so contains and remove rely on RankInfo's equality, and
		// remove drops only the first match.
		RankInfo mFeedRank = new RankInfo();
		mFeedRank.user = LocalUserInfo.getInstance(mContext).getUserFeedBack();
		if (mRankLibArrys.contains(mFeedRank)) {
			mRankLibArrys.remove(mFeedRank);
		}
		mAdapter = new RankHomeAdapter(mContext,mRankLibArrys);
		list_rank_home.setAdapter(mAdapter);
		// Both requests are asynchronous, and their callbacks may arrive in either order.
		getRankHome();
		getShareDataReguest();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_my_rank:
			
			// myRank comes from the saved library or from a successful getRankHome; until one of
			// those has run there is no user to open.
			User user = myRank.user;
			Intent mIntent = new Intent(mContext, ContactInfoActivity.class);
			mIntent.putExtra("FUID", user);
			startActivity(mIntent);
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.img_share:
			// Every tap asks for share data again. If none has arrived yet, a toast is shown and
			// the tap does nothing more, so a later tap can share once the response has set
			// shareInfo.
			getShareDataReguest();
			if (shareInfo == null) {
				DemoApplication.showToast("正在获取分享链接");
				return;
			}
			showShare(shareInfo.content, shareInfo.link);
			break;

		default:
			break;
		}
	}
	
	/**
	 * A pull down reloads the first page, and a pull up appends the next page.
	 */
	public class RnakHomeListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			getRankHome();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			getMoreRanks();
		}

	}

	private void getRankHome() {
		HttpLibraryController.RankHomeRequest(
				LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(),
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						dismissProgressDialog();
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						// Only state 1 counts as success. Any other state is appended to the
						// failure toast, so state 0 shows the failure text followed by 0.
						if (1 == entity.getState()) {
							mRankLib = JSON.parseObject(entity.getResult(),
									RankLibrary.class);
							// The field is replaced with the new page, not merged with rows added
							// earlier by getMoreRanks.
							mRankLibArrys = mRankLib.ranks;
							RankInfo mFeedRank = new RankInfo();
							mFeedRank.user = LocalUserInfo.getInstance(mContext)
									.getUserFeedBack();
							if (mRankLibArrys.contains(mFeedRank)) {
								mRankLibArrys.remove(mFeedRank);
							}
							myRank = mRankLib.myrank;
							mAdapter.setRanks(mRankLibArrys);
							scroll_view.smoothScrollTo(0, 0);
							refreshData();
							// The raw result is saved only after it has been parsed and shown, so
							// a failed or rejected response keeps the earlier saved library.
							LocalUserInfo.getInstance(mContext)
									.setUserRankLibrary(entity.getResult());
							// refreshFinish gets 0 here and 1 on both failure paths, so the
							// pull-down state ends either way.
							ptrl.refreshFinish(0);
						} else {
							DemoApplication.showToast("连接失败"
									+ entity.getState());
							ptrl.refreshFinish(1);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						dismissProgressDialog();
						DemoApplication.showToast(getResources().getString(
								R.string.connet_fail_response));
						ptrl.refreshFinish(1);

					}

					// Returning null makes the response argument of onSuccess always null. Each
					// callback parses rawJsonResponse itself with fastjson.
					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}
				});
	}

	/**
	 * The cursor sent is the rank field of the last item in mRankLibArrys, or 0 when that list is
	 * empty. A list ending at rank 20 sends 20.
	 */
	private void getMoreRanks() {
		HttpLibraryController.RankListRequest(
				LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(),
				mRankLibArrys.isEmpty() ? 0 : mRankLibArrys.get(mRankLibArrys.size() - 1).rank, new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						dismissProgressDialog();
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						if (1 == entity.getState()) {
							// Here the result is a JSON array of RankInfo. The feedback user is
							// removed before the page is handed to the adapter through addRanks.
							ArrayList<RankInfo> ranks = (ArrayList<RankInfo>) JSON.parseArray(
									entity.getResult(), RankInfo.class);
							RankInfo mFeedRank = new RankInfo();
							mFeedRank.user = LocalUserInfo.getInstance(mContext)
									.getUserFeedBack();
							if (ranks.contains(mFeedRank)) {
								ranks.remove(mFeedRank);
							}
							mAdapter.addRanks(ranks);
							ptrl.loadmoreFinish(0);
						} else {
							DemoApplication.showToast("连接失败"
									+ entity.getState());
							ptrl.loadmoreFinish(1);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						dismissProgressDialog();
						DemoApplication.showToast(getResources().getString(
								R.string.connet_fail_response));
						ptrl.loadmoreFinish(1);

					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}
				});
	}

	/**
	 * Fills the header from myRank in the same way initData does for the saved library; myRank and
	 * its user must both be set.
	 */
	private void refreshData() {
		line_content.setVisibility(View.VISIBLE);
		imageLoader.displayImage(
				myRank.user.head,img_head, ImageLoaderOptions.optionsRounded);
		text_name.setText(myRank.user.name);
		text_rank_num.setText(String.format(getResources().getString(R.string.rank_library_rank_num), myRank.rank+""));
		text_obtain_books.setText(String.format(getResources().getString(R.string.rank_library_book_num), myRank.count+""));

	}

	/**
	 * Asks for the share data of HttpShareController.RANK_TYPE and stores it in shareInfo. A
	 * failed or rejected request leaves any earlier shareInfo in place.
	 */
	private void getShareDataReguest() {
		HttpShareController.shareDataRequest(LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(), HttpShareController.RANK_TYPE,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						dismissProgressDialog();
						if (1 == entity.getState()) {
							shareInfo = JSON.parseObject(entity.getResult(),
									ShareInfo.class);
						} else {
							DemoApplication.showToast("连接失败"
									+ entity.getState());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						dismissProgressDialog();
						DemoApplication.showToast(mContext.getResources()
								.getString(R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}

				});
	}
	
	/**
	 * Builds the share panel from the server's content and link. The title is the content, the
	 * text is the content with the link appended, and the image is ic_share_pic.jpg from the app's
	 * internal files directory.
	 */
	private void showShare(String content, String url) {
		// ShareSDK is initialised on every share, before the panel is created.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setShareType(4);
		oks.disableSSOWhenAuthorize();

		oks.setTitle(content);
		oks.setTitleUrl(url);
		oks.setText(content + url);
		oks.setImagePath(getFilesDir() + File.separator
				+ "ic_share_pic.jpg");
		oks.setUrl(url);
		oks.setSite(getString(R.string.app_name));

		oks.setSiteUrl(url);

		oks.show(this);
	}
}
