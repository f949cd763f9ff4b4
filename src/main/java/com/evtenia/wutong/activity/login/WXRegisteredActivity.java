/*
 * Lets a user who arrived from a WeChat sign-in pick teacher, parent or student. TaskLogin sends
 * the chosen role through RequestManager.setrole, and on success jumpOP opens the main screen for
 * the role stored in Constant. The nickname, openid and headimgurl extras are read in onCreate,
 * but the request goes out only when nickname is non-empty. A receiver on
 * "com.evtenia.wutong.finish" closes the screen on signal 103, and onStop also closes it as soon
 * as it leaves view.
 */
package com.evtenia.wutong.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.MsgUserInfo;
import com.evtenia.wutong.activity.bean.Users;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.util.BroadcastTools;
import com.evtenia.wutong.util.Constant;

public class WXRegisteredActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private ImageButton reg_teacher, reg_parent, reg_stu, reg_back;
	private String nickname, openid, headimgurl;
	/**
	 * True while TaskLogin runs; it is cleared in onPostExecute and in onCancelled.
	 */
	private boolean isSubmit_ing = false;
	private Users user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regwx);
		reg_teacher = (ImageButton) this.findViewById(R.id.reg_teacher_wx);
		reg_parent = (ImageButton) this.findViewById(R.id.reg_parent_wx);
		reg_stu = (ImageButton) this.findViewById(R.id.reg_stu_wx);
		reg_back = (ImageButton) this.findViewById(R.id.reg_back_wx);
		reg_teacher.setOnClickListener(this);
		reg_parent.setOnClickListener(this);
		reg_stu.setOnClickListener(this);
		reg_back.setOnClickListener(this);
		Intent intent = getIntent();
		nickname = intent.getStringExtra("nickname");
		openid = intent.getStringExtra("openid");
		headimgurl = intent.getStringExtra("headimgurl");
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.evtenia.wutong.finish");
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, intentfilter);
		
	}
	//页面不可见时直接关闭
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// role stays 0 for an unrecognised view id, while the back button returns before any
		// request starts.
		int role = 0;
		switch (v.getId()) {
		case R.id.reg_back_wx:
			finish();
			return;
		case R.id.reg_stu_wx:
			role = 3;
			bundle.putInt("role", 3);
			break;
		case R.id.reg_parent_wx:
			role = 2;
			bundle.putInt("role", 2);
			break;
		case R.id.reg_teacher_wx:
			role = 1;
			bundle.putInt("role", 1);
			break;

		default:
			break;
		}

		new TaskLogin(nickname, openid, headimgurl, role).execute();
	}

	private class TaskLogin extends AsyncTask<Void, Void, MsgUserInfo> {
		private String username;
		private String password;
		private String nickname;
		private String openid;
		private String headimgurl;
		private int role;

		public TaskLogin(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public TaskLogin(String nickname, String openid,String headimgurl,int role) {
			this.nickname = nickname;
			this.openid = openid;
			this.headimgurl =headimgurl;
			this.role = role;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSubmit_ing = true;
			showWaitDialog("正在登录,请稍后...", true);
		}

		@Override
		protected MsgUserInfo doInBackground(Void... params) {
			MsgUserInfo msg = null;
			// With no nickname no request is made and null comes back, which is shown as a login
			// failure.
			if (nickname != null && !nickname.equals("")) {
				try {

					// Only the role goes to the server; openid and headimgurl are kept on the task
					// but not sent here.
					msg =  RequestManager.setrole(this.role+"") ;

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return msg;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			isSubmit_ing = false;
			closeWaitDialog();
		}

		@Override
		protected void onPostExecute(MsgUserInfo result) {
			super.onPostExecute(result);
			isSubmit_ing = false;
			closeWaitDialog();
			if (result != null) {// success
				if ("0".equals(result.getCode())) {// success
					// Kept for jumpOP, which reads the small avatar URL from it.
					user = result.getUser();
					jumpOP();
				} else {
					CommonUtil.alert("" + result.getError_msg());
				}
			} else {
				CommonUtil.alert("登录失败,请检查网络!");
			}
		}

	}

	// 跳入操作页面
	private void jumpOP() {
		// 判断身份
		String role = Constant.getRole();

		// finish() does not return, so the last-account record and the 104 broadcast below run
		// after every branch, including the unknown-role one.
		if ("3".equals(role)) {
			// 跳入主页面
			Intent intent = new Intent(context, MainActivity_C.class);
			next(intent);
			MobclickAgent.onEvent(this, "clogin");
			finish();
		} else if ("2".equals(role)) {// 首页
			Intent intent = new Intent(context, MainActivity_P.class);
			next(intent);
			MobclickAgent.onEvent(this, "plogin");
			finish();
		} else if ("1".equals(role)) {// 首页
			Intent intent3 = new Intent(context, MainActivity_T.class);

			next(intent3);
			MobclickAgent.onEvent(this, "tlogin");
			finish();
		} else {
			CommonUtil.alert("无法判断身份!");
			finish();
		}
		Constant.setLastLoginAccount(user.getHeadsmallurl(), Constant
				.getUsername());
		//登录成功之后通知其他页面关闭 信号为104
		BroadcastTools.sendBroadCast(this, "com.evtenia.wutong.finish",
				104);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only 103, which Reg2Activity sends after a completed registration, closes this
			// screen; the 104 this screen sends itself is ignored here.
			int signType = intent.getIntExtra("action", 0);
			if(signType==103){
				finish();
			}
		}
	};
}
