/*
 * Sets up process-wide services when the app starts. It stores itself as the static instance that
 * other classes read through `getInstance`, starts the activity stack and sets up the database
 * holder. It also configures the global ImageLoader with a custom downloader and a prefixed disk
 * cache in the app's cache directory.
 */
package org.solriro.student;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.solriro.db.DatabaseHolder;
import org.solriro.util.ActivityStack;
import org.solriro.util.MediaImageDownloader;
import org.solriro.util.PrefixDiskCache;

public class ZuTingApp extends Application {

    private static ZuTingApp instance;

    public static ZuTingApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other setup, so code run by the later steps can already reach
        // `getInstance`. Before `onCreate` it returns null.
        instance = this;
        ActivityStack.initStack();
        DatabaseHolder.getInstance().init(this);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new MediaImageDownloader(this))
                .diskCache(new PrefixDiskCache(StorageUtils.getCacheDirectory(this), new PrefixDiskCache.PrefixedFileNameGenerator()))
                .build();
        // ImageLoader is a process-wide singleton that must be initialized before any image is
        // loaded.
        ImageLoader.getInstance().init(config);
    }
}
