/*
 * Runs an InitRequester's requestInit on its own thread, printing any exception instead of
 * propagating it, then logs the request's duration in elapsed time since boot.
 */
package com.iflytek.msc.session;

import android.os.SystemClock;

import com.iflytek.error.MscException;
import com.iflytek.msc.net.Logger;

import java.io.IOException;

final class InitThread extends Thread {
	
	final InitRequester target;
	@Override
	public final void run() {
		long startTime = SystemClock.elapsedRealtime();
		try {
			target.requestInit();
		} catch (MscException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached even when requestInit threw, because every exception is caught above.
		Logger.logDebug(target.getClass().toString()+" init request time:"+(SystemClock.elapsedRealtime()-startTime));
	}
	
	InitThread(InitRequester target) {
		this.target = target;
	}
}
