// Stand-in for the Vitamio player, which can't be had here: playback is Android's own, so no
// native libraries need checking.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
