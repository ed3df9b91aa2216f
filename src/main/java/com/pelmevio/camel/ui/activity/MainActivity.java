/*
 * Hosts three tab fragments in one container and switches between them by hiding and showing, so
 * each tab keeps its state instead of being rebuilt. mTabs and fragments are parallel arrays
 * indexed by tab. showTab keeps the buttons' selected state, the fragment transaction and
 * currentTabIndex in step. The unread badge is recounted each time the screen resumes.
 */
package com.pelmevio.camel.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pelmevio.camel.R;

/**
 * The main screen: the library, messages and me tabs, shown and hidden in one container.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final String TAB = "tab";
	private View[] mTabs;
	private Fragment[] fragments;
	/**
	 * Starts at -1 so the first showTab(0) in onCreate is never skipped as a repeat.
	 */
	private int currentTabIndex = -1;
	private TextView unreadLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		mTabs = new View[] { findViewById(R.id.btn_fate), findViewById(R.id.btn_message), findViewById(R.id.btn_me) };
		for (View tab : mTabs) {
			tab.setOnClickListener(this);
		}
		// New instances are made on every create; on recreation the loop below swaps in each one
		// the fragment manager already holds under its tag.
		fragments = new Fragment[] { new LibraryFragment(), new SessionFragment(), new MeFragment() };
		for (int i = 0; i < fragments.length; i++) {
			// A recreated screen gets back the tabs it had added.
			Fragment kept = getSupportFragmentManager().findFragmentByTag(TAB + i);
			if (kept != null) {
				fragments[i] = kept;
			}
		}
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == v) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		// Tapping the tab already shown does nothing, so no empty transaction is committed.
		if (index == currentTabIndex) {
			return;
		}
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			mTabs[i].setSelected(i == index);
			if (i != index && fragments[i].isAdded()) {
				trx.hide(fragments[i]);
			}
		}
		if (!fragments[index].isAdded()) {
			// Fragments are added the first time their tab is shown, under the tag "tab" plus the
			// index; onCreate looks up that same tag after recreation.
			trx.add(R.id.fragment_container, fragments[index], TAB + index);
		}
		trx.show(fragments[index]).commit();
		currentTabIndex = index;
	}

	/** Shows the number of unread chat messages on the messages tab. */
	public void updateUnreadLabel() {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}
}
