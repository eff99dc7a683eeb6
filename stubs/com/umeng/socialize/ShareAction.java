/*
 * Stand-in for the share SDK's share builder (the share platforms can't be had here). share()
 * shows Config.dialog while it works, then, on the main thread, dismisses it and reports to the
 * listener: a share with a target url succeeds, one without fails.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.c.a;
import com.umeng.socialize.media.f;

public class ShareAction {

    private a platform;
    private String targetUrl;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(a platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Title, text and media are dropped here; Umeng's ShareAction puts them into the shared
     * content.
     */
    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(f media) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (Config.dialog != null) {
            Config.dialog.show();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Config.dialog != null) {
                    Config.dialog.dismiss();
                }
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(targetUrl)) {
                    listener.onError(platform, new IllegalArgumentException("no target url to share"));
                } else {
                    listener.onResult(platform);
                }
            }
        });
    }
}
