package org.solriro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * <p>Description: 视频及媒体库图片缩略图的读取。
 */
public final class MediaImageDownloader extends BaseImageDownloader {

	public MediaImageDownloader(Context context) {
		super(context);
	}
	
	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		InputStream stream = null;
		if (imageUri.startsWith("video://")) {
			String videoPath = imageUri.substring("video://".length());
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MINI_KIND);
			if (bitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(CompressFormat.PNG, 100, bos);
				stream = new ByteArrayInputStream(bos.toByteArray());
			} else {
				stream = super.getStreamFromOtherSource(imageUri, extra);
			}
		} else if(imageUri.startsWith("media_thumb://")){
			String mediaId = imageUri.substring("media_thumb://".length());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// RGB_565 without dithering uses two bytes per pixel, half of ARGB_8888, for the
			// decoded thumbnail.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Long.parseLong(mediaId), Thumbnails.MINI_KIND, options);
			if (bitmap!=null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument does not change the output.
				bitmap.compress(CompressFormat.PNG, 100, bos);
				stream = new ByteArrayInputStream(bos.toByteArray());
			} else {
				stream = super.getStreamFromOtherSource(imageUri, extra);
			}
		} else {
			stream = super.getStreamFromOtherSource(imageUri, extra);
		}
		return stream;
	}
	
}
