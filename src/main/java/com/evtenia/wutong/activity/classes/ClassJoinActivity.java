/*
 * Lets the user join a class by its code. The create-class layout is reused, and initUI relabels
 * its title, button and hint for joining. On submit, a JoinClass task sends the trimmed code with
 * the stored username and password through ClassManager.join, off the main thread. Its
 * onPostExecute shows the outcome in a centred popup whose confirm button leaves the screen. On
 * success it also stores the joined class in ClassData. The top-left button either routes to a
 * role-specific main screen after a first creation or simply goes back.
 */
package com.evtenia.wutong.activity.classes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.model.classes.ClassInfo;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.InputUtils;

public class ClassJoinActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Code input, and also the view that dispatchTouchEvent checks to decide whether the soft
	 * keyboard should be hidden.
	 */
	private EditText et;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_create);
		et = (EditText) findViewById(R.id.class_name_code);
		et.setOnClickListener(this);
		initUI();
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_top_left:
			
			// After a first creation the role picks the main screen: "2" opens MainActivity_P and
			// "3" opens MainActivity_C. Any other role navigates nowhere, though the flag is still
			// cleared.
			if (Constant.getIsFristCreate()) {
				String role =  Constant.getRole();
				if (role.equals("2")) {
					ActivityTools.goNextActivity(ClassJoinActivity.this,MainActivity_P.class);
					finish();
				}else if (role.equals("3")) {
					ActivityTools.goNextActivity(ClassJoinActivity.this,MainActivity_C.class);
					finish();
				}
				
				Constant.setIsFirstCreate(false);
			}else {
				back(this);
			}
			break;
			
		case R.id.submit:
			// Trimmed, so input of only spaces counts as empty and is rejected without any
			// request.
			String name = et.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				CommonUtil.alert("不能为空!");
				et.requestFocus();
			} else
				try {
					// A new task is built per tap, since an AsyncTask instance can be executed
					// only once.
					new JoinClass(name).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		}
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		// 初始化标题栏
		((TextView) findViewById(R.id.public_title)).setText("加入班级");
		// 提交按钮的文字
		((Button) findViewById(R.id.submit)).setText("加入");
		et.setHint("请输入班级编码");
		findViewById(R.id.submit).setOnClickListener(this);
		// 标题栏左侧按钮被点击后的操作
		findViewById(R.id.public_top_left).setOnClickListener(this);
		

	}
	
	
	
	/**
	 * 加入班级后的结果弹窗
	 * 
	 * @param name
	 */
	private void joinRes(String name) {
		final View view = context.getLayoutInflater().inflate(
				R.layout.class_view_pop_confirm, null);
		
		final PopupWindow popwin = BaseActivity.createPopupWindow4panel(view, true);
		TextView pop_titile = (TextView) view.findViewById(R.id.pop_title);
		Button pop_submit = (Button) view.findViewById(R.id.submit_class_tips);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		pop_submit.setText("确认");
		pop_titile.setText(name);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popwin.dismiss();
			}
		});
		// Confirming closes the popup and leaves this screen, whatever message was shown.
		pop_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popwin.dismiss();
				back(context);
			}
		});
		popwin.showAtLocation(context.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
			
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press-down is checked; InputUtils decides from et and the touch whether to
			// close the keyboard, and the event is then dispatched normally.
			if (InputUtils.isShouldHideInput(et, ev)) {
				InputUtils.HideKeyBroad(this);
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions skip the activity's default dispatch: the window handles them first, and
		// onTouchEvent gets them only when the window did not consume them.
		return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
	}
	
	
	/**
	 * 加入班级的任务
	 */
	class JoinClass extends AsyncTask<Void, Void, ClassInfo> {
		private String name;

		private JoinClass(String name) {
			this.name = name;
		}

		@Override
		protected ClassInfo doInBackground(Void... params) {
			ClassInfo info;
			try {
				// Any exception becomes a null result, which onPostExecute reports as a plain
				// failure.
				info = com.evtenia.wutong.http.ClassManager.join(Constant.getUsername(),
						Constant.getLoginPasswd(), name);
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()));
				info = null;
			}
			return info;
		}

		@Override
		protected void onPostExecute(ClassInfo result) {
			super.onPostExecute(result);
			// Code 0 shows the joined class's name and records it in ClassData. A null result
			// shows a generic failure, and any other code shows the server's error_msg.
			if (result != null && result.getCode() == 0) {
				joinRes("您已成功加入班级" + result.getClasses().getName());
				ClassData.instance().setJoinClass(result.getClasses());
			} else if (result == null) {
				joinRes("加入失败");
			} else {
				joinRes(result.getError_msg());
			}
		}
	}
}
