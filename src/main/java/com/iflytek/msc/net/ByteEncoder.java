/*
 * Turns bytes into URL-safe Base64 text, using '-' and '_' for '+' and '/', on one line with no
 * '=' padding.
 */
package com.iflytek.msc.net;

import android.util.Base64;

/**
 * 字节编码：URL安全的Base64，不换行、不补'='
 */
public final class ByteEncoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
