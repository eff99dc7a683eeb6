/*
 * Base checked error whose message reads "error <type>, code <code>"; the protected form wraps a
 * cause instead.
 */
package com.iflytek.error;

/**
 * 错误：错误类型与错误码
 */
public class SpeechError extends Exception {

	public SpeechError(int errorType, int errorCode) {
		super("error " + errorType + ", code " + errorCode);
	}

	protected SpeechError(Throwable cause) {
		super(cause);
	}
}
