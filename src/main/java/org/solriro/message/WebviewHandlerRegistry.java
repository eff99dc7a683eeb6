/*
 * Keeps a process-wide list of WebviewHandlers guarded by a single lock. Because register is the
 * only way to add a handler, each webview has at most one. Callers read snapshots of the list to
 * iterate over the handlers.
 */
package org.solriro.message;

import java.util.ArrayList;
import java.util.Iterator;

public final class WebviewHandlerRegistry {
	
	private Object lock = new Object();
	
	private ArrayList<WebviewHandler> handlers = new ArrayList<WebviewHandler>();

	public static WebviewHandlerRegistry getInstance(){
		return Holder.instance;
	}
	// 同一个 webview 只保留最新注册的 handler
	public final void register(WebviewHandler h){
		synchronized(lock){
			for(Iterator<WebviewHandler> it = this.handlers.iterator(); it.hasNext();){
				WebviewHandler handler = it.next();
				// Webviews are matched by identity. The whole scan and add run under the lock.
				if(handler.getWebview() == h.getWebview()){
					it.remove();
				}
			}
			this.handlers.add(h);
		}
	}
	public final void unregister(WebviewHandler h){
		synchronized(lock){
			this.handlers.remove(h);
		}
	}
	public final ArrayList<WebviewHandler> getHandlers(){
		// A copy taken under the lock, so callers may register or unregister while iterating it.
		synchronized(lock){
			return new ArrayList<WebviewHandler>(this.handlers);
		}
	}
	static final class Holder{
		static WebviewHandlerRegistry instance = new WebviewHandlerRegistry();
	}
}
