// Stand-in for the Umeng social SDK, which can't be had here: WeChat's callback screen. WeChat is
// never called, so there is nothing to hand back and it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
