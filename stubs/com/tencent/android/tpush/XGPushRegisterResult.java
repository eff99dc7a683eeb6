/*
 * Stand-in for the push service SDK's registration result, read from the stand-in's push
 * broadcast.
 */
package com.tencent.android.tpush;

import android.content.Intent;

public final class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(Intent intent) {
        token = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TOKEN);
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
