/*
 * Process-wide singleton that holds the push receiver, the current uuid and the list of
 * MessageCallback listeners. A static helper registers an account with XGPushManager. Listener
 * changes and reads are synchronized on one lock, and readers get a copy, so a callback can remove
 * itself while the copy is being iterated.
 */
package org.solriro.xg;

import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.solriro.student.ZuTingApp;

public final class PushManager {
	/**
	 * The holder class loads on the first getInstance call, which gives lazy, thread-safe
	 * creation.
	 */
	private static final class PushManagerHolder {
		private static PushManager instance = new PushManager();
	}
	
	public static PushManager getInstance() {
		return PushManagerHolder.instance;
	}
	
	public static void registerPush(String account,WebviewOperateCallback callback){
		XGPushManager.registerPush(ZuTingApp.getInstance().getApplicationContext(), account,callback);
	}
	
	private Object lock = new Object();
	private XGMessageReceiver receiver = new XGMessageReceiver();
	private ArrayList<MessageCallback> listeners = new ArrayList<MessageCallback>();
	
	private String uuid;
	
	public final XGMessageReceiver getReceiver() {
		return receiver;
	}

	public final String getUuid() {
		return uuid;
	}

	public final void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * Replaces any listener for the same webview, compared by identity, so each webview keeps at
	 * most one; two adds from one page leave only the second.
	 */
	public final void addListener(MessageCallback callback){
		synchronized (lock) {
			Iterator<MessageCallback> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				MessageCallback listener = iterator.next();
				if (listener.getWebview() == callback.getWebview()) {
					iterator.remove();
				}
			}
			listeners.add(callback);
		}
	}
	
	public final void removeListener(MessageCallback callback){
		synchronized (lock) {
			listeners.remove(callback);
		}
	}
	
	public final ArrayList<MessageCallback> getListeners() {
		// 返回副本，遍历时listener可以移除自己
		synchronized (lock) {
			return new ArrayList<MessageCallback>(listeners);
		}
	}
}
