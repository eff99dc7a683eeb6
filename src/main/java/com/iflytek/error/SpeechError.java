package com.iflytek.error;

/**
 * 错误：错误类型与错误码
 */
public class SpeechError extends Exception {

	private final int errorType;
	private final int errorCode;

	public SpeechError(int errorType, int errorCode) {
		super("error " + errorType + ", code " + errorCode);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public final int getErrorType() {
		return errorType;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
