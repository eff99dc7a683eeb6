/*
 * Reports the type of a connected network, using the system ConnectivityManager fetched once in
 * the constructor.
 */
package com.iflytek.msc.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络信息检测 */
public final class NetworkTypeDetector {

    private ConnectivityManager connectivityManager;

    /** 创建网络类型管理器 */
    public NetworkTypeDetector(Context context) throws Exception {
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** 获取已连接网络的类型 */
    public final int getConnectedNetworkType() throws Exception {
        int networkType = -1;

        // Returns -1 when nothing is connected. Otherwise the last connected entry's type wins,
        // but once TYPE_WIFI is recorded the loop stops; wifi then mobile, or mobile then wifi,
        // both give TYPE_WIFI.
        NetworkInfo[] activeNets = connectivityManager.getAllNetworkInfo();
        if (activeNets != null && activeNets.length > 0) {
            for (NetworkInfo networkInfo : activeNets) {
                if (networkInfo.isConnected()) {
                    if (networkType == ConnectivityManager.TYPE_WIFI) {
                        break;
                    } else {
                        networkType = networkInfo.getType();
                    }
                }
            }
        }

        return networkType;
    }

}
