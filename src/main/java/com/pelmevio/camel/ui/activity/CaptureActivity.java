/*
 * Runs the barcode scanning screen: a camera preview on a SurfaceView feeds a
 * CaptureActivityHandler, which hands each decoded code to handleDecode. Codes starting with 978
 * are treated as ISBNs. getIsbnRequest asks the book service and falls back to the
 * HttpKuaiPaiController lookup with a signSHA signature, and bookAddRequest then adds the book and
 * branches on the returned state. Each branch ends in a showTextDialog dialog, a jump to a library
 * or user-list screen through startIntent, or restartPreviewAfterDelay so the next code can be
 * read. The camera and handler are rebuilt in onResume and torn down in onPause, while a
 * connectivity receiver registered in onCreate toggles a no-network banner until onDestroy.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpBookController;
import com.pelmevio.camel.http.HttpKuaiPaiController;
import com.pelmevio.camel.http.HttpPrizeController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.Book;
import com.pelmevio.camel.model.FateUser;
import com.pelmevio.camel.model.ScanBookInfo;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.pelmevio.camel.utils.SHA1;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.zxing.android.camera.CameraManager;
import com.zxing.android.decoding.CaptureActivityHandler;
import com.zxing.android.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.Header;

/**
 * 扫描二维码界面
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	public static final String QR_RESULT = "RESULT";

	/**
	 * Created only in initCamera and set to null in onPause, so it is null whenever the camera is
	 * not open; restartPreviewAfterDelay checks for that.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface exists, so onResume can either open the camera at once or
	 * wait for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on each resume and passed into every new CaptureActivityHandler along with
	 * characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	// 以下常量是调节声音和震动的参数
	private static final long VIBRATE_DURATION = 200L;
	private boolean playBeep;
	private CameraManager cameraManager;
	private Context mContext;
	private ImageView img_back;
	private TextView text_scan_book, text_scan_show;
	private LinearLayout line_scan_book, line_scan_fate;
	private LinearLayout line_no_network;
	private NetWorkReceiver network;
	/**
	 * Users returned with the last added book; it keeps its old contents when a response carries
	 * no ScanBookInfo.
	 */
	private ArrayList<FateUser> camelUsers = new ArrayList<FateUser>();

	// 存放动画资源id
	private AnimationDrawable animMeetTouch = new AnimationDrawable();
	private ImageView img_scan_meet;
	private HashMap<Integer, Integer> animHash = new HashMap<Integer, Integer>();
	private Integer[] animIds = { R.anim.anim_meet_touch_01, R.anim.anim_meet_touch_01, R.anim.anim_meet_touch_02, R.anim.anim_meet_touch_03,
			R.anim.anim_meet_touch_04, R.anim.anim_meet_touch_05, R.anim.anim_meet_touch_06, R.anim.anim_meet_touch_07, R.anim.anim_meet_touch };
	private String isbn;
	private String toastNotBook = "别蒙我，你扫的不是书";
	/**
	 * Chosen from the SCANTYPE extra and then by the mode tabs; in the shown code it only decides
	 * where the coin animation leads.
	 */
	private boolean isScanBook = false;
	private ACache mCache;
	/** 重新开始预览的消息 */
	private static final int SCANSUSCESS = 8;
	/**
	 * Passed to showTextDialog, which has no text for 0, so no dialog appears and startIntent runs
	 * at once.
	 */
	private static final int SCANMOREADD = 0;
	private static final int SCANNOTBOOK = -1;
	private static final int SCANPRIZE = 7;
	private MediaPlayer mediaPlayer;
	/**
	 * Last exists flag from the prize response, where 1 resets the scan count.
	 */
	private int exists;

	// 动画
	private LinearLayout mLayAnima;
	private TextView mTvAnima;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_capture);
		mContext = this;
		// mCache is the store that scanned barcodes are later written to; other reads and writes
		// in this class call ACache.get(mContext) directly.
		mCache = ACache.get(this);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);

		line_no_network = (LinearLayout) findViewById(R.id.line_no_network);
		line_scan_fate = (LinearLayout) findViewById(R.id.line_scan_fate);
		line_scan_book = (LinearLayout) findViewById(R.id.line_scan_book);
		text_scan_fate = (TextView) findViewById(R.id.text_scan_fate);
		text_scan_show = (TextView) findViewById(R.id.text_scan_show);
		text_scan_book = (TextView) findViewById(R.id.text_scan_book);

		img_scan_meet = (ImageView) findViewById(R.id.img_scan_meet);
		img_back = (ImageView) findViewById(R.id.img_back);
		
		mLayAnima = (LinearLayout) findViewById(R.id.lay_anima);
		mTvAnima = (TextView) findViewById(R.id.tv_anima);

		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		line_scan_fate.setOnClickListener(this);
		line_scan_book.setOnClickListener(this);

		// These params objects are edited in place, and the new margins take effect when the views
		// are next laid out.
		RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams) text_scan_show.getLayoutParams();
		RelativeLayout.LayoutParams relParam = (RelativeLayout.LayoutParams) img_scan_meet.getLayoutParams();
		RelativeLayout.LayoutParams lineNoNetParam = (RelativeLayout.LayoutParams) line_no_network.getLayoutParams();

		/* 取得屏幕信息 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		// Integer math runs first and the dimension then makes it float. For a 1080x1920 screen:
		// 1080*5/8 = 675 and (1920-675)*1/3 = 415, so the margin is 1090 plus the dimension, cast
		// back to int.
		textParam.topMargin = (int) (screenWidth * 5 / 8 + getResources().getDimension(R.dimen.scan_text_show_height) + (screenHeight - screenWidth * 5 / 8)
				* 1 / 3);
		relParam.topMargin = (int) (screenWidth * 5 / 8 + getResources().getDimension(R.dimen.scan_rel_view_height) + (screenHeight - screenWidth * 5 / 8)
				* 1 / 3);
		// With the same 1080x1920 screen, (1920-675)*1/6 = 207 after integer division, plus the
		// no-network dimension.
		lineNoNetParam.topMargin = (int) ((screenHeight - screenWidth * 5 / 8) * 1 / 6 + getResources().getDimension(R.dimen.no_net_workt_height));
		hasSurface = false;

		// Rebuilt on every create, so the keys run from 0 to animIds.length - 1 with no leftovers.
		animHash.clear();
		// Index i maps to animIds[i]. Indexes 0 and 1 both hold anim_meet_touch_01.
		for (int i = 0; i < animIds.length; i++) {
			animHash.put(i, animIds[i]);
		}

		// 注册广播
		network = new NetWorkReceiver();
		// The receiver stays registered until onDestroy, so the banner can change even while the
		// activity is paused.
		IntentFilter netWorkIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(network, netWorkIntentFilter);

		// 判断扫码类型
		isScanBook = getIntent().getBooleanExtra("SCANTYPE", false);

		// Selects the starting tab; decoding itself goes through handleDecode the same way in both
		// modes.
		if (isScanBook) {
			visibleScanBook();
		} else {
			visibleScanFate();
		}
	}

	/**
	 * Book mode selects the book tab, clears the fate text's selection and hides the meet image.
	 */
	private void visibleScanBook() {
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(R.string.activity_addbook);
		text_scan_show.setText(R.string.scan_book);
		text_scan_fate.setSelected(false);
		line_scan_book.setSelected(true);
		img_scan_meet.setVisibility(View.GONE);
	}

	/**
	 * Fate mode is the reverse of visibleScanBook, with a fixed title string and the meet image
	 * shown.
	 */
	private void visibleScanFate() {
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("扫码识人");
		text_scan_show.setText(R.string.scan_fate);
		text_scan_fate.setSelected(true);
		line_scan_book.setSelected(false);
		img_scan_meet.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Switching tabs only changes isScanBook and the labels; the camera and decode handler
		// keep running.
		switch (v.getId()) {
		case R.id.line_scan_fate:
			isScanBook = false;
			visibleScanFate();
			break;
		case R.id.line_scan_book:
			isScanBook = true;
			visibleScanBook();
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The orientation is forced to portrait before the camera is set up, which the layout math
		// in onCreate relies on.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A fresh CameraManager is made on every resume because onPause closes the driver of the
		// previous one.
		cameraManager = new CameraManager(CaptureActivity.this);
		viewfinderView.setCameraManager(cameraManager);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// Without this split, a resume after a pause that left the surface alive would never open
		// the camera, since surfaceCreated is not called again.
		if (hasSurface) {
			// activity在paused时但不会stopped,因此surface仍旧存在；
			// surfaceCreated()不会调用，因此在这里初始化camera
			initCamera(surfaceHolder);
		} else {
			// 重置callback，等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Clearing these lets the next CaptureActivityHandler use its own defaults for formats and
		// charset.
		decodeFormats = null;
		characterSet = null;
		playBeep = true;

		// Builds the player only once; later resumes keep the existing mediaPlayer.
		initBeepSound();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The handler is stopped before the driver closes, and nulling it makes later delayed
		// restarts do nothing until initCamera runs again.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released only here, so it lives across pause and resume.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// The exception is ignored so a receiver that is no longer registered does not stop
		// teardown.
		try {
			unregisterReceiver(network);
		} catch (Exception e) {
		}
	}

	/**
	 * If openDriver throws, the method returns before creating a handler, so no decoding starts
	 * and handler stays null.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Guarded so a second surfaceCreated or resume path does not replace a running handler.
		if (handler == null) {
			handler = new CaptureActivityHandler(CaptureActivity.this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// hasSurface stops a repeated callback from opening the driver twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Exposed so camera and decode code can post messages to this activity's handler.
	 */
	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * 捕获二维码返回答案
	 * 
	 * @param result
	 *            结果值
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Plays the beep before the lookup, even if the code turns out not to be a book.
		playBeepSoundAndVibrate();

		isbn = result.getText();
		// For example, "9787111128069" goes to the ISBN lookup, while a QR text such as "abc"
		// opens the not-a-book dialog, whose button restarts scanning.
		if (!isbn.startsWith("978")) {
			showTextDialog(-1, false, camelUsers);
		} else {
			getIsbnRequest(LocalUserInfo.getInstance(mContext).getUserUid(), LocalUserInfo.getInstance(mContext).getUserSession(), isbn);
		}
	}

	public void restartPreviewAfterDelay(long delayMS) {
		// Posts SCANSUSCESS after delayMS; with no handler, for example after onPause, the request
		// is dropped.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(SCANSUSCESS, delayMS);
		}
	}

	/**
	 * Seeking back to 0 lets the next start() replay the beep from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * On any IOException, mediaPlayer is set back to null, so playBeepSoundAndVibrate stays
	 * silent.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			try {
				AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.voice);
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// The beep plays at a tenth of full volume on the music stream, which the
				// activity's volume keys control.
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * Called only after the ISBN service did not return state 1; the signature comes from
	 * signSHA(isbn).
	 */
	private void getKuaiPaiRequest(final String uid, final String session, final String isbn, final String signature) {
		// 调用快拍
		HttpKuaiPaiController.getKuaiPaiRequest(isbn, signature, new BaseJsonHttpResponseHandler() {
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				// parseResponse returns null, so the raw JSON text is parsed here, and a null Book
				// means the barcode is unknown.
				Book book = JSON.parseObject(rawJsonResponse, Book.class);
				if (book == null) {
					showTextDialog(1002, false, camelUsers);
				} else {
					bookAddRequest(uid, session, book, "快拍");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				// Network failure restarts scanning after 100 ms and shows a toast.
				restartPreviewAfterDelay(100);
				DemoApplication.showToast(getResources().getString(R.string.connet_fail_response));
			}
		});
	}

	/**
	 * 先调用isbn接口 再调用快拍接口
	 * 
	 * @param uid
	 * @param session
	 * @param isbn
	 */
	private void getIsbnRequest(final String uid, final String session, final String isbn) {
		// 调用isbn接口
		HttpBookController.bookIsbnRequest(uid, session, isbn, new BaseJsonHttpResponseHandler() {
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				// fastjson maps the response into BaseEntity, whose result string holds the Book
				// JSON when the state is 1.
				BaseEntity entity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
				// Any state but 1, and a failed request, fall
				// through to the 快拍 lookup with a signed ISBN, so a book reaches bookAddRequest
				// from one of the two sources.
				if (1 == entity.getState()) {
					Book book = JSON.parseObject(entity.getResult(), Book.class);
					bookAddRequest(uid, session, book, "");
				} else {
					getKuaiPaiRequest(uid, session, isbn, signSHA(isbn));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				// A transport failure gets the same fallback as a non-1 state.
				getKuaiPaiRequest(uid, session, isbn, signSHA(isbn));
			}
		});
	}

	/**
	 * 添加书籍
	 */
	private void bookAddRequest(final String uid, final String session, final Book book, final String ds) {
		// bookAddRequest returns false when the request is not sent, and then the unknown-book
		// dialog (1002) is shown.
		boolean canAdd = HttpBookController.bookAddRequest(uid, session, book.barcode, book.name, book.author, book.logo, book.summary, ds, book.publish,
				book.price, new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						BaseEntity entity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						// yf is taken as the user list whenever a result parses, even when the
						// state is not 1.
						final ScanBookInfo bookInfo = JSON.parseObject(entity.getResult(), ScanBookInfo.class);
						if (null != bookInfo) {
							camelUsers = bookInfo.yf;
						}
						// State 1 means the book was added: the cached user's bookCt is raised by
						// one and written back under save_userinfo_key.
						if (1 == entity.getState()) {
							User saveUser = (User) ACache.get(mContext).getAsObject("save_userinfo_key");
							saveUser.bookCt++;
							ACache.get(mContext).put("save_userinfo_key", saveUser);
							// The coin animation runs only when a coin was granted and coincnt is
							// at most 10; for example, coincnt 10 animates, while 11 falls to the
							// else path.
							if (null != bookInfo && bookInfo.isgetcoin==1 && bookInfo.coincnt <=10) {
								mLayAnima.setVisibility(View.VISIBLE);
								Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.add_coin);
								mTvAnima.startAnimation(anim);

								// isgetcoin is 1 in this branch, so the cached coin count rises by
								// exactly one.
								saveUser.coin += bookInfo.isgetcoin;
								ACache.get(mContext).put("save_userinfo_key", saveUser);
								// After 1000 ms the animation layer is hidden, then book mode
								// opens LibraryActivity, while fate mode opens the user list or
								// shows dialog 1001.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										mLayAnima.setVisibility(View.GONE);
										if (isScanBook) {
											startActivity(new Intent(mContext, LibraryActivity.class));
										} else {
											if (camelUsers.size() > 0) {
												startIntent(true, camelUsers);
											} else {
												showTextDialog(1001, false, camelUsers);
											}
										}
									}
								}, 1000);

							} else {
								if (camelUsers.size() > 0) {
									// coincnt 11 shows the daily-limit dialog 1003, whose button
									// leads to BookCoinActivity instead of the user list.
									if (null != bookInfo && bookInfo.coincnt == 11) {
										showTextDialog(1003, true, camelUsers);
									} else {
										startIntent(true, camelUsers);
									}
								} else {
									showTextDialog(1001, false, camelUsers);
								}
							}
						} else if (-1105002 == entity.getState() || -1105005 == entity.getState()) {
							// A barcode list kept in the cache; states -1105002 and -1105005 use
							// it so that only a repeat scan of the same barcode leads on.
							ArrayList<String> saveBooks = ((ArrayList<String>) ACache.get(mContext).getAsObject("save_scanisbn_key"));
							if (null == saveBooks) {
								saveBooks = new ArrayList<String>();
							}
							// For example, the first scan of a barcode is only recorded, and the
							// second scan of it opens the user list or LibraryActivity through
							// code 0.
							if (saveBooks.contains(book.barcode)) {
								if (camelUsers.size() > 0) {
									startIntent(true, camelUsers);
								} else {
									showTextDialog(SCANMOREADD, false, camelUsers);
								}
							} else {
								// The barcode joins the list stored under the key, and this branch
								// opens no screen and shows no dialog: scanning resumes after 100 ms.
								saveBooks.add(book.barcode);
								mCache.put("save_scanisbn_key", saveBooks);
								restartPreviewAfterDelay(100);
							}
						} else if (-1105004 == entity.getState()) {
							// State -1105004 opens the user list when users came back, and
							// otherwise LibraryActivity.
							if (camelUsers.size() > 0) {
								startIntent(true, camelUsers);
							} else {
								startIntent(false, camelUsers);
							}
						} else {
							// Any other state shows a toast with its value and resumes scanning.
							DemoApplication.showToast("连接失败" + entity.getState());
							restartPreviewAfterDelay(100);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
						restartPreviewAfterDelay(100);
						DemoApplication.showToast(getResources().getString(R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return null;
					}

				});
		// This runs right after the call returns, so this dialog comes before any response from
		// the request.
		if (!canAdd) {
			showTextDialog(1002, false, camelUsers);
		}
	}

	/**
	 * 查询奖品是否存在
	 */
	private void getPrizeExsistReguest() {
		// Uses the stored uid and session; the progress dialog is dismissed on both success and
		// failure.
		HttpPrizeController.prizeExistsRequest(LocalUserInfo.getInstance(mContext).getUserUid(), LocalUserInfo.getInstance(mContext).getUserSession(),
				new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						BaseEntity entity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
						dismissProgressDialog();
						if (1 == entity.getState()) {
							String result = entity.getResult();
							// The result string is parsed as a JSON object and its exists field is
							// read as an Integer.
							JSONObject resultJson = (JSONObject) JSON.parse(result);
							exists = resultJson.getInteger("exists");
							// exists 1 gives SCANPRIZE, which resets the count to 0, and any other
							// value gives 0, which stores 1.
							if (exists == 1) {
								updateScanCount(SCANPRIZE);
							} else {
								updateScanCount(0);
							}
						} else {
							DemoApplication.showToast("连接失败" + entity.getState());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
						dismissProgressDialog();
						DemoApplication.showToast(mContext.getResources().getString(R.string.connet_fail_response));
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return null;
					}
				});
	}

	/** 记录扫码次数，7/8 时归零 */
	private void updateScanCount(final int num) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 0);
		// SCANPRIZE (7) and SCANSUSCESS (8) reset the stored count to 0; any other num stores num
		// + 1, so 0 becomes 1.
		if (num == SCANPRIZE || num == SCANSUSCESS) {
			LocalUserInfo.getInstance(mContext).setUserScanNum(0);
		} else {
			LocalUserInfo.getInstance(mContext).setUserScanNum(num + 1);
		}
	}

	/**
	 * false opens LibraryActivity with no extras; true opens LibraryUserActivity with the scanned
	 * ISBN and user list.
	 */
	private void startIntent(boolean toUserList, ArrayList<FateUser> list) {
		if (!toUserList) {
			// intent
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, LibraryActivity.class);
			startActivity(mIntent);
		} else {
			// 进入另外的activity
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, LibraryUserActivity.class);
			mIntent.putExtra("id", isbn);
			// The ArrayList goes in as a Serializable extra, so each FateUser in it has to be
			// serializable when the intent is sent.
			mIntent.putExtra("list", list);
			startActivity(mIntent);
		}
	}

	/**
	 * Only codes -1, 1001, 1002 and 1003 show a dialog. Any other code, such as SCANMOREADD (0),
	 * skips the dialog and calls startIntent(toUserList, list) at once. Cancelling by back or an
	 * outside touch always restarts the preview after 100 ms.
	 */
	private void showTextDialog(final int num, final boolean toUserList, final ArrayList<FateUser> list) {
		// A new dialog is inflated on each call; nothing else keeps a reference to it after it is
		// dismissed.
		final Dialog builder = new Dialog(mContext, R.style.about_dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.alert_toast_dialog, null);
		builder.setContentView(view);
		// Set before the code is checked, but it only matters for the four codes that reach
		// show().
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				restartPreviewAfterDelay(100);
			}
		});
		TextView text_title = (TextView) view.findViewById(R.id.text_title);
		// Each known code maps to a fixed message; toastNotBook holds the text for -1.
		if (num == -1) {
			text_title.setText(toastNotBook);
		} else if (num == 1001) {
			text_title.setText("该书已经添加到书房！");
		} else if (num == 1002) {
			text_title.setText("暂未收录该图书，建议稍后试试！");
		} else if (num == 1003) {
			text_title.setText("同学，今日已赠送完10个书币");
		} else {
			// Unknown codes never show the dialog; dismiss runs on a dialog that was never shown.
			startIntent(toUserList, list);
			builder.dismiss();
			return;
		}
		Button btn_ensure = (Button) view.findViewById(R.id.btn_ensure);
		// Touching outside counts as a cancel, so the OnCancelListener restarts the preview.
		builder.setCanceledOnTouchOutside(true);
		btn_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
				// The dialog is dismissed before any action, so leaving the screen does not keep
				// it open.
				if (num == 1003) {
					// go to 书币获取
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, BookCoinActivity.class);
					startActivity(mIntent);
				} else if (num == -1 || num == 1002) {
					restartPreviewAfterDelay(100);
				} else {
					startIntent(toUserList, list);
				}
			}
		});

		builder.show();
	}

	/**
	 * Inner class, so it can reach line_no_network and runOnUiThread on this activity.
	 */
	public class NetWorkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// A null active network info shows the no-network banner, and any active network hides
			// it.
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeInfo = manager.getActiveNetworkInfo();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activeInfo == null) {
						line_no_network.setVisibility(View.VISIBLE);
					} else {
						line_no_network.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Appended after the barcode, in this order, before hashing in signSHA.
	 */
	String key1 = "YOUR_KUAIPAI_KEY_1";
	String key2 = "YOUR_KUAIPAI_KEY_2";
	private int screenHeight;
	private int screenWidth;
	private SurfaceView surfaceView;
	private TextView text_scan_fate;

	/**
	 * Joins barcode + key1 + key2, converts that string to bytes with the platform default
	 * charset, and returns the SHA1 helper's digest string; getIsbnRequest passes the result as
	 * the lookup signature.
	 */
	public String signSHA(String barcode) {
		StringBuilder authStr = new StringBuilder();
		authStr.append(barcode).append(key1).append(key2);
		return new SHA1().getDigestOfString(authStr.toString().getBytes());
	}
}
