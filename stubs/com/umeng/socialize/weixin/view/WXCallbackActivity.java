/*
 * Stand-in for the share SDK's WeChat callback screen: a plain Activity that closes once it has
 * started (the stand-in share SDK has no WeChat answer to hand on).
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
