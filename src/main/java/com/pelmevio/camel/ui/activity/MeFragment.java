/*
 * Shows the signed-in user's profile summary and routes to the library, coin, profile-editing,
 * MyFate2Activity and settings screens. getData fetches the account info when the fragment's
 * activity is created and again each time the fragment is shown after being hidden. It writes the
 * data into ACache under the keys LoginActivity uses, keeps it in userInfo and calls initData to
 * draw it. initData draws nothing until both the host activity and userInfo exist. Results from
 * the profile and settings screens return through onActivityResult.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpUtil;
import com.pelmevio.camel.http.PostHandler;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.LoginInfo;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.Header;

public class MeFragment extends BaseFragment implements View.OnClickListener{

	private Context mContext;
	/**
	 * Request codes passed to startActivityForResult in onClick and matched in onActivityResult.
	 */
	private static final int INTENTSETHEAD 		= 1;	//修改头像、签名及名称
	private static final int INTENTMYFATE 		= 2; //我的缘分
	private static final int INTENTSETTING 		= 3; //设置
	//图片加载
	private ImageLoader imageLoader;
	//control
	private LinearLayout line_modify_info;
	private RelativeLayout rel_lib;
	private RelativeLayout rel_contact;
	private RelativeLayout rel_fate;
	private RelativeLayout rel_set;
	
	private ImageView img_head;
	private TextView text_username;
	private TextView text_usersign;
	private TextView tv_booCt;
	private TextView tvCoin;
	private ImageView img_sex;
	//数据加载
	private User userInfo;
	//url
	private String URL = "/account/info?";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_setting, container,false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, set up here with the default configuration
		// before initData calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		
		TextView mTitle = (TextView) getView().findViewById(R.id.text_title);
		mTitle.setText(R.string.me);
		line_modify_info = (LinearLayout) getView().findViewById(R.id.line_modify_info);
		rel_lib = (RelativeLayout) getView().findViewById(R.id.rel_lib);
		rel_contact = (RelativeLayout) getView().findViewById(R.id.rel_contact);
		rel_fate = (RelativeLayout) getView().findViewById(R.id.rel_fate);
		rel_set = (RelativeLayout) getView().findViewById(R.id.rel_set);
		img_head = (ImageView) getView().findViewById(R.id.img_head);
		text_username = (TextView) getView().findViewById(R.id.text_username);
		text_usersign = (TextView) getView().findViewById(R.id.text_usersign);
		tv_booCt = (TextView) getView().findViewById(R.id.text_book_count);
		tvCoin = (TextView) getView().findViewById(R.id.text_coin_count);
		img_sex = (ImageView) getView().findViewById(R.id.img_sex);
		// 注册
		line_modify_info.setOnClickListener(this);
		rel_lib.setOnClickListener(this);
		rel_contact.setOnClickListener(this);
		rel_fate.setOnClickListener(this);
		rel_set.setOnClickListener(this);	
		
		getData();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding and showing a fragment doesn't recreate it, so a tab shown again refetches here
		// to pick up changes made on other screens.
		if( !hidden ){
		    getData();
		}
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(){
		mContext = getActivity();
		// getActivity is null once detached, and userInfo is null until the first getData success,
		// or after a cache read that finds nothing.
		if( mContext == null || userInfo == null ){
			return;
		}
        if(!TextUtils.isEmpty(userInfo.localHead)){
    		imageLoader.displayImage("file://" + userInfo.localHead, img_head, ImageLoaderOptions.optionsRounded);
    	}else{
    		imageLoader.displayImage(userInfo.head,img_head,ImageLoaderOptions.optionsDefault(R.drawable.defult_head,(int)(80*DemoApplication.density)));
    	}
		text_username.setText(userInfo.name);
		text_usersign.setText(userInfo.signature);
		// Sex 0 shows the male tag and 1 the female tag. Any other value hides the icon.
		img_sex.setVisibility(View.VISIBLE);
		if(userInfo.sex == 0){
		    img_sex.setImageResource(R.drawable.ic_tag_male);
		}else if(userInfo.sex == 1){
	    	img_sex.setImageResource(R.drawable.ic_tag_female);
		}else{
			img_sex.setVisibility(View.GONE);
		}
		tv_booCt.setText("藏书"+userInfo.bookCt+"本");
    	// Concatenation with an empty string hands setText a CharSequence, so the coin value shows
    	// as text whatever its numeric type.
    	tvCoin.setText(""+userInfo.coin);
	}
	
	/**
	 * 获取全部数据
	 */
	private void getData(){
		HttpUtil httpUtil = new HttpUtil(mContext);
		RequestParams params = new RequestParams();
		// PostHandler delivers an already parsed BaseEntity, so only its result string is parsed
		// into LoginInfo here.
		httpUtil.get(URL, params, new PostHandler(){
			public void onSuccess(BaseEntity result) {
				LoginInfo mInfo = JSON.parseObject(result.getResult(),LoginInfo.class);
				User user = new User();
				user.uid = mInfo.uid;
				user.cid = mInfo.cid;
				user.cpwd = mInfo.cpwd;
				user.name = mInfo.name;
				user.sex = mInfo.sex;
				user.signature = mInfo.signature;
				user.head = mInfo.head;
				user.address = mInfo.address;
				user.libraryname = mInfo.libraryname;
				user.background = mInfo.background;
				user.job = mInfo.job;
				user.coin = mInfo.coin;
				user.bookCt = mInfo.bookCt;
				//缓存信息
				ACache mCache = ACache.get(mContext);
				mCache.put("save_userinfo_key", user);
				mCache.put("save_contactinfo_key", mInfo.follows);
				mCache.put("save_assistant_key", mInfo.assistant);
				mCache.put("save_feedback_key", mInfo.feedBack);
				// Assigned before initData because initData returns early while userInfo is null.
				userInfo = user;
				initData();
			}

			public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,Object errorResponse) {
				// Failures go only to the base handler; the screen keeps whatever userInfo it last
				// drew.
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		// 我的藏书
		case R.id.rel_lib:
			// The library, coin, profile and MyFate2Activity entries need login and otherwise open
			// LoginActivity; settings opens either way.
			if (DemoApplication.getInstance().isLogin()) {
				mIntent = new Intent(mContext, LibraryActivity.class);
			} else {
				mIntent = new Intent(mContext, LoginActivity.class);
			}
			startActivity(mIntent);
			break;
		// 我的书币
		case R.id.rel_contact:
			if (DemoApplication.getInstance().isLogin()) {
				mIntent = new Intent(mContext, BookCoinActivity.class);
			} else {
				mIntent = new Intent(mContext, LoginActivity.class);
			}
			startActivity(mIntent);
			break;
		//修改头像资料
		case R.id.line_modify_info:
			if (DemoApplication.getInstance().isLogin()) {
				mIntent = new Intent(mContext, PersonnalInfoActivity.class);
			} else {
				mIntent = new Intent(mContext, LoginActivity.class);
			}
			// When not logged in, this request code goes with the LoginActivity launch, so that
			// screen's result arrives under INTENTSETHEAD.
			startActivityForResult(mIntent, INTENTSETHEAD);
			break;
		//我的缘分
		case R.id.rel_fate:
			if (DemoApplication.getInstance().isLogin()) {
				mIntent = new Intent(mContext, MyFate2Activity.class);
			} else {
				mIntent = new Intent(mContext, LoginActivity.class);
			}
			startActivityForResult(mIntent, INTENTMYFATE);
			break;
		//设置
		case R.id.rel_set:
			mIntent = new Intent(mContext, SettingActivity.class);
			startActivityForResult(mIntent, INTENTSETTING);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity mActivity = getActivity();
		if (Activity.RESULT_OK == resultCode) {
			// Only RESULT_OK is handled. INTENTSETHEAD redraws from the user the profile screen
			// cached, without a new fetch. INTENTSETTING closes the host activity. INTENTMYFATE has
			// no action.
			switch (requestCode) {
				case INTENTSETHEAD:
					    // getAsObject can give null when nothing is cached; initData then returns
					    // without drawing.
					    userInfo = (User) ACache.get(mActivity).getAsObject("save_userinfo_key");
					    initData();
					break;
				case INTENTSETTING:
						mActivity.finish();
					break;
			}
		}
	}

}
