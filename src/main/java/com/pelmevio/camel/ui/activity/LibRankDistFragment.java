/*
 * Shows a paged list of LibraryHome rows fetched with order value 4, with pull-to-refresh and a
 * footer that loads the next page. onActivityCreated binds the views and then calls lazyLoad,
 * which fetches the first page once the fragment is prepared and visible. Every fetch goes through
 * getLibraryRankDis. Its callback replaces the adapter's rows when the offset is 0 and appends
 * them otherwise. The footer's three child views also hold the paging state: the scroll check
 * reads which one is visible to decide whether a load may start, and the callbacks reset it.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.LibraryHome;
import com.pelmevio.camel.ui.adapter.LibContentAdapter;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 排行榜内容
 */
public class LibRankDistFragment extends LibBaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Sent both as the request's order value and to the adapter, so the request and the adapter
     * work with the same value.
     */
    private final static int RANKDISTORDERBY = 4; //排行榜排序参数

    private ListView list_lib_content;
    private Context mContext;
    private View mFooterView;
    private TextView btnLoadMore;
    private View layLoading;
    private TextView text_no_more;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout common_loading;
    /**
     * Holds the latest parsed page; it is reassigned on each accepted reply rather than grown, and
     * the adapter receives the rows through setLibContent or addLibContent.
     */
    private ArrayList<LibraryHome> mLibRankBooks = new ArrayList<LibraryHome>();
    private LibContentAdapter mLibAdapter;
    /**
     * Position of the last visible row, written by onScroll and compared with the footer's
     * position in onScrollStateChanged.
     */
    private int mVisibleLastIndex;//上拉加载更多
    /**
     * Blocks a second pull-to-refresh while one request is pending; both callbacks clear it.
     */
    private boolean isRefresh = false;//下拉刷新
    private boolean isPrepared;
    /**
     * Set in onSuccess before the state is checked, so a reply whose state is not 1 also counts;
     * after onFailure it stays false, so a later lazyLoad call fetches again.
     */
    private boolean mHasLoadedOnce;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rankdis = inflater.inflate(R.layout.fragment_lib_content, container, false);
        return rankdis;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        initView();
        // Order matters: isPrepared is set after initView and before lazyLoad, otherwise lazyLoad
        // returns early and the first page is not requested here.
        isPrepared = true;
        lazyLoad();
    }

    private void initView() {
        list_lib_content = (ListView) getView().findViewById(R.id.list_lib_content);
        common_loading = (LinearLayout) getView().findViewById(R.id.common_loading);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        list_lib_content.setOnScrollListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //初始化脚部动态View
        mFooterView = View.inflate(mContext, R.layout.layout_footerview, null);
        layLoading = mFooterView.findViewById(R.id.layLoading);
        btnLoadMore = (TextView) mFooterView.findViewById(R.id.btnLoadMore);
        text_no_more = (TextView) mFooterView.findViewById(R.id.text_no_more);
        btnLoadMore.setOnClickListener(this);
        layLoading.setOnClickListener(this);
        text_no_more.setOnClickListener(this);
        // The footer row sits right after the last data row, at position getCount(), which is the
        // position onScrollStateChanged waits for.
        list_lib_content.addFooterView(mFooterView);
        // The adapter starts with the empty field list; later pages reach it only through
        // setLibContent or addLibContent.
        mLibAdapter = new LibContentAdapter(mContext, mLibRankBooks, RANKDISTORDERBY);
        list_lib_content.setAdapter(mLibAdapter);
    }

    /**
     * lastNo is the number of rows already shown: 0 asks for the first page, and with 20 rows
     * shown, 20 asks for the rows after them.
     */
    private void getLibraryRankDis(final int lastNo) {
        HttpLibraryController.libraryHomeRequest(
                LocalUserInfo.getInstance(mContext).getUserUid(),
                LocalUserInfo.getInstance(mContext).getUserSession(),
                RANKDISTORDERBY, lastNo, new BaseJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                        BaseEntity entity = null;
                        dismissProgressDialog();
                        isRefresh = false;
                        swipeLayout.setRefreshing(false);
                        // The footer is reset to the load-more button before the state is checked,
                        // so a reply with a state other than 1 still leaves the button for a
                        // retry.
                        setFooterLoaderMore();
                        common_loading.setVisibility(View.GONE);
                        mHasLoadedOnce=true;
                        // Parsing works on the raw string, because parseResponse below returns
                        // null as the typed response.
                        entity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
                        if (1 == entity.getState()) {
                            mLibRankBooks = (ArrayList<LibraryHome>) JSON.parseArray(
                                    entity.getResult(), LibraryHome.class);
                            //每次请求返回数据小于20条,不再允许上拉加载更多
                            if (mLibRankBooks.size() < 20) {
                                // Reached for any page under 20 rows: a page of 7, or an empty
                                // one, shows the no-more text, which also stops further scroll
                                // loads; a full page of 20 keeps the button.
                                setFooterNoMore();
                                if (mLibRankBooks.size() == 0) {
                                    setFooterNoMore();
                                }
                            }
                            // Offset 0 comes from the first load and from pull-to-refresh, so
                            // those replace the rows; any other offset appends.
                            if (0 == lastNo) {
                                mLibAdapter.setLibContent(mLibRankBooks);
                            } else {
                                mLibAdapter.addLibContent(mLibRankBooks);
                            }
                        } else {
                            //其他错误码
                            DemoApplication.showToast("连接失败" + entity.getState());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final Throwable throwable, String rawJsonData, Object
                            errorResponse) {
                        isRefresh = false;
                        swipeLayout.setRefreshing(false);
                        common_loading.setVisibility(View.GONE);
                        // With the whole footer hidden, neither the loading view nor the no-more
                        // text is visible, so the scroll check does not block a later attempt.
                        setFooterGone();
                        DemoApplication.showToast(mContext.getResources().getString(R.string.connet_fail_response));
                    }
                    @Override
                    protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        // Returning null leaves the typed response empty; both callbacks read only
                        // the raw JSON string.
                        return null;
                    }
                });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mLibAdapter.getCount() - 1;    //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView
        // A load fires only when scrolling stops with the footer row as the last visible row. With
        // an empty list that is position 0, which requests lastNo 0. The footer showing a pending
        // load or no more stops it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mVisibleLastIndex == lastIndex
                && layLoading.getVisibility() != View.VISIBLE && text_no_more.getVisibility() != View.VISIBLE) {
            // Showing the loading view first makes the check above fail for later idle events
            // until a callback resets the footer.
            setFooterRefreshing();
            getLibraryRankDis(mLibAdapter.getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Example: first visible row 12 and 9 rows on screen give 20, which with 20 data rows is
        // the footer's position.
        mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // Only pull-to-refresh checks this flag; the footer button and scroll loads do not.
        if (!isRefresh) {
            isRefresh = true;
            getLibraryRankDis(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the load-more button starts a request; clicks on the loading view and the no-more
        // text fall to the default branch and do nothing.
        switch (view.getId()) {
            case R.id.btnLoadMore:
                setFooterRefreshing();
                getLibraryRankDis(mLibAdapter.getCount());
                break;
            default:
                break;
        }
    }

    /**
     * Each footer setter shows at most one of the three child views; the visibility of layLoading
     * and text_no_more is what onScrollStateChanged reads as a pending load or an exhausted list.
     */
    private void setFooterRefreshing() {
        layLoading.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.GONE);
        text_no_more.setVisibility(View.GONE);
    }

    private void setFooterLoaderMore() {
        layLoading.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.VISIBLE);
        text_no_more.setVisibility(View.GONE);
    }

    private void setFooterNoMore() {
        layLoading.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.GONE);
        text_no_more.setVisibility(View.VISIBLE);
    }

    /**
     * Called only from onFailure.
     */
    private void setFooterGone() {
        layLoading.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.GONE);
        text_no_more.setVisibility(View.GONE);
    }
    @Override
    protected void lazyLoad() {
        // isVisible is not declared here and comes from the base class; together the three checks
        // make this a one-time first load that runs only after initView and while visible. The
        // full-area loading view is shown only on this path, and both callbacks hide it.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        ///此处进行网络请求
        common_loading.setVisibility(View.VISIBLE);
        getLibraryRankDis(0);
    }
}
