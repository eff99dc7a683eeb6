/*
 * Pairs a webview and a callback id with an onMessage handler; PushManager keeps at most one of
 * these for each webview.
 */
package org.solriro.xg;

import io.dcloud.common.DHInterface.IWebview;

public abstract class MessageCallback {
	private IWebview webview;
	private String callbackId;
	
	public MessageCallback(IWebview webview, String callbackId) {
		this.webview = webview;
		this.callbackId = callbackId;
	}

	public abstract void onMessage(String content);

	public final IWebview getWebview() {
		return webview;
	}

	public final String getCallbackId() {
		return callbackId;
	}
}
