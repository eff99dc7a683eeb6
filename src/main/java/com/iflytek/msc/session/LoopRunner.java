/*
 * Drives a Session by loading its config and then calling process repeatedly until the session is
 * exiting or stopped. Any exception ends the loop and is stored as the session's error, with IO
 * failures mapped to a fixed MscException code.
 */
package com.iflytek.msc.session;

import com.iflytek.error.MscException;
import com.iflytek.msc.net.Logger;

import java.io.IOException;

/**
 * [Session的Worker]
 * Session的执行体Wroker， 该Worker会反复调用Session的Process函数进行实际的工作
 * 在run执行结束或者Session的exit函数被调用后，调用Session的markExited函数， 结束整个Session的pipeline
 */
final class LoopRunner implements Runnable {
	final Session session;
	@Override
	public final void run() {
		try {
			session.loadConfig();
			// Both fields are volatile, so exit or stop from another thread ends the loop once the
			// current process call returns.
			while ( session.status != Session.Status.exiting && ! session.stopped ) {
				session.process();
			}
		} catch (IOException e) {
			e.printStackTrace();
			session.error = new MscException(14, 30000);
		} catch (MscException e) {
			e.printStackTrace();
			session.error = e;
		} catch (InterruptedException e) {
			e.printStackTrace();
			session.error = new MscException(e);
		} catch (Exception e) {
			e.printStackTrace();
			session.error = new MscException(e);
		} finally {
			if (session.error != null)
				Logger.logError(session.getClass().toString() + " occur Error = " + session.error.toString());
			// In finally, so the session is set to exited after a normal exit and after an error
			// alike.
			session.markExited();
		}
	}
	
	LoopRunner(Session session) {
		this.session = session;
	}
}
