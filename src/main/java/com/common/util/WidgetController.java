/*
 * Measures views by their content before layout, and forwards dp conversion to CommonUtil.
 */
package com.common.util;

import android.content.Context;
import android.view.View;

/**
 * 控件尺寸：dp换算，以及测量尚未布局的控件。
 */
public class WidgetController {

	public static int dip2px(Context context, float dpValue) {
		return CommonUtil.dip2px(context, dpValue);
	}

	/** 按内容测量出的高度(像素) */
	public static int getHeight(View view) {
		measure(view);
		return view.getMeasuredHeight();
	}

	/** 按内容测量出的宽度(像素) */
	public static int getWidth(View view) {
		measure(view);
		return view.getMeasuredWidth();
	}

	private static void measure(View view) {
		// UNSPECIFIED lets the view size itself to its content, ignoring the parent, and each
		// getter measures anew.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
