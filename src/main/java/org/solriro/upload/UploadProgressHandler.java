/*
 * Sends each progress update of one upload to the webview's progress callback as a JSON object
 * with result 0, code 0 and the percent.
 */
package org.solriro.upload;

import com.qiniu.android.storage.UpProgressHandler;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadProgressHandler implements UpProgressHandler {
	
	private final int requestId;
	private IWebview webview;
	private String callbackId;
	
	public UploadProgressHandler(int requestId, IWebview webview, String callbackId) {
		this.requestId = requestId;
		this.webview = webview;
		this.callbackId = callbackId;
	}

	@Override
	public final void progress(String key, double percent) {
		JSONObject result = new JSONObject();
		try {
			result.putOpt("result", 0);
			// The percent is passed on as the library reports it, with no scaling or rounding.
			result.putOpt("percent", percent);
			result.putOpt("code", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSUtil.execCallback(this.webview, this.callbackId, result, JSUtil.OK, false);
	}
	
}
