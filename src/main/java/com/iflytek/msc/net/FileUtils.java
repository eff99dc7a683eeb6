/*
 * Resolves and creates the library's private cache folder, creates folders for a given path, and
 * writes a queue of byte buffers to one file. getCacheDir memoises its result in the static
 * cachePath. writeBuffersToFile calls ensureDirExists first so the target folder exists before the
 * stream opens.
 */
package com.iflytek.msc.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 文件存储相关操作
 */
public final class FileUtils {

    /**
     * 文件缓存路径(私有目录):/data/data/[应用包名]/files/msclib/
     */
    private static String cachePath = "";

    /** 获取 cachePath　*/
    public static String getCacheDir(Context context) {
        // After the first call the cached path is returned without using the context or rechecking
        // that the folder exists.
        if (!TextUtils.isEmpty(cachePath))
            return cachePath;
        // 确保路径以'/'结尾
        String path = context.getFilesDir().getAbsolutePath();
        if (!path.endsWith("/"))
            path += "/";
        path += "msclib/";
        // 创建目录
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        cachePath = path;
        return path;
    }

    /** 如果目录不存在，则创建 */
    public static void ensureDirExists(String path) {
        if (TextUtils.isEmpty(path))
            return;
        File file = new File(path);
        // A path without a trailing slash is treated as a file, so only its parent is created,
        // e.g. "a/b/c.pcm" creates "a/b".
        if (!path.endsWith("/"))
            file = file.getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /** 把内存数据写入文件　 */
    public static void writeBuffersToFile(ConcurrentLinkedQueue<byte[]> buffers, String filePath) {
        FileOutputStream fos = null;
        try {
            FileUtils.ensureDirExists(filePath);
            // The file is overwritten, not appended. Buffers are written in queue order and stay
            // in the queue, and failures are printed and swallowed.
            fos = new FileOutputStream(filePath);
            for (byte[] buf : buffers) {
                fos.write(buf);
            }
            fos.close();
            fos = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }


}
