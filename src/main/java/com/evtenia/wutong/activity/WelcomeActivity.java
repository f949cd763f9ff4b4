/*
 * Splash screen that spins a loading image, then tries an automatic login with the stored
 * credentials in a background task. A reply with code "0" routes by the stored role to one of
 * three main screens and forwards the launch extras. Any other outcome schedules, through mHandler
 * and 500 ms later, either the help screen on first run or the login screen. onDestroy clears the
 * handler queue and nulls context, so late results and messages start nothing.
 */
package com.evtenia.wutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.MsgUserInfo;
import com.evtenia.wutong.activity.login.Login1Activity;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.activity.setting.HelpActivity;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ScreenPxdpUtils;

public class WelcomeActivity extends BaseActivity {

	private WelcomeActivity context;
	private ImageView loading_img;
	/**
	 * Launch extras, possibly null; jumpOP copies them onto whichever main screen it opens.
	 */
	Bundle bundle;

	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/* 是否首次进入应用程序 */
	boolean isFirstIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		bundle = getIntent().getExtras();
		setContentView(R.layout.act_welcome);
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// Defaults to true when the key was never stored; this class only reads the flag and never
		// writes it.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.animation);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// Overrides whatever duration the animation resource sets with 3000 ms, run at a constant
		// rate.
		operatingAnim.setDuration(3000);
		loading_img.startAnimation(operatingAnim);
		// Called for its side effect only; the returned instance is discarded.
		ScreenPxdpUtils.getInstance(context);

		new TaskInit().execute();
	}

	private class TaskInit extends AsyncTask<Void, Void, MsgUserInfo> {
		@Override
		protected MsgUserInfo doInBackground(Void... params) {
			MsgUserInfo info = null;
			try {
				// Holds the splash for 1.5 s before the login request starts.
				Thread.sleep(1500);
				String username = Constant.getUsername();
				String password = Constant.getLoginPasswd();
				Log.e("DEBUG", "username:" + username);
				// Login is attempted only when both the username and the password are stored;
				// otherwise, or on any exception, info stays null and onPostExecute sends the user
				// to login.
				if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
					info = RequestManager.login(username, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(MsgUserInfo result) {
			super.onPostExecute(result);
			// context is nulled in onDestroy, so a task that finishes after the screen is gone
			// does nothing.
			if (context == null)
				return;
			if (result != null) {
				// Code "0" means success; any other code schedules the login route and shows the
				// server's error_msg.
				if ("0".equals(result.getCode()))
					jumpOP();
				else {
					toLogin();
					CommonUtil.alert("自动登录失败," + result.getError_msg());
				}
			} else {
				toLogin();
			}
		}
	}

	/**
	 * Builds one line per extra, reading the notification ID as an int, the connection change as a
	 * boolean and every other key as a string.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {

			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("欢迎页面，自动登录");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("欢迎页面，自动登录");
		MobclickAgent.onResume(this);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
	public void handleMessage(android.os.Message msg) {
	Intent intent=null;
		// 100 opens HelpActivity and 200 opens Login1Activity; both finish the splash so Back does
		// not return to it.
		switch (msg.what) {
		case 100:
			 intent = new Intent(context,HelpActivity.class);
			 next(intent);
			 finish();
			break;
		case 200: 
			intent = new Intent(context,Login1Activity.class);
			next(intent);
			finish();
			break;

		default:
			break;
		}
	super.handleMessage(msg);
	};
};

	/**
	 * 自动登陆
	 */
	private void jumpOP() {
		// Roles "1", "2" and "3" open MainActivity_T, _P and _C and log tlogin, plogin and clogin;
		// any other value, null included, falls back to toLogin.
		String role = Constant.getRole();
		if ("1".equals(role)) {
			Intent intent = new Intent(context, MainActivity_T.class);
			if (bundle != null)
				intent.putExtras(bundle);
			next(intent);
			MobclickAgent.onEvent(this, "tlogin");
			finish();
		} else if ("2".equals(role)) {
			Intent intent = new Intent(context, MainActivity_P.class);
			if (bundle != null)
				intent.putExtras(bundle);
			next(intent);
			MobclickAgent.onEvent(this, "plogin");
			finish();
		} else if ("3".equals(role)) {
			Intent intent = new Intent(context, MainActivity_C.class);
			if (bundle != null)
				intent.putExtras(bundle);
			next(intent);
			MobclickAgent.onEvent(this, "clogin");
			finish();
		} else
			toLogin();
	}

	private void toLogin() {
		// Both routes wait 500 ms, and the message is dropped if onDestroy has already cleared the
		// queue.
		if (isFirstIn){
			mHandler.sendEmptyMessageDelayed(100, 500L);
		} else {
				mHandler.sendEmptyMessageDelayed(200, 500L);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes any pending 100 or 200 message so a destroyed splash cannot launch a screen.
		mHandler.removeCallbacksAndMessages(null);
		context = null;
		super.onDestroy();
	}
}
