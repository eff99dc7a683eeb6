package com.iflytek;

/**
 * MSC库的全局开关
 */
public final class MscConfig {

	/** 是否记录文本日志(LogBuffer) */
	public static boolean enableLogBuffer = false;

	/** 是否输出logcat日志(Logger) */
	public static boolean enableLogcat = false;
}
