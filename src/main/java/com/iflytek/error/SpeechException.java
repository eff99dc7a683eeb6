/*
 * Error for failed recognizer calls; type and code go into the message.
 */
package com.iflytek.error;

/**
 * 识别调用的错误
 */
public class SpeechException extends SpeechError {

	public SpeechException(int errorType, int errorCode) {
		super(errorType, errorCode);
	}
}
