/*
 * Receives the end of one upload and reports it to the webview's completion callback. It then
 * removes the task from UploadService's pending map by request id, whether the upload succeeded or
 * failed.
 */
package org.solriro.upload;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadCompletionHandler implements UpCompletionHandler {
	
	private final int requestId;
	private IWebview webview;
	private String callbackId;
	private String domain;
	
	public UploadCompletionHandler(int requestId, IWebview webview, String callbackId, String domain) {
		this.requestId = requestId;
		this.webview = webview;
		this.callbackId = callbackId;
		this.domain = domain;
	}

	@Override
	public final void complete(String key, ResponseInfo info, JSONObject response) {
		if (info.isOK()){
			final String url = "http://" + this.domain + "/" + response.optString("key");
			JSONObject result = new JSONObject();
			try {
				result.putOpt("result", 0);
				result.putOpt("url", url);
				result.putOpt("code", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSUtil.execCallback(this.webview, this.callbackId, result, JSUtil.OK, false);
			Log.e("-----url", url);
		} else {
    		JSONObject result = new JSONObject();
			try {
				result.putOpt("result", 1);
				result.putOpt("url", "");
				result.putOpt("code", 1);
				// Failure carries result 1, code 1, an empty url and a fixed failure message.
				result.putOpt("message", "上传失败！");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSUtil.execCallback(this.webview, this.callbackId, result, JSUtil.OK, false);
		}
		UploadService.getInstance().removeTask(this.requestId);
	}
	
}
