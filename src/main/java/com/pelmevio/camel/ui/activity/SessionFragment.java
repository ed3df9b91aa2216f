/*
 * Hosts two swipeable tabs, chat history and the notification list, in a ViewPager, and slides an
 * indicator line under the active tab label while paging. One minute after the activity is
 * created, a Handler starts polling the notify endpoint every minute with the stored uid and
 * session. A nonzero newmsg count refreshes the notify tab and shows an unread badge unless that
 * tab is already selected. onDestroy removes the pending poll.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpNotifyController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SessionFragment extends BaseFragment implements View.OnClickListener {
	private TextView mTabChatTv, mTabNotifyTv;
	private ViewPager mPageVp;
	private ChatAllHistoryFragment mChatHistoryFg;
	private NotifyFragment mNotifyFg;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;
	private ImageView mTabLineIv;
	private Context mContext;
	private int screenWidth;
	/**
	 * Last page reported by onPageSelected; both the indicator math and the badge logic read it.
	 */
	private int currentIndex;
	private TextView text_notify_unread;
	private static final int NEWMESSAGE_TIME = 1 * 60 * 1000;// 每多久请求一次
	/**
	 * Last newmsg value from the poll; only zero versus nonzero is acted on.
	 */
	private int mNewMessage;// 是否有新消息 1有 0 无

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_session, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = getActivity();
		findById();
		init();
		initTabLineWidth();
		// Views must be found before init and the width measured before any scroll callback; the
		// first poll runs after one full interval, not immediately.
		handler.postDelayed(runnable, NEWMESSAGE_TIME);

	}

	/**
	 * Casts the host to MainActivity, so this fragment must only be attached to that activity.
	 */
	public void refresh() {
		mChatHistoryFg.refresh();
		((MainActivity) getActivity()).updateUnreadLabel();

	}

	private void findById() {
		TextView titleTv = (TextView) getView().findViewById(R.id.text_title);
		titleTv.setText(R.string.message);
		mTabChatTv = (TextView) getView().findViewById(R.id.tv_chat);
		mTabNotifyTv = (TextView) getView().findViewById(R.id.tv_notify);
		mPageVp = (ViewPager) getView().findViewById(R.id.vp_session_page);
		mTabLineIv = (ImageView) getView().findViewById(R.id.iv_tab_line);
		text_notify_unread = (TextView) getView().findViewById(R.id.text_notify_unread);
		mTabChatTv.setOnClickListener(this);
		mTabNotifyTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_notify:
			mPageVp.setCurrentItem(1, true);
			break;
		case R.id.tv_chat:
			mPageVp.setCurrentItem(0, true);
			break;
		default:
			break;
		}

	}

	private void init() {
		mChatHistoryFg = new ChatAllHistoryFragment();
		mNotifyFg = new NotifyFragment();
		mFragmentList.add(mChatHistoryFg);
		mFragmentList.add(mNotifyFg);
		mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				if (currentIndex == 1) {
					text_notify_unread.setVisibility(View.GONE);

				}

			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// The line is a quarter of the screen wide and centered under each half: with
				// screenWidth 1080 it rests at 135, and halfway from tab 0 to 1 (offset 0.5) sits
				// at 0.5*540+135 = 405, ending at 675, which is 1080/8*5. Swiping back reports
				// position 0 with offset falling from 1 to 0, which the second branch maps from
				// 675 down to 135.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
				Log.e("offset:", offset + "");
				Log.i("xmq", position + "aaaaaaa" + offset + "bbbbbb" + "offsetPixels");
				if (currentIndex == 0 && position == 0)// 0->1
					lp.leftMargin = (int) (offset * (screenWidth / 2) + screenWidth / 8);
				else if (currentIndex == 1 && position == 0)// 1->0
					lp.leftMargin = (int) (-(1 - offset) * (screenWidth / 2) + screenWidth / 8 * 5);
				mTabLineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 设置滑动条的宽度为屏幕的1/4(根据Tab的个数而定)
	 */
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		lp.width = screenWidth / 4;
		mTabLineIv.setLayoutParams(lp);
	}

	/**
	 * 消息提示请求
	 */
	private void getNewNotifyList() {
		HttpNotifyController.getNotifyRequest(LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(), new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						dismissProgressDialog();
						BaseEntity baseEntity;
						baseEntity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						if (1 == baseEntity.getState()) {
							// The result field is itself a JSON string, so it is parsed a second
							// time to read newmsg.
							JSONObject jo = (JSONObject) JSON.parse(baseEntity.getResult());
							mNewMessage = jo.getIntValue("newmsg");
							if (mNewMessage != 0) {
								// 告知信息过页卡刷新
								if (mNotifyFg != null) {
									mNotifyFg.refreshNotify();
								}
								if (currentIndex == 1) {
									// 在消息现在页面
									text_notify_unread.setVisibility(View.GONE);

								} else {
									text_notify_unread.setVisibility(View.VISIBLE);

								}
							}

						}

					}

					// Failures are ignored; the next scheduled run simply tries again.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							Object errorResponse) {
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return null;
					}
				});
	}

	private Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Rescheduling before the request keeps the one-minute cadence whether or not the
			// request completes.
			handler.postDelayed(this, NEWMESSAGE_TIME);
			getNewNotifyList();
		}
	};

	@Override
	public void onDestroy() {
		if (runnable != null) {
			// Removing the callback stops polling; nulling runnable makes any later pass through
			// onDestroy skip this.
			handler.removeCallbacks(runnable);
			runnable = null;
		}
		super.onDestroy();
	}

}
