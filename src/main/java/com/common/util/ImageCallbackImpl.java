/*
 * Adapts MyImageLoader's callback to a view: the ImageView given at construction receives each
 * loaded drawable through setImageDrawable.
 */
package com.common.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 
 * 异步加载图片的回调
 * 
 */
public class ImageCallbackImpl implements MyImageLoader.ImageCallback {

	private ImageView mImageView;

	public ImageCallbackImpl(ImageView imageView) {
		this.mImageView = imageView;
	}

	@Override
	public void imageLoad(Drawable imageDrawable) {
		mImageView.setImageDrawable(imageDrawable);
	}
}
