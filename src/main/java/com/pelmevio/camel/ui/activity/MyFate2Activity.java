/*
 * Shows up to eight matched users around the current user's own avatar, each with a match value,
 * and loads a fresh batch from the library match endpoint on start and on each tap of the change
 * area. getLibraryMyfate spins an icon and posts uid, lastNo, take and session. On a non-empty
 * reply it flags users already in the cached contact list, stores the batch in mList and fills the
 * head and percent slots in order. Tapping a head opens ContactInfoActivity for the user at the
 * same index.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.http.HttpUtil;
import com.pelmevio.camel.http.PostHandler;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.model.FateUser;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.pelmevio.camel.utils.LogUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyFate2Activity extends BaseActivity {
    private static final String LIBRARYMATCH_URL = "/library/match?";


    /**
     * These parallel slot lists hold eight views each, and index i shows entry i of mList.
     * iv_fate_five is left out because it shows the current user's head.
     */
    private ArrayList<TextView> mListPercent;
    private ArrayList<ImageView> mListHead;
    private RelativeLayout mLayChange;
    /**
     * Holds the no of the last user in the most recent non-empty batch and is sent as lastNo on
     * the next request. It starts at 0, and an empty batch leaves it unchanged.
     */
    private int lastNo;
    /**
     * Holds the batch on screen. Each non-empty response clears and refills it, so its indices
     * line up with the slot lists that onClick reads.
     */
    private ArrayList<FateUser> mList;
    private ImageView mIvChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fate2);
        initUIAcionBar("缘分");
        initView();
        getLibraryMyfate();
    }


    private void initView() {
        mListHead = new ArrayList<>();
        mListPercent = new ArrayList<>();
        mList = new ArrayList<>();
        ImageView imageView1 = (ImageView) findViewById(R.id.iv_fate_one);
        ImageView imageView2 = (ImageView) findViewById(R.id.iv_fate_two);
        ImageView imageView3 = (ImageView) findViewById(R.id.iv_fate_three);
        ImageView imageView4 = (ImageView) findViewById(R.id.iv_fate_four);
        ImageView imageView5 = (ImageView) findViewById(R.id.iv_fate_five);
        ImageView imageView6 = (ImageView) findViewById(R.id.iv_fate_six);
        ImageView imageView7 = (ImageView) findViewById(R.id.iv_fate_seven);
        ImageView imageView8 = (ImageView) findViewById(R.id.iv_fate_eight);
        ImageView imageView9 = (ImageView) findViewById(R.id.iv_fate_nine);

        TextView textView1 = (TextView) findViewById(R.id.tv_fate_one);
        TextView textView2 = (TextView) findViewById(R.id.tv_fate_two);
        TextView textView3 = (TextView) findViewById(R.id.tv_fate_three);
        TextView textView4 = (TextView) findViewById(R.id.tv_fate_four);
        TextView textView6 = (TextView) findViewById(R.id.tv_fate_six);
        TextView textView7 = (TextView) findViewById(R.id.tv_fate_seven);
        TextView textView8 = (TextView) findViewById(R.id.tv_fate_eight);
        TextView textView9 = (TextView) findViewById(R.id.tv_fate_nine);

        mListHead.add(imageView1);
        mListHead.add(imageView2);
        mListHead.add(imageView3);
        mListHead.add(imageView4);
        mListHead.add(imageView6);
        mListHead.add(imageView7);
        mListHead.add(imageView8);
        mListHead.add(imageView9);

        mListPercent.add(textView1);
        mListPercent.add(textView2);
        mListPercent.add(textView3);
        mListPercent.add(textView4);
        mListPercent.add(textView6);
        mListPercent.add(textView7);
        mListPercent.add(textView8);
        mListPercent.add(textView9);

        mLayChange = (RelativeLayout) findViewById(R.id.lay_fate_change);
        mIvChange = (ImageView) findViewById(R.id.iv_change);
        mLayChange.setOnClickListener(this);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        imageView8.setOnClickListener(this);
        imageView9.setOnClickListener(this);

        // Requires a User cached under save_userinfo_key, since its head field is read directly.
        User user = (User) ACache.get(mContext).getAsObject("save_userinfo_key");

        // The size argument is 44 times DemoApplication.density, e.g. 88 at a density of 2.0.
        ImageLoader.getInstance().displayImage(user.head, imageView5, ImageLoaderOptions.optionsDefault(R.drawable.defult_head, (int) (44 * DemoApplication.density)));

    }

    private void getLibraryMyfate() {
        // The spinner runs until loadFinish, which the success, failure and parse callbacks below
        // each call.
        startAnima();
        HttpUtil httpUtil = new HttpUtil(mContext);
        RequestParams params = new RequestParams();
        params.put("uid", LocalUserInfo.getInstance(mContext).getUserUid());
        params.put("lastNo", lastNo);
        // take is 8, one per head slot that setData fills.
        params.put("take", 8);
        params.put("session", LocalUserInfo.getInstance(mContext).getUserSession());
        LogUtils.i(LocalUserInfo.getInstance(mContext).getUserSession());
        httpUtil.post(LIBRARYMATCH_URL, params, new PostHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                ArrayList<FateUser> fateUsers = (ArrayList<FateUser>) JSON.parseArray(entity.getResult(), FateUser.class);
                // An empty batch keeps the current avatars, mList and lastNo, and only stops the
                // spinner.
                if (fateUsers.size() <= 0) {
                    loadFinish();
                } else {
                    lastNo = fateUsers.get(fateUsers.size() - 1).no;

                    // Marks matches who are already in the cached contact list, if there is one
                    // yet under "save_contactinfo_key", as focused.
                    ArrayList<User> contactList = (ArrayList<User>) ACache.get(mContext)
                            .getAsObject("save_contactinfo_key");
                    if (contactList == null) {
                        contactList = new ArrayList<User>();
                    }
                    for (User contact : contactList) {
                        for (FateUser fateUser : fateUsers) {
                            // Each match whose uid equals a contact's uid gets isFocus set, and
                            // that flag travels in the User passed to ContactInfoActivity.
                            if (fateUser.user.uid.equals(contact.uid)) {
                                fateUser.user.isFocus = true;
                            }
                        }
                    }
                    mList.clear();
                    mList.addAll(fateUsers);
                    setData(fateUsers);
                    loadFinish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                loadFinish();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // loadFinish posts its work to the UI thread, so calling it from this parse step
                // as well as from onSuccess only clears the same animation twice.
                loadFinish();
                return super.parseResponse(rawJsonData, isFailure);
            }
        });
    }

    private void startAnima() {
        // Sets a linear interpolator on the loaded rotation so the spin keeps a steady speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.xuanzhuan);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            mIvChange.startAnimation(operatingAnim);
        }
    }

    private void stopAnima() {
        mIvChange.clearAnimation();
    }

    private void setData(ArrayList<FateUser> fateUsers) {
        for (int i = 0; i < fateUsers.size(); i++) {
            // Slot i gets match i. The size argument is half the slot's current width, which is 0
            // if the view has not been laid out yet.
            ImageLoader.getInstance().displayImage(fateUsers.get(i).user.head, mListHead.get(i), ImageLoaderOptions.optionsDefault(R.drawable.defult_head, mListHead.get(i).getWidth() / 2));
            // percent is divided by ten and given a degree mark, e.g. 856 shows as 85.6°.
            mListPercent.get(i).setText(fateUsers.get(i).percent / 10.0 + "°");
        }
    }

    /**
     * 任务结束
     */
    private void loadFinish() {
        // Posting to the UI thread lets callbacks that run on another thread stop the animation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopAnima();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The BaseActivity handler sees each click before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_fate_change:
                getLibraryMyfate();
                break;
            default:
                // Other clicks are matched by view id against the head slots. Only indices below
                // mList.size() are checked, so a slot beyond a short batch opens nothing.
                for (int i = 0; i < mList.size(); i++) {
                    if (v.getId() == mListHead.get(i).getId()) {
                        startActivity(new Intent(this, ContactInfoActivity.class).putExtra("FUID", mList.get(i).user));
                    }
                }
                break;
        }

    }
}
