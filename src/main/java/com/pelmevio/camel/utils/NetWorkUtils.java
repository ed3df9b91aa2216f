/*
 * Snapshots the active network once, in the constructor, so isConnected and getNetType report the
 * state at construction time, and a new instance is needed to see later changes.
 */
package com.pelmevio.camel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 * 判断手机是否联网，以及联网类型
 */
public class NetWorkUtils {
    private Context mContext;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    public NetWorkUtils(Context context) {
        mContext = context;
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 判断手机是否联网
     */
    public boolean isConnected() {
        // No active network gives a null NetworkInfo, which counts as offline.
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * 返回已连接网络的类型
     */
    public int getNetType() {
        // Returns 0 when offline, 1 for Wi-Fi, and 2 for any other connected type.
        if (!isConnected()) {
            return 0;
        }
        int netType = networkInfo.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            return 2;
        }
    }

}
