// Stand-in for android-gif-drawable, whose native decoder can't run here: Android's own decoder
// (ImageDecoder) reads the GIF, and start/stop reach it when it animates.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.DrawableWrapper;

import java.io.IOException;

public class GifDrawable extends DrawableWrapper implements Animatable {

	public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
		// The decoded animation stays still until start() is called; the library's GifDrawable
		// plays by itself once made.
		super(ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, id)));
	}

	@Override
	public void start() {
		if (getDrawable() instanceof Animatable)
			((Animatable) getDrawable()).start();
	}

	@Override
	public void stop() {
		if (getDrawable() instanceof Animatable)
			((Animatable) getDrawable()).stop();
	}

	@Override
	public boolean isRunning() {
		return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
	}
}
