/*
 * Cuts a bitmap to a mask drawable's shape and shows the result. The mask is drawn into a new
 * bitmap of the source's size. The source is then drawn over it with SRC_IN, which keeps source
 * pixels only where the mask has alpha.
 */
package com.evtenia.wutong.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a picture cut to the shape of a mask drawable, such as a chat bubble.
 */
public class MaskImage extends ImageView {

	public MaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Draws the mask at the bitmap's size and keeps the bitmap's pixels only where the mask is
	 * opaque.
	 */
	public void setCornerImageBitmap(Bitmap bitmap, int maskResId) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// ARGB_8888 keeps an alpha channel, which SRC_IN needs in order to read the mask's shape.
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Drawable mask = getResources().getDrawable(maskResId);
		// The mask is stretched to exactly the bitmap's size so the two line up pixel for pixel.
		mask.setBounds(0, 0, w, h);
		mask.draw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// With SRC_IN each result pixel takes the source colour scaled by the mask's alpha, so it
		// is transparent wherever the mask is.
		canvas.drawBitmap(bitmap, 0, 0, paint);
		setImageBitmap(out);
	}
}
