/*
 * Shows a grid of library categories fetched from the server, with scan and search shortcuts and
 * pull-to-refresh. onActivityCreated binds the views, creates the list and then starts the first
 * refresh. onRefresh sends a request only while isRefresh is false, and loadFinish clears that
 * flag and stops the spinner. A successful, non-empty response replaces mList and the adapter's
 * data together. A tapped grid position therefore indexes the list the grid was given, and the
 * category name found there is passed on to the detail screen.
 */
package com.pelmevio.camel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpUtil;
import com.pelmevio.camel.http.PostHandler;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.LibraryType;
import com.pelmevio.camel.ui.adapter.LibraryGridViewAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class Library2Fragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {
    private GridView mGridView;
    private List<LibraryType> mList;
    private LibraryGridViewAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Path passed to HttpUtil.get together with an empty RequestParams, so no parameters are added
     * to it.
     */
    private final String URL="/category/items?";
    /**
     * True while a request is outstanding; it blocks a second request from a swipe that lands
     * before the first one finishes.
     */
    private boolean isRefresh=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_library2, container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views and adapter must exist before onRefresh, because the response handler writes
        // to adapter and swipeLayout.
        initView();
        init();
        onRefresh();
    }

    private void initView() {
        View view=getView();
        TextView textTitle = (TextView) view.findViewById(R.id.text_title);
        textTitle.setText(R.string.activity_library);
        mGridView = (GridView) view.findViewById(R.id.gv_library);
        adapter = new LibraryGridViewAdapter(mContext);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
        view.findViewById(R.id.lay_scan).setOnClickListener(this);
        view.findViewById(R.id.lay_search).setOnClickListener(this);
        swipeLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
    }

    private void init() {
        mList=new ArrayList<>();
    }
    
    private void getData(){
        HttpUtil httpUtil=new HttpUtil(mContext);
        RequestParams params=new RequestParams();
        httpUtil.get(URL, params, new PostHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, String rawJsonData, Object errorResponse) {
                loadFinish();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                // Called here as well as in the success and failure callbacks. isFailure is not
                // checked, so the flag and spinner are cleared as soon as any body reaches
                // parsing.
                loadFinish();
                return super.parseResponse(rawJsonData, isFailure);
            }

            @Override
            public void onSuccess(BaseEntity entity) {
                loadFinish();
                // entity.getResult() holds JSON array text, which fastjson maps into LibraryType
                // objects.
                List<LibraryType> list=JSON.parseArray(entity.getResult(), LibraryType.class);
                // An empty result leaves the adapter's previous data on screen, and mList with it.
                if(list.size()>0){
                mList=list;
                adapter.setData(mList);
                }
            }
        });
    }
    
    private void loadFinish(){
        // Posted to the UI thread so the view is touched there, whichever thread the handler calls
        // from. getActivity() is null once the fragment is detached; the activity it was attached
        // to still runs the post.
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRefresh=false;
                swipeLayout.setRefreshing(false);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.lay_scan:
            intent = new Intent(mContext, CaptureActivity.class);
            // Same extra and value as the scan button in LibraryFragment.
            intent.putExtra("SCANTYPE", false);
            startActivity(intent);
            break;
        case R.id.lay_search:
            intent = new Intent(mContext, LibrarySearchActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent=new Intent(mContext,LibraryDetailActivity.class);
        // mList is assigned alongside adapter.setData, so the grid position indexes the same list
        // the adapter was given.
        intent.putExtra("name", mList.get(position).name);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while one is in flight is ignored; the spinner stays on until
        // loadFinish runs.
        if(!isRefresh){
            isRefresh=true;
            getData();
        }
    }
}
