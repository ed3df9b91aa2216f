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

	private View[] mTabs;
	private Fragment[] fragments;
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
		fragments = new Fragment[] { new LibraryFragment(), new SessionFragment(), new MeFragment() };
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
		if (index == currentTabIndex) {
			return;
		}
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (currentTabIndex >= 0) {
			trx.hide(fragments[currentTabIndex]);
			mTabs[currentTabIndex].setSelected(false);
		}
		if (!fragments[index].isAdded()) {
			trx.add(R.id.fragment_container, fragments[index]);
		}
		trx.show(fragments[index]).commit();
		mTabs[index].setSelected(true);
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
