// Stand-in for the SlidingMenu library, which can't be had here: a FragmentActivity whose window
// holds a SlidingMenu, with the content view in front and the behind view as its menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The params are dropped here; the library's activity passes them on with the view.
		slidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
