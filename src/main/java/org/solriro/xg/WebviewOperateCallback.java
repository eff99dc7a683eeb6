/*
 * Carries the webview, uuid and callback id that the result of an XG push operation is reported
 * to; subclasses implement the XGIOperateCallback methods that use them.
 */
package org.solriro.xg;

import com.tencent.android.tpush.XGIOperateCallback;

import io.dcloud.common.DHInterface.IWebview;

public abstract class WebviewOperateCallback implements XGIOperateCallback {
	private String uuid;
	private String callbackId;
	private IWebview webview;
	
	public WebviewOperateCallback(IWebview webview,String uuid, String callbackId) {
		this.uuid = uuid;
		this.callbackId = callbackId;
		this.webview = webview;
	}
	

	public final String getUuid() {
		return uuid;
	}
	

	public final String getCallbackId() {
		return callbackId;
	}
	

	public final IWebview getWebview() {
		return webview;
	}
	
}
