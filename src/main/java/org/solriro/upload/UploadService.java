/*
 * Provides one shared upload service: one UploadManager built from the upload_server resource,
 * plus a map of in-flight tasks keyed by request id. The upload method assigns the next id,
 * records the task and starts it. The task sends its bytes back through put, and the completion
 * handler later calls removeTask with the same id.
 */
package org.solriro.upload;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.solriro.student.R;
import org.solriro.student.ZuTingApp;

public final class UploadService {
	
	/**
	 * The nested holder creates the instance when it is first touched, on the first getInstance
	 * call. The constructor reads ZuTingApp.getInstance(), so the application object must exist by
	 * then.
	 */
	static final class Holder {
		public final static UploadService instance = new UploadService();
	}

	public static final UploadService getInstance() {
		return Holder.instance;
	}
	
	private UploadManager manager;
	private AtomicInteger idCounter = new AtomicInteger();
    private Map<Integer, UploadTask> pending = new HashMap<Integer, UploadTask>();
	
	public UploadService() {
		// 上传服务器地址由 upload_server 设置
		ServiceAddress server = new ServiceAddress(ZuTingApp.getInstance().getString(R.string.upload_server));
		Configuration config = new Configuration.Builder()
			.zone(new Zone(server, server))
			.chunkSize(256 * 1024)  // 分片上传时，每片的大小
			.putThreshhold(512 * 1024)  // 启用分片上传阀值
			.connectTimeout(10) // 链接超时
			.responseTimeout(6) // 服务器响应超时
			.recorder(null) // recorder分片上传时，已上传片记录器
			.recorder(null, null) // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
			.build();
		this.manager = new UploadManager(config);
	}
	
	public final int upload(UploadTask task, byte[] data) {
    	// Ids start at 1, because incrementAndGet returns the new value.
    	task.setRequestId(this.idCounter.incrementAndGet());
    	this.pending.put(task.getRequestId(), task);
    	task.upload(data);
    	return task.getRequestId();
	}
	
	public final void removeTask(int requestId) {
		Iterator<Map.Entry<Integer, UploadTask>> iter = pending.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, UploadTask> entry = iter.next();
			if (entry.getKey() == requestId) {
				iter.remove();
			}
		}
	}
	
	public final void put(byte[] data, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
		this.manager.put(data, key, token, completionHandler, options);
	}
	
}
