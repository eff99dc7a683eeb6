/*
 * Sends debug and error messages to logcat under one fixed tag, only while MscConfig.enableLogcat
 * is set.
 */
package com.iflytek.msc.net;

import android.util.Log;

import com.iflytek.MscConfig;

/** Msc Lib logger输出 */
public final class Logger {

	private static String tag = "MscSpeechLog";

	public static void logDebug(String message) {
		if (MscConfig.enableLogcat) {
			Log.d(tag, message);
		}
	}

	public static void logError(String message) {
		if (MscConfig.enableLogcat) {
			Log.e(tag, message);
		}
	}

}
