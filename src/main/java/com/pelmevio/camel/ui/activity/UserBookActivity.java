/*
 * Shows another user's bookshelf in a grid and lets the signed-in user pick one book and ask to
 * borrow it, offering an optional number of coins. onCreate first resolves whose shelf to show,
 * either from the cached contact list or from a serialized extra, and closes the screen if neither
 * yields a user. The shelf is fetched into a list that the grid adapter shares, and
 * pull-to-refresh reloads it. Tapping a book stores its id and name. The confirm button opens a
 * coin dialog, posts the borrow request, and on success appends a chat message, lowers the cached
 * coin balance and finishes with a result code.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.http.HttpUtil;
import com.pelmevio.camel.http.PostHandler;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.BookCaseEntity;
import com.pelmevio.camel.model.UserBookEntity;
import com.pelmevio.camel.ui.adapter.UserBookAdapter;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class UserBookActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

	private GridView gridBorrowBook;
	private User userInfo;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Backing list that is handed to the adapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private ArrayList<UserBookEntity> mUserBookEntities = new ArrayList<UserBookEntity>();
	private UserBookAdapter mUserBookAdapter;
	private LinearLayout common_loading;
	/**
	 * True while a pull-to-refresh load is pending; both response callbacks reset it so the next
	 * pull can start a new load.
	 */
	private boolean isRefresh = false;
	private String fuid = "";
	/**
	 * Result code returned to the caller after a successful borrow request.
	 */
	private int BORROW_BOOK = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			fuid  = getIntent().getStringExtra("fuid");
			// Looks for a cached contact whose cid matches the fuid extra. A null fuid just makes
			// equals false, so no contact matches and the serialized extra is used instead.
			ArrayList<User> contactList = (ArrayList<User>) ACache.get(mContext).getAsObject("save_contactinfo_key");
			if (contactList != null) {
				for (User user : contactList) {
					if (user.cid.equals(fuid)) {
						userInfo = user;
						break;
					}
				}
			}
		}
		if (userInfo == null) {
			userInfo = (User) getIntent().getSerializableExtra("USERINFO");
			// With no user, the screen ends before setContentView and initView run, so no later
			// code sees a null userInfo from this path.
			if (userInfo == null) {
				DemoApplication.showToast("用户信息获取失败");
				finish(); 
				return ;
			}
		}
		
		setContentView(R.layout.activity_user_booklist);
		initView();
	}
    
	private void initView() {
		((TextView)findViewById(R.id.text_title)).setText("TA的书房");
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		gridBorrowBook = (GridView) findViewById(R.id.grid_user_book);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		common_loading = (LinearLayout) findViewById(R.id.common_loading);
		common_loading.setVisibility(View.VISIBLE);
		// The adapter is given the same list that getUserBooks fills, so notifyDataSetChanged or
		// setBooks shows the new contents.
		mUserBookAdapter = new UserBookAdapter(mContext, mUserBookEntities, DemoApplication.screenWidth);
		gridBorrowBook.setAdapter(mUserBookAdapter);
		gridBorrowBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The selection is kept in bookId and bookName for the confirm button. The adapter
				// is told which position to highlight.
				bookName = mUserBookEntities.get(position).getName();
				bookId = mUserBookEntities.get(position).getId();
				mUserBookAdapter.setIsSelectedId(position);
				mUserBookAdapter.notifyDataSetChanged();
			}
		});
		// An offset of 0 replaces the list instead of appending to it.
		getUserBooks(0);
	}

	/**
	 * Stays null until a grid item is tapped, which is why onClick checks it with
	 * TextUtils.isEmpty.
	 */
	private String bookId;
	private String bookName;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_ok:
			if (!TextUtils.isEmpty(bookId)) {
				showBorrowDialog(bookName,bookId);
			}else{
				DemoApplication.showToast("请选择图书");
			}
			break;
		}
	}
	
	/**
	 * lastNo is the paging offset sent with a page size of 100. Only 0 is passed in the shown
	 * calls, so each load rebuilds the whole list.
	 */
	private void getUserBooks(final int lastNo) {
		HttpLibraryController.getUserBookSheves(LocalUserInfo.getInstance(mContext).getUserUid(), LocalUserInfo.getInstance(mContext).getUserSession(),
				userInfo.uid, lastNo, 100,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						isRefresh = false;
						swipeLayout.setRefreshing(false);
						common_loading.setVisibility(View.GONE);
						// The raw JSON is parsed here because parseResponse below returns null,
						// which leaves the response object unused. A state of 1 means success.
						BaseEntity mBaseEntity = JSON.parseObject(rawJsonResponse,BaseEntity.class);
						if (1 == mBaseEntity.getState()) {
							// loading from the start replaces the books already shown
							if (lastNo == 0) {
								mUserBookEntities.clear();
							}
							// The result is an array of bookcases, and their books are flattened
							// into one list. For example, two cases holding 3 and 0 books give 3
							// entries.
							ArrayList<BookCaseEntity> mUserBookCases = (ArrayList<BookCaseEntity>) JSON.parseArray(mBaseEntity.getResult(), BookCaseEntity.class);
							if (mUserBookCases == null || mUserBookCases.size() == 0) {
								showTextDialog();
								
							} else {
								for (BookCaseEntity bookCaseEntity : mUserBookCases) {
									mUserBookEntities.addAll(bookCaseEntity.getBooks());
								}
								// Cases can exist but hold no books, so emptiness is checked again
								// after flattening.
								if (mUserBookEntities.size() == 0) {
									showTextDialog();
								} else {
									mUserBookAdapter.setBooks(mUserBookEntities);
								}
							}
						} else {
							DemoApplication.showToast("连接失败"+ mBaseEntity.getState());
						}
						

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						isRefresh = false;
						swipeLayout.setRefreshing(false);
						common_loading.setVisibility(View.GONE);
						DemoApplication.showToast(mContext.getResources().getString(R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}
				});
	}

	/**
	 * Tells the user the shelf is empty. The button opens the scan screen and finishes this one
	 * with RESULT_OK. Touching outside only closes the dialog.
	 */
	private void showTextDialog() {
		final Dialog builder = new Dialog(mContext, R.style.about_dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.alert_toast_dialog, null);
		builder.setContentView(view);
		TextView titleTxt = (TextView) view.findViewById(R.id.text_title);
		titleTxt.setText("这位同学的书房还没有书！");
		final Button btn_ensure = (Button) view.findViewById(R.id.btn_ensure);
		builder.setCanceledOnTouchOutside(true);
		btn_ensure.setText("我知道了");
		btn_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
				Intent mIntent = new Intent(mContext, CaptureActivity.class);
				mIntent.putExtra("SCANTYPE", false);
				startActivity(mIntent);
				setResult(RESULT_OK);
				finish();
				
			}
		});
		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so analytics can time the visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Ignores extra pulls while a load is already pending.
		if (!isRefresh) {
			isRefresh = true;
			getUserBooks(0);
		}
		
	}
	private void showBorrowDialog(final String name,final String id) {
		final Dialog builder = new Dialog(mContext, R.style.about_dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.alert_borrow_dialog, null);
		builder.setContentView(view);
		final EditText et_coin = (EditText) view.findViewById(R.id.et_coin);
		final Button btn_ensure = (Button) view.findViewById(R.id.btn_ensure);
		final Button btn_cancle = (Button) view.findViewById(R.id.btn_cacle);
		// Outside touches are disabled, so the dialog can only be left through one of its two
		// buttons.
		builder.setCanceledOnTouchOutside(false);
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		btn_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String coin = et_coin.getText().toString();
				// A blank field becomes "0". The message then has no offer phrase, and 0 is taken
				// from the cached balance.
				if (TextUtils.isEmpty(coin)) {
					coin = "0";
				}
				builder.dismiss();
				borrowBookRequest(name, id,coin);
			}
		});
		builder.show();
	}
	
	private void borrowBookRequest(final String name,String id,final String coin) {
		// The progress dialog is shown first. The response handler's parseResponse and onSuccess
		// both dismiss it.
		showProgreessDialog();
		if (userInfo == null) {
			DemoApplication.showToast("用户信息获取失败");
			return;
		}
		HttpUtil httpUtil = new HttpUtil(mContext);
		RequestParams params = new RequestParams();
		params.put("uid", LocalUserInfo.getInstance(mContext).getUserUid());
        params.put("userid", userInfo.uid);
        params.put("isbn", id);
        params.put("session",LocalUserInfo.getInstance(mContext).getUserSession());
        params.put("coin",coin);
		httpUtil.post("/book/BorrowBook?", params, new PostHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData, Object errorResponse) {
				dismissProgressDialog();
				BaseEntity mBaseEntity= JSON.parseObject(rawJsonData, BaseEntity.class);
				// One specific server state code gets its own toast about too few coins. The
				// superclass still runs its general failure handling afterwards.
				if (mBaseEntity != null && mBaseEntity.getState() == -1103009) {
					DemoApplication.showToast("书币不足!");
				}
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}
			@Override
			protected Object parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
				// parseResponse is given an isFailure flag for both outcomes, so dismissing here
				// covers the success and failure paths.
				dismissProgressDialog();
				return super.parseResponse(rawJsonData, isFailure);
			}

			@Override
			public void onSuccess(BaseEntity mStatus) {
				// The offer phrase appears only when coin is not "0". The server's result is sent
				// as the message's "id" attribute.
				sendBorrow("同学，我很喜欢《"+name+"》这本书，"+(coin.equals("0")?"":"愿意支付"+coin+"个书币")
						+"可以借阅吗？", mStatus.getResult() ,name);
				// The balance in the cache is reduced by the offer right away. For example, a
				// cached 50 with an offer of 10 leaves 40.
				User mUserInfo = (User) ACache.get(mContext).getAsObject("save_userinfo_key");
				mUserInfo.coin = mUserInfo.coin - Integer.valueOf(coin);
				ACache.get(mContext).put("save_userinfo_key", mUserInfo);
				// The intent carries no extras. The caller tells this outcome apart by the
				// BORROW_BOOK result code.
				Intent intent = new Intent(UserBookActivity.this,ChatActivity.class);
				setResult(BORROW_BOOK, intent);
				dismissProgressDialog();
				finish();
			}
		});
	}
	
	/**
	 * Builds a text message that carries the is_borrow_call flag, the server result as id, and the
	 * book name. The message is addressed to the shelf owner's cid and appended to the local
	 * conversation with that contact.
	 */
	private void sendBorrow(String content,String id,String borrow_name) {

		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.setAttribute("is_borrow_call", true);
			message.setAttribute("id", id);
			message.setAttribute("borrow_name", borrow_name);
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			String toChatUsername = userInfo.cid;
            message.setReceipt(toChatUsername);
			EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
			conversation.addMessage(message);
		}
	}
	
}
