/*
 * Feeds a pager from the caller's fragment list: position i returns element i, and the page count
 * is the list size. The list is held, not copied, so the pager sees any later changes the caller
 * makes.
 */
package com.pelmevio.camel.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each, in the list's order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragmentList;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		mFragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
}
