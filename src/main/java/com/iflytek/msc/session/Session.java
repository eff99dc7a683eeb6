/*
 * Base session whose status moves through a small state machine while a LoopRunner worker
 * repeatedly calls process, which subclasses override. start sets init and runs the worker on a
 * new thread, unless the crt config flag is false, in which case it blocks the caller. stop and
 * exit request exiting, and the worker marks the session exited when its loop ends. Once exiting,
 * only exited is accepted, and exited is final.
 */
package com.iflytek.msc.session;

import android.content.Context;

import com.iflytek.error.MscException;
import com.iflytek.msc.net.Logger;
import com.iflytek.param.ParamMode;
import com.iflytek.param.Params;

/**
 * 
 * Session基础类
 *
 */
public class Session {
//-------------------常量定义，session的状态--------------------
	public enum Status {
		idle, init, start, recording, stoprecord, waitresult, exiting, exited,
	}
//-------------------变量定义--------------------
	protected int timeout = 30000;
	protected  boolean plrEnabled = true;
	protected Context context = null;
	private Params config = new Params();
	protected volatile boolean stopped = false;
	protected volatile Status status = Status.idle;
	protected long statusTime = 0;// 最近一次状态变化的时间
	protected int resultTimeout = 20000;
	protected MscException error = null;
	private Runnable worker = new LoopRunner(this);
//-------------------函数声明--------------------
	public void stop() {
		stopped = true;
		exit();
	}
	
	protected synchronized final void setStatus(Status s){
		Logger.logDebug("curStatus="+status+",setStatus="+s);
		// For example, from exiting a call with start is ignored but one with exited applies; from
		// exited, no call applies.
		if (status != Status.exited && !(status == Status.exiting && s != Status.exited)) {
			Logger.logDebug("setStatus success="+s);
			status = s;
			statusTime = android.os.SystemClock.elapsedRealtime();//设置系统已经启动的时间
		}
	}
	
	protected synchronized final Status getStatus(){
		Logger.logDebug("getStatus ="+status);
		return status;
	}
	/**
	 * 将状态设置为exited，结束Session
	 */
	protected void markExited() {
		setStatus(Status.exited);
	}
	
	/**
	 * Synchronized like setStatus, so exit requests from other threads are serialized with status
	 * changes.
	 */
	protected synchronized final void exit() {
		Logger.logDebug(this.getClass().toString() + " exit called");
		setStatus(Status.exiting);
	}
	
	public Session(Context context) {// 初始状态设置为Idle
		this.context = context;
		stopped = false;
	}
	/**
	 * 重新载入参数信息
	 */
	protected void loadConfig() {
		resultTimeout = config.getInt("timeout", resultTimeout);
		// Unlike timeout, plr falls back to false rather than to the field's current value.
		plrEnabled = config.getBoolean("plr", false);
	}
	
	protected void process() throws Exception{
	}

	public final Params getConfig() {
		return config;
	}
	/**
	 * 记录日志
	 * @param log
	 */
	protected final void writeLog(String log) {
		config.add(log, ParamMode.APPEND);
	}
	
	/**
	 * 启动Worker，crt参数为true时在新线程中运行，否则在当前线程中运行
	 */
	protected final void start() {
		setStatus(Status.init);
		if (config.getBoolean("crt", true)) {
			new Thread(worker).start();
		} else {
			worker.run();
		}
	}
}
