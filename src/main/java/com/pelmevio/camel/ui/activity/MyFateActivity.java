/*
 * Lists the user's matches in pages of 20, with pull-to-refresh, automatic and tap-triggered
 * loading of further pages, and a share action. The adapter count at call time is the offset for
 * the next page. A footer shows one of three states, loading, load-more or no-more, and the
 * loading state doubles as the guard against overlapping scroll loads. Share data is fetched at
 * start and on each share tap. An empty first page shows a dialog that leads to CaptureActivity.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.http.HttpShareController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.FateUser;
import com.pelmevio.camel.model.ShareInfo;
import com.pelmevio.camel.ui.adapter.MyFateAdapter;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class MyFateActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private ListView list_my_fate;
    private MyFateAdapter mFateAdapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * This is the backing list handed to MyFateAdapter; later changes go through setFateContacts
     * and addFateContacts.
     */
    private ArrayList<FateUser> mFateContact = new ArrayList<FateUser>();
    private Context mContext;
    /**
     * Stays true while a pull-to-refresh request is pending, so repeated onRefresh calls send only
     * one request. The success and failure callbacks each clear it.
     */
    private boolean isRefresh = false;
    private View layLoading;
    private TextView btnLoadMore;
    private TextView text_no_more;
    private View mFooterView;
    /**
     * Holds the adapter position of the last visible row. onScroll writes it, and
     * onScrollStateChanged compares it with the footer position.
     */
    private int mVisibleLastIndex = 0;

    private ImageView img_back;
    private ImageView img_share;
    /**
     * Holds the content and link from the last successful share request, and stays null until one
     * arrives.
     */
    private ShareInfo shareInfo;
    /**
     * Set once a page comes back short, and it stops automatic loading on scroll. A full first
     * page, as after a pull-to-refresh, sets it back to false.
     */
    private boolean hasNoMoreData;
    private LinearLayout common_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_myfate);
        mContext = this;
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(R.string.activity_my_fate);
        list_my_fate = (ListView) findViewById(R.id.list_my_fate);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_back.setVisibility(View.VISIBLE);
        img_share.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        img_share.setOnClickListener(this);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        list_my_fate.setOnScrollListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mFooterView = View.inflate(mContext, R.layout.layout_footerview, null);
        layLoading = mFooterView.findViewById(R.id.layLoading);
        btnLoadMore = (TextView) mFooterView.findViewById(R.id.btnLoadMore);
        text_no_more = (TextView) mFooterView.findViewById(R.id.text_no_more);
        common_loading = (LinearLayout) findViewById(R.id.common_loading);
        // This loading view stays up until the first match response, success or failure, hides it.
        common_loading.setVisibility(View.VISIBLE);
        btnLoadMore.setOnClickListener(this);
        layLoading.setOnClickListener(this);
        text_no_more.setOnClickListener(this);
        // The footer is not an item, so a tap on it never reaches onItemClick.
        list_my_fate.addFooterView(mFooterView, null, false);

        mFateAdapter = new MyFateAdapter(mContext, mFateContact);
        list_my_fate.setAdapter(mFateAdapter);
        list_my_fate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // position equals the adapter index, since no header view is added before the
                // items.
                User user = mFateAdapter.getItem(position).user;
                Intent mIntent = new Intent(mContext,
                        ContactInfoActivity.class);
                mIntent.putExtra("FUID", user);
                startActivity(mIntent);

            }
        });
        // Share data is fetched up front so a later share tap can usually use it at once.
        getLibraryMyfate(0);
        getShareDataReguest();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLoadMore:
                setFooterRefreshing();
                // The offset is the number of items already loaded, e.g. 40 after two full pages,
                // so the next page starts after them.
                getLibraryMyfate(mFateAdapter.getCount());
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.img_share:
                // The request is asynchronous, so the null check below sees the result of an
                // earlier request. A tap before any reply only shows a toast, and each tap also
                // refreshes shareInfo for the next one.
                getShareDataReguest();
                if (shareInfo == null) {
                    DemoApplication.showToast("正在获取分享链接");
                } else {
                    showShare(shareInfo.content, shareInfo.link);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Requests one page of matches at offset no: 0 replaces the list, and any other offset
     * appends. A state other than 1 is shown in a toast; a network failure hides the footer and
     * shows the connet_fail_response string.
     */
    private void getLibraryMyfate(int no) {

        HttpLibraryController.libraryMatchRequest(
                LocalUserInfo.getInstance(mContext).getUserUid(),
                LocalUserInfo.getInstance(mContext).getUserSession(), no,
                new BaseJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String rawJsonResponse, Object response) {
                        isRefresh = false;
                        swipeLayout.setRefreshing(false);
                        // The footer is first reset to load-more and only switched to no-more or
                        // hidden below when the page calls for it, so keep this order.
                        setFooterLoaderMore();
                        common_loading.setVisibility(View.GONE);
                        // parseResponse below returns null, so the response argument is null here
                        // and the body is parsed from the raw text.
                        BaseEntity entity = JSON.parseObject(rawJsonResponse,
                                BaseEntity.class);
                        if (1 == entity.getState()) {
                            ArrayList<FateUser> page = (ArrayList<FateUser>) JSON
                                    .parseArray(entity.getResult(), FateUser.class);
                            // Example: 45 matches arrive as pages of 20, 20 and 5, and only the
                            // third sets no-more. Exactly 40 matches need a third, empty request
                            // before no-more shows.
                            if (page.size() < 20) {
                                setFooterNoMore();
                                hasNoMoreData = true;
                            } else if (no == 0) {
                                hasNoMoreData = false;
                            }
                            // Matches already in the cached contact list, if there is one yet, are
                            // flagged as focused before they are shown.
                            ArrayList<User> contactList = (ArrayList<User>) ACache
                                    .get(mContext).getAsObject("save_contactinfo_key");
                            if (contactList == null) {
                                contactList = new ArrayList<User>();
                            }
                            for (User contact : contactList) {
                                for (FateUser fateUser : page) {
                                    if (fateUser.user.uid
                                            .equals(contact.uid)) {
                                        fateUser.user.isFocus = true;
                                    }
                                }
                            }
                            // An empty first page means no matches at all, so the dialog is shown
                            // and the footer is hidden rather than left on no-more.
                            if (no == 0) {
                                mFateAdapter.setFateContacts(page);
                                if (page.size() == 0) {
                                    showTextDialog();
                                    setFooterGone();
                                }
                            } else {
                                mFateAdapter.addFateContacts(page);
                            }
                        } else {
                            DemoApplication.showToast("连接失败" + entity.getState());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, String rawJsonData,
                            Object errorResponse) {
                        isRefresh = false;
                        swipeLayout.setRefreshing(false);
                        // Hiding the footer also clears the loading view, so a later idle scroll
                        // to the end can request the same offset again.
                        setFooterGone();
                        common_loading.setVisibility(View.GONE);
                        DemoApplication.showToast(mContext.getResources()
                                .getString(R.string.connet_fail_response));

                    }
                    @Override
                    protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return null;
                    }

                });
    }

    private void getShareDataReguest() {

        // Asks for FATE_TYPE share data. On state 1 the result is parsed into shareInfo; otherwise
        // the state is shown in a toast.
        HttpShareController
                .shareDataRequest(
                        LocalUserInfo.getInstance(mContext).getUserUid(),
                        LocalUserInfo.getInstance(mContext).getUserSession(),
                        HttpShareController.FATE_TYPE, new BaseJsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                    String rawJsonResponse, Object response) {
                                BaseEntity entity = JSON.parseObject(rawJsonResponse,
                                        BaseEntity.class);
                                dismissProgressDialog();
                                if (1 == entity.getState()) {
                                    shareInfo = JSON.parseObject(entity.getResult(),
                                            ShareInfo.class);
                                } else {
                                    DemoApplication.showToast("连接失败" + entity.getState());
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

                            @Override
                            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                                return null;
                            }

                        });
    }

    private void showShare(String title, String url) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(4);
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        // The share text is the title followed directly by the link, with no separator.
        oks.setText(title + url);
        // The share image is read from ic_share_pic.jpg in the app's private files directory.
        oks.setImagePath(this.getFilesDir() + File.separator
                + "ic_share_pic.jpg");
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(this);

    }

    private void showTextDialog() {
        final Dialog builder = new Dialog(mContext, R.style.about_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.alert_toast_dialog,
                null);
        builder.setContentView(view);
        TextView mReminder = (TextView) view.findViewById(R.id.text_title);
        mReminder.setText("同学，还没发现你的缘分哟。快去扫图书条码，遇见读同一本书的TA！");
        Button btn_ensure = (Button) view.findViewById(R.id.btn_ensure);
        builder.setCanceledOnTouchOutside(true);// 点击对话框外部可关闭
        btn_ensure.setText("我知道了");
        btn_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming closes the dialog, opens CaptureActivity with SCANTYPE false, and
                // finishes this screen with RESULT_OK. Tapping outside only closes the dialog.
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
        // Umeng tracking is paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh() {
        // A refresh is ignored while one is still pending. The swipe spinner is stopped by the
        // request callbacks, not here.
        if (!isRefresh) {
            isRefresh = true;
            getLibraryMyfate(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter count is the footer's position because the
        // footer follows all items. With 20 items the footer is at position 20.
        int lastIndex = mFateAdapter.getCount();
        // Loads more only when the list has stopped, the footer is the last visible row and not
        // already loading the next page, and a short page has not yet been seen.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mVisibleLastIndex == lastIndex && !hasNoMoreData
                && layLoading.getVisibility() != View.VISIBLE) {
            // Showing the loading footer before the request sets the guard checked above, so
            // further idle events do not send a second request for the same offset.
            setFooterRefreshing();
            // 加载更多功能的代码
            getLibraryMyfate(mFateAdapter.getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: a first visible row of 13 with 8 rows shown gives 20, the footer position when
        // 20 items are loaded.
        mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * This is the footer state while a page loads; onScrollStateChanged reads layLoading's
     * visibility as the in-flight flag.
     */
    private void setFooterRefreshing() {

        layLoading.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.GONE);
        text_no_more.setVisibility(View.GONE);
    }

    /**
     * This is the footer state after a page arrives that may not be the last.
     */
    private void setFooterLoaderMore() {
        layLoading.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.VISIBLE);
        text_no_more.setVisibility(View.GONE);
    }

    /**
     * This is the footer state once a short page has arrived.
     */
    private void setFooterNoMore() {
        layLoading.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.GONE);
        text_no_more.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all three footer views, after a failure or an empty first page.
     */
    private void setFooterGone() {
        layLoading.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.GONE);
        text_no_more.setVisibility(View.GONE);
    }
}
