/*
 * Screen size helpers built around a shared static density. density starts from the system display
 * metrics, and getInstance overwrites it from the given context's resources before lazily creating
 * the single instance. The other two methods read the context or view directly.
 */
package com.evtenia.wutong.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 屏幕尺寸与密度。density在getInstance时按当前屏幕更新，之前为系统默认值。
 */
public class ScreenPxdpUtils {

	/** 屏幕密度，dp乘以它得到像素 */
	public static float density = Resources.getSystem().getDisplayMetrics().density;

	private static ScreenPxdpUtils instance;

	public static synchronized ScreenPxdpUtils getInstance(Context context) {
		// Runs on every call, not just the first, so density follows the latest context passed in.
		density = context.getResources().getDisplayMetrics().density;
		if (instance == null) {
			instance = new ScreenPxdpUtils();
		}
		return instance;
	}

	/** 屏幕高度(像素) */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 未布局的view按内容测量出的高度 */
	public static int getViewHeight(View view) {
		// Measuring with UNSPECIFIED in both directions gives the height the content wants,
		// ignoring any parent limit.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredHeight();
	}
}
