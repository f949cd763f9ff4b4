// Stand-in for the Umeng social SDK, which can't be had here: a platform's sign-in handler. No
// platform app is called, so registering and passing on results do nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
