/*
 * Shows the current user's library: a grid of bookcases, praise avatars, borrow and comment
 * counts, a background picture and an editable library name. onCreate first fills the screen from
 * the User cached under "save_libraryinfo_key", then getLibraryBook replaces it with the server's
 * copy and writes that back to the same cache key. Scrolling to the bottom pages in more bookcases
 * through getLibraryBookCase, using the adapter's current count as the offset, and pull-to-refresh
 * reloads everything. A background change runs as a chain: popup, camera or gallery, crop into
 * libBgFileName, compress, upload, then modifyLibraryBg records the new URL. The name change and
 * the share link each use their own request, and successful changes are written back to the cached
 * User.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.Constant;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.http.HttpShareController;
import com.pelmevio.camel.http.PostHandler;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.Book;
import com.pelmevio.camel.model.LibraryCar;
import com.pelmevio.camel.model.ShareInfo;
import com.pelmevio.camel.ui.adapter.LibraryAdapter;
import com.pelmevio.camel.ui.widget.BottomScrollView;
import com.pelmevio.camel.ui.widget.BottomScrollView.OnScrollToBottomListener;
import com.pelmevio.camel.ui.widget.GridViewForScrollView;
import com.pelmevio.camel.ui.widget.HorizontalListView;
import com.pelmevio.camel.ui.widget.HorizontalListViewAdapter;
import com.pelmevio.camel.ui.widget.SelectPicPopupWindow;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.ImageUtils;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.pelmevio.camel.utils.StrUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity implements OnClickListener,SwipeRefreshLayout.OnRefreshListener,OnScrollToBottomListener{
	private ImageView img_back,img_share,img_library_bg,img_modify_ic,img_modify_libname;
	private TextView text_library_name,text_library_name_show,text_praise_num,text_commentcnt,text_brrowcnt;
	private RelativeLayout rel_modify,rel_lib_praisemore;
	private GridViewForScrollView grid_library;
	private HorizontalListView horizon_listview;
	private LibraryAdapter mLibraryAdapter;
	private Context mContext;
	/**
	 * Name of the background file under Constant.CAMELSDCARDPATH. It is built from the user uid
	 * and getNowTime() when the background is tapped, and the same name serves as the upload key
	 * and as the last part of the background URL sent to the server.
	 */
	private String libBgFileName;
	private SelectPicPopupWindow menuWindow;
	private int screenWidth;
	private ImageLoader imageLoader ;
	/**
	 * Library data behind the screen. It starts from the cache, is replaced by each successful
	 * getLibraryBook, and is the object that name and background changes update and cache again.
	 */
	private User libraryInfo;
	private ACache mCache ;
	private BottomScrollView scroll_view;
	private HorizontalListViewAdapter horizalAdapter;
	/**
	 * Users shown as praise avatars. It is replaced by libraryInfo.praises.users whenever praises
	 * is present, and is then handed to horizalAdapter.
	 */
	private ArrayList<User> mPraiseHeads =new ArrayList<User>();
	private LinearLayout line_praise;
	/**
	 * True while a pull-to-refresh request is in flight. onRefresh ignores further pulls until
	 * getLibraryBook's success or failure handler sets it back to false.
	 */
	private boolean isRefresh=false;
	private SwipeRefreshLayout swipeLayout;
	private boolean hasNoMoreData;
	/**
	 * Stays null until getShareDataReguest succeeds. The share button checks it to choose between
	 * a waiting toast and the share panel.
	 */
	private ShareInfo shareInfo;
	/**
	 * The popup is closed before the camera or gallery is started. Both choices write to or crop
	 * into the file named by libBgFileName, which must be set before the popup opens.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Constant.CAMELSDCARDPATH, libBgFileName)));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				break;
			case R.id.btn_pick_photo:
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pickIntent, PHOTO_REQUEST_GALLERY);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Request codes that onActivityResult switches on. The camera and gallery codes both lead to
	 * startPhotoZoom, and the crop result comes back under PHOTO_REQUEST_CUT.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

	private static final int PHOTO_REQUEST_CUT = 3; // 结果
	private boolean canUpdate=true;
	/**
	 * Created while the activity is being constructed on the main thread, so the delayed reset of
	 * canUpdate runs on the same thread that reads the flag.
	 */
	private Handler mHander= new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library);
		mContext=this;
		// The camera and crop screens write to libBgFileName, so it outlives a recreation.
		if (savedInstanceState != null) {
			libBgFileName = savedInstanceState.getString("libName");
		}
		mCache= ACache.get(this);
		// screenWidth must be known before initView, which sizes the background image from it, and
		// before initData, which passes it to LibraryAdapter.
		DisplayMetrics dm = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screenWidth = dm.widthPixels;  
		// The shared ImageLoader is initialised with default settings before initData asks it to
		// display the background.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// initView runs first because initData fills the views that initView looks up.
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("libName", libBgFileName);
	}
	/**
	 * Looks up the views, registers this activity as their click listener, sizes the background
	 * image and sets up pull-to-refresh.
	 */
	private void initView(){
		((TextView) this.findViewById(R.id.text_title)).setText("书房");
		grid_library=(GridViewForScrollView) this.findViewById(R.id.grid_library);
		img_back=(ImageView)this.findViewById(R.id.img_back);
		img_share=(ImageView)this.findViewById(R.id.img_share);
		img_library_bg=(ImageView)this.findViewById(R.id.img_library_bg);
		img_modify_libname=(ImageView)this.findViewById(R.id.img_modify_libname);
		rel_modify=(RelativeLayout)this.findViewById(R.id.rel_modify);
		rel_lib_praisemore=(RelativeLayout)this.findViewById(R.id.rel_lib_praisemore);
		text_library_name=(TextView)this.findViewById(R.id.text_library_name);
		text_library_name_show=(TextView)this.findViewById(R.id.text_library_name_show);
		img_modify_ic=(ImageView)this.findViewById(R.id.img_modify_ic);
		text_praise_num=(TextView)this.findViewById(R.id.text_praise_num);
		horizon_listview =(HorizontalListView)this.findViewById(R.id.horizon_listview);
		line_praise=(LinearLayout)this.findViewById(R.id.line_praise);
		text_brrowcnt=(TextView)this.findViewById(R.id.tv_brrowcnt);
		text_commentcnt=(TextView)this.findViewById(R.id.tv_commentcnt);
		line_praise.setVisibility(View.GONE);
		scroll_view=(BottomScrollView)this.findViewById(R.id.scroll_view);
		scroll_view.smoothScrollTo(0, 0);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		img_share.setOnClickListener(this);
		this.findViewById(R.id.lay_comment).setOnClickListener(this);
		this.findViewById(R.id.lay_brrow).setOnClickListener(this);
		img_library_bg.setOnClickListener(this);
		rel_modify.setOnClickListener(this);
		rel_lib_praisemore.setOnClickListener(this);
		// The background fills the screen width at a 3:2 ratio, the same ratio the crop uses. On a
		// 1080-pixel-wide screen it becomes 1080 by 720.
		RelativeLayout.LayoutParams laParams=(LayoutParams) img_library_bg.getLayoutParams();
		laParams.width=screenWidth;
		laParams.height=screenWidth*2/3;
		img_library_bg.setLayoutParams(laParams);
		// initRefreshView registers its listener on scroll_view, so it has to run after
		// scroll_view is found above.
		initRefreshView();
	}
	/**
	 * A pull on swipeLayout calls onRefresh, and reaching the bottom of scroll_view calls
	 * onScrollBottomListener.
	 */
	private void initRefreshView() {
		swipeLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		scroll_view.setOnScrollToBottomLintener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}
	
	/**
	 * Fills the screen from the cached User so that content shows before any network reply, then
	 * starts the library and share-link requests.
	 */
	private void initData(){
		// getAsObject returns null when nothing is cached yet, for example on first launch. An
		// empty User is then used instead.
		libraryInfo=(User) mCache.getAsObject("save_libraryinfo_key");
		if(libraryInfo==null){
			libraryInfo = new User();
		}
		ArrayList<LibraryCar> library =libraryInfo.bookcases;
		ArrayList<Book> books=new ArrayList<Book>();
		// A bookcase with no books adds null. The list is only used to count bookcases.
		for(int i=0;i<library.size();i++){
			books.add(library.get(i).books.isEmpty() ? null : library.get(i).books.get(0));
		}
		// When a name exists, the editable label is cleared, the name goes to the display label
		// and the edit icon is hidden. The same steps appear again below, in getLibraryBook and in
		// the dialog's confirm button.
		if(!TextUtils.isEmpty(libraryInfo.libraryname)){
			text_library_name.setText("");
			text_library_name_show.setText(libraryInfo.libraryname);
			img_modify_libname.setVisibility(View.GONE);
		}
		mLibraryAdapter = new LibraryAdapter(mContext,library,screenWidth);
		grid_library.setAdapter(mLibraryAdapter);
		// The value is cast to int before the empty string is appended, so the count shows as a
		// whole number.
		text_brrowcnt.setText((int) libraryInfo.borrowcnt+"");
		text_commentcnt.setText(libraryInfo.assessmentcnt+"");
		// Without cached praises, the empty list from the field initialiser is what the adapter
		// receives.
		if(libraryInfo.praises!=null){
			mPraiseHeads=libraryInfo.praises.users;
		}
		horizalAdapter= new HorizontalListViewAdapter(mContext,mPraiseHeads);
		horizon_listview.setAdapter(horizalAdapter);
		// A background set on this device is shown from its local file path. Otherwise the
		// server's background URL is loaded.
		if(!TextUtils.isEmpty(libraryInfo.localLibBg)){
			imageLoader.displayImage("file://"+libraryInfo.localLibBg, img_library_bg, ImageLoaderOptions.optionsLibraryBg);
		}else{
			imageLoader.displayImage(libraryInfo.background, img_library_bg, ImageLoaderOptions.optionsLibraryBg);
		}

		if(!TextUtils.isEmpty(libraryInfo.libraryname)){
			text_library_name.setText("");
			text_library_name_show.setText(libraryInfo.libraryname);
			img_modify_libname.setVisibility(View.GONE);
		}
		// Tapping any avatar opens the full praise list for the current user. The tapped position
		// is not used.
		horizon_listview.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent mIntent =new Intent(mContext,PraiseMoreActivity.class);
				mIntent.putExtra("USERID",  LocalUserInfo.getInstance(mContext).getUserUid());
				startActivity(mIntent);
			}
		});
		// getLibraryBook runs after both adapters exist, because its success handler calls
		// setBooks and setPraiseHeads on them.
		getLibraryBook();
		getShareDataReguest();
	}

	/**
	 * Handles taps on the views registered in initView and on R.id.btnLoadMore. Each detail screen
	 * receives the current user's uid under "USERID".
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent mIntent =null;
		switch (v.getId()) {
		case R.id.rel_lib_praisemore:
			mIntent =new Intent(mContext,PraiseMoreActivity.class);
			mIntent.putExtra("USERID",  LocalUserInfo.getInstance(mContext).getUserUid());
			startActivity(mIntent);
			break;
		case R.id.lay_brrow:
			Intent borrowIntent=new Intent(mContext,BorrowBookActivity.class);
			borrowIntent.putExtra("USERID",  LocalUserInfo.getInstance(mContext).getUserUid());
			startActivity(borrowIntent);
			break;	
		case R.id.lay_comment:
			Intent commentIntent=new Intent(mContext,JudgeActivity.class);
			commentIntent.putExtra("USERID",  LocalUserInfo.getInstance(mContext).getUserUid());
			startActivity(commentIntent);
			break;	
		case R.id.img_library_bg:
			// Each tap builds a fresh name: uid, then the digits from getNowTime(), then
			// "lib.png". An earlier background file is therefore not overwritten.
			libBgFileName = LocalUserInfo.getInstance(mContext).getUserUid()+getNowTime()+"lib.png";
			menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.line_library),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rel_modify:
			showTextDialog();
			break;
		case R.id.btnLoadMore:
			// Asks for the page that starts after the bookcases already shown. For example, with
			// 15 in the adapter, lastNo is 15 and the reply is appended.
			getLibraryBookCase(mLibraryAdapter.getBooks().size());
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.img_share:
			// Each tap requests the link again. The panel uses whatever shareInfo an earlier reply
			// stored, so a tap before any reply has arrived only shows the toast.
			getShareDataReguest();
			if(shareInfo==null){
				DemoApplication.showToast("正在获取分享链接");
			}else{
				showShare(shareInfo.content, shareInfo.link);
			}
			break;
		}
	}
	// 当从拍照或相册完成返回

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled camera or crop, change nothing, and
		// the old background stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:

                // The camera wrote its full image to CAMELSDCARDPATH/libBgFileName through EXTRA_OUTPUT.
                // It is read back from there and rotated before cropping.
                Bitmap bitmap = ImageUtils.rotaingImageSave(Constant.CAMELSDCARDPATH, libBgFileName);
				// insertImage stores the rotated bitmap in the media store and returns its content
				// URI, which becomes the crop activity's input.
				Uri imageUri=Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null));
				// 450 by 300 keeps the 3:2 ratio that startPhotoZoom also sets through aspectX and
				// aspectY.
				startPhotoZoom(imageUri, 450, 300);
				break;
			case PHOTO_REQUEST_GALLERY:
				// getData() is the picked picture's URI. Without returned data, no crop is
				// started.
				if (data != null)
					startPhotoZoom(data.getData(), 450, 300);
				break;
			case PHOTO_REQUEST_CUT:
				img_modify_ic.setVisibility(View.GONE);
				// Entries for this file URI are removed from the memory and disk caches, so
				// displayImage decodes the newly cropped file instead of reusing a cached bitmap.
				MemoryCacheUtils.removeFromCache("file://" + Constant.CAMELSDCARDPATH
						+libBgFileName, imageLoader.getMemoryCache());
				DiskCacheUtils.removeFromCache("file://" + Constant.CAMELSDCARDPATH
						+libBgFileName, imageLoader.getDiskCache());
				imageLoader.displayImage("file://" + Constant.CAMELSDCARDPATH +libBgFileName,img_library_bg,
						ImageLoaderOptions.optionsLibraryBg);
				// The file is compressed in place before uploadLibraryBg uploads it, so the upload
				// sends the compressed version.
				ImageUtils.compressBitmap(Constant.CAMELSDCARDPATH+libBgFileName);
				// The dialog stays open until uploadLibraryBg or modifyLibraryBg closes it, on
				// either success or failure.
				showProgreessDialog();
				uploadLibraryBg();
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Fetches the whole library, passing the current uid both as the requester and as the owner.
	 * On success it replaces libraryInfo, the grid, the name, the praise data and the cache.
	 * Success and failure both end a running pull-to-refresh.
	 */
	private void getLibraryBook() {
		HttpLibraryController.libraryInfoRequest(
				LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(),
				LocalUserInfo.getInstance(mContext).getUserUid(),
				new PostHandler() {

					@Override
					public void onSuccess(BaseEntity entity) {
						isRefresh = false;
						swipeLayout.setRefreshing(false);
						// State 1 is the success value every handler in this class checks. Any
						// other state shows the result text in a toast.
						if (1 == entity.getState()) {
							try {
								 // If parsing throws, the catch below is reached before anything
								 // on screen or in the cache has changed.
								 libraryInfo=JSON.parseObject(entity.getResult(), User.class);
								 if(libraryInfo==null){
									 libraryInfo = new User();
								  }
									ArrayList<LibraryCar> library =libraryInfo.bookcases;
									ArrayList<Book> books=new ArrayList<Book>();
									for(int i=0;i<library.size();i++){
										books.add(library.get(i).books.isEmpty() ? null : library.get(i).books.get(0));
									}
									// A page holds 15 bookcases. Fewer than 15 means the last page
									// was reached, and hasNoMoreData then stops scroll-to-bottom
									// loading until the next pull-to-refresh clears it.
									if (books.size() < 15) {
										hasNoMoreData = true;
									}
								 // setBooks replaces the grid contents, unlike addBooks in
								 // getLibraryBookCase, which appends.
								 mLibraryAdapter.setBooks(library);
								 scroll_view.smoothScrollTo(0, 0);
								 scroll_view.scrollTo(0, 0);
								 if(!TextUtils.isEmpty(libraryInfo.libraryname)){
										text_library_name.setText("");
										text_library_name_show.setText(libraryInfo.libraryname);
										img_modify_libname.setVisibility(View.GONE);
									}
								 if(libraryInfo.praises!=null){
									 // The praise count label is set only here. initData does not
									 // fill it from the cache.
									 text_praise_num.setText(libraryInfo.praises.total+"人点赞");
									 mPraiseHeads=libraryInfo.praises.users;
									}
								 horizalAdapter.setPraiseHeads(mPraiseHeads);
								 // The whole reply is cached, so the next onCreate starts from
								 // this data.
								 mCache.put("save_libraryinfo_key",libraryInfo); 
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							DemoApplication.showToast("连接失败" + entity.getResult());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						isRefresh = false;
						swipeLayout.setRefreshing(false);
						DemoApplication.showToast(getResources().getString(
								R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						return null;
					}
				});
	}
	
	/**
	 * Loads one page of bookcases for libraryInfo.uid, starting at offset lastNo. Offset 0
	 * replaces the grid, and any other offset appends to it.
	 */
	private void getLibraryBookCase(final int lastNo) {
		HttpLibraryController.libraryBookCaseRequest(
				LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(),
				libraryInfo.uid,lastNo,
				new PostHandler() {

					@Override
					public void onSuccess(BaseEntity entity) {
						if (1 == entity.getState()) {
							try {
								 ArrayList<LibraryCar> library = (ArrayList<LibraryCar>) JSON.parseArray(entity. getResult(), LibraryCar.class);
								 ArrayList<Book> books=new ArrayList<Book>();
								 for(int i=0;i<library.size();i++){
									books.add(library.get(i).books.isEmpty() ? null : library.get(i).books.get(0));
								}
								 if (books.size() < 15) {
										hasNoMoreData = true;
								 }
								 // With lastNo 0 the reply is a first page, so it replaces the
								 // grid. Any later offset extends the grid.
								 if(lastNo==0){
									 mLibraryAdapter.setBooks(library);
								 }else{
									 mLibraryAdapter.addBooks(library);
								 }
								
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							DemoApplication.showToast("连接失败" + entity.getResult());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						DemoApplication.showToast(getResources().getString(
								R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						return null;
					}
				});
	}
	
	/**
	 * Sends the new name to the server. Only a state 1 reply updates libraryInfo and the cache. On
	 * failure the label still shows the new name until the next successful getLibraryBook.
	 */
	private void modifyLibraryName(final String editName	) {
		HttpLibraryController.libraryNameRequest(
				LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(),editName,
				new BaseJsonHttpResponseHandler() {
					// parseResponse returns null, so the response argument is null here and the
					// body is parsed from rawJsonResponse instead.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						dismissProgressDialog();
						BaseEntity entity = JSON.parseObject(rawJsonResponse,BaseEntity.class);
						if (1 == entity.getState()) {
							DemoApplication.showToast("修改图书馆名字成功");
							libraryInfo.libraryname=editName;
							mCache.put("save_libraryinfo_key", libraryInfo);
						} else {
							DemoApplication.showToast("连接失败" + entity.getResult());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						dismissProgressDialog();
						DemoApplication.showToast(getResources().getString(
								R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						return null;
					}
				});
	}
	
	/**
	 * Sends the server the background URL, formed as the user's picture domain, a "/" and
	 * libBgFileName. That is the key uploadLibraryBg used.
	 */
	private void modifyLibraryBg() {
		HttpLibraryController.libraryBgRequest(
				LocalUserInfo.getInstance(mContext).getUserUid(),
				LocalUserInfo.getInstance(mContext).getUserSession(),
				LocalUserInfo.getInstance(mContext).getPicDomain()+"/"+libBgFileName,
				new BaseJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						BaseEntity entity = JSON.parseObject(rawJsonResponse,
								BaseEntity.class);
						if (1 == entity.getState()) {
							dismissProgressDialog();
							DemoApplication.showToast("修改图书馆背景成功");
							// The local path is stored as localLibBg, so initData shows the file
							// on this device next time instead of downloading it.
							libraryInfo.localLibBg=Constant.CAMELSDCARDPATH+libBgFileName;
							mCache.put("save_libraryinfo_key", libraryInfo);
						} else {
							dismissProgressDialog();
							DemoApplication.showToast("连接失败" + entity.getResult());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						dismissProgressDialog();
						DemoApplication.showToast(getResources().getString(
								R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						return null;
					}
				});
	}
	
	 /**
		 * 显示外部修改dialog
		 */
		private void showTextDialog() {
			// Builds a name-editing dialog. Confirming updates the labels and calls
			// modifyLibraryName, and cancelling or touching outside closes it.
			final Dialog builder = new Dialog(mContext, R.style.about_dialog);
			View view = LayoutInflater.from(mContext).inflate(R.layout.alert_edit_dialog, null);
			builder.setContentView(view);
			builder.setCanceledOnTouchOutside(true);
			final EditText eidt_text_view = (EditText) view.findViewById(R.id.eidt_text_view);
			TextView text_title = (TextView) view.findViewById(R.id.text_title);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			Button btn_ensure = (Button) view.findViewById(R.id.btn_ensure);
			text_title.setText(getResources().getText(R.string.modify_library_name));
			// The field starts with the current name, and the cursor is placed after its last
			// character.
			eidt_text_view.setText(text_library_name_show.getText().toString());
			eidt_text_view.setSelection(text_library_name_show.length());
			// Input is limited by StrUtils.lengthFilter with a limit of 15 and the given message.
			InputFilter[] edNamefilters = StrUtils.lengthFilter(mContext, "内容超出限制", 15);
			eidt_text_view.setFilters(edNamefilters);
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			btn_ensure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final String editName = eidt_text_view.getText().toString();
					// An empty name is refused with a toast, and the dialog stays open.
					if(TextUtils.isEmpty(eidt_text_view.getText().toString())){
						DemoApplication.showToast("请输入图书馆名字");
						return;
					}
					// The new name is shown at once. The cached copy changes only after the server
					// accepts it in modifyLibraryName.
					text_library_name.setText("");
					text_library_name_show.setText(editName);
					img_modify_libname.setVisibility(View.GONE);
					modifyLibraryName(editName);
					builder.dismiss();
				}
			});
			builder.show();
			
			// The keyboard is requested 200 ms after show() instead of at once, so the dialog has
			// been shown before the field is focused.
			new Handler().postDelayed(new Runnable() {  
				public void run() {  		
					showKeyboard(eidt_text_view);  
				}  		
			}, 200);

		}
		
		/**
		 * Makes the field focusable, focuses it and asks the input method to show the keyboard,
		 * then scrolls the page behind to the top. A null field does nothing.
		 */
		public void showKeyboard(EditText editText)
		{
			if(editText !=null){
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) editText.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				scroll_view.smoothScrollTo(0, 0);
			}
		}
		/**
		 * Uploads the cropped background under libBgFileName. If the file is missing or the upload
		 * cannot start, the progress dialog is closed and a failure toast is shown.
		 */
		private void uploadLibraryBg() {
			File file = new File(Constant.CAMELSDCARDPATH + libBgFileName);
			if(!file.exists()){
				dismissProgressDialog();
				DemoApplication.showToast("修改图书馆背景失败");
				return;
			}
			try {		
				// The upload uses the user's image token and libBgFileName as the key. The final
				// null argument passes no extra upload options.
				UploadManager uploadManager =new UploadManager();
				uploadManager.put(file.getAbsolutePath(),libBgFileName,LocalUserInfo.getInstance(mContext).getUserImageToken(),	new UpCompletionHandler() {
					
					@Override
					public void complete(String key, ResponseInfo info,JSONObject response) {
						Log.e("qiniu", info.toString());
						// A null response counts as a failed upload. The background URL is sent to
						// the server only after the file exists under libBgFileName, because that URL
						// points at the uploaded key.
						if(response==null){
							dismissProgressDialog();
							DemoApplication.showToast("修改图书馆背景失败");
						}else{
							modifyLibraryBg();
						}
					}
				}, null);
				
			} catch (Exception e) {
				dismissProgressDialog();
				DemoApplication.showToast("修改图书馆背景失败");
				e.printStackTrace();
			}
			
		}
		/**
		 * Starts the system crop activity on the given picture. Its output goes to
		 * CAMELSDCARDPATH/libBgFileName as PNG.
		 */
		private void startPhotoZoom(Uri uri, int width, int height) {
			// The request asks for a crop with fixed output size and ratio, and the result comes
			// back to onActivityResult under PHOTO_REQUEST_CUT.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 3);// 裁剪框的比例，与下面的宽高同为3比2。
			intent.putExtra("aspectY", 2);
			// The output size comes from the caller. Both callers pass 450 by 300, matching the
			// 3:2 aspect set above.
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
			// The crop result is written to the EXTRA_OUTPUT file instead of coming back in the
			// intent, so PHOTO_REQUEST_CUT reads the picture from CAMELSDCARDPATH + libBgFileName and
			// ignores the returned data.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Constant.CAMELSDCARDPATH, libBgFileName)));
			// PNG output matches the ".png" ending of libBgFileName.
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		}
		
		/**
		 * Fetches share text and link for HttpShareController.LIBRARY_TYPE and stores them in
		 * shareInfo, overwriting any earlier value on success. Both outcomes dismiss the progress
		 * dialog.
		 */
		private void getShareDataReguest() {
			HttpShareController.shareDataRequest(
					LocalUserInfo.getInstance(mContext).getUserUid(),
					LocalUserInfo.getInstance(mContext).getUserSession(),HttpShareController.LIBRARY_TYPE,
					new BaseJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Object response) {
							BaseEntity entity = JSON.parseObject(rawJsonResponse,BaseEntity.class);
							dismissProgressDialog();
							if (1 == entity.getState()) {
								// This is the only place shareInfo is set. A reply with another
								// state leaves the earlier value in place.
								shareInfo = JSON.parseObject(entity.getResult(),ShareInfo.class);
							} else {
								DemoApplication.showToast("连接失败" + entity.getState());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Object errorResponse) {
							dismissProgressDialog();
							DemoApplication.showToast(mContext.getResources().getString(
									R.string.connet_fail_response));
						}

						@Override
						protected Object parseResponse(String rawJsonData, boolean isFailure)
								throws Throwable {
							return null;
						}
					});
		}
		
		/**
		 * Builds the one-key share panel. The content is the title, the content followed by the
		 * url is the body text, and the picture is ic_share_pic.jpg in the app's private files
		 * directory.
		 */
		private void showShare(String content,String url) {
			 ShareSDK.initSDK(this);
			 OnekeyShare oks = new OnekeyShare();
			 WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.setShareType(4);// web page

			 oks.disableSSOWhenAuthorize();
		     oks.setTitle(content);
			 oks.setTitleUrl(url);
			 oks.setText(content+url);
             oks.setImagePath(getFilesDir()+File.separator+"ic_share_pic.jpg");
			 oks.setUrl(url);
			 // The app name from resources is given as the site name, with the same url as the
			 // site link.
			 oks.setSite(getString(R.string.app_name));
			 oks.setSiteUrl(url);
			 oks.show(this);
		}
		/**
		 * Returns month, day, hour, minute, second and milliseconds as digits with no separators.
		 * Milliseconds use at least two digits, so the result is 12 characters below 100 ms and 13
		 * from 100 ms up.
		 */
		private String getNowTime(){
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS"); 
			return dateFormat.format(date); 
		}

		@Override
		public void onResume() {
			super.onResume();
			// The analytics session follows the activity: it resumes here and pauses in onPause.
			MobclickAgent.onResume(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

	@Override
	public void onRefresh() {
		// A pull while a refresh is running is ignored. A new pull clears hasNoMoreData, so paging
		// can resume after the reload.
		if(!isRefresh){
			isRefresh=true;
			hasNoMoreData=false;
			getLibraryBook();
		}
	}

	@Override
	public void onScrollBottomListener(boolean scrollToBottom) {
		// After a page request, canUpdate blocks further bottom-of-scroll loads for 2000 ms,
		// whether or not the request has finished. Loading also stops once hasNoMoreData is set.
		if(scrollToBottom&&!hasNoMoreData&&canUpdate){
			// The offset is the adapter's current bookcase count. For example, with 30 shown, the
			// request starts at 30 and its reply is appended.
			getLibraryBookCase(mLibraryAdapter.getBooks().size());
			canUpdate=false;
			mHander.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread after 2000 ms and allows the next bottom-of-scroll
					// load.
					canUpdate=true;	
				}
			}, 2000);
		}
	}
}
