/*
 * Base screen built on the sliding-menu fragment activity; it fetches the shared TitleManager when
 * created and offers a short toast helper, and each subclass must implement getId.
 */
package com.common.base;

import android.os.Bundle;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.evtenia.wutong.manager.TitleManager;

public abstract class BaseFragActivity extends SlidingFragmentActivity{
	TitleManager titleManager;
	
	public abstract int getId();
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		titleManager=TitleManager.getTitleManager(getApplicationContext());
	}
	protected void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
