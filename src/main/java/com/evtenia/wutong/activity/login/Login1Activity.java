/*
 * Entry screen. Login moves on and closes this page at once, while each registration button opens
 * Reg2Activity with a role and leaves the page open until a finish broadcast arrives.
 */
package com.evtenia.wutong.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.common.base.BaseActivity;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.ActivityTools;

/**
 * 首页：登录，或选择身份（老师、家长、学生）注册
 */
public class Login1Activity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login1);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.reg_teacher).setOnClickListener(this);
		findViewById(R.id.reg_parent).setOnClickListener(this);
		findViewById(R.id.reg_student).setOnClickListener(this);
		// Registered here and removed in onDestroy, so a later screen can close this page by
		// broadcast while it sits below.
		registerReceiver(receiver, new IntentFilter("com.evtenia.wutong.finish"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/** 注册成功（103）或登录成功（104）后关闭本页 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, which matches neither value, so the page stays open.
			int signType = intent.getIntExtra("action", 0);
			if (signType == 103 || signType == 104) {
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			ActivityTools.goNextActivity(this, Login2Activity.class);
			// Closed immediately here, while registration relies on the broadcast instead.
			finish();
			break;
		case R.id.reg_teacher:
			register(1);
			break;
		case R.id.reg_parent:
			register(2);
			break;
		case R.id.reg_student:
			register(3);
			break;
		}
	}

	/** Reg2Activity 读取 int 参数 "role"：1 老师，2 家长，3 学生 */
	private void register(int role) {
		Bundle bundle = new Bundle();
		bundle.putInt("role", role);
		ActivityTools.goNextActivity(this, Reg2Activity.class, bundle);
	}
}
