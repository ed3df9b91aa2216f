/*
 * Lists FateUser entries with avatar, name, signature, sex icon and a follow toggle. Tapping the
 * toggle flips its icon at once and sends a follow or unfollow request through
 * HttpFallowController, using the local user's uid and session. A response with state 1 updates
 * the user's isFocus flag and a list of followed users cached under one ACache key. Any other
 * state, or a network failure, restores the icon and the flag. The cached list is loaded once in
 * the constructor and is shared by every row's callbacks.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpFallowController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.FateUser;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.apache.http.Header;

public class FataContactAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Replaced by the constructor argument and kept by reference.
	 */
	private ArrayList<FateUser> mFateContact = new ArrayList<FateUser>();
	private ArrayList<User> contactList = new ArrayList<User>();
	private ACache mCache;
	private ImageLoader imageLoader ;
	
    public FataContactAdapter(Context context, ArrayList<FateUser> fateContact){
        mContext = context;
        mCache = ACache.get(mContext);
        this.mFateContact = fateContact;
        imageLoader =  ImageLoader.getInstance();
        // Like the other adapters, this calls init again on the shared ImageLoader singleton with
        // a default configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context)); 
        // The same cache key is written back after each successful follow or unfollow; with none
        // cached yet the list starts empty.
        contactList = (ArrayList<User>)ACache.get(mContext).getAsObject("save_contactinfo_key");
        if (contactList == null) {
            contactList = new ArrayList<User>();
        }
    }

	@Override
	public int getCount() {
		return mFateContact.size();
	}

	@Override
	public Object getItem(int position) {
		return mFateContact.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_fate_contact, null);

			holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			holder.text_signature = (TextView) convertView.findViewById(R.id.text_signature);
			holder.btn_focus = (ImageView) convertView.findViewById(R.id.btn_focus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The position tag lets the click handler find this row's button through the parent list.
		// Because a recycled row is re-tagged on every bind, the lookup resolves to whichever
		// button is currently showing that position.
		holder.btn_focus.setTag(position);
		final FateUser camelUser = mFateContact.get(position);
		holder.text_name.setText(camelUser.user.name);
		holder.text_signature.setText(camelUser.user.signature);
		// Only sex 0 shows the male tag.
		if(camelUser.user.sex == 0){
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_male);
		}else{
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_female);
		}
		imageLoader.displayImage(camelUser.user.head, holder.img_head, ImageLoaderOptions.optionsRounded);
		
		// The icon follows isFocus on each bind, so a pending request's optimistic icon is
		// overwritten if the row is rebound first.
		if(camelUser.user.isFocus){
			holder.btn_focus.setImageResource(R.drawable.ic_tag_focus);
		}else{
			holder.btn_focus.setImageResource(R.drawable.ic_tag_unfocus);
		}
		
		// Each bind installs a new listener that captures this position and this FateUser,
		// replacing the listener from the row's previous use.
		holder.btn_focus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView btn = (ImageView) parent.findViewWithTag(position).findViewById(R.id.btn_focus);
						// The icon flips before the request, but the flag changes only in the
						// callbacks. Until a response arrives, a further tap takes the same branch
						// and sends the same request again.
						if(camelUser.user.isFocus){
							btn.setImageResource(R.drawable.ic_tag_unfocus);
							setFallowCancelReguest(LocalUserInfo.getInstance(mContext).getUserUid(), LocalUserInfo.getInstance(mContext).getUserSession(),camelUser.user,btn);
						}else{
							btn.setImageResource(R.drawable.ic_tag_focus);
							setFallowAddReguest(LocalUserInfo.getInstance(mContext).getUserUid(), LocalUserInfo.getInstance(mContext).getUserSession(),camelUser.user,btn);
						}
						
					}
				});
		
		return convertView;
	}

	
	private static class ViewHolder {
		private ImageView img_head,img_sex,btn_focus;
		private TextView text_name,text_signature;
	}
	
	/**
	 * 关注
	 * @param uid
	 * @param session
	 * @param user
	 * @param btn
	 */
	private void setFallowAddReguest(String uid,String session,final User user,final ImageView btn){
		// The request carries the caller's uid and session plus the target user's uid.
		HttpFallowController.fallowAddRequest(uid,session,user.uid,new BaseJsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				// parseResponse returns null, so the typed response argument is always null and
				// the state is read from the raw JSON text.
				BaseEntity entity = JSON.parseObject(rawJsonResponse,BaseEntity.class);
				// Only state 1 counts as success. Any other state is restored and appended to the
				// toast text.
				if(1 == entity.getState()){
					// contains relies on User.equals. If the user is already listed, only the
					// flag is set: no icon, cache write or toast.
					user.isFocus = true ;
					if(!contactList.contains(user)){
						btn.setImageResource(R.drawable.ic_tag_focus);
						DemoApplication.showToast("关注成功");
						contactList.add(user);
						// The whole list is written back under the key the constructor reads, so a
						// later adapter starts from this state.
						mCache.put("save_contactinfo_key", contactList);
					}
				}else{
					// Reverts both the optimistic icon and the flag.
					btn.setImageResource(R.drawable.ic_tag_unfocus);
					user.isFocus = false ;
					DemoApplication.showToast("连接失败"+entity.getState());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Object errorResponse) {
				// On a transport failure the icon and flag return to unfollowed, and the message
				// comes from a string resource.
				btn.setImageResource(R.drawable.ic_tag_unfocus);
				user.isFocus = false ;
				DemoApplication.showToast(mContext.getResources().getString(R.string.connet_fail_response));
			}
			
			// Returning null skips typed parsing; both callbacks work from the raw text only.
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return null;
			}
		});
	}
	/**
	 * 取消关注
	 * @param uid
	 * @param session
	 * @param user
	 * @param btn
	 */
	private void setFallowCancelReguest(String uid,String session,final User user,final ImageView btn){
		// Mirror of the follow request, with the opposite states on success and revert.
		HttpFallowController.fallowCancelRequest(uid,session,user.uid,new BaseJsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				BaseEntity entity = JSON.parseObject(rawJsonResponse,BaseEntity.class);
				// remove relies on User.equals. A user missing from the list leaves it unchanged,
				// but the cache is still rewritten and the toast still shown.
				if(1 == entity.getState()){
					btn.setImageResource(R.drawable.ic_tag_unfocus);
					user.isFocus = false ;
					DemoApplication.showToast("取消关注");
					contactList.remove(user);
					mCache.put("save_contactinfo_key", contactList);
				}else{
					// Reverts to followed, because the icon was switched to unfollowed before
					// sending.
					btn.setImageResource(R.drawable.ic_tag_focus);
					user.isFocus = true ;
					DemoApplication.showToast("连接失败"+entity.getState());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Object errorResponse) {
				btn.setImageResource(R.drawable.ic_tag_focus);
				user.isFocus = true ;
				DemoApplication.showToast(mContext.getResources().getString(R.string.connet_fail_response));
			}
			
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return null;
			}
		});
	}

}
