/*
 * Stand-in for the push service SDK (a push service can't be had here). registerPush answers
 * through the callback on the main thread with a token made from the app and the account, and
 * both calls report their result to the app's push receiver as the stand-in's push broadcast.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class XGPushManager {

    public static void registerPush(final Context context, String account, final XGIOperateCallback callback) {
        final String token = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + account).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
                context.sendBroadcast(XGPushBaseReceiver.broadcast(context, XGPushBaseReceiver.TYPE_REGISTER)
                        .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
            }
        });
    }

    public static void unregisterPush(Context context) {
        context.sendBroadcast(XGPushBaseReceiver.broadcast(context, XGPushBaseReceiver.TYPE_UNREGISTER));
    }
}
