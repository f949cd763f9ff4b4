/*
 * Re-encodes a bitmap as JPEG at falling quality to shrink it.
 */
package com.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 位图压缩。
 */
public class ImageUtil {

	/** JPEG压缩后的目标大小 */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * 以JPEG重新编码，质量从90逐步降低直到不超过100KB（最低10），返回解码后的新位图，
	 * 原位图不变。
	 */
	public static Bitmap compressImage_JPG(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 90, 80, ... 10, so there are at most nine encodings; if quality 10 still
		// exceeds the limit, those bytes are kept.
		while (out.size() > MAX_BYTES && quality > 10) {
			// Emptying the buffer makes size() measure only the newest encoding.
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
