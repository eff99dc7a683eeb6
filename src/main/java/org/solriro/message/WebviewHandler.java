/*
 * Abstract receiver bound to one webview and one callback id, both fixed at construction.
 * Subclasses implement handle to act on JSON data.
 */
package org.solriro.message;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

public abstract class WebviewHandler {

	private IWebview webview;
	private String callbackId;

	public WebviewHandler(IWebview webview,String callbackId){
		this.webview = webview;
		this.callbackId = callbackId;
	}
	public final IWebview getWebview(){
		return this.webview;
	}
	public final String getCallbackId(){
		return this.callbackId;
	}
	public abstract void handle(JSONObject data);
}
