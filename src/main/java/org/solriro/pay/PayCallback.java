package org.solriro.pay;

import io.dcloud.common.DHInterface.IWebview;

public abstract class PayCallback {

	private String orderInfo;
	private IWebview webview;
	
	public PayCallback(IWebview webview, String orderInfo){
		this.webview = webview;
		this.orderInfo = orderInfo;
	}

	public final String getOrderInfo() {
		return orderInfo;
	}

	public final IWebview getWebview() {
		return webview;
	}
	
	public abstract void onSuccess(String message);
	
	public abstract void onFailure(String message);
	
	public abstract void onCancel(String message);
	
}
