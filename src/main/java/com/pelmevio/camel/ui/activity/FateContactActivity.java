/*
 * Shows the outcome of a match for the user, chosen by the integer NUM extra on the launching
 * intent. With NUM 8 it lists the FateUser entries passed as the CAMELUSER extra and flags those
 * already in the cached contact list. Any other value except -1 shows a no-match panel whose text
 * is picked from toastStrings by that number. A join-group panel appears when Constant.GROUPID is
 * non-empty at creation, or when a broadcast carrying GROUPID arrives while the screen is resumed.
 * Each button leaves this screen, and onDestroy clears Constant.GROUPID.
 */
package com.pelmevio.camel.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevio.camel.Constant;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.model.FateUser;
import com.pelmevio.camel.ui.adapter.FataContactAdapter;
import com.pelmevio.camel.utils.ACache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class FateContactActivity extends BaseActivity implements View.OnClickListener {

	private ListView list_fate_contact;
	private Context mContext;// 上下文
	private ArrayList<FateUser> mFateContact = new ArrayList<FateUser>();// 缘分好友
	private FataContactAdapter mContactAdapter;// 缘分好友适配器
	private LinearLayout lin_join_group;// 加入群聊布局
	private Button btn_later;// 暂不加入按钮
	private Button btn_right;// 查看其他图书按钮
	private ImageView img_back;// 返回按钮
	private LinearLayout lin_no_fate_view;// 无缘分图书布局
	private TextView text_content_toast;// 提示语
	/**
	 * Holds the NUM extra: -1 when absent, 8 for the list view, any other value indexes the
	 * no-match message, and 7 also makes btn_right open the assistant chat.
	 */
	private int num;// 缘分匹配关系
	private String mGroupId;// 群聊Id
	/**
	 * Filled in initData with keys 0 to 7 equal to the positions in toastStrings, so num 3 selects
	 * toastStrings[3].
	 */
	private HashMap<Integer, String> toastHash = new HashMap<Integer, String>();// 提示语toast
	private String toastStrings[] = {"该书已添加，未发现缘分，换本试试", "读者有些小众，扫畅销书吧", "继续哟，预测缘分很快就到了", "加油，缘分就差最后1cm了",
			"拜托骆驼小助手，尽快帮你找到合适的缘分", "没有合适的缘分，建议去买彩票吧", "再扫一扫还没有缘分，骆驼小助手就奖励红包了", "恭喜你获得10元的红包，联系骆驼小助手领取吧" };
	private JoinGroupReceiver mReceiver;// 广播
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fate_contact);
		mContext=this;
		TextView text_title=(TextView) findViewById(R.id.text_title);//标题
		text_title.setText(R.string.activity_fate_contact);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		list_fate_contact=(ListView) findViewById(R.id.list_fate_contact);
		lin_join_group=(LinearLayout) findViewById(R.id.lin_join_group);//加入群聊布局
		lin_no_fate_view=(LinearLayout) findViewById(R.id.lin_no_fate_view);//无缘分图书布局
		text_content_toast=(TextView) findViewById(R.id.text_content_toast);//提示语
		btn_later=(Button) findViewById(R.id.btn_later);//暂不加入按钮
		btn_right=(Button) findViewById(R.id.btn_right);//查看其他图书按钮
		img_back=(ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		
		lin_join_group.setOnClickListener(this);
		img_back.setOnClickListener(this);
		btn_later.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		
		// Constant.GROUPID is shared static state; onDestroy resets it to an empty string, so a
		// later screen shows the panel only if it is set again.
		if (!TextUtils.isEmpty(Constant.GROUPID)) {
			mGroupId = Constant.GROUPID;
			lin_join_group.setVisibility(View.VISIBLE);
		}
		
		toastHash.clear();
		for (int i = 0; i < toastStrings.length; i++) {
			toastHash.put(i, toastStrings[i]);
		}
		
		// With the -1 default nothing below runs, and neither the list nor the no-match panel is
		// shown.
		num=getIntent().getIntExtra("NUM", -1);
		
		if (num!=-1) {
			if (num==8) {
				mFateContact = (ArrayList<FateUser>) getIntent()
						.getSerializableExtra("CAMELUSER");
				// The cache may return null when nothing was saved; an empty list then makes the
				// matching loop run zero times.
				ArrayList<User> contactList = (ArrayList<User>) ACache
						.get(mContext).getAsObject("save_contactinfo_key");
				if (contactList == null) {
					contactList = new ArrayList<User>();
				}
				// A fate user is flagged when any cached contact has the same uid, so contacts A
				// and B with fate users B and C flag only B. Flags are only set here, never
				// cleared.
				for (User contact : contactList) {
					for (FateUser fateUser : mFateContact) {
						User user = fateUser.user;
						if (user.uid.equals(contact.uid)) {
							fateUser.user.isFocus = true;
						}
					}
				}
				
				mContactAdapter = new FataContactAdapter(mContext,
						mFateContact);
				list_fate_contact.setAdapter(mContactAdapter);
				
				// The adapter was built from mFateContact, so a row position indexes the same
				// list.
				list_fate_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						User user=mFateContact.get(position).user;
						Intent mIntent=new Intent(mContext, ContactInfoActivity.class);
						mIntent.putExtra("FUID", user);
						startActivity(mIntent);
					}
				});
			} else {
				// The join panel is hidden on the no-match path even when a group id was found
				// above.
				showNoFate(num);
				lin_join_group.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_join_group:
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			intent.putExtra("groupId", mGroupId);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_later:
			Intent mIntent=new Intent(mContext,LibraryActivity.class);
			startActivity(mIntent);
			finish();
			break;
		case R.id.btn_right:
			// Only num 7 opens the assistant chat; every path through this case finishes the
			// screen.
			if (num == 7) {
				User assistant = (User) ACache.get(mContext).getAsObject(
						"save_assistant_key");
				Intent assistantChatIntent = new Intent(mContext, ChatActivity.class);
				assistantChatIntent.putExtra("userId", assistant.cid);
				startActivity(assistantChatIntent);
			}
			finish();
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 加入群聊广播接收者
	 */
	private class JoinGroupReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces any id taken from Constant.GROUPID, so the join button opens the group
			// named in the latest broadcast.
			mGroupId = intent.getStringExtra("GROUPID");
			lin_join_group.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 展示无缘分图书的页面
	 */
	private void showNoFate(int num) {
		lin_no_fate_view.setVisibility(View.VISIBLE);
		// A num outside 0 to 7 finds no key in toastHash.
		text_content_toast.setText(toastHash.get(num));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 注册广播
		mReceiver = new JoinGroupReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.pelmevio.camel.ui.activity.MainActivity.BroadcastAction");
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 反注册广播
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constant.GROUPID = "";
	}

}
