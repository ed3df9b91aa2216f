/*
 * Shows the books of one category in a swipeable pager, one book per page, loaded from the server
 * in batches of take items. onCreate reads the category name from the intent, builds the pager and
 * adapter, and makes the first request. Every later request comes from settling on the last page.
 * The lastNo cursor carries the no of the last book received, so each request asks for what
 * follows it, and a batch ending on the same no is dropped. The favourites count follows the page
 * being scrolled, and the favourites button opens LibraryUserActivity for the current book's id.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpUtil;
import com.pelmevio.camel.http.PostHandler;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.LibraryDetail;
import com.pelmevio.camel.ui.adapter.BookTagAdapter;
import com.pelmevio.camel.ui.widget.jazzyviewpager.JazzyViewPager;
import com.pelmevio.camel.ui.widget.jazzyviewpager.OutlineContainer;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LogUtils;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 书籍分类列表
 */
public class LibraryDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    private JazzyViewPager mJazzy;
    private List<LibraryDetail> mList;
    private MainAdapter adapter;
    /**
     * Starts at 0 and moves only in onSuccess, to the no of the last item of an appended batch.
     */
    private int lastNo;
    private final String URL="/book/GetCategoryBooks?";
    private int take=20;
    private TextView mTvFavs;
    private String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_detail);
        initView();
        // setupJazziness creates mList and the adapter, so it must run before getData, whose
        // callback appends to them.
        setupJazziness();
        name=getIntent().getStringExtra("name");
        initUIAcionBar(name);
        showProgreessDialog();
        getData(name);
    }

    private void initView() {
        mTvFavs=(TextView) findViewById(R.id.tv_favs);
        // onSuccess makes this layout visible after a batch is appended.
        findViewById(R.id.lay_favs).setOnClickListener(this);
    }
    
    private void getData(String name){
        HttpUtil httpUtil=new HttpUtil(mContext);
        RequestParams params=new RequestParams();
        params.add("categoryName", name);
        // lastNo is the paging cursor and is 0 on the first call.
        params.add("lastNo", String.valueOf(lastNo));
        params.add("take", String.valueOf(take));
        httpUtil.post(URL, params, new PostHandler(){

            @Override
            public void onSuccess(BaseEntity entity) {
                List<LibraryDetail> list=JSON.parseArray(entity.getResult(), LibraryDetail.class);
                // Example: with lastNo 20 and a reply whose last no is 40, the batch is appended
                // and lastNo becomes 40. A reply ending on 20 again adds nothing, and an empty
                // list is ignored as well.
                if(list.size()>0&&lastNo!=list.get(list.size()-1).no){
                    mList.addAll(list);
                    lastNo=list.get(list.size()-1).no;
                    // getItemPosition keeps the PagerAdapter default, so existing pages keep their
                    // views and the pager only picks up the larger count.
                    adapter.notifyDataSetChanged();
                    findViewById(R.id.lay_favs).setVisibility(View.VISIBLE);
                }
                // Runs on every success, appended or not, so the dialog opened before each request
                // is closed.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, String rawJsonData, Object errorResponse) {
                dismissProgressDialog();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
        });
    }

    private void setupJazziness() {
        mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        mList=new ArrayList<>();
        adapter = new MainAdapter();
        mJazzy.setAdapter(adapter);
        mJazzy.setPageMargin(12);
        mJazzy.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        // BaseActivity sees the click first; the switch below handles only lay_favs.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.lay_favs:
            if(mList.size()>0){
            intent.setClass(mContext, LibraryUserActivity.class);
            // The id comes from the page shown now; the size guard above keeps getCurrentItem from
            // indexing an empty list.
            intent.putExtra("id", mList.get(mJazzy.getCurrentItem()).id);
            startActivity(intent);
            }
            break;

        default:
            break;
        }
    }
    
    private class MainAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent; the MATCH_PARENT sizes are applied when the view is added
            // to the container below.
            View view=LayoutInflater.from(mContext).inflate(R.layout.view_library_detail_item, null);
            ImageView iv_book=(ImageView) view.findViewById(R.id.iv_book);
            TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
            TextView tv_author=(TextView) view.findViewById(R.id.tv_author);
            GridView gv_library=(GridView) view.findViewById(R.id.gv_library_detail);
            if(mList.size()>0){
                ImageLoader.getInstance().displayImage(mList.get(position).cover, iv_book, ImageLoaderOptions.optionsDefault(R.drawable.defult_search, 0));
                tv_name.setText(getResources().getString(R.string.name_book, mList.get(position).name));
                tv_author.setText(mList.get(position).author);
                BookTagAdapter tagAdapter=new BookTagAdapter(mContext);
                gv_library.setAdapter(tagAdapter);
                tagAdapter.setData(mList.get(position).tags);
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Registers the page with JazzyViewPager so findViewFromObject can return it later,
            // both in destroyItem and in the layout listener below.
            mJazzy.setObjectForPosition(view, position);
            // One listener is attached for each instantiated page and runs on every global layout
            // pass. Each time, it resizes whichever pages sit on either side of the current item
            // at that moment.
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int curIndex = mJazzy.getCurrentItem();
                            View leftView = mJazzy.findViewFromObject(curIndex - 1);
                            mJazzy.findViewFromObject(curIndex);
                            View rightView = mJazzy.findViewFromObject(curIndex + 1);
                            // shrink the neighbouring pages towards the current one
                            if (leftView != null) {
                                // Pivot factor 1f puts the pivot on the left page's right edge,
                                // and 0f below puts it on the right page's left edge, the sides
                                // facing the current page; 0.9f is the scale applied.
                                scaleView(leftView, 0.9f, 1f);
                            }
                            if (rightView != null) {
                                scaleView(rightView, 0.9f, 0f);
                            }
                        }
                    });
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView(mJazzy.findViewFromObject(position));
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // When a pager child is an OutlineContainer, its first child is matched against the
            // page object; otherwise the child itself must be the object.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Settling on the last page loads the next batch.
        // Coming back to the end refetches, and the lastNo check in onSuccess drops repeats.
        if(state==ViewPager.SCROLL_STATE_IDLE&&mJazzy.getCurrentItem()==mList.size()-1){
            // With an empty list, size()-1 is -1 and never equals the current item, so no request
            // is made here before the first batch arrives.
            showProgreessDialog();
            getData(name);
            LogUtils.i("滑动到底了哦");
        }
    }
    
    private void scaleView(View view, float scale, float pivotX) {
        // The pivot x is the width times pivotX. With a width of 600, 0f gives x 0 and 1f gives x
        // 600. The pivot y is always the vertical centre.
        ViewHelper.setPivotX(view, view.getMeasuredWidth() * pivotX);
        ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
        ViewHelper.setScaleX(view, scale);
        ViewHelper.setScaleY(view, scale);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // During a scroll, position is the leftmost page in view, so the count switches once the
        // next page becomes leftmost.
        if(position<mList.size()){
            mTvFavs.setText(
                getResources().getString(R.string.favs_book, mList.get(position).favscnt));
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

}
