/*
 * Shows a chat group's title, member count and member list, plus a switch for blocking group
 * messages and a leave button. onCreate reads groupId, finds the local EMGroup and finishes if
 * none exists. Members come first from DemoApplication.memberHash. updateGroup then fetches the
 * group from the server on a worker thread and calls refreshMembers on the UI thread.
 * refreshMembers requests member details over HTTP and replaces both the list and the cache. Block
 * and unblock calls also run on worker threads and swap two switch images back on the UI thread.
 * Leaving asks for confirmation first, then sends a quit request.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpChatAboutController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.ConVersationHead;
import com.pelmevio.camel.ui.adapter.GroupDetailsAdapter;
import com.pelmevio.camel.ui.widget.ListViewForScrollView;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GroupDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for the contact screen; a RESULT_OK from it finishes this screen too.
	 */
	private static final int INTENTCONTACTINFO = 1;
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static GroupDetailsActivity instance;
	private RelativeLayout rel_group_msg_check;
	private ImageView iv_switch_block_groupmsg;
	private ImageView iv_switch_unblock_groupmsg;
	private Button btn_group_out;
	private ListViewForScrollView list_group_contact;
	private GroupDetailsAdapter mAdapter;
	private Context mContext;
	private EMGroup group;
	private String groupId;
	private ProgressDialog progressDialog;
	private TextView text_group_num;
	private ImageView img_back;
	private ScrollView scroll_view;
	private LinearLayout common_loading;
	/**
	 * The same list object is given to the adapter and stored in memberHash, so it is refilled in
	 * place rather than replaced.
	 */
	private ArrayList<User> members = new ArrayList<User>();
	/**
	 * The leave confirmation dialog, kept in a field so onDestroy can dismiss it if it is still
	 * open.
	 */
	private Dialog builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		instance = this;
		mContext = this;

		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		rel_group_msg_check = (RelativeLayout) findViewById(R.id.rel_group_msg_check);
		iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
		iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
		list_group_contact = (ListViewForScrollView) findViewById(R.id.list_group_contact);
		common_loading = (LinearLayout) findViewById(R.id.common_loading);
		common_loading.setVisibility(View.VISIBLE);
		btn_group_out = (Button) findViewById(R.id.btn_group_out);
		text_group_num = (TextView) findViewById(R.id.text_group_num);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		scroll_view=(ScrollView) findViewById(R.id.scroll_view);
		scroll_view.smoothScrollTo(0, 0);
		
		rel_group_msg_check.setOnClickListener(this);
		btn_group_out.setOnClickListener(this);
		img_back.setOnClickListener(this);
		text_group_num.setOnClickListener(this);
		
		list_group_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent=new Intent(mContext,ContactInfoActivity.class);
				// The item comes from the adapter, so the position matches what the list shows.
				User contact=mAdapter.getItem(position);
				mIntent.putExtra("FUID", contact);
				startActivityForResult(mIntent, INTENTCONTACTINFO);
			}
			
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		groupId = getIntent().getStringExtra("groupId");
		group = EMGroupManager.getInstance().getGroup(groupId);
		// When the group is not known locally the screen closes, so the rest of the code may
		// assume group is non-null.
		if (group == null) {
			finish();
		} else {
			TextView text_title = (TextView) findViewById(R.id.text_title);
			text_title.setText(group.getGroupName());
			text_group_num.setText("群成员 (" + group.getMembers().size() + " )");
			// memberHash holds at most one group: with a cached entry the members show at once and
			// loading is hidden, otherwise the whole map is cleared and loading stays until the
			// request answers.
			if (DemoApplication.getInstance().memberHash
					.containsKey(groupId)) {
				members = DemoApplication.getInstance().memberHash
						.get(groupId);
				common_loading.setVisibility(View.GONE);
			} else {
				DemoApplication.getInstance().memberHash.clear();
			}
			mAdapter = new GroupDetailsAdapter(mContext, members);
			list_group_contact.setAdapter(mAdapter);
			// The server fetch runs even when cached members were shown, so the cache is only a
			// first view.
			updateGroup();
		}
	}

	/**
	 * refresh mAdapter
	 */
	private void refreshMembers() {
		text_group_num.setText("群成员 (" + group.getMembers().size() + " )");

		// Ids a, b, c give "a,b,c," and the trailing comma is cut to "a,b,c"; an empty member list
		// gives an empty string and no request is sent.
		List<String> memberCids = group.getMembers();
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < memberCids.size(); i++) {
			strBuf.append(memberCids.get(i) + ",");
		}
		if (!TextUtils.isEmpty(strBuf.toString())) {
			String membstr = strBuf.substring(0, strBuf.length() - 1);
			getChatInfoRequest(membstr);
		}
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rel_group_msg_check:
			// The current state is read from the images: a visible unblock image means messages
			// are blocked, so this branch unblocks.
			if (iv_switch_unblock_groupmsg.getVisibility() == View.VISIBLE) {
				final String unblockingMsg = getResources().getString(
						R.string.Is_unblock);
				final String unblockFailedMsg = getResources().getString(
						R.string.remove_group_of);
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				DemoApplication.showToast(unblockingMsg);
				// The SDK call runs off the UI thread, and every view change and toast is posted
				// back with runOnUiThread, on success and on failure.
				new Thread(new Runnable() {
					public void run() {
						try {
							EMGroupManager.getInstance().unblockGroupMessage(
									groupId);
							runOnUiThread(new Runnable() {
								public void run() {
									iv_switch_block_groupmsg
											.setVisibility(View.VISIBLE);
									iv_switch_unblock_groupmsg
											.setVisibility(View.INVISIBLE);
									dismissProgressDialog();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									dismissProgressDialog();
									DemoApplication.showToast(unblockFailedMsg);
								}
							});
						}
					}
				}).start();

			} else {
				final String blockingMsg = getResources().getString(
						R.string.group_is_blocked);
				final String blockFailedMsg = getResources().getString(
						R.string.group_of_shielding);
				DemoApplication.showToast(blockingMsg);
				new Thread(new Runnable() {
					public void run() {
						try {
							EMGroupManager.getInstance().blockGroupMessage(
									groupId);
							runOnUiThread(new Runnable() {
								public void run() {
									iv_switch_block_groupmsg
											.setVisibility(View.INVISIBLE);
									iv_switch_unblock_groupmsg
											.setVisibility(View.VISIBLE);
									dismissProgressDialog();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									DemoApplication.showToast(blockFailedMsg);
									dismissProgressDialog();
								}
							});
						}
					}
				}).start();

			}
			break;
		case R.id.btn_group_out:
			// Created before the confirmation dialog because the confirm handler shows it with a
			// message.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			showTextDialog();
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 退出群聊dialog
	 */
	private void showTextDialog() {
		// A new dialog is built on each press; the field only keeps the latest one.
		builder = new Dialog(mContext, R.style.about_dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.alert_login_out_dialog, null);
		builder.setContentView(view);
		builder.setCanceledOnTouchOutside(true);

		TextView text_show_toast = (TextView) view
				.findViewById(R.id.text_show_toast);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_ensure = (Button) view.findViewById(R.id.btn_ensure);

		text_show_toast.setText(getResources().getText(R.string.login_out));

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});

		btn_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出当前群
				builder.dismiss();
				progressDialog.setMessage(getResources().getString(
						R.string.is_quit_the_group_chat));
				progressDialog.show();
				setChatQuitRequest();
			}
		});

		builder.show();

	}

	/**
	 * 退出群组
	 */
	private void setChatQuitRequest() {
		// The request is signed with the uid and session stored by LocalUserInfo.
		HttpChatAboutController.chatQuitRequest(LocalUserInfo
				.getInstance(mContext).getUserUid(), LocalUserInfo
				.getInstance(mContext).getUserSession(), groupId,
				new BaseJsonHttpResponseHandler<Object>() {

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// Nothing is parsed here; onSuccess reads rawJsonResponse itself with
						// fastjson.
						return null;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						progressDialog.dismiss();
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						// State 1 means the group was left; any other state is shown in the toast,
						// for example "连接失败0".
						if (1 == entity.getState()) {
							DemoApplication.showToast("已退出该群");
							// Other screens are reached through their static instances when they
							// exist: the open chat is closed and the group list is refreshed
							// before this screen finishes.
							if (ChatActivity.activityInstance != null) {
								ChatActivity.activityInstance.finish();
							}
							if (PicGroupFragment.instance != null) {
								PicGroupFragment.instance
										.refresh();
							}
							finish();
						} else {
							DemoApplication.showToast("连接失败"+entity.getState());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						dismissProgressDialog();
						DemoApplication.showToast(mContext.getResources()
								.getString(R.string.connet_fail_response));
					}
				});
	}

	protected void updateGroup() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 从服务器获取详情
					EMGroup returnGroup = EMGroupManager.getInstance()
							.getGroupFromServer(groupId);
					EMGroupManager.getInstance().createOrUpdateLocalGroup(
							returnGroup);
					runOnUiThread(new Runnable() {

						public void run() {
							((TextView) findViewById(R.id.text_title))
									.setText(group.getGroupName());

							// Also sets off the member detail request, which hides the loading
							// panel when it answers.
							refreshMembers();
							System.out.println("group msg is blocked:"
									+ group.getMsgBlocked());
							// Blocked messages show the unblock image, the same rule onClick uses
							// to choose between unblocking and blocking.
							if (group.getMsgBlocked()) {
								iv_switch_block_groupmsg
										.setVisibility(View.INVISIBLE);
								iv_switch_unblock_groupmsg
										.setVisibility(View.VISIBLE);
							} else {
								iv_switch_block_groupmsg
										.setVisibility(View.VISIBLE);
								iv_switch_unblock_groupmsg
										.setVisibility(View.INVISIBLE);
							}

						}
					});
				} catch (Exception e) {
					// Any failure of the server fetch or the local update lands here; loading is
					// hidden and a connection-failure toast is shown.
					runOnUiThread(new Runnable() {
						public void run() {
							Log.i("xmq", "summer");
							common_loading.setVisibility(View.GONE);
							DemoApplication.showToast(getResources().getString(
									R.string.connet_fail_response));
						}
					});
				}

			}
		}).start();
	}

	/**
	 * 群聊对象详情请求
	 * 
	 * @param cids
	 */
	private void getChatInfoRequest(String cids) {
		HttpChatAboutController.chatInfoRequest(LocalUserInfo
				.getInstance(mContext).getUserUid(), LocalUserInfo
				.getInstance(mContext).getUserSession(), "", cids,
				new BaseJsonHttpResponseHandler<Object>() {

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						// Loading is hidden before the state is checked, so a non-1 state just
						// leaves the current members in place.
						common_loading.setVisibility(View.GONE);
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						if (1 == entity.getState()) {
							ConVersationHead conHead = JSON.parseObject(
									entity.getResult(),
									ConVersationHead.class);
							// Refilled in place, then stored as the only entry in memberHash, so
							// reopening the same group shows these members without waiting.
							members.clear();
							for (User uidHead : conHead.u) {
								members.add(uidHead);
							}
							DemoApplication.getInstance().memberHash.clear();
							DemoApplication.getInstance().memberHash.put(
									groupId, members);
							mAdapter.setMembers(members);
							scroll_view.smoothScrollTo(0, 0);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						common_loading.setVisibility(View.GONE);
						DemoApplication.showToast(getResources().getString(
								R.string.connet_fail_response));
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for the contact info request closes this screen; other results are
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENTCONTACTINFO:
				finish();
				break;
			
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static reference no longer points at a destroyed activity.
		instance = null;
		if (builder != null) {
			builder.dismiss();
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
