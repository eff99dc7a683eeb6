/*
 * Builds the comma-separated key=value text for MSC init and session calls by adding pieces, in
 * order, into a fresh ParamMap. A later value for the same key replaces the earlier one but keeps
 * the key's first position.
 */
package com.iflytek.param;

import android.content.Context;

import com.iflytek.msc.net.AppInfo;

/**
 * 生成MSC初始化和会话的参数文本
 */
public final class ParamBuilder {

	/**
	 * 初始化参数：配置参数加上应用信息
	 */
	public static String buildInitParams(Context context, ParamMap config) {
		ParamMap params = new ParamMap();
		// Config goes in first, so later pieces win on the same key. A null config adds nothing.
		params.add(config == null ? null : config.toString(), ParamMode.APPEND);
		AppInfo.fillAppInfo(params, context);
		return params.toString();
	}

	/**
	 * 会话参数：配置参数加上本次会话的参数，withAppInfo为true时再加上应用信息
	 */
	public static String buildSessionParams(Context context, String sessionParams, ParamMap config, boolean withAppInfo) {
		ParamMap params = new ParamMap();
		params.add(config == null ? null : config.toString(), ParamMode.APPEND);
		// Session params come after config, so config rate=8000 with session rate=16000 yields
		// rate=16000.
		params.add(sessionParams, ParamMode.APPEND);
		if (withAppInfo) {
			AppInfo.fillAppInfo(params, context);
		}
		return params.toString();
	}
}
