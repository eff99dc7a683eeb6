/*
 * Initializes and releases the native TTS engine under a static lock and an initialized flag, so
 * repeated init or finish calls do nothing. init builds its parameters from the context and config
 * and throws MscException carrying the native code on failure. finish reports whether the release
 * succeeded and leaves the flag set on failure, so a later finish retries it.
 */
package com.iflytek.msc.tts;

import android.content.Context;

import com.iflytek.error.MscException;
import com.iflytek.msc.MSC;
import com.iflytek.msc.net.Logger;
import com.iflytek.param.ParamBuilder;
import com.iflytek.param.Params;

import java.io.IOException;

/**
 *
 * Tts Manager
 *
 */
public final class TtsManager {

    /**
     * 初始化Tts资源
     *
     * @param ctx
     * @param config
     */
    public static void init(Context ctx, Params config) throws MscException, IOException {
        synchronized (lock) {
            if (!initialized) {
                int ret = MSC.QTTSInit(ParamBuilder.buildInitParams(ctx, config).getBytes());
                Logger.logDebug("[initTts]ret:" + ret);
                initialized = ret == 0;
                if (!initialized) {
                    throw new MscException(30000, ret);
                }
            }
        }
    }

    /**
     * 释放Tts资源
     */
    public static boolean finish() {
        synchronized (lock) {
            if (initialized) {
                int ret = MSC.QTTSFini();
                if (ret == 0)
                    initialized = false;
                return ret == 0;
            }
            return true;
        }
    }

    private static Object lock = new Object();
    private static boolean initialized = false;
}
