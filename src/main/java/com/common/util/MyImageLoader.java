/*
 * Only holds the callback interface and has no loading logic of its own.
 */
package com.common.util;

import android.graphics.drawable.Drawable;

/**
 * 图片异步加载的回调类型。
 */
public class MyImageLoader {

	/** 图片加载完成后回调 */
	public interface ImageCallback {
		void imageLoad(Drawable imageDrawable);
	}
}
