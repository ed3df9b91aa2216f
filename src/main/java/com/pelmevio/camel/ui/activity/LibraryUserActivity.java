/*
 * Shows a swipeable pager of users tied to one ISBN, one full-page card per user, and lets the
 * viewer follow or unfollow them, start a chat or open their library. The list comes either from
 * the launching intent or from paged GET requests that append to mList, and the adapter always
 * reads mList directly, so notifyDataSetChanged is enough to show new pages. The follow list is
 * loaded from ACache under "save_contactinfo_key", updated by the follow and unfollow callbacks,
 * and written back under the same key. The cards then use it to choose the follow icon.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpFallowController;
import com.pelmevio.camel.http.HttpUtil;
import com.pelmevio.camel.http.PostHandler;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.FateUser;
import com.pelmevio.camel.ui.widget.jazzyviewpager.JazzyViewPager;
import com.pelmevio.camel.ui.widget.jazzyviewpager.OutlineContainer;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.pelmevio.camel.utils.LogUtils;
import com.pelmevio.camel.utils.Util;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**  
 * 类描述：约定同学
 */
public class LibraryUserActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Relative endpoint passed to HttpUtil.get. The isbn, uid, lastNo and take parameters are
	 * added as RequestParams.
	 */
	private final String URL = "/account/GetIsbnUsers?";
	/** id */
	private String id;
	/** 图书馆内所有人数据 **/
	private List<FateUser> mList;
	/** 下一个数据的角标 **/
	private int lastNo;
	/** 一页请求的数据个数 **/
	private int take = 20;
	/** 是否由上一页传入了数据，为true时不再分页加载 */
	private boolean isYf;
	/** 适配器 **/
	private MainAdapter adapter;
	/** 已关注的用户列表 */
	private ArrayList<User> contactList = new ArrayList<User>();
	/** 保存用户好友的缓存信息，用来判断是否关注此用户 */
	private ACache mCache;
	/** 开始聊天 */
	private Button mBtChat;
	/**立马借书*/
	private Button mBtBookHome;
	/** JazzyViewPager控件 */
	private JazzyViewPager mJazzy;

	/**
	 * The adapter is created in setupJazziness before getData runs, because the request callback
	 * calls adapter.notifyDataSetChanged and needs the adapter to exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_user);
		initUIAcionBar("同学");
		initView();
		id = getIntent().getStringExtra("id");
		// A list handed over by the caller turns off paging through isYf, so the pager shows
		// exactly those users. With no list, an empty one is created and the first page is
		// fetched.
		mList = (List<FateUser>) getIntent().getSerializableExtra("list");
		if (null == mList)
			mList = new ArrayList<FateUser>();
		setupJazziness();
		if (mList.size() == 0) {
			isYf = false;
			getData(id);
		} else {
			isYf = true;
		}

	}

	private void initView() {
		mBtChat = (Button) findViewById(R.id.bt_chat);
		mBtBookHome = (Button) findViewById(R.id.bt_book_home);
		mBtBookHome.setOnClickListener(this);
		mBtChat.setOnClickListener(this);
		// Reads the cached follow list that the follow handlers write back under the same key. A
		// missing cache entry leaves an empty list, so every card starts in the unfollowed state.
		contactList = (ArrayList<User>) ACache.get(mContext).getAsObject(
				"save_contactinfo_key");
		if (contactList == null) {
			contactList = new ArrayList<User>();
		}
		mCache = ACache.get(this);
	}

	/** 获取网络数据 **/
	private void getData(String id) {
		HttpUtil httpUtil = new HttpUtil(mContext);
		RequestParams params = new RequestParams();
		params.add("isbn", id);
		params.add("uid", LocalUserInfo.getInstance(mContext).getUserUid());
		// lastNo starts at 0 and then holds the no of the last loaded user. For example, if the
		// first response has 20 users and the last one has no 37, the next request sends lastNo=37
		// and take=20.
		params.add("lastNo", String.valueOf(lastNo));
		params.add("take", String.valueOf(take));
		httpUtil.get(URL, params, new PostHandler() {

			@Override
			public void onSuccess(BaseEntity entity) {
				// 请求成功，把下一页的数据装载到之前页的数据后面
				List<FateUser> ml = JSON.parseArray(entity.getResult(),
						FateUser.class);
				// Skips an empty page, and also a page whose last no equals the current lastNo.
				// That stops the same page being appended twice when a repeated request returns
				// data already shown. The progress dialog is dismissed either way.
				if (ml.size() > 0 && lastNo != ml.get(ml.size() - 1).no) {
					mList.addAll(ml);
					lastNo = mList.get(mList.size() - 1).no;
					adapter.notifyDataSetChanged();
				}
				dismissProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Object errorResponse) {
				dismissProgressDialog();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}
		});
	}

	/*** JazzyViewPager初始化配置 ****/
	private void setupJazziness() {
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		adapter = new MainAdapter();
		mJazzy.setAdapter(adapter);
		// Sets a 12-pixel gap between pages. The activity itself listens for page scroll state so
		// it can load more users at the end.
		mJazzy.setPageMargin(12);
		mJazzy.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons act on the user at the pager's current index. The empty-list guard keeps
		// mList.get from running when no card exists.
		super.onClick(v);
		if (mList.size() != 0) {
			int position = mJazzy.getCurrentItem();
			switch (v.getId()) {
			case R.id.bt_chat:// 开始聊天
				Intent mIntent = new Intent(mContext, ChatActivity.class);
				mIntent.putExtra("userId",
						mList.get(position).user.cid);
				mIntent.putExtra("USERINFO", mList.get(position).user);
				startActivity(mIntent);
				break;
			case R.id.bt_book_home://立马借书
				Intent mBookIntent = new Intent(mContext,ContactLibraryActivity.class);
				// Only uid and libraryname are copied into a fresh User for the library screen.
				// ISGONELIBBG is passed as true alongside it.
				User userLib = new User();
				userLib.uid = mList.get(position).user.uid;
				userLib.libraryname = mList.get(position).user.libraryname;
				mBookIntent.putExtra("FUSER", userLib);
				mBookIntent.putExtra("ISGONELIBBG", true);
				mContext.startActivity(mBookIntent);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Paging runs only when the pager has settled, not on every scroll frame. isYf stops loading
	 * when the list came from the intent.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// The next page loads when the pager rests on the last item.
		if (state == ViewPager.SCROLL_STATE_IDLE && mJazzy.getCurrentItem() == mList.size() - 1) {// 滑动到底，加载下一页数据
			if (!isYf) {
				showProgreessDialog();
				getData(id);
				LogUtils.i("滑动到底了哦");
			}
		}
	}

	/**
	 * Builds the user cards from mList on demand. It also registers each card with JazzyViewPager
	 * so the pager can find neighbouring pages by position.
	 */
	private class MainAdapter extends PagerAdapter {
		/** 配置子View数据并且加入container中，将控件充满整个viewpager */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.view_library_user, null);
			final ImageView guanzhuIv = (ImageView) view.findViewById(R.id.iv_guanzhu);
			ImageView headIv = (ImageView) view.findViewById(R.id.iv_head);
			ImageView sexIv = (ImageView) view.findViewById(R.id.iv_sex);
			TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
			TextView jobTv = (TextView) view.findViewById(R.id.tv_job);
			TextView bookCountTv = (TextView) view
					.findViewById(R.id.tv_book_count);
			TextView kamarCountTv = (TextView) view
					.findViewById(R.id.tv_kamar_count);
			TextView distanceTv = (TextView) view
					.findViewById(R.id.tv_distance);
			TextView coinCountTv = (TextView) view
					.findViewById(R.id.tv_coin_count);
			// The guard keeps an empty list from being indexed. When it fails, the card is added
			// with blank views.
			if (mList.size() > 0) {
				final FateUser libraryUser = mList.get(position);
				ImageLoader.getInstance().displayImage(
						libraryUser.user.head,
						headIv,
						ImageLoaderOptions.optionsDefault(
								R.drawable.defult_head,
								(int) (70 * DemoApplication.density)));
				nameTv.setText(libraryUser.user.name);
				jobTv.setText(TextUtils.isEmpty(libraryUser.user.job) ? "" : libraryUser.user.job );
				// Only sex values 0 and 1 set an icon. Any other value leaves the ImageView as the
				// layout defines it.
				if(libraryUser.user.sex == 0){
					sexIv.setImageResource(R.drawable.male_ic);
				}else if(libraryUser.user.sex == 1){
					sexIv.setImageResource(R.drawable.female_ic);
				}
				// The follow state comes from whether contactList contains this user, using the
				// list's equality test on User. It does not come from the user's isFocus field.
				if (contactList.contains(libraryUser.user)) {
					guanzhuIv.setImageResource(R.drawable.pic_03);
				} else {
					guanzhuIv.setImageResource(R.drawable.pic_05);
				}
				bookCountTv.setText(libraryUser.user.bookCt + "");
				// percent is shown divided by 10 with a degree sign. For example, 875 is shown as
				// 87.5°.
				kamarCountTv.setText((double) libraryUser.percent / 10 + "°");
				distanceTv.setText(Util.getDistance(libraryUser.coord));
				coinCountTv.setText(libraryUser.user.coin + "");
				guanzhuIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The icon's click checks contactList at tap time, not at bind time. A
						// follow made after the card was built therefore leads to an unfollow on
						// the next tap.
						if (contactList.contains(libraryUser.user)) {
							setFallowCancelReguest(libraryUser.user, guanzhuIv);
						} else {
							setFallowAddReguest(libraryUser.user, guanzhuIv);
						}
					}
				});
			}
			container.addView(view, ViewPager.LayoutParams.MATCH_PARENT,
					ViewPager.LayoutParams.MATCH_PARENT);
			// Stores the view under its position so that findViewFromObject can return it, both in
			// destroyItem and in the layout listener below.
			mJazzy.setObjectForPosition(view, position);// 保存view
			view.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// This position is the pager's current item, not the card's own
							// position. Each layout pass rescales the pages on both sides of
							// whatever page is showing.
							int position = mJazzy.getCurrentItem();
							View left = mJazzy.findViewFromObject(position - 1);
							mJazzy.findViewFromObject(position);
							View right = mJazzy.findViewFromObject(position + 1);
							// 缩小当前页两侧的页面
							if (null != left)
								scaleView(left, 0.9f, 1.0f);
							if (null != right)
								scaleView(right, 0.9f, 0.0f);
						}

					});
			return view;
		}

		/** 拿到当前view。然后进行缩放处理。 */
		protected void scaleView(View view, float scale, float pivotX) {
			// pivotX is a fraction of the measured width, so the view must have been laid out.
			// That is why this runs from onGlobalLayout.
			ViewHelper.setPivotX(view, view.getMeasuredWidth() * pivotX);
			ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
			ViewHelper.setScaleX(view, scale);
			ViewHelper.setScaleY(view, scale);
		}

		/** 代表有几个item */
		@Override
		public int getCount() {
			return mList.size();
		}

		/** 判断是否是由View产生的键值对 */
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// When the page view is an OutlineContainer, its first child is the object that was
			// stored, so the comparison is made against that child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps the default result, which marks items as unchanged. notifyDataSetChanged
			// therefore adds new pages but does not rebuild cards that already exist, so follow
			// icons are updated directly through the passed ImageView.
			return super.getItemPosition(object);
		}

		/** 当该Item不在屏幕时，移除这个view */
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The view to remove is looked up by position through the pager rather than taken from
			// obj.
			container.removeView(mJazzy.findViewFromObject(position));
		}

	}

	/** 设置关注 */
	private void setFallowAddReguest(final User user, final ImageView iv) {
		HttpFallowController.fallowAddRequest(LocalUserInfo.getInstance(
				mContext).getUserUid(), LocalUserInfo.getInstance(mContext)
				.getUserSession(), user.uid, new BaseJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Object errorResponse) {
				// On a network failure the icon and isFocus go back to the unfollowed state.
				iv.setImageResource(R.drawable.pic_05);
				user.isFocus = false;
				DemoApplication.showToast(mContext.getResources().getString(
						R.string.connet_fail_response));
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				// Returning null skips parsing in the handler. onSuccess parses rawJsonResponse
				// into a BaseEntity itself.
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				BaseEntity entity = JSON.parseObject(rawJsonResponse,
						BaseEntity.class);
				// State 1 counts as success. The contains check stops a repeated success from
				// adding the same user twice before the list is written back to the cache.
				if (1 == entity.getState()) {
					if (!contactList.contains(user)) {
						user.isFocus = true;
						iv.setImageResource(R.drawable.pic_03);
						DemoApplication.showToast("关注成功");
						contactList.add(user);
						mCache.put("save_contactinfo_key",
								contactList);
						adapter.notifyDataSetChanged();
					}
				} else {
					iv.setImageResource(R.drawable.pic_05);
					user.isFocus = false;
					DemoApplication.showToast("连接失败" + entity.getState());
				}

			}
		});
	}

	/** 取消关注 */
	private void setFallowCancelReguest(final User user, final ImageView iv) {
		HttpFallowController.fallowCancelRequest(LocalUserInfo.getInstance(
				mContext).getUserUid(), LocalUserInfo.getInstance(mContext)
				.getUserSession(), user.uid, new BaseJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Object errorResponse) {
				// An unfollow that fails restores the followed icon and isFocus, which mirrors the
				// follow request's failure path.
				iv.setImageResource(R.drawable.pic_03);
				user.isFocus = true;
				DemoApplication.showToast(mContext.getResources().getString(
						R.string.connet_fail_response));
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				BaseEntity entity = JSON.parseObject(rawJsonResponse,
						BaseEntity.class);
				if (1 == entity.getState()) {
					iv.setImageResource(R.drawable.pic_05);
					user.isFocus = false;
					DemoApplication.showToast("取消关注");
					// The user is removed from contactList and the list is written to the cache,
					// so cards bound later show the unfollowed icon.
					contactList.remove(user);
					mCache.put("save_contactinfo_key",
							contactList);
					adapter.notifyDataSetChanged();
				} else {
					iv.setImageResource(R.drawable.pic_03);
					user.isFocus = true;
					DemoApplication.showToast("连接失败" + entity.getState());
				}
			}

		});
	}

}
