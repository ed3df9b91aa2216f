/*
 * Shows two swipeable pages, a contact fragment and a group fragment, under two tab labels with a
 * sliding underline. onCreate binds the views, builds the pager, and then sizes the underline from
 * the screen width. Tapping a label switches pages and the back icon closes the activity. During a
 * swipe the page listener moves the underline between the two halves, using currentIndex to tell
 * the direction.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevio.camel.R;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private PicContactFragment mPicContactFg;
	private PicGroupFragment mPicGroupFg;
	private FragmentAdapter mFragmentAdapter;
	private Context mContext;
	private TextView mTabContactTv, mTabGroupTv;
	private ViewPager mPageVp;
	private ImageView mTabLineIv,img_back;
	/**
	 * Page last settled on, written by onPageSelected; compared with the scroll position to tell a
	 * forward swipe from a backward one.
	 */
	private int currentIndex;
	/**
	 * Screen width in pixels, set by initTabLineWidth; the underline's width and margins are all
	 * fractions of it, and it stays 0 until that call.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_group);
		mContext = this;
		findById();
		init();
		initTabLineWidth();
	}

	private void findById() {
		((TextView) findViewById(R.id.text_title)).setText(R.string.activity_contact_group);
		mTabContactTv = (TextView) this.findViewById(R.id.tv_chat);
		mTabGroupTv = (TextView) this.findViewById(R.id.tv_notify);
		mPageVp = (ViewPager) this.findViewById(R.id.vp_session_page);
		mTabLineIv = (ImageView) this.findViewById(R.id.iv_tab_line);
		img_back=(ImageView) findViewById(R.id.img_back);
		 
		
		img_back.setVisibility(View.VISIBLE);
		
		img_back.setOnClickListener(this);
		mTabContactTv.setOnClickListener(this);
		mTabGroupTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chat:
			mPageVp.setCurrentItem(0, true);
			break;
		case R.id.tv_notify:
			mPageVp.setCurrentItem(1, true);
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void init() {

		mPicContactFg = new PicContactFragment();
		mPicGroupFg = new PicGroupFragment();


		mFragmentList.add(mPicContactFg);
		mFragmentList.add(mPicGroupFg);

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int position, float offset,
					int offsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
						.getLayoutParams();
				Log.e("offset:", offset + "");
				/**
				 * 利用currentIndex(当前所在页面)和position(下一个页面)以及offset来
				 * 设置mTabLineIv的左边距
				 */

				Log.i("xmq", position + "aaaaaaa" + offset + "bbbbbb"
						+ "offsetPixels");
				
				// Going from page 0 toward page 1, the underline crosses half the screen. With
				// screenWidth 1080 the margin is 135 at offset 0, 405 at offset 0.5 and 675 at
				// offset 1.
				if (currentIndex == 0 && position == 0)// 0->1
				{
					lp.leftMargin = (int) (screenWidth/2 * offset+screenWidth / 8);

				} else if (currentIndex == 1 && position == 0) // 1->0
				{
					// Going back from page 1, position is 0 and offset falls from 1 to 0, so with
					// a width of 1080 the margin runs from 675 down to 135. Any other pair of
					// currentIndex and position leaves the margin unchanged.
					lp.leftMargin = (int) (-(1 - offset)
							* (screenWidth /2) +screenWidth/ 8*5);

				}
				mTabLineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;

			}
		});
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		// A quarter of the width, so the margin of screenWidth/8 centres the line in the left half
		// and 5/8 centres it in the right half.
		lp.width = screenWidth / 4;
		mTabLineIv.setLayoutParams(lp);
	}

}
