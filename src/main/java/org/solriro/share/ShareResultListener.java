/*
 * Turns share outcomes into JSON objects and returns them to one webview callback. Every outcome
 * is sent through JSUtil.execCallback with JSUtil.OK, so a failure travels as data, not as an
 * error status. Result 0 with code 0 means success, and result 1 means failure: code 10002 for an
 * error, 10003 for a cancel.
 */
package org.solriro.share;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.c.a;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.solriro.share.ShareTypes.ShareType;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareResultListener implements UMShareListener {
	
	private final IWebview webview;
	private final String callbackId;
	private final ShareType type;
	/**
	 * The object is built once with the type's number and is used only by reportSuccess, so
	 * repeated calls overwrite the same keys. The platform callbacks build fresh objects that
	 * carry no type.
	 */
	private final JSONObject result;
	
	public ShareResultListener(IWebview webview, String callbackId, ShareType type) {
		this.webview = webview;
		this.callbackId = callbackId;
		this.type = type;
		this.result = new JSONObject();
		try {
			this.result.putOpt("type", type.getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public final void reportSuccess() {
		try {
			this.result.putOpt("result", 0);
			this.result.putOpt("code", 0);
			this.result.putOpt("message", "success, copy done");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSUtil.execCallback(this.webview, this.callbackId, this.result, JSUtil.OK, false);
	}

	@Override
	public final void onResult(a platform) {
		JSONObject result = new JSONObject();
		try {
			result.putOpt("result", 0);
			result.putOpt("code", 0);
			result.putOpt("message", "success, " + platform.toString() + " share success");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSUtil.execCallback(this.webview, this.callbackId, result, JSUtil.OK, false);
	}

	@Override
	public final void onError(a platform, Throwable error) {
		JSONObject result = new JSONObject();
		try {
			result.putOpt("result", 1);
			result.putOpt("code", 10002);
			// If getMessage returns null, the concatenation gives the message "failed, null".
			result.putOpt("message", "failed, " + error.getMessage());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSUtil.execCallback(this.webview, this.callbackId, result, JSUtil.OK, false);
	}

	@Override
	public final void onCancel(a platform) {
		JSONObject result = new JSONObject();
		try {
			result.putOpt("result", 1);
			result.putOpt("code", 10003);
			result.putOpt("message", "failed, user canceled");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSUtil.execCallback(this.webview, this.callbackId, result, JSUtil.OK, false);
	}
	
}
