/*
 * Holds one upload's webview, callback ids, token and domain, and passes its bytes to
 * UploadService with a completion handler, a progress handler and a cancellation signal. The
 * request id must be set before upload is called, because both handlers copy it when they are
 * built. UploadService.upload sets the id first, then calls upload.
 */
package org.solriro.upload;

import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UploadOptions;

import io.dcloud.common.DHInterface.IWebview;

public final class UploadTask {
	
	private boolean cancelled = false;
	private IWebview webview;
	private int requestId;
	private String completeCallbackId;
	private String progressCallbackId;
	private String token;
	private String key;
	private String domain;
	
	public UploadTask(IWebview webview, String completeCallbackId, String progressCallbackId, String token, String domain) {
		this.webview = webview;
		this.completeCallbackId = completeCallbackId;
		this.progressCallbackId = progressCallbackId;
		this.token = token;
		this.key = null;
		this.domain = domain;
	}
	
	public final void upload(byte[] data) {
		// Null data starts nothing, so no callback fires and the task stays in the pending map.
		if (data != null){
			UploadService.getInstance().put(
				data, 
				this.key, 
				this.token, 
				new UploadCompletionHandler(this.requestId, this.webview, this.completeCallbackId, this.domain), 
				new UploadOptions(
					null,
					null,
					false,
					new UploadProgressHandler(this.requestId, this.webview, this.progressCallbackId), 
					new UpCancellationSignal() {
						@Override
						public final boolean isCancelled() {
							return cancelled;
						}
					}
				)
			);
		}
	}

	public final int getRequestId() {
		return requestId;
	}

	public final void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	
}
