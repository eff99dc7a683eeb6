package com.iflytek.msc.isv;

import com.iflytek.msc.MSC;

/**
 * ISV Manager
 */
public final class IsvManager {
	
	// The engine holds the ISV resources until finish() releases them.
	private static volatile boolean initialized = true;
	private static Object lock = new Object();
	
	/**
	 * 释放ISV资源
	 */
	public static boolean finish() {
		synchronized(lock) {
			if (initialized) {
				int ret = MSC.QISVFini();
				// On a nonzero result, initialized stays true so a later finish() can retry.
				if (ret != 0)
					return false;
				initialized = false;
			}
			return true;
		}
	}
}
