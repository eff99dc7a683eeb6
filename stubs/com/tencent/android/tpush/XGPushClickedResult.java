/*
 * Stand-in for the push service SDK's clicked-notification result, read from the stand-in's push
 * broadcast (action type 0 opened, 2 cleared).
 */
package com.tencent.android.tpush;

import android.content.Intent;

public final class XGPushClickedResult {

    private final long actionType;
    private final String customContent;

    XGPushClickedResult(Intent intent) {
        actionType = intent.getLongExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0);
        customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", customContent=" + customContent + "]";
    }
}
