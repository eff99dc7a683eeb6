package com.iflytek.msc.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Random;

/**
 * 界面显示调整
 */
public final class DisplayUtils {

	public static DisplayMetrics displayMetrics = null;

	/**
	 * dp转换为px
	 * 
	 * @param context
	 *            { @link Context }
	 * @param dpValue
	 *            dp值
	 * @return px值
	 */
	public static int dpToPx(Context context, float dpValue) {
		// The first context's metrics are cached for every later call and are never refreshed.
		if (displayMetrics == null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}

		int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics);
		return value;
	}

	/**
	 * sp转换为px
	 * 
	 * @param context
	 *            { @link Context }
	 * @param spValue
	 *            sp值
	 * @return px值
	 */
	public static int spToPx(Context context, float spValue) {
		if (displayMetrics == null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}

		int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, displayMetrics);
		return value;
	}

	/**
	 * px转换为sp
	 * 
	 * @param context
	 *            { @link Context }
	 * @param pxValue
	 *            px值
	 * @return sp值
	 */
	public static int pxToSp(Context context, float pxValue) {
		if (displayMetrics == null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}

		// Returns pxValue in dp divided by one sp in dp, e.g. density 2 and scaled density 3 turn
		// 30 px into 10.
		float pxToDp = pxValue / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
		float spToDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, displayMetrics) / displayMetrics.density;
		float spValue = pxToDp / spToDp;

		return (int) spValue;
	}

	/**
	 * 获取随机数
	 * 
	 * @return 0~6范围内的随机数
	 */
	public static int getRandomInt() {
		final int min = 0;
		final int max = 6;

		Random random = new Random();
		// nextInt(7) gives 0 to 6 inclusive.
		int s = random.nextInt(max - min + 1) + min;

		return s;
	}

	/**
	 * 将输入的16进制字符串解析为int
	 * 
	 * @param hexarg
	 *            16进制字符串,可带"0x"前缀
	 * @return int
	 */
	public static int parseHexInt(String hexarg) {
		if (hexarg.regionMatches(true, 0, "0x", 0, 2)) {
			hexarg = hexarg.substring(2);
		}

		String inString = hexarg.toLowerCase();
		long intvar = Long.parseLong(inString, 16);

		// Parsed as a long and then truncated, so "ffffffff" gives -1.
		return (int) intvar;
	}

	/**
	 * 在url后面添加编码
	 * 
	 * @param url
	 * @param input
	 * @param needAppend
	 *            是否添加到URL后面
	 * @return String 添加编码后的URL
	 */
	public static String appendEncodedSuffix(String url, String input, boolean needAppend) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(input)) {
			return url;
		}

		String encode = ByteEncoder.encode(input.getBytes());
		String ret = "?" + encode;

		// Without appending, "?" plus the encoded input is inserted before every `">` in an anchor
		// tag. A URL without an anchor is returned unchanged.
		if (!needAppend && url.contains("<a href=") && url.contains("\">")) {
			url = url.replaceAll("\">", ret + "\">");
		} else if (needAppend) {
			url += ret;
		}

		return url;
	}

}
