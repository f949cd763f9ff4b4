/*
 * Stateless static helpers; every toast is built on an application context rather than on the
 * caller's activity.
 */
package com.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.common.base.GlobalApplication;

/**
 * 常用工具：提示、dp换算、软键盘、版本号、日志。
 */
public class CommonUtil {

	private static final String TAG = "wutong";

	/** 在应用上下文上显示短提示 */
	public static void alert(String msg) {
		Toast.makeText(GlobalApplication.context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void alert(Context context, String msg) {
		// Taking the application context means the toast keeps no reference to the caller's
		// activity.
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/** 长时间显示的提示，调用者随后关闭界面时仍可见 */
	public static void deAlert(Context context, String msg) {
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5 is
		// 5.0, giving 5 where plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 当前应用的versionCode，取不到时为0 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 收起activity的软键盘 */
	public static void hideCurrActivitySoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view still carries this window's token, so the keyboard
		// can still be hidden.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void log(String msg) {
		// Every log line goes under one debug tag, so they can be filtered together.
		Log.d(TAG, msg);
	}
}
