/*
 * Wraps a title-less Dialog and runs subclass setup lazily: show() calls findViews, registerEvents
 * and init once, in that order, on the first show, then shows the dialog; later shows reuse the
 * views. setContentView has to come before the first show, or findViewById in findViews finds
 * nothing.
 */
package com.evtenia.wutong.zjj.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Base for dialogs built like the zjj screens: findViews, registerEvents and init run once, on the
 * first show(). It wraps a title-less Dialog rather than extending one, so a subclass may
 * implement View.OnClickListener without DialogInterface's OnClickListener getting in the way.
 */
public abstract class BaseAlertDialog {

	private final Dialog dialog;
	private boolean created;

	public BaseAlertDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected abstract void findViews();

	protected abstract void registerEvents();

	protected abstract void init();

	public void setContentView(int layoutResId) {
		dialog.setContentView(layoutResId);
	}

	public View findViewById(int id) {
		return dialog.findViewById(id);
	}

	public void show() {
		if (!created) {
			created = true;
			findViews();
			registerEvents();
			init();
		}
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
