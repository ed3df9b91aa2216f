/*
 * Feeds a list view of FateUser entries, each row showing the other user's name, signature, match
 * percent, sex tag, rounded avatar and a follow toggle. The constructor loads the cached contact
 * list stored under save_contactinfo_key. The follow callbacks keep that list and the cache in
 * step: a confirmed follow adds the user and writes the list back, and a confirmed unfollow
 * removes the user and writes it back. A tap on the toggle flips the icon at once and then sends
 * an add or cancel request through HttpFallowController. The response handlers then either confirm
 * the new state on User.isFocus or restore the old icon and flag.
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

public class MyFateAdapter extends BaseAdapter {
	/**
	 * Holds the list passed in, not a copy; addFateContacts appends to that list, while
	 * setFateContacts swaps in another one.
	 */
	private ArrayList<FateUser> mMyFates = new ArrayList<FateUser>();
	private Context mContext;
	private ImageLoader imageLoader;
	/**
	 * In-memory copy of the followed contacts kept under save_contactinfo_key; a successful follow
	 * or unfollow writes the whole list back under that key.
	 */
	private ArrayList<User> contactList = new ArrayList<User>();
	private ACache mCache;
	public MyFateAdapter(Context context, ArrayList<FateUser> myfates) {
		mContext = context;
		mCache=ACache.get(mContext);
		mMyFates = myfates;
		// ImageLoader is a process-wide singleton, and init is given a default configuration from
		// this context before any row calls displayImage.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The cast assumes the cached object is an ArrayList<User>. A missing entry yields null,
		// which is replaced by an empty list below so that contains, add and remove in the
		// callbacks need no null checks.
		contactList=(ArrayList<User>)ACache.get(mContext).getAsObject("save_contactinfo_key");
		if (contactList == null) {
			contactList = new ArrayList<User>();
		}
	}

	/**
	 * Replaces the backing list and redraws; later addFateContacts calls append to this new list.
	 */
	public void setFateContacts(ArrayList<FateUser> myFates) {
		this.mMyFates = myFates;
		notifyDataSetChanged();
	}

	public ArrayList<FateUser> getFateContacts() {

		return mMyFates;
	}

	/**
	 * Appends a page to the current list and redraws, e.g. 20 rows plus 10 more gives getCount()
	 * 30.
	 */
	public void addFateContacts(ArrayList<FateUser> myFates) {

		mMyFates.addAll(myFates);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mMyFates.size();
	}

	@Override
	public FateUser getItem(int position) {

		return mMyFates.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are plain positions, so they shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; the ViewHolder stored as the
		// row's tag spares the findViewById lookups on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_my_fate, null);
			holder.img_head = (ImageView) convertView
					.findViewById(R.id.img_head);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.text_signature = (TextView) convertView
					.findViewById(R.id.text_signature);
			holder.text_fate_like = (TextView) convertView
					.findViewById(R.id.text_fate_like);
			holder.btn_focus = (ImageView) convertView
					.findViewById(R.id.btn_focus);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags the button with its position so the click handler can find it inside parent through
		// findViewWithTag.
		holder.btn_focus.setTag(position);
		// camelUser is final so the listener below captures this row's item. Its user is the same
		// object held in the list, so isFocus changes made by the callbacks show up the next time
		// the row is bound.
		final FateUser camelUser = mMyFates.get(position);
		holder.text_name.setText(camelUser.user.name);
		holder.text_signature.setText(camelUser.user.signature);
		// The percent comes in tenths of a percent: for example, 850 is shown as "85%".
		holder.text_fate_like.setText(camelUser.percent / 10 + "%");
		// sex 0 shows the male tag; every other value shows the female tag.
		if (camelUser.user.sex == 0) {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_male);
		} else {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_female);
		}
		imageLoader.displayImage(camelUser.user.head, holder.img_head,
				ImageLoaderOptions.optionsRounded);
		// The icon is set from isFocus on every bind, so a recycled row does not keep another
		// user's follow state.
		if (camelUser.user.isFocus) {
			holder.btn_focus.setImageResource(R.drawable.ic_tag_focus);
		} else {
			holder.btn_focus.setImageResource(R.drawable.ic_tag_unfocus);
		}
		// A new listener is set on each bind, replacing the one from the row's previous item.
		holder.btn_focus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds the button in parent through the position tag set above; this view is
				// passed to the response handlers, which set its icon when the server answers.
				ImageView btn = (ImageView) parent
						.findViewWithTag(position)
						.findViewById(R.id.btn_focus);
				// The icon is flipped before the request is sent; the response handlers then
				// either confirm it or put the old icon back.
				if (camelUser.user.isFocus) {
					btn.setImageResource(R.drawable.ic_tag_unfocus);
					setFallowCancelReguest(LocalUserInfo.getInstance(mContext)
							.getUserUid(), LocalUserInfo.getInstance(mContext)
							.getUserSession(), camelUser.user, btn);
				} else {

					btn.setImageResource(R.drawable.ic_tag_focus);
					setFallowAddReguest(LocalUserInfo.getInstance(mContext)
							.getUserUid(), LocalUserInfo.getInstance(mContext)
							.getUserSession(), camelUser.user, btn);
				}

			}
		});
		return convertView;
	}

	/**
	 * Asks the server to follow user, sending the signed-in account's uid and session from
	 * LocalUserInfo along with the target uid.
	 */
	private void setFallowAddReguest(String uid, String session,
			final User user, final ImageView btn) {
		HttpFallowController.fallowAddRequest(uid, session, user.uid,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						// parseResponse returns null, so the response argument is null here; the
						// body is parsed from the raw JSON string with fastjson instead.
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						// Only state 1 counts as success; any other state resets the icon and flag
						// to unfollowed and shows the state number in the toast.
						if (1 == entity.getState()) {
							// If the user is already in the cached contacts (as decided by
							// User.equals), only isFocus is set, and the icon keeps the state set
							// at click time.
							user.isFocus = true;
							if(!contactList.contains(user)){
								btn.setImageResource(R.drawable.ic_tag_focus);
								DemoApplication.showToast("关注成功");
								contactList.add(user);
								mCache.put("save_contactinfo_key", contactList);
							}
						} else {
							btn.setImageResource(R.drawable.ic_tag_unfocus);
							user.isFocus = false;
							DemoApplication.showToast("连接失败"
									+ entity.getState());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {

						// A network or HTTP failure undoes the optimistic follow on both the icon
						// and the flag.
						btn.setImageResource(R.drawable.ic_tag_unfocus);
						user.isFocus = false;
						DemoApplication.showToast(mContext.getResources()
								.getString(R.string.connet_fail_response));

					}

					// Returning null skips the library's own parsing, and both callbacks work from
					// the raw JSON string.
					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}
				});

	}

	/**
	 * Mirror of setFallowAddReguest for unfollowing. Success clears isFocus and removes the user
	 * from the cached contacts, while a state other than 1 or a failure restores the followed icon
	 * and flag.
	 */
	private void setFallowCancelReguest(String uid, String session,
			final User user, final ImageView btn) {
		HttpFallowController.fallowCancelRequest(uid, session, user.uid,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						if (1 == entity.getState()) {

							btn.setImageResource(R.drawable.ic_tag_unfocus);
							user.isFocus = false;
							DemoApplication.showToast("取消关注");
							// remove relies on User.equals to find the cached entry, and the
							// updated list then replaces the cache entry as a whole.
							contactList.remove(user);
							mCache.put("save_contactinfo_key", contactList);
						} else {
							btn.setImageResource(R.drawable.ic_tag_focus);
							user.isFocus = true;
							DemoApplication.showToast("连接失败"
									+ entity.getState());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {

						btn.setImageResource(R.drawable.ic_tag_focus);
						user.isFocus = true;
						DemoApplication.showToast(mContext.getResources()
								.getString(R.string.connet_fail_response));

					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}
				});

	}

	/**
	 * Keeps a row's child views so that getView can bind a recycled row without repeating the
	 * lookups.
	 */
	private static class ViewHolder {

		private ImageView img_head;
		private ImageView img_sex;
		private TextView text_name;
		private TextView text_signature;
		private TextView text_fate_like;
		private ImageView btn_focus;

	}

}
