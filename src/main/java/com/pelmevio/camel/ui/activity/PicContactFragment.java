/*
 * Shows the user's followed contacts in an alphabetized list with a sidebar index, and opens a
 * chat with the tapped contact. When the fragment's activity is created, initView first fills the
 * list from the contacts cached in ACache, plus a cached assistant user. getFallowUsersRequest
 * then fetches a fresh list from the server, which replaces both the adapter contents and the
 * cache. Both paths give each user a header letter through setUserHearder and sort by it, so the
 * sidebar and the adapter see grouped sections. A tap also stores the chosen user in a locally
 * saved map keyed by cid.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpFallowController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.ui.adapter.ContactAAdapter;
import com.pelmevio.camel.ui.widget.Sidebar;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalSave;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.easemob.util.HanziToPinyin;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.Header;

/**
 *
 * 选择联系人界面
 */
public class PicContactFragment extends BaseFragment{
	 /**
	  * Created in initView. The network callback feeds it new lists through setUserList, so the
	  * request must start only after initView has run.
	  */
	 protected ContactAAdapter contactAdapter;
	 private ListView list_focus_contact;
	 private Sidebar sidebar;
	 /**
	  * getContactList and each successful fetch replace this list as a whole rather than changing
	  * it in place.
	  */
	 private ArrayList<User>contactList = new ArrayList<User>();
	 private ACache mAcache;
	 private Context mContext;
	 
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {  
		 	View view = inflater.inflate(R.layout.activity_pick_contact_no_checkbox, container, false);  
	        return view;  
	  }
	 @Override  
	 public void onActivityCreated(Bundle savedInstanceState) {  
		 super.onActivityCreated(savedInstanceState);  
		 // mContext and mAcache must be set before initView and the request, because both of them
		 // read these fields.
		 mContext = getActivity();
		 mAcache = ACache.get(mContext);
		 initView();
		 getFallowUsersRequest();
	 }  
	 private void initView(){
		 list_focus_contact = (ListView)getView().findViewById(R.id.list_focus_contact);
		 sidebar = (Sidebar) getView().findViewById(R.id.sidebar);
	     sidebar.setListView(list_focus_contact);
	     // Loads the cached contacts before the adapter is built, so the adapter starts with that
	     // list instead of the empty initial one.
	     getContactList();

	     contactAdapter = new ContactAAdapter(getActivity(), R.layout.item_list_focus_contact, contactList);
	     list_focus_contact.setAdapter(contactAdapter);
	     list_focus_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
	}
	// 进入聊天
	protected void onListItemClick(int position){
		User user =  contactAdapter.getItem(position);
		String userId = user.cid;
		Intent intent = new Intent(mContext, ChatActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("USERINFO", user);
		startActivity(intent);
		// Load, create if absent, put this user under its cid (replacing any earlier entry with
		// the same cid), then save the whole map back.
		HashMap<String,User> uidHeads =(HashMap<String,User>) LocalSave.getObject(mContext, "save_uidheads");
		if(uidHeads == null){
			uidHeads = new HashMap<String,User>();
		}
		uidHeads.put(user.cid, user);
		LocalSave.saveObject(mContext, "save_uidheads", uidHeads);
	}
			
	private void getContactList() {
		// A missing cache entry yields null, which is replaced by an empty list so later steps
		// never see null.
		contactList = (ArrayList<User>) ACache.get(mContext).getAsObject("save_contactinfo_key");
		if(contactList == null){
			contactList = new ArrayList<>();
		}
		User user = (User)ACache.get(mContext).getAsObject("save_assistant_key");
		if(user != null){
			// contains compares with User.equals, so the assistant is not added again if the cache
			// already holds an equal user.
			if(!contactList.contains(user)){
	    		contactList.add(user);
	    	}
		}
		// 设置首字母
    	for(int i=0;i<contactList.size();i++){
    		user = contactList.get(i);
    		setUserHearder(user);
    	}
    	// Sorts by header with String.compareTo. "" comes first, then "#" (0x23) before letters
    	// such as "A" (0x41). Collections.sort is stable, so users with equal headers keep their
    	// order.
    	Collections.sort(contactList, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				return lhs.header.compareTo(rhs.header);
			}
		});

	}
	
	/**
	 * 设置hearder属性，方便通讯中对联系人按header进行排序
	 * @param user
	 */
	private void setUserHearder(User user) {
		// The name is used before the uid. For example, an empty name with uid "42abc" gives
		// headerName "42abc"; its first character is a digit, so the header is "#".
		String headerName = null;
		if (!TextUtils.isEmpty(user.name)) {
			headerName = user.name;
		} else {
			headerName = user.uid;
		}
		if (TextUtils.isEmpty(headerName)) {
			user.header = "";
		} else if ("item_new_friends".equals(user.name)) {
			user.header = "";
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.header = "#";
		} else {
			// Converts the first character with HanziToPinyin, takes the first letter of the first
			// token's target and uppercases it. Anything outside a–z after lowercasing falls back
			// to "#".
			user.header = HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
			char header = user.header.toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.header = "#";
			}
		}
	}
	
	// 获取关注的人列表
	private void getFallowUsersRequest(){
		// Uses the locally stored uid and session. parseResponse returns null, so onSuccess works
		// only from rawJsonResponse.
		HttpFallowController.fallowUsersRequest(LocalUserInfo.getInstance(mContext).getUserUid(), LocalUserInfo.getInstance(mContext).getUserSession(), 
				new BaseJsonHttpResponseHandler() {
					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						return null;
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							Object response) {
						BaseEntity baseEntity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						// Only state 1 counts as success. Any other state is ignored without a
						// message, and the cached list stays on screen.
						if(1 == baseEntity.getState()){
							 try {
								// Repeats the assistant merge, header and sort steps of
								// getContactList on the fresh list, then hands it to the adapter
								// and writes it back under the same cache key.
								contactList = (ArrayList<User>) JSON.parseArray(baseEntity.getResult(), User.class);
								User user = (User)ACache.get(mContext).getAsObject("save_assistant_key");
								if(user != null){
									if(!contactList.contains(user)){
							    		contactList.add(user);
							    	}
								}
								// 设置首字母
						    	for(int i=0;i<contactList.size();i++){
						    		user = contactList.get(i);
						    		setUserHearder(user);
						    	}
						    	
						    	Collections.sort(contactList, new Comparator<User>() {
									@Override
									public int compare(User lhs, User rhs) {
										return lhs.header.compareTo(rhs.header);
									}
								});
						    	contactAdapter.setUserList(contactList);
								mAcache.put("save_contactinfo_key", contactList);
							 } catch (Exception e) {
								e.printStackTrace();
							 }
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, Object errorResponse) {
						dismissProgressDialog();
						DemoApplication.showToast(mContext.getResources().getString(R.string.connet_fail_response));
					}
		});
	}
	
	@Override
    public void onResume() {  
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(mContext);
    }
	@Override
	 public void onPause() { 
        super.onPause();
        MobclickAgent.onPause(mContext);
    }
}
