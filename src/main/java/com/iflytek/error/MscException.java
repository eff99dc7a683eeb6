/*
 * Speech error for MSC session and resource failures, made from a type and code or from a cause.
 */
package com.iflytek.error;

/**
 * MSC会话与资源的错误
 */
public class MscException extends SpeechError {

	public MscException(int errorType, int errorCode) {
		super(errorType, errorCode);
	}

	public MscException(Throwable cause) {
		super(cause);
	}
}
