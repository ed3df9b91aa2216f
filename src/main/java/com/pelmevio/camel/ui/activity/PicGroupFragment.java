/*
 * Lists the user's chat groups and opens a group chat for the tapped one. initView shows the group
 * list cached in ACache at once. getChatGroupsRequest then fetches the server list, hands it to
 * the adapter, rewrites the cache and switches between the list and a no-data text. A static
 * instance is kept while the fragment lives, so other code can call refresh to fetch again.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpChatAboutController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.GidHead;
import com.pelmevio.camel.ui.adapter.GroupChatAdapter;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 *
 * 选择群聊界面
 */
public class PicGroupFragment extends BaseFragment{
	/**
	 * Set in onActivityCreated and cleared in onDestroy. It is null before the first and after the
	 * second, so callers must check it.
	 */
	public static PicGroupFragment instance;
	 private ListView list_group;
	 private TextView nodataTv;
	 private ACache mAcache;
	 private GroupChatAdapter mGroupAdapter;
	 private ArrayList<GidHead> groupInfos = new ArrayList<GidHead>();
	 private Context mContext;
	 
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {  
		 	View view = inflater.inflate(R.layout.fragment_pick_group, container, false);  
	        return view;  
	  }
	 @Override  
	 public void onActivityCreated(Bundle savedInstanceState) {  
		 super.onActivityCreated(savedInstanceState);  
		 mContext = getActivity();
		 instance = this;
		 mAcache = ACache.get(mContext);
		 initView();
		 getChatGroupsRequest();
	 }  
	 private void initView(){
		 list_group = (ListView)getView().findViewById(R.id.list_group);
		 nodataTv = (TextView)getView().findViewById(R.id.tv_nodata);
		 list_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(mContext, ChatActivity.class);
					// chatType 2 together with groupId and groupName is what ChatActivity receives
					// for a group conversation; no userId is passed.
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId",  mGroupAdapter.getItem(position).gid);
					intent.putExtra("groupName",  mGroupAdapter.getItem(position).name);
					startActivity(intent);
				}
			});
		 // Cached groups appear before the network returns. The no-data text is not toggled here,
		 // only after a successful fetch.
		 groupInfos = (ArrayList<GidHead>) ACache.get(mContext).getAsObject("save_groupinfo_key");
		 if(groupInfos == null){
			 groupInfos = new ArrayList<GidHead>();
		 }
		 mGroupAdapter = new GroupChatAdapter(mContext, groupInfos);
		 list_group.setAdapter(mGroupAdapter);
	}
	private void getChatGroupsRequest() {
		HttpChatAboutController.chatGroupsRequest(LocalUserInfo.getInstance(mContext).getUserUid(), LocalUserInfo.getInstance(mContext).getUserSession(), 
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
						// Only state 1 updates anything. Other states leave the cached list
						// visible.
						if(1 == baseEntity.getState()){
							 try {
								 groupInfos = (ArrayList<GidHead>) JSON.parseArray(baseEntity.getResult(), GidHead.class);
								 mGroupAdapter.setGroups(groupInfos);
								 mAcache.put("save_groupinfo_key", groupInfos);
								 // An empty server list hides the ListView and shows tv_nodata. A
								 // non-empty list reverses both, so a later refresh can switch
								 // back.
								 if(groupInfos.size()==0){
									 list_group.setVisibility(View.GONE);
									 nodataTv.setVisibility(View.VISIBLE);
								 }else{
									 list_group.setVisibility(View.VISIBLE);
									 nodataTv.setVisibility(View.GONE);
								 }
							 } catch (Exception e) {
								e.printStackTrace();
							 }
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, Object errorResponse) {
						// Failure only dismisses any progress dialog and shows a toast; the cached
						// list stays as it was.
						dismissProgressDialog();
						DemoApplication.showToast(mContext.getResources().getString(R.string.connet_fail_response));
					}
		});
		
	}
	
	/**
	 * Reruns the same request. Its result replaces the adapter data and the cache, as on the first
	 * load.
	 */
	public void refresh(){
		getChatGroupsRequest();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
