package com.iflytek.param;

/**
 * 参数加入方式：APPEND 在已有参数上追加，同名参数取新值
 */
public enum ParamMode {
	/**
	 * ParamMap.add does not read the mode. Later keys always replace earlier ones.
	 */
	APPEND
}
