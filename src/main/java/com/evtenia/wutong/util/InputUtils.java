/*
 * Soft-keyboard helpers. One hides the given activity's keyboard through CommonUtil, and the other
 * tests whether a touch fell outside an EditText so the caller can decide to hide it.
 */
package com.evtenia.wutong.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.common.util.CommonUtil;

/**
 * 软键盘。
 */
public class InputUtils {

	public static void HideKeyBroad(Activity activity) {
		CommonUtil.hideCurrActivitySoftInput(activity);
	}

	/** 按下的位置在输入框之外时返回true，表示应收起键盘 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] location = new int[2];
			// Window coordinates are compared with getX and getY, so the event must be in window
			// coordinates, as in an activity's dispatchTouchEvent.
			v.getLocationInWindow(location);
			float x = event.getX();
			float y = event.getY();
			return x < location[0] || x > location[0] + v.getWidth()
					|| y < location[1] || y > location[1] + v.getHeight();
		}
		// A view that is not an EditText never asks for the keyboard to close.
		return false;
	}
}
