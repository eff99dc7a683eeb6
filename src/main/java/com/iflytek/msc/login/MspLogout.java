/*
 * Logs out through the native MSC call under a static lock; success means a zero return code.
 */
package com.iflytek.msc.login;

import com.iflytek.msc.MSC;

/**
 * Msp Logout
 */
public final class MspLogout {

    private static Object lock = new Object();

    /**
     * 登出
     */
    public static boolean logout() {
        synchronized (lock) {
            int ret = MSC.QMSPLogOut();
            return ret == 0;
        }
    }
}
