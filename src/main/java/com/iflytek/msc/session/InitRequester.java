/*
 * Single-method contract for an init request that may fail with MscException or IOException.
 */
package com.iflytek.msc.session;

import com.iflytek.error.MscException;

import java.io.IOException;

/**
 * 由InitThread在新线程中执行的初始化请求
 */
interface InitRequester {
	void requestInit() throws MscException, IOException;
}
