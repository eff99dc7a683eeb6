package com.iflytek.error;

/**
 * 错误：错误类型与错误码
 */
public class MscException extends Exception {

	private final int errorType;
	private final int errorCode;

	public MscException(int errorType, int errorCode) {
		super("error " + errorType + ", code " + errorCode);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public MscException(Throwable cause) {
		super(cause);
		this.errorType = 0;
		this.errorCode = 0;
	}

	public final int getErrorType() {
		return errorType;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
