/*
 * Shows the contacts cached by ACache under save_contactinfo_key in a plain list, and passes the
 * position of a tapped row to onListItemClick. The base class does nothing on a tap. A subclass
 * can override the hook and use contactList.get(position) to get the chosen User.
 */
package com.pelmevio.camel.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.ui.adapter.ContactAAdapter;
import com.pelmevio.camel.utils.ACache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 选择一个联系人（缓存的关注列表），点击调用 onListItemClick
 */
public class PickContactNoCheckboxActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Protected so that subclasses can reach the list view and the same list the adapter shows.
	 */
	protected ListView listView;
	protected ArrayList<User> contactList;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_contact_no_checkbox);
		((TextView) findViewById(R.id.text_title)).setText(R.string.activity_select_contact);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);

		contactList = (ArrayList<User>) ACache.get(this).getAsObject("save_contactinfo_key");
		if (contactList == null) {
			// With no cache the list is empty rather than null, so neither the adapter nor a
			// subclass ever gets null.
			contactList = new ArrayList<User>();
		}
		// 布局与 PicContactFragment 共用；这里的联系人没有按拼音排序，不用侧边栏
		findViewById(R.id.sidebar).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.list_focus_contact);
		listView.setAdapter(new ContactAAdapter(this, R.layout.item_list_focus_contact, contactList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
	}

	/**
	 * 选中联系人，由子类处理
	 */
	protected void onListItemClick(int position) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
