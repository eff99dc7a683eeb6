/*
 * An unlimited disk cache for Universal Image Loader, with a companion name generator that gives
 * cache files a fixed prefix.
 */
package org.solriro.util;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/** 
 * <p>Description: 给缓存文件名加上指定前缀。
 */
public final class PrefixDiskCache extends UnlimitedDiskCache {

	private static String filePrefix = "teacher_";

	public PrefixDiskCache(File cacheDir, FileNameGenerator fileNameGenerator) {
		// No reserve directory is passed. The prefix applies only when PrefixedFileNameGenerator
		// is the generator given here.
		super(cacheDir, null, fileNameGenerator);
	}
	
	public static final class PrefixedFileNameGenerator implements FileNameGenerator {

		public PrefixedFileNameGenerator() {
		}
		
		@Override
		public String generate(String imageUri) {
			// A URI whose hashCode is -42 is stored as teacher_-42.jpg. Different URIs with equal
			// hash codes share one file.
			return filePrefix + imageUri.hashCode() + ".jpg";
		}

	}

}
