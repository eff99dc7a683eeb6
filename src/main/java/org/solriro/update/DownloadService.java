/*
 * Downloads an APK through the system DownloadManager and, when the completion broadcast arrives,
 * opens the package installer on the saved file and stops the service. Each start command replaces
 * the completion receiver and checks that the requested file name resolves inside the public
 * Downloads directory. It then enqueues a request that shows a notification, including after the
 * download completes. The receiver, the file name and the download id are shared between
 * onStartCommand and the receiver callback, and the receiver is unregistered in onDestroy.
 */
package org.solriro.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

import org.solriro.student.R;

public class DownloadService extends Service {
	private DownloadManager downloadManager;
	/**
	 * Id returned by enqueue for the most recent request.
	 */
	private long downloadId;
	private BroadcastReceiver receiver;
	/**
	 * Name accepted by the last start command; the receiver reads it when the completion broadcast
	 * arrives, not when it is registered.
	 */
	private String fileName;
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so it returns no binder.
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start replaces the receiver of the first.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // NEW_TASK is required because a Service has no activity task to launch the
                // installer into.
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + fileName)), "application/vnd.android.package-archive");
                startActivity(install);
                // Stopping leads to onDestroy, which unregisters this receiver.
                stopSelf();
            }
        };
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // A sticky restart after the process was killed brings no intent, so nothing to download.
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        
        String uri = intent.getStringExtra("uri");
        String filename = intent.getStringExtra("filename");
        String version = intent.getStringExtra("version");
        // Rejects names that resolve outside Downloads: "../x.apk" canonicalises to the parent
        // directory, so its path no longer starts with the Downloads path plus a separator. A null
        // filename skips this check.
        if (filename != null && !isInside(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename)) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        fileName = filename;
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
        request.setDescription(getString(R.string.version_update) + version);
        request.setTitle(getString(io.dcloud.R.string.app_name));
        request.allowScanningByMediaScanner();
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        downloadId = downloadManager.enqueue(request);
        // START_STICKY asks the system to restart the service after its process is killed; that
        // restart brings a null intent, which is handled above.
        return Service.START_STICKY;
	}
	
	/**
	 * Canonicalises both paths, which resolves ".." and symbolic links, and then requires the
	 * candidate to start with the base path plus a separator. The separator stops a sibling such
	 * as "Downloads2" from matching "Downloads". Any IOException counts as outside.
	 */
	private static boolean isInside(File base, String name) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return new File(base, name).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in onStartCommand.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
}
