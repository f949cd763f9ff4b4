// Stand-in for the JPush SDK, which can't be had here: no push service, so nothing ever arrives
// and the registration id stays empty.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static boolean started;

	public static void init(Context context) {
		// Only sets the flag; JPush's own init also starts its push service.
		started = true;
	}

	public static boolean isPushStopped(Context context) {
		return !started;
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
