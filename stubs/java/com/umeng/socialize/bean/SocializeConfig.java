// Stand-in for the Umeng social SDK, which can't be had here. Sign-in opens no platform screen,
// so no activity result ever belongs to a handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
