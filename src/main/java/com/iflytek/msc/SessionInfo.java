package com.iflytek.msc;

/**
 * MSC调用的输出信息：a 错误码，b 端点状态，c 结果状态，d 识别状态，e 参数值
 */
public final class SessionInfo {
	/**
	 * Public mutable fields with no reset. A value stays until it is assigned again.
	 */
	public int a;
	public int b;
	public int c;
	public int d;
	public byte[] e;
}
