package org.solriro.xg;

import com.tencent.android.tpush.XGIOperateCallback;

import io.dcloud.common.DHInterface.IWebview;

public abstract class WebviewOperateCallback implements XGIOperateCallback {
	private String tag;
	private String label;
	private IWebview webview;
	
	public WebviewOperateCallback(IWebview webview,String tag, String label) {
		this.tag = tag;
		this.label = label;
		this.webview = webview;
	}
	

	public final String getTag() {
		return tag;
	}
	

	public final String getLabel() {
		return label;
	}
	

	public final IWebview getWebview() {
		return webview;
	}
	
}
