/*
 * Launches the app the way the launcher would, under Robolectric with native graphics, and waits
 * for the activity that follows the splash. It prints the server property, both activity class
 * names and the texts on screen, then draws the front window into a PNG under target.
 */
package com.evtenia.wutong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test: surefire's default names don't match it). Starts the activity that the
 * manifest marks MAIN/LAUNCHER, runs the looper until the splash has moved on, then prints the
 * activity in front and the texts on its screen and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = launch(intent);
		Activity front = next();
		// The condition is always true, so this wait passes on its first check.
		until("the screen to settle", () -> true);
		System.out.println("server: " + System.getProperty("wutong.server"));
		System.out.println("started " + splash.getClass().getName() + ", now in front: "
				+ front.getClass().getName());
		View root = front.getWindow().getDecorView();
		System.out.println("texts on screen:\n" + texts(root));
		// The bitmap takes the decor view's laid-out size; if layout left either side at zero,
		// createBitmap throws instead of returning an empty image.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The path is relative to the working directory, so the target directory must already
		// exist there.
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screen written to target/start.png");
	}
}
