/*
 * Holds app-wide static defaults: a cache directory path under external storage and a 300 by 300
 * picture size.
 */
package com.evtenia.wutong.net;

import android.os.Environment;

public class Comstant {
	public static String SDCARD = Environment.getExternalStorageDirectory() + "/wutong/cache/";
	public static int PICWIDTH = 300;
	public static int PICHEIGHT = 300;
}
