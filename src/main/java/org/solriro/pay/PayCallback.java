/*
 * Abstract receiver of payment outcomes that carries a webview and callback id for subclasses to
 * use; AlipayPay and WechatPay each invoke one of its three methods.
 */
package org.solriro.pay;

import io.dcloud.common.DHInterface.IWebview;

public abstract class PayCallback {

	private String callbackId;
	private IWebview webview;
	
	public PayCallback(IWebview webview, String callbackId){
		this.webview = webview;
		this.callbackId = callbackId;
	}

	public final String getCallbackId() {
		return callbackId;
	}

	public final IWebview getWebview() {
		return webview;
	}
	
	public abstract void onSuccess(String message);
	
	public abstract void onFailure(String message);
	
	public abstract void onCancel(String message);
	
}
