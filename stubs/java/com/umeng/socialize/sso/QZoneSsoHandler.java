// Stand-in for the Umeng social SDK, which can't be had here: QZone handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	/**
	 * App id and key are ignored, unlike Umeng's handler.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
