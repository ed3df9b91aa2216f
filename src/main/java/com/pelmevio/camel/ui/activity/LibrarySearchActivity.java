/*
 * Lets the user search the shared book collections by keyword and shows each book found as a
 * swipeable page. On start it fetches the total collection count into a message line and opens the
 * keyboard. A search action clears the results and posts the query from the first page. Books come
 * back in batches of take, and each batch is appended to mList, which the pager adapter reads.
 * When the pager comes to rest on the last book, search() runs again with lastNo as the cursor.
 * The footer shows the current book's favourite count and opens that book's user list.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpUtil;
import com.pelmevio.camel.http.PostHandler;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.Books;
import com.pelmevio.camel.ui.adapter.BookTagAdapter;
import com.pelmevio.camel.ui.widget.jazzyviewpager.JazzyViewPager;
import com.pelmevio.camel.ui.widget.jazzyviewpager.OutlineContainer;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.pelmevio.camel.utils.LogUtils;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 图书搜索界面
 * 
 */
public class LibrarySearchActivity extends BaseActivity implements TextView.OnEditorActionListener,
        ViewPager.OnPageChangeListener {

    /**
     * Pager that shows one page per book in mList; setupJazziness creates it before any search
     * runs.
     */
    private JazzyViewPager mJazzy;

    private EditText mEtSearch;

    private TextView mTvFavs;

    /**
     * Results shared by the adapter, the paging check, the favourites footer and the click
     * handler. It is cleared only when a new search is submitted.
     */
    private ArrayList<Books> mList;

    /**
     * Relative request paths passed to HttpUtil.post.
     */
    private String URL = "/isbn/search?";

    private String GET_COUNT_URL = "/book/GetBookTotal?";

    /**
     * Paging cursor: the no of the last book received, sent with the next request. It is 0 until
     * the first results arrive and after each new search.
     */
    private long lastNo;

    private Button mSubmit;

    /**
     * Number of books asked for per request.
     */
    private int take = 10;

    private MainAdapter adapter;

    private TextView mTvmsg;

    private ImageView mIvDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_search);

        initUIAcionBar("");
        initView();
        setupJazziness();
        getCount();
    }

    private void initView() {
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mTvFavs = (TextView) findViewById(R.id.tv_favs);
        mTvmsg = (TextView) findViewById(R.id.tv_msg);
        mSubmit = (Button) findViewById(R.id.bt_submit);
        mIvDelete = (ImageView) findViewById(R.id.iv_delete);
        mEtSearch.setOnEditorActionListener(this);
        // Shows the delete icon only while the search box holds text.
        mEtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(mEtSearch.getText().toString())) {
                    mIvDelete.setVisibility(View.VISIBLE);
                } else {
                    mIvDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The activity itself handles all three clicks in onClick.
        findViewById(R.id.lay_favs).setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);

    }

    @Override
    protected void initUIAcionBar(String title) {
        this.actionBar.show();
        this.actionBar.setDisplayHomeAsUpEnabled(false);
        this.actionBar.setDisplayShowCustomEnabled(true);
        // Replaces the action bar with a custom search bar whose back area closes the screen
        // through onClick.
        View customTitleView = getLayoutInflater().inflate(R.layout.serach_actionbar, null);
        this.actionBar.setCustomView(customTitleView);
        View backLayout = customTitleView.findViewById(R.id.default_back_layout);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.default_back_layout:
            finish();
            break;
        // Opens the scanner with SCANTYPE false.
        case R.id.bt_submit:
            intent = new Intent(mContext, CaptureActivity.class);
            intent.putExtra("SCANTYPE", false);
            startActivity(intent);
            break;
        case R.id.iv_delete:
            mEtSearch.setText("");
            mIvDelete.setVisibility(View.GONE);
            break;
        case R.id.lay_favs:
            // Needs at least one result. The book id comes from the page the pager currently
            // shows.
            if (mList.size() > 0) {
                intent.setClass(mContext, LibraryUserActivity.class);
                intent.putExtra("id", mList.get(mJazzy.getCurrentItem()).id);
                startActivity(intent);
            }
            break;
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search key starts a query, and returning true consumes it. The list
        // and cursor are reset first, so the new results start from the first batch.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mList.clear();
            adapter.notifyDataSetChanged();
            lastNo = 0;
            hiddenSoftInputmethod();
            search();
            return true;
        }
        return false;
    }

    /**
     * 获取藏书量
     * 
     */
    private void getCount() {
        // Asks for the total number of books across the current user's collections.
        HttpUtil ht = new HttpUtil(mContext);
        RequestParams rp = new RequestParams();
        rp.put("uid", LocalUserInfo.getInstance(mContext).getUserUid());
        ht.post(GET_COUNT_URL, rp, new PostHandler() {

            @Override
            public void onSuccess(final BaseEntity entity) {
                // Builds the message on the UI thread, since setCount writes to a TextView.
                LibrarySearchActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setCount(entity);
                    }
                });
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                    Object errorResponse) {
                dismissProgressDialog();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return super.parseResponse(rawJsonData, isFailure);
            }
        });
    }

    private void setCount(BaseEntity entity) {
        String sBefor = "搜索的图书，均是骆驼读书用户的真实藏书\n目前合计";
        // The count is spliced between the fixed text and the closing character. For a result of
        // "1234", the span runs from sBefor.length() to sBefor.length() + 4 and covers just the
        // digits.
        SpannableStringBuilder s = new SpannableStringBuilder(sBefor + entity.getResult() + "本");
        // The span only recolours the count and removes its underline. Its click does nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.top_bar_normal_bg));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {

            }
        };
        s.setSpan(clickableSpan, sBefor.length(), sBefor.length() + entity.getResult().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvmsg.setText(s);
    }

    /**
     * 获取图书列表
     * 
     */
    private void search() {
        // An empty search box sends no request, and the progress dialog is not shown.
        if (!TextUtils.isEmpty(mEtSearch.getText().toString())) {
            showProgreessDialog();
            HttpUtil ht = new HttpUtil(mContext);
            RequestParams rp = new RequestParams();
            rp.put("uid", LocalUserInfo.getInstance(mContext).getUserUid());
            rp.put("key", mEtSearch.getText().toString());
            rp.put("lastNo", lastNo);
            rp.put("take", take);
            ht.post(URL, rp, new PostHandler() {

                @Override
                public void onSuccess(BaseEntity entity) {
                    try {
                        // The result is a JSON object whose books field holds an array of Books.
                        List<Books> list = JSON.parseArray(new JSONObject(entity.getResult()).optString("books"),
                                Books.class);
                        // An empty batch, or one whose last no equals the cursor, counts as no new
                        // books. For example, after a first batch ending at no 57, a request with
                        // lastNo 57 that returns a batch also ending at 57 adds nothing.
                        if (list.size() > 0 && lastNo != list.get(list.size() - 1).no) {
                            // For the first batch the adapter is attached again, so the pager
                            // builds its pages from the first book. Later batches only notify the
                            // adapter, which keeps the current position.
                            if (mList.size() == 0) {
                                mList.addAll(list);
                                lastNo = list.get(list.size() - 1).no;
                                mJazzy.setAdapter(adapter);
                            } else {
                                mList.addAll(list);
                                lastNo = list.get(list.size() - 1).no;
                                adapter.notifyDataSetChanged();
                            }
                            findViewById(R.id.lay_msg).setVisibility(View.GONE);
                            findViewById(R.id.lay_nodata).setVisibility(View.GONE);
                            mJazzy.setVisibility(View.VISIBLE);
                            findViewById(R.id.lay_favs).setVisibility(View.VISIBLE);
                        } else {
                            // The no-data view appears only when nothing was found at all. A batch
                            // with no new books after earlier results leaves the shown pages as
                            // they are.
                            if (mList.size() == 0) {
                                findViewById(R.id.lay_msg).setVisibility(View.GONE);
                                mJazzy.setVisibility(View.GONE);
                                findViewById(R.id.lay_favs).setVisibility(View.GONE);
                                findViewById(R.id.lay_nodata).setVisibility(View.VISIBLE);
                            }
                        }
                        dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that does not read as a page of books ends the search as a
                        // failed request does.
                        onFailure(200, null, e, entity.getResult(), null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                        Object errorResponse) {
                    dismissProgressDialog();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return super.parseResponse(rawJsonData, isFailure);
                }

            });
        }
    }

    /**
     * 设置动画
     * 
     */
    private void setupJazziness() {
        // Creates the list and adapter before anything can call search or read mList. The screen
        // starts in its message state, with the pager and footer hidden.
        mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        mList = new ArrayList<Books>();
        adapter = new MainAdapter();
        mJazzy.setAdapter(adapter);
        mJazzy.setPageMargin(12);
        mJazzy.setOnPageChangeListener(this);
        findViewById(R.id.lay_msg).setVisibility(View.VISIBLE);
        mJazzy.setVisibility(View.GONE);
        findViewById(R.id.lay_nodata).setVisibility(View.GONE);
        findViewById(R.id.lay_favs).setVisibility(View.GONE);
        // After 200 ms, calls showKeyBoard once from the timer's thread, then cancels the timer so
        // the thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                showKeyBoard();
                timer.cancel();

            }
        }, 200);
    }

    /**
     * pivotX is a fraction of the view's width. A value of 1.0 shrinks toward the right edge and 0
     * toward the left, while the vertical pivot stays centred.
     */
    private void scaleView(View view, float scale, float pivotX) {
        ViewHelper.setPivotX(view, view.getMeasuredWidth() * pivotX);
        ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
        ViewHelper.setScaleX(view, scale);
        ViewHelper.setScaleY(view, scale);
    }

    private class MainAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page shows a book's cover, name, author and tag grid. The fields are filled
            // only when mList has entries.
            View v = LayoutInflater.from(mContext).inflate(R.layout.view_library_detail_item, null);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_book);
            TextView name = (TextView) v.findViewById(R.id.tv_name);
            TextView author = (TextView) v.findViewById(R.id.tv_author);
            GridView gv = (GridView) v.findViewById(R.id.gv_library_detail);
            if (mList.size() > 0) {
                ImageLoader.getInstance().displayImage(mList.get(position).cover, iv,
                        ImageLoaderOptions.optionsDefault(R.drawable.defult_search, 0));
                name.setText(getResources().getString(R.string.name_book, mList.get(position).name));
                author.setText(mList.get(position).author);
                BookTagAdapter tagAdapter = new BookTagAdapter(mContext);
                gv.setAdapter(tagAdapter);
                tagAdapter.setData(mList.get(position).tags);
            }
            container.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Registers the page under its position so that findViewFromObject can find it later
            // in the layout listener and in destroyItem.
            mJazzy.setObjectForPosition(v, position);
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Runs on every layout pass of this page and always scales the pages around
                    // the current item, not around the position this page was made for.
                    int position = mJazzy.getCurrentItem();
                    View left = mJazzy.findViewFromObject(position - 1);
                    mJazzy.findViewFromObject(position);
                    View right = mJazzy.findViewFromObject(position + 1);

                    // shrink the neighbouring pages toward the current one
                    if (left != null) {
                        // The left neighbour shrinks to 90% about its right edge and the right
                        // neighbour about its left edge, so both lean toward the centre page.
                        scaleView(left, .9f, 1.0f);
                    }
                    if (right != null) {
                        scaleView(right, .9f, 0f);
                    }
                }
            });
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the view registered for the position, found through the pager rather than
            // through obj.
            container.removeView(mJazzy.findViewFromObject(position));
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // When the pager wraps a page in an OutlineContainer, the page itself is the
            // container's first child.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // load the next page when the pager settles on the last item
        if (state == ViewPager.SCROLL_STATE_IDLE && mJazzy.getCurrentItem() == mList.size() - 1) {
            search();
            LogUtils.i("滑动到底了哦");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Shows the favourite count (fcnt) of the book at the scrolled position. The bound check
        // skips positions outside mList.
        if (position < mList.size()) {
            mTvFavs.setText(getResources().getString(R.string.favs_book, mList.get(position).fcnt));

        }
    }

    @Override
    public void onPageSelected(int position) {

    }

}
