/*
 * Base screen that gives subclasses a shared slide-left transition for opening screens and
 * slide-right transition for closing them, makes the back key close the screen with that
 * transition, builds full-screen popup panels around a caller's view, and keeps at most one
 * progress dialog on screen. onCreate stores the newest instance in the static context, and the
 * static popup builders inflate their layout from it. A subclass must therefore have been created
 * before those builders are called.
 */
package com.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.evtenia.wutong.R;

public class BaseActivity extends Activity{
	/**
	 * Overwritten by every onCreate, so it holds the most recently created screen, which may not
	 * be the one now visible.
	 */
	protected static BaseActivity context;
	/**
	 * Set only while a dialog is showing; closeWaitDialog resets it to null.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
	}

	
	
	/**
	 * 采用统一动画效果开始新的intent
	 * @param intent
	 */
	public void next(Intent intent){
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	/**
	 * 设置手机返回键与后退按钮相同效果
	 */
	public boolean onKeyDown(int key, KeyEvent event) {
		boolean ret;
	    // The back key goes through back(), so the screen finishes with the right-slide
	    // transition, and false is returned without the default handling being called.
	    if (key == KeyEvent.KEYCODE_BACK) {  
	    	back(BaseActivity.this);
			ret=false;
	    } else {  
	    	ret=super.onKeyDown(key, event);
	    }  
	    return ret;
	}
	
	
	
	
	/**
	 * 采用统一动画效果结束当前intent
	 * @param activity 当前
	 */
	public void back(Activity activity){
		activity.finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
	
	
	
	/**
	 * 创建一个用于查看大图的背景板
	 * 
	 * @param contentview
	 *            放入背景板的视图
	 * @param focusable
	 *            是否获得焦点
	 * @return
	 */
	public static PopupWindow createPopupWindow4panel(View contentview,
			boolean focusable) {
		// Inflated with no parent, so the panel's size comes from the PopupWindow below, which
		// fills the screen in both directions.
		View view = LayoutInflater.from(context).inflate(
				R.layout.popwin_panel, null);
		ViewGroup panelView = (ViewGroup) view.findViewById(R.id.popwin_panel);
		panelView.addView(contentview);
		PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Only a focusable panel gets a background drawable and outside-touch handling; a
		// non-focusable panel keeps the PopupWindow defaults.
		if (focusable) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(focusable);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setAnimationStyle(R.style.popupAnimation_dialog);
		return popupWindow;
	}
	
	
	/**
	 * 创建一个用于确认的背景板
	 * 
	 * @param contentview
	 *            放入背景板的视图
	 * @param focusable
	 *            是否可获得焦点
	 * @return
	 */
	public static PopupWindow createConfirmPopupWindow4panel(
			View contentview, boolean focusable) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.popwin_panel, null);
		ViewGroup panelView = (ViewGroup) view.findViewById(R.id.popwin_panel);
		panelView.addView(contentview);
		PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Unlike createPopupWindow4panel, this always sets the background and touch flags, and
		// only focusability follows the argument.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(focusable);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popupAnimation_dialog);
		return popupWindow;
	}
	/**
	 * 显示一个正在等待的dialog
	 * @param msg 要显示的消息文本
	 * @param cancelable 和此属性对应
	 */
	public void showWaitDialog(String msg,boolean cancelable){
		// If a dialog is already showing, the call does nothing, so its text and cancelable flag
		// stay as first set; e.g. calling with "A" and then "B" keeps "A" on screen.
		if(progressDialog==null||!progressDialog.isShowing()){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			//这里设置是否可以被取消
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		}
	}
	/**
	 * 取消等待的dialog
	 */
	public void closeWaitDialog() {
		// Clearing the field after dismissing lets the next showWaitDialog build a fresh dialog.
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
}
