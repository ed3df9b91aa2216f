/*
 * Sends requests on behalf of the stored user. It replaces any uid and session in the caller's
 * params with the values LocalUserInfo holds for the given Context, and adds Version. post also
 * signs "session=…&uid=…&Version=…" and forwards the request to BaseRequest.post. get forwards to
 * BaseRequest.get without adding a sign. The caller's RequestParams object is changed in place.
 */
package com.pelmevio.camel.http;

import android.content.Context;

import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
    private Context mContext;

    public HttpUtil(Context mContext) {
        this.mContext = mContext;
    }

    public void post(String url, RequestParams params, BaseJsonHttpResponseHandler postHandler){
        // Dropping the caller's uid and session first leaves the stored user's values as the only
        // ones sent.
        params.remove("uid");
        params.remove("session");
        params.put("Version", DemoApplication.versionCode);
        params.put("uid",LocalUserInfo.getInstance(mContext).getUserUid());
        params.put("session",LocalUserInfo.getInstance(mContext).getUserSession());
        // Only session, uid and Version are signed. Any other params the caller put in are sent
        // but not covered.
        String signStrs = "session=" + LocalUserInfo.getInstance(mContext).getUserSession() +
                "&uid=" + LocalUserInfo.getInstance(mContext).getUserUid()+ "&Version=" + DemoApplication.versionCode;
        params.put("sign", BaseRequest.getSign(signStrs));
        BaseRequest.post(url,params,postHandler);
    }

    public void get(String url, RequestParams params, BaseJsonHttpResponseHandler postHandler){
        // Same replacement of uid and session as post, but no sign is computed here.
        params.put("Version", DemoApplication.versionCode);
        params.remove("uid");
        params.remove("session");
        params.put("uid",LocalUserInfo.getInstance(mContext).getUserUid());
        params.put("session",LocalUserInfo.getInstance(mContext).getUserSession());
        BaseRequest.get(url,params,postHandler);
    }
}
