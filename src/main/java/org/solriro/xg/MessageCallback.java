package org.solriro.xg;

import io.dcloud.common.DHInterface.IWebview;

public abstract class MessageCallback {
	private IWebview webview;
	private String tag;
	
	public MessageCallback(IWebview webview, String tag) {
		this.webview = webview;
		this.tag = tag;
	}

	public abstract void onMessage(String content);

	public final IWebview getWebview() {
		return webview;
	}

	public final String getTag() {
		return tag;
	}
}
