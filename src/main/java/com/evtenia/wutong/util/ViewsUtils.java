/*
 * Builds and shows a confirm dialog without a title from a layout holding a message and two
 * buttons. One click handler serves both buttons: it closes the dialog and then hands the clicked
 * view to the caller's listener.
 */
package com.evtenia.wutong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evtenia.wutong.R;

/**
 * 通用对话框。
 */
public class ViewsUtils {

	/**
	 * 显示带"确定"和"取消"的确认框。点击任一按钮都关闭对话框，并把该按钮交给listener，
	 * 调用者按 R.id.confirm 判断是否确认。
	 */
	public static void createConfirmCancelDialog(Context context, String message,
			final View.OnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.util_confirm_cancel, null);
		((TextView) view.findViewById(R.id.confirm_message)).setText(message);
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, so the dialog closes even when listener is null or throws.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		};
		view.findViewById(R.id.confirm).setOnClickListener(onClick);
		view.findViewById(R.id.cancel).setOnClickListener(onClick);
		dialog.setContentView(view);
		dialog.show();
	}
}
