/*
 * Turns an image file into encoded bytes that fit a size box and, where possible, a byte budget.
 * compressFile decodes with a subsample factor, then scales the result with a matrix. It then
 * re-encodes through compressBitmap at falling quality until the bytes fit.
 */
package org.solriro.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/** 
 * <p>BitmapCompressor.java</p> 
 * <p>Description: 图片压缩。
 */
public class BitmapCompressor {

    private static final String tag = BitmapCompressor.class.getSimpleName();

	/**
	 * Encodes the whole bitmap into a fresh byte array at the given quality and format; it is
	 * called once per quality step.
	 */
	private static byte[] compressBitmap(Bitmap bitmap, int quality, CompressFormat format) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(format, quality, bos);
		byte[] byteArray = bos.toByteArray();
		Log.i(tag, "Bitmap compressed success, size: " + byteArray.length);
		return byteArray;
	}

	/**
	 * maxWidth bounds the longer side and maxHeight the shorter. Landscape images compare width
	 * with maxWidth, while portrait and square ones compare height with maxWidth. Returns null
	 * when the file cannot be decoded.
	 */
	public static byte[] compressFile(String file, int maxWidth, int maxHeight, int maxSize, CompressFormat format) {
		// 读取图片信息
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight; no pixels
		// are loaded.
		Bitmap bitmap = BitmapFactory.decodeFile(file, options);
		int inHeight = options.outHeight;
		int inWidth = options.outWidth;
		// Example: a 4000x3000 file with maxWidth 2000 and maxHeight 1000 gives min(3000/1000,
		// 4000/2000) = 2, so the decode yields 2000x1500. An image already inside the box keeps 0
		// here, and the line below raises it to 1.
		int inSampleSize = 0;

		// 计算缩放比例
		if (inWidth > inHeight) {
			if (inHeight > maxHeight || inWidth > maxWidth)
				inSampleSize = (int) Math.min((float) inHeight / maxHeight, (float) inWidth / maxWidth);
		} else {
			if (inHeight > maxWidth || inWidth > maxHeight)
				inSampleSize = (int) Math.min((float) inHeight / maxWidth, (float) inWidth / maxHeight);
		}
		options.inSampleSize = Math.max(1, inSampleSize);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file, options);

		// 计算缩放矩阵
		float scale = 1.0f;
		if (bitmap == null)
			return null;
		int outWidth = bitmap.getWidth();
		int outHeight = bitmap.getHeight();
		// Subsampling only brings the image near the box; this matrix scale finishes the fit.
		// Continuing the example, min(1000/1500, 2000/2000) is about 0.667, which gives roughly
		// 1333x1000.
		if (outWidth > outHeight) {
			if (outHeight > maxHeight || outWidth > maxWidth)
				scale = Math.min((float) maxHeight / outHeight, (float) maxWidth / outWidth);
		} else {
			if (outHeight > maxWidth || outWidth > maxHeight)
				scale = Math.min((float) maxWidth / outHeight, (float) maxHeight / outWidth);
		}

		// 缩放图片
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// 新的图片
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (bitmap == null)
			return null;

		// 质量逐次减半，直到不超过 maxSize
		byte[] byteArray = compressBitmap(bitmap, 100, format);
        int quality = 100;
		// Quality runs 100, 50, 25, 12, 6, 3, 1, 0. The loop stops at the first result within
		// maxSize or once quality reaches 0, so the returned bytes can still exceed maxSize.
		while (byteArray.length > maxSize && quality > 0) {
			quality = quality / 2;
			byteArray = compressBitmap(bitmap, quality, format);
		}
		if (!bitmap.isRecycled())
			bitmap.recycle();

		return byteArray;
	}

}
