/*
 * Runs a recognition session as steps that the base session's worker drives by status. In init or
 * start it calls the static `Recognizer.init` with the config and then `startSession`. In
 * recording or stoprecord, subclasses consume queued audio in `processAudio`, where `pollAudio`
 * moves blocks into the recognizer. In waitresult it polls the recognizer until the result is over
 * or `resultTimeout` has passed since `statusTime`. The concurrent queue is shared with whoever
 * passed it in.
 */
package com.iflytek.msc.recognizer;

import android.content.Context;

import com.iflytek.error.MscException;
import com.iflytek.error.SpeechException;
import com.iflytek.msc.net.Logger;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 识别Session：Worker按状态执行 init(初始化并开始会话)、recording/stoprecord(写入队列中的音频)、
 * waitresult(获取结果，结束后关闭会话)
 */
public abstract class Session extends com.iflytek.msc.session.Session {

	/**
	 * Audio blocks waiting for the recognizer, taken from the head in order.
	 */
	protected final ConcurrentLinkedQueue<byte[]> queue;
	protected final Recognizer recognizer = new Recognizer();
	/** 本次会话的参数 */
	protected String params = "";
	/** 语法id，为空时不使用语法 */
	protected String grammarId = null;
	/** 会话参数中是否加入应用信息 */
	protected boolean withAppInfo = true;

	public Session(ConcurrentLinkedQueue<byte[]> queue, Context context) {
		super(context);
		this.queue = queue;
	}

	/**
	 * Called in the init and start statuses, right after `Recognizer.init`.
	 */
	abstract void startSession() throws SpeechException, IOException, InterruptedException;

	/**
	 * Called once per step while the status is recording or stoprecord.
	 */
	abstract void processAudio() throws SpeechException, IOException, InterruptedException;

	/**
	 * 把队列中的音频写入识别器，drain为false时每次只写一块
	 * @return 有音频写入时返回true
	 */
	protected final boolean pollAudio(boolean drain) throws SpeechException {
		// A buffer is removed from the queue before it is written, so if the write throws, that
		// block is already gone. An empty queue returns false and leaves the recognizer untouched.
		boolean written = false;
		for (byte[] buffer; (buffer = queue.poll()) != null; ) {
			recognizer.writeAudioData(buffer, buffer.length);
			written = true;
			if (!drain) {
				break;
			}
		}
		return written;
	}

	/**
	 * In waitresult, a finished result closes the session and exits. Past the timeout, the session
	 * is closed before `MscException(20, 30000)` is thrown, so it is not left open. With no result
	 * yet, the step sleeps 40 ms before the next poll. Any other result state returns at once with
	 * no sleep. The timeout is checked only when the result is not over.
	 */
	@Override
	protected void process() throws Exception {
		switch (getStatus()) {
		case init:
		case start:
			Recognizer.init(context, getConfig());
			startSession();
			break;
		case recording:
		case stoprecord:
			processAudio();
			break;
		case waitresult:
			Recognizer.ResultStatus status = recognizer.getResult();
			if (status == Recognizer.ResultStatus.resultOver) {
				recognizer.endSession("");
				exit();
			} else if (android.os.SystemClock.elapsedRealtime() - statusTime > resultTimeout) {
				Logger.logError("result timeout");
				recognizer.endSession("");
				throw new MscException(20, 30000);
			} else if (status == Recognizer.ResultStatus.noResult) {
				Thread.sleep(40L);
			}
			break;
		default:
			break;
		}
	}
}
