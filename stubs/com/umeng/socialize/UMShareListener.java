/*
 * Stand-in for the share SDK's result listener.
 */
package com.umeng.socialize;

import com.umeng.socialize.c.a;

public interface UMShareListener {

    void onResult(a platform);

    void onError(a platform, Throwable error);

    void onCancel(a platform);
}
