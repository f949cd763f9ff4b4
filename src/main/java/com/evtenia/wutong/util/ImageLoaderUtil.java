/*
 * Builds universal-image-loader display options that all share memory and disk caching, EXIF-based
 * rotation and the RGB_565 bitmap format. The three public overloads differ only in whether they
 * add a placeholder image and a rounded-corner displayer on top of the shared builder.
 */
package com.evtenia.wutong.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * universal-image-loader 的显示选项：内存与磁盘缓存，可选默认图和圆角。
 */
public class ImageLoaderUtil {

	public static DisplayImageOptions getDisplayImageOptions() {
		return builder(0).build();
	}

	/** defaultResId：加载中、地址为空和加载失败时显示的图片，0表示不显示 */
	public static DisplayImageOptions getDisplayImageOptions(int defaultResId) {
		return builder(defaultResId).build();
	}

	/** cornerRadius：圆角半径(像素)，头像用较大的值显示成圆形 */
	public static DisplayImageOptions getDisplayImageOptions(int defaultResId, int cornerRadius) {
		return builder(defaultResId).displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
	}

	private static DisplayImageOptions.Builder builder(int defaultResId) {
		// RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		// A zero id sets none of the three placeholders.
		if (defaultResId != 0) {
			builder.showImageOnLoading(defaultResId)
					.showImageForEmptyUri(defaultResId)
					.showImageOnFail(defaultResId);
		}
		return builder;
	}
}
