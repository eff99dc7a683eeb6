/*
 * Wraps the system TelephonyManager, fetched once in the constructor, to read the SIM operator
 * code, and defines the carrier enum that ApnManager maps that code onto.
 */
package com.iflytek.msc.net;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 类似TelephonyManager的接口
 */
public final class TelephonyHelper {

	public enum OperatorType {
		China_Mobile, China_Unicom, China_Telecom, Unknown
	}

	private TelephonyManager telephonyManager;

	public TelephonyHelper(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取SIM卡运营商
	 * 
	 * @return String SIM卡国家码 + 移动网络码
	 * 
	 */
	public final String getSimOperator() {
		return telephonyManager.getSimOperator();
	}

}
