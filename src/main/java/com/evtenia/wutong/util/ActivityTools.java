/*
 * Starts screens from a given class with optional extras, and plays the left-push transition when
 * the caller is an Activity.
 */
package com.evtenia.wutong.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtenia.wutong.R;

/**
 * 界面跳转：带参数、带返回结果，并使用应用统一的左滑进入动画。
 */
public class ActivityTools {

	public static void goNextActivity(Context context, Class<?> cls) {
		goNextActivity(context, cls, null);
	}

	public static void goNextActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// overridePendingTransition exists only on Activity, so other contexts start without the
		// animation.
		if (context instanceof Activity) {
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			// Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 结果回到activity的onActivityResult */
	public static void goNextActivityForResult(Activity activity, Class<?> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
		// Called right after the start so that the transition applies to it.
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
