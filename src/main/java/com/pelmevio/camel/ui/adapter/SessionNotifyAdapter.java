/*
 * Feeds the notification list, in which each NotifyMsg row shows the sender's avatar, name, sex
 * tag and formatted time, plus a message chosen by the numeric type. Tapping a row opens a screen
 * chosen from the text the message content holds: the sender's contact info, a judge screen for
 * the signed-in user, or the book coin screen. The backing list is the caller's own;
 * setSessionNotifyContent replaces it and addSessionNotifyContent extends it, and each is followed
 * by a redraw.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.model.NotifyInfo;
import com.pelmevio.camel.model.NotifyInfo.NotifyMsg;
import com.pelmevio.camel.ui.activity.BookCoinActivity;
import com.pelmevio.camel.ui.activity.ContactInfoActivity;
import com.pelmevio.camel.ui.activity.JudgeActivity;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;

public class SessionNotifyAdapter extends BaseAdapter {
	private ArrayList<NotifyMsg> mNotifyMegs = new ArrayList<NotifyInfo.NotifyMsg>();
	private Context mContext;
	private ImageLoader imageLoader;
	/**
	 * Type codes matched against NotifyMsg.type in getView: 110, 120 and 130 get fixed texts,
	 * while 100 shows the message's own content.
	 */
	private static final int ISPRAISE = 110;
	private static final int ISFOCUS = 120;
	private static final int ISLABEL = 130;
	private static final int TYPE = 100;

	public SessionNotifyAdapter(Context context,
			ArrayList<NotifyMsg> notifyMeg) {
		mContext = context;
		mNotifyMegs = notifyMeg;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public void setSessionNotifyContent(ArrayList<NotifyMsg> notifyMeg) {
		this.mNotifyMegs = notifyMeg;
		notifyDataSetChanged();
	}

	public void addSessionNotifyContent(ArrayList<NotifyMsg> notifyMeg) {

		// Appends in place to the current list, e.g. 8 notifications plus 4 more gives getCount()
		// 12.
		mNotifyMegs.addAll(notifyMeg);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mNotifyMegs.size();
	}

	@Override
	public Object getItem(int position) {

		return mNotifyMegs.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view; otherwise the holder stored in
		// its tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_session_notify, null);
			holder.img_avatar = (ImageView) convertView
					.findViewById(R.id.img_avatar);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.text_time = (TextView) convertView
					.findViewById(R.id.text_time);
			holder.text_notify_msg = (TextView) convertView
					.findViewById(R.id.text_notify_msg);
			holder.rel_sesson_item = (RelativeLayout) convertView
					.findViewById(R.id.rel_sesson_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NotifyMsg notifyMsg = mNotifyMegs.get(position);
		// sex 0 shows the male tag; any other value shows the female tag.
		if (notifyMsg.from.sex == 0) {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_male);
		} else {
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_female);
		}
		imageLoader.displayImage(notifyMsg.from.head, holder.img_avatar,
				ImageLoaderOptions.optionsRounded);
		holder.text_name.setText(notifyMsg.from.name);
		// time is read as milliseconds since the epoch, as the Date(long) constructor expects,
		// before DateUtils formats it.
		holder.text_time.setText(DateUtils.getTimestampString(new Date(
				notifyMsg.time)));
		// The codes are checked in order, and only these four set the message text in this call.
		if (ISPRAISE == notifyMsg.type) {
			holder.text_notify_msg.setText("赞了我的图书馆！");
		} else if (ISFOCUS == notifyMsg.type) {
			holder.text_notify_msg.setText("关注了我！");
		} else if (ISLABEL == notifyMsg.type) {
			holder.text_notify_msg.setText("哈哈哈！");
		} else if(TYPE == notifyMsg.type){
			holder.text_notify_msg.setText(notifyMsg.content);
		}

		// The listener captures this row's final notifyMsg and is replaced on each bind, so a
		// recycled row opens the screen for its current message.
		holder.rel_sesson_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent;
				// Null or empty content goes straight to the sender's contact page, which also
				// keeps the contains checks below from running on null.
				if (TextUtils.isEmpty(notifyMsg.content
						)) {
					mIntent = new Intent(mContext, ContactInfoActivity.class);
					// The sender object itself is sent as the FUID extra, so its type must be one
					// that an Intent.putExtra overload accepts.
					mIntent.putExtra("FUID", notifyMsg.from);
					mContext.startActivity(mIntent);
				} else if (notifyMsg.content.contains("评价")) {
					mIntent = new Intent(mContext, JudgeActivity.class);
					mIntent.putExtra("USERID", LocalUserInfo.getInstance(mContext)
							.getUserUid());
					mContext.startActivity(mIntent);
				} else if (notifyMsg.content.contains("借书支付")) {
					// The payment keyword and the gift keyword below both open BookCoinActivity
					// with no extras.
					mIntent=new Intent(mContext,BookCoinActivity.class);
					mContext.startActivity(mIntent);
				}else if (notifyMsg.content.contains("赠送")) {
					mIntent=new Intent(mContext,BookCoinActivity.class);
					mContext.startActivity(mIntent);
				}else {
					// Any other non-empty content falls back to the sender's contact page, the
					// same as empty content.
					mIntent = new Intent(mContext, ContactInfoActivity.class);
					mIntent.putExtra("FUID", notifyMsg.from);
					mContext.startActivity(mIntent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Keeps the row's child views, including the clickable container, so rebinding needs no
	 * lookups.
	 */
	private static class ViewHolder {

		private ImageView img_avatar;
		private ImageView img_sex;
		private TextView text_name;
		private TextView text_time;
		private TextView text_notify_msg;
		private RelativeLayout rel_sesson_item;
	}

}
