// Stand-in for the Vitamio player, which can't be had here: Android's own VideoView, which picks
// its quality and keeps the video's aspect by itself.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoQuality(int quality) {
	}

	/**
	 * Both arguments are ignored; Vitamio scales the video by them.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}
}
