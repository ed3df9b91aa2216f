/*
 * Shows another user's library: it reads the User passed in the intent, sizes the background
 * image, and loads that user's bookcases, praise data and borrow and comment counts from the
 * server. The first page comes from getLibraryBook, both on start and on pull refresh; it replaces
 * userInfo and the grid contents. Later pages come from getLibraryBookCase when the scroll view
 * reaches the bottom, using the adapter count as the offset and appending to the grid. The flags
 * hasNoMoreData, isRefresh and canUpdate decide which of these requests may start. Praising
 * updates the icon and count at once, and the response handler then confirms or rolls back that
 * change.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.Book;
import com.pelmevio.camel.model.LibraryCar;
import com.pelmevio.camel.ui.adapter.LibraryAdapter;
import com.pelmevio.camel.ui.widget.BottomScrollView;
import com.pelmevio.camel.ui.widget.HorizontalListView;
import com.pelmevio.camel.ui.widget.HorizontalListViewAdapter;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 查看别人的书房
 */
public class ContactLibraryActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, BottomScrollView.OnScrollToBottomListener{

	private Context mContext;
	private TextView text_num,text_title,text_praise_num,text_brrowcnt,text_commentcnt;
	private ImageView img_praise,img_back,img_library_bg;
	private GridView grid_library;
	private HorizontalListView horizon_listview;
	private LibraryAdapter mLibraryAdapter;
	private HorizontalListViewAdapter horizalAdapter;
	private BottomScrollView scroll_view;
	private RelativeLayout rel_lib_praisemore;
	private LinearLayout line_praise;
	private ImageLoader imageLoader;
	private User userInfo;
	private int screenWidth;
	private SwipeRefreshLayout swipeLayout;//下拉刷新控件
	/**
	 * hasNoMoreData is set once a page returns fewer than 15 bookcases and stops bottom-scroll loading
	 * until a pull refresh clears it. isRefresh drops extra pulls while a refresh request is in
	 * flight.
	 */
	private boolean hasNoMoreData ,isRefresh;
	/**
	 * Request code for UserBookActivity; onActivityResult compares the returned result code
	 * against this same value.
	 */
	private int BORROW_BOOK = 1001;

	/**是否需要隐藏书房背景图、默认不需要*/
	private boolean isGoneLibBg;
	/**
	 * Cleared when a bottom-scroll load starts and set again by mHander 2000 ms later, so at most
	 * one such load starts per two seconds, whether or not the response has arrived.
	 */
	private boolean canUpdate = true;//是否可以加载数据
	/**
	 * Created while the activity is constructed, so the reset runnable posted in
	 * onScrollBottomListener runs on that thread's looper.
	 */
	private Handler mHander = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_library);
		mContext = this;
		// The screen width in pixels is read before initView, because initView sizes the
		// background from it and initData hands it to the grid adapter.
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		imageLoader = ImageLoader.getInstance();
		// Must run before getLibraryBook's success handler calls displayImage on the same
		// singleton.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		initView();
		// initData needs the views found in initView, so this order is required.
		initData();
	}


	private void initView() {
		grid_library = (GridView)findViewById(R.id.grid_library);
		img_back = (ImageView)findViewById(R.id.img_back);
		img_library_bg = (ImageView)findViewById(R.id.img_library_bg);
		text_num = (TextView)findViewById(R.id.text_num);
		img_praise = (ImageView)findViewById(R.id.img_praise);
		text_title = (TextView)findViewById(R.id.text_title);
		line_praise = (LinearLayout)findViewById(R.id.line_praise);
		horizon_listview = (HorizontalListView)findViewById(R.id.horizon_listview);
		text_praise_num = (TextView)findViewById(R.id.text_praise_num);
		scroll_view = (BottomScrollView)findViewById(R.id.scroll_view);
		rel_lib_praisemore = (RelativeLayout)findViewById(R.id.rel_lib_praisemore);
		text_brrowcnt = (TextView)findViewById(R.id.tv_brrowcnt);
		text_commentcnt = (TextView)findViewById(R.id.tv_commentcnt);
		findViewById(R.id.lay_brrow).setOnClickListener(this);
		findViewById(R.id.lay_comment).setOnClickListener(this);
		scroll_view.smoothScrollTo(0, 0);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		line_praise.setOnClickListener(this);
		rel_lib_praisemore.setOnClickListener(this);
		LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) img_library_bg.getLayoutParams();
		laParams.width = screenWidth;
		// Integer math keeps the height at 70% of the width; for example, a 1080-pixel screen
		// gives 1080 * 7 / 10 = 756.
		laParams.height = screenWidth * 7 /10;
		img_library_bg.setLayoutParams(laParams);
		initRefreshView();
	}


	private void initRefreshView() {
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		// Scroll-to-bottom events from the scroll view drive paging in onScrollBottomListener.
		scroll_view.setOnScrollToBottomLintener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}


	private void initData() {
		// This is only the initial copy; a successful getLibraryBook replaces userInfo with the
		// server's version.
		userInfo = (User) getIntent().getSerializableExtra("FUSER");
		isGoneLibBg = getIntent().getBooleanExtra("ISGONELIBBG", false);
		if(isGoneLibBg){
			img_library_bg.setVisibility(View.GONE);
		}else{
			img_library_bg.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(userInfo.libraryname)){
			text_title.setText(userInfo.libraryname);
		}else{
			// Any sex value other than 0 or 1 leaves the title as the layout set it.
			if(userInfo.sex == 0){
				text_title.setText("TA的书房");
			}else if(userInfo.sex == 1){
				text_title.setText("TA的书房");
			}
		}
		mLibraryAdapter = new LibraryAdapter(mContext, new ArrayList<LibraryCar>(), screenWidth);
		mLibraryAdapter.isMyLibrary = false;
		grid_library.setAdapter(mLibraryAdapter);

		horizalAdapter = new HorizontalListViewAdapter(mContext, new ArrayList<User>());
		horizon_listview.setAdapter(horizalAdapter);

		grid_library.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(mContext, LibraryDetatilActivity.class);
				// The position indexes the adapter's current list, which getLibraryBook replaces
				// and getLibraryBookCase extends.
				mIntent.putExtra("books", mLibraryAdapter.getBooks().get(position).getBooks());
				mIntent.putExtra("name", mLibraryAdapter.getBooks().get(position).name);
				startActivity(mIntent);
			}
		});

		// Every avatar opens the same full praise list for the library owner; the clicked position
		// is not used.
		horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(mContext, PraiseMoreActivity.class);
				mIntent.putExtra("USERID", userInfo.uid);
				startActivity(mIntent);
			}
		});

		if(userInfo != null){
			//获得书房数量和用户详细信息
			getLibraryBook();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;

		case R.id.line_praise://点赞
			// The icon and count change before the request is sent. praiseCt itself is not
			// incremented, so the display shows praiseCt+1. Setting isPraised to 1 now makes a
			// second tap show the toast instead of sending another request.
			if(userInfo.isPraised == 0){//未点赞
				img_praise.setImageResource(R.drawable.ic_praise_click);
				text_num.setText(""+(userInfo.praiseCt+1));
				userInfo.isPraised = 1;
				libraryPraiseRequst(userInfo.uid);
			}else if(userInfo.isPraised == 1){//已点赞
				DemoApplication.showToast("已点赞");
			}
			break;

		case R.id.rel_lib_praisemore://点赞更多
			Intent mIntent = new Intent(mContext, PraiseMoreActivity.class);
			mIntent.putExtra("USERID", userInfo.uid);
			startActivity(mIntent);
			break;

		case R.id.btnLoadMore:
			// The number of bookcases already in the adapter is used as the paging offset.
			getLibraryBookCase(mLibraryAdapter.getCount());
			break;

		case R.id.lay_brrow://借书
			Intent borrowIntent = new Intent(mContext,UserBookActivity.class);
			borrowIntent.putExtra("USERINFO", userInfo);
			startActivityForResult(borrowIntent,  BORROW_BOOK);
			break;

		case R.id.lay_comment://评价
			Intent commentIntent = new Intent(mContext,JudgeActivity.class);
			commentIntent.putExtra("USERID", userInfo.uid);
			startActivity(commentIntent);
			break;
		}
	}

	/**获取书房**/
	private void getLibraryBook(){
		// Sends the viewer's uid and session together with the uid of the library owner being
		// viewed.
		HttpLibraryController.libraryInfoRequest(
				LocalUserInfo.getInstance(mContext).getUserUid(), 
				LocalUserInfo.getInstance(mContext).getUserSession(), 
				userInfo.uid, 
				new BaseJsonHttpResponseHandler() {	

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						// Both callbacks clear isRefresh and the spinner, so a later pull can
						// start a new refresh.
						isRefresh = false;
						swipeLayout.setRefreshing(false);
						BaseEntity entity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						if (1 == entity.getState()) {
							try {
								// The whole userInfo is replaced; a null parse falls back to an
								// empty User.
								userInfo = JSON.parseObject(entity.getResult(), User.class);
								if(userInfo == null){
									userInfo = new User();
								}
								ArrayList<LibraryCar> library = userInfo.bookcases;
								ArrayList<Book> books = new ArrayList<>();
								// The books list is only used for its size, which equals the
								// number of cases.
								for(int i = 0;i < library.size(); i++){
									// Only the first book of each case is read; a case with no
									// books adds null, so every case is still counted.
									books.add(library.get(i).books.isEmpty() ? null : library.get(i).books.get(0));
								}
								// A page with fewer than 15 cases ends paging; for example, 12
								// cases sets hasNoMoreData until the next pull refresh.
								if(books.size() < 15){
									hasNoMoreData = true;
								}
								// The full first page goes through setBooks, while the paging path
								// uses addBooks.
								mLibraryAdapter.setBooks(library);
								scroll_view.smoothScrollTo(0, 0);
								text_num.setText(""+userInfo.praiseCt);
								if(!TextUtils.isEmpty(userInfo.libraryname)){
									text_title.setText(userInfo.libraryname);
								}else{
									if(userInfo.sex == 0){
										text_title.setText("TA的书房");
									}else if(userInfo.sex == 1){
										text_title.setText("TA的书房");
									}else{
										text_title.setText("TA的书房");
									}
								}
								if(userInfo.isPraised == 0){
									img_praise.setImageResource(R.drawable.ic_praise_normal);
								}else if(userInfo.isPraised == 1){
									img_praise.setImageResource(R.drawable.ic_praise_click);
								}
								if(!isGoneLibBg){
									imageLoader.displayImage(userInfo.background, img_library_bg, ImageLoaderOptions.optionsLibraryBg);
								}
								text_praise_num.setText(userInfo.praises.total+"人点赞");
								horizalAdapter.setPraiseHeads(userInfo.praises.users);
								// The cast to int drops any fractional part before display.
								text_brrowcnt.setText(""+(int)(userInfo.borrowcnt));
								text_commentcnt.setText(""+userInfo.assessmentcnt);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// A state other than 1 shows the server's result text in the toast.
							DemoApplication.showToast("连接失败" + entity.getResult());
						}	
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, Object errorResponse) {
						isRefresh = false;
						swipeLayout.setRefreshing(false);
						DemoApplication.showToast(getResources().getString(R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						// Returning null makes the response argument null; onSuccess parses
						// rawJsonResponse itself with fastjson.
						return null;
					}
				});
	}


	private void libraryPraiseRequst(String fuid){
		HttpLibraryController.libraryPraiseRequest(
				LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(),
				fuid, 
				new BaseJsonHttpResponseHandler() {	

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						// This runs after the optimistic update in onClick.
						BaseEntity entity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						if (1 == entity.getState()) {
							// On success the same icon, count and flag are set again. The viewer's
							// cached User, read under "save_userinfo_key", is appended to the
							// avatar strip, and the total is shown one higher.
							img_praise.setImageResource(R.drawable.ic_praise_click);
							text_num.setText(""+(userInfo.praiseCt+1));
							userInfo.isPraised = 1;
							DemoApplication.showToast("点赞成功");
							User userPraise = (User) ACache.get(mContext).getAsObject("save_userinfo_key");
							horizalAdapter.addPraiseHeads(userPraise);
							text_praise_num.setText(userInfo.praises.total+1+"人点赞");
						}else{
							// When the state is not 1, the optimistic change is undone, so the
							// next tap can try again.
							img_praise.setImageResource(R.drawable.ic_praise_normal);
							text_num.setText(""+userInfo.praiseCt);
							userInfo.isPraised = 0;
							DemoApplication.showToast("连接失败" + entity.getResult());
						}	
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, Object errorResponse) {
						dismissProgressDialog();
						// A network failure rolls back the same three values as a rejected
						// response.
						img_praise.setImageResource(R.drawable.ic_praise_normal);
						text_num.setText(""+userInfo.praiseCt);
						userInfo.isPraised = 0;
						DemoApplication.showToast(getResources().getString(R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return null;
					}
				});
	}


	/**获取书房列表*/
	private void getLibraryBookCase(final int lastNo){
		// lastNo is the count of cases already shown, so the server returns the cases that follow
		// them.
		HttpLibraryController.libraryBookCaseRequest(
				LocalUserInfo.getInstance(mContext).getUserUid(), 
				LocalUserInfo.getInstance(mContext).getUserSession(), 
				userInfo.uid,
				lastNo, 
				new BaseJsonHttpResponseHandler() {	

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						BaseEntity entity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						if (1 == entity.getState()) {
							try {
								// Here the result is a JSON array of bookcases, not a full User.
								ArrayList<LibraryCar> library = (ArrayList<LibraryCar>) JSON.parseArray(entity.getResult(), LibraryCar.class);
								ArrayList<Book> books = new ArrayList<>();
								for(int i = 0;i < library.size(); i++){
									books.add(library.get(i).books.isEmpty() ? null : library.get(i).books.get(0));
								}
								// This is the same rule as the first page: fewer than 15 cases
								// means no further pages.
								if(books.size() < 15){
									hasNoMoreData = true;
								}
								// The new cases are appended after the existing ones, which keeps
								// positions valid for the grid click handler.
								mLibraryAdapter.addBooks(library);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							DemoApplication.showToast("连接失败" + entity.getResult());
						}	
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, Object errorResponse) {
						DemoApplication.showToast(getResources().getString(R.string.connet_fail_response));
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
		// Umeng analytics session tracking requires onResume and onPause to be paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	public void onRefresh() {//下拉刷新
		// hasNoMoreData is reset so bottom-scroll loading resumes after a fresh first page.
		if(!isRefresh){
			// The flag is set before the request, so pulls made while it is in flight are ignored.
			isRefresh = true;
			hasNoMoreData = false;
			getLibraryBook();
		}
	}


	@Override
	public void onScrollBottomListener(boolean isBottom) {
		if(isBottom){//滑动到底部
			// A load starts only while more pages may exist and the two-second throttle has
			// expired.
			if(!hasNoMoreData && canUpdate){
				getLibraryBookCase(mLibraryAdapter.getCount());
				canUpdate = false;
				// The throttle is lifted on a timer rather than when the response arrives.
				mHander.postDelayed(new Runnable() {
					@Override
					public void run() {
						canUpdate = true;
					}
				}, 2000);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The toast is shown only when the returned result code equals BORROW_BOOK; the request
		// code is not checked.
		if(resultCode == BORROW_BOOK){
			DemoApplication.showToast("已提交借书请求，请等待对方回复。");
		}
	}
}
