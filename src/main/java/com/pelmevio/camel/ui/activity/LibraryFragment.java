/*
 * Hosts four ranking pages in a ViewPager under a row of four tab labels, with a sliding line
 * under the active tab and a scan button. onActivityCreated binds the views, builds the four child
 * fragments and the adapter, and then sizes the tab line to a quarter of the screen width. Tapping
 * a tab label jumps the pager to that index. While a page is dragged, the page listener moves the
 * line in proportion to the scroll offset, using currentIndex from onPageSelected as the starting
 * tab.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.pelmevio.camel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书库
 * 
 */
public class LibraryFragment extends BaseFragment implements View.OnClickListener {

    private Context mContext;
    /*        Tab控件           */
    private TextView mTabChatTv;
    private ImageView mTabLineIv;
    private TextView mTabFriendTv;
    private TextView mTabContactsTv, tv_distance;
    /*        ViewPager控件        */
    private ViewPager mPageVp;
    private FragmentAdapter mFragmentAdapter;
    /*        ViewPager对应的fragment     */
    private LibRankBookFragment mRankBookFg;
    private LibRankFateFragment mRankFateFg;
    private LibRankHotFragment mRankHotFg;
    private LibRankDistFragment mRankDisFg;
    /**
     * Index of the last selected page; onPageScrolled combines it with the scrolled position to
     * tell the direction of the drag.
     */
    private int currentIndex;//当前页卡编号
    /**
     * Screen width in pixels; the tab line and each step of its movement take a quarter of it.
     */
    private int screenWidth;//屏幕宽度
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private ImageView img_scan_fate;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_library, container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is needed for the scan Intent in onClick.
        mContext = getActivity();
        findById();
        init();
        // The tab line width and the leftMargin math in onPageScrolled both read screenWidth,
        // which is set here.
        initTabLineWidth();
    }

    private void findById() {
        TextView textTitle = (TextView) getView().findViewById(R.id.text_title);
        textTitle.setText(R.string.activity_library);
        img_scan_fate=(ImageView) getView().findViewById(R.id.img_scan_fate);
        img_scan_fate.setVisibility(View.VISIBLE);
        mTabContactsTv = (TextView) getView().findViewById(R.id.id_contacts_tv);
        mTabChatTv = (TextView) getView().findViewById(R.id.id_chat_tv);
        mTabFriendTv = (TextView) getView().findViewById(R.id.id_friend_tv);
        tv_distance = (TextView) getView().findViewById(R.id.tv_distance);
        mTabLineIv = (ImageView) getView().findViewById(R.id.id_tab_line_iv);
        mPageVp = (ViewPager)getView().findViewById(R.id.id_page_vp);
        img_scan_fate.setOnClickListener(this);
        mTabContactsTv.setOnClickListener(this);
        mTabChatTv.setOnClickListener(this);
        mTabFriendTv.setOnClickListener(this);
        tv_distance.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_chat_tv:
                // Label indices follow the order in which init adds the pages: id_chat_tv 0
                // (mRankBookFg), id_friend_tv 1 (mRankFateFg), id_contacts_tv 2 (mRankHotFg),
                // tv_distance 3 (mRankDisFg).
                mPageVp.setCurrentItem(0, true);
                break;

            case R.id.id_friend_tv:
                mPageVp.setCurrentItem(1, true);
                break;

            case R.id.id_contacts_tv:
                mPageVp.setCurrentItem(2, true);
                break;
            case R.id.tv_distance:
                mPageVp.setCurrentItem(3, true);
                break;
            case R.id.img_scan_fate:
                Intent sInent=new Intent(mContext,CaptureActivity.class);
                // Same extra and value as the scan button in Library2Fragment.
                sInent.putExtra("SCANTYPE", false);
                startActivity(sInent);
                break;
        }

    }

    private void init() {
        mRankBookFg=new LibRankBookFragment();
        mRankFateFg=new LibRankFateFragment();
        mRankHotFg=new LibRankHotFragment();
        mRankDisFg = new LibRankDistFragment();
        mFragmentList.add(mRankBookFg);
        mFragmentList.add(mRankFateFg);
        mFragmentList.add(mRankHotFg);
        mFragmentList.add(mRankDisFg);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);
        // Keeps one page on each side of the current one alive; pages farther away may be
        // destroyed and rebuilt as the user pages.
        mPageVp.setOffscreenPageLimit(1);
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The only place currentIndex changes; it starts at 0, matching setCurrentItem(0)
                // above.
                currentIndex = position;
            }
            @Override
            public void onPageScrolled(int position, float offset,
                    int offsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mTabLineIv.getLayoutParams();
                Log.e("offset:", offset + "");
                /**
                 * 利用currentIndex(原始位置)和position(滑动后的位置)获取滑动初始位置和滑动后的位置，两者结合才能标示当前的位置下标
                 * 利用offset（位移的偏移量）和 positon（当前页面的下标偏移量）计算当前滑动的距离
                 */
                if (currentIndex == 0 && position == 0)// 0->1
                {
                    // Example with screenWidth 1080, so a quarter is 270: dragging from tab 0 at
                    // offset 0.5 gives 0.5*270 + 0 = 135, halfway to tab 1.
                    lp.leftMargin = (int) (offset * (screenWidth / 4) + currentIndex
                            * (screenWidth / 4));

                }
                else if (currentIndex == 1 && position == 0) // 1->0
                {
                    // Moving left, position is the tab to the left and offset falls from 1 towards
                    // 0. From tab 1 at offset 0.5, -(0.5)*270 + 270 = 135.
                    lp.leftMargin = (int) (-(1 - offset)
                            * (screenWidth / 4) + currentIndex * (screenWidth / 4));

                }
                else if (currentIndex == 1 && position == 1) // 1->2
                {
                    lp.leftMargin = (int) (offset * (screenWidth / 4) + currentIndex
                            * (screenWidth / 4));
                }
                else if (currentIndex == 2 && position == 1) // 2->1

                {
                    lp.leftMargin = (int) (-(1 - offset)
                            * (screenWidth / 4) + currentIndex * (screenWidth / 4));

                }else if (currentIndex == 2 && position == 2) // 2->3

                {
                    lp.leftMargin = (int) (offset
                            * (screenWidth / 4) + currentIndex * (screenWidth / 4));

                }else if (currentIndex == 3 && position == 2) // 3->2

                {
                    lp.leftMargin = (int) (-(1 - offset)
                            * (screenWidth / 4) + currentIndex * ( screenWidth / 4));

                }
                // Any other pair of currentIndex and position leaves leftMargin as it was; the
                // params are still set back on the view.
                mTabLineIv.setLayoutParams(lp);
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }



    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mTabLineIv.getLayoutParams();
        // screenWidth / 4 is integer division: 1080 gives 270, and a width not divisible by 4
        // drops the remainder.
        lp.width = screenWidth / 4;
        mTabLineIv.setLayoutParams(lp);
    }

}
