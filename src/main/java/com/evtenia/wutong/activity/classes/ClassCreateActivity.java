/*
 * One screen with three forms, create, join and take over a class, each of which trims a text
 * field, alerts and refocuses when it is empty, and otherwise runs an AsyncTask that calls
 * ClassManager with the stored credentials. Create and take-over allow one run at a time through
 * the loadcreate and loadTake flags, which execute1 sets and onPostExecute clears. A successful
 * create or take-over stores the class as both current and owned in ClassData and returns
 * RESULT_OK with a "data" extra of 2 or 1. Join adds the class to the joined list and goes back.
 */
package com.evtenia.wutong.activity.classes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.common.base.BaseBActivity;
import com.common.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.model.classes.ClassInfo;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;

/** 创建、加入、认领班级 */
public class ClassCreateActivity extends BaseBActivity implements View.OnClickListener {
	/**
	 * True while a CreateClass request is in flight; loadTake plays the same role for TakeClass.
	 */
	boolean loadcreate = false;
	boolean loadTake = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_act);
		initUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("创建，加入，认领 班级");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("创建，加入，认领 班级");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View view) {
		String name ;
		switch (view.getId()) {
		case R.id.public_top_left:
			back(this);
			break;
		case R.id.submit://创建班级
			// Create reads R.id.class_name, while take-over and join read class_code and
			// join_edit.
			name = ((EditText) findViewById(R.id.class_name)).getText().toString().trim();
			if(TextUtils.isEmpty(name)){
				CommonUtil.alert("请输入班级代码!");
				((EditText) findViewById(R.id.class_name)).requestFocus();
				return;
			}
			try {
				// execute1 starts the task only when no create is in flight; otherwise this new
				// task is dropped without running.
				new CreateClass(name).execute1();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.takes:
			String code = ((EditText) findViewById(R.id.class_code)).getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				CommonUtil.alert("请输入班级代码!");
				((EditText) findViewById(R.id.class_code)).requestFocus();
				return;
			}
			try {
				new TakeClass(code).execute1();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.join:
			String join_name = ((EditText) findViewById(R.id.join_edit)).getText().toString().trim();
			if(TextUtils.isEmpty(join_name)){
				CommonUtil.alert("请输入班级代码");
				((EditText) findViewById(R.id.join_edit)).requestFocus();
				return;
			}

			try {
				// Join calls execute directly, with no in-flight flag, so each tap starts its own
				// request.
				new JoinClass(join_name).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	private void initUI() {
		findViewById(R.id.public_top_left).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.takes).setOnClickListener(this);
		findViewById(R.id.join).setOnClickListener(this);
	}

	@Override
	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public int getId() {
		return 0;
	}

	// * 创建班级 */
	class CreateClass extends AsyncTask<Void, Void, ClassInfo> {
		private String name;

		public CreateClass(String name) {
			this.name = name;
		}

		/**
		 * Each click builds a new task, so the guard lives in the activity's flag, not in the
		 * task.
		 */
		public void execute1() {
			if (!loadcreate) {
				loadcreate = true;
				execute();
			}
		}

		@Override
		protected ClassInfo doInBackground(Void... arg0) {
			ClassInfo info = null;
			try {
				// Exceptions are only logged, which leaves info null.
				info = ClassManager.create(Constant.getUsername(), Constant.getLoginPasswd(), name);
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()));
			}
			return info;
		}

		@Override
		protected void onPostExecute(ClassInfo result) {
			super.onPostExecute(result);
			// Marks the returned class as owned and stores setIsowner's return value as the
			// current class; the result of getClasses() is also saved as the owned class.
			if (result != null && result.getCode() == 0) {
				ClassData.instance().setCurClass(result.getClasses().setIsowner(true));
				ClassData.instance().setOwnerClass(result.getClasses());
				loadcreate = false;
				Intent intent = new Intent();
				// 2 marks a create and TakeClass sends 1, so the caller can tell which action
				// finished.
				intent.putExtra("data", 2);
				setResult(RESULT_OK, intent);

				// The first create opens MainActivity_T and clears the first-create flag; later
				// creates go back and log "newclass".
				if (Constant.getIsFristCreate()) {
					// 首次创建时跳到MainActivity_T
					ActivityTools.goNextActivity(ClassCreateActivity.this, MainActivity_T.class);
					finish();
					Constant.setIsFirstCreate(false);
				} else {
					back(context);
					MobclickAgent.onEvent(ClassCreateActivity.this, "newclass");
				}
			} else {
				// Resetting the flag lets the user try again; a null result shows no message.
				loadcreate = false;
				if (result != null) {
					showToast(result.getError_msg());
				}
			}
		}
	}

	// * 加入班级 */
	class JoinClass extends AsyncTask<Void, Void, ClassInfo> {
		private String name;

		private JoinClass(String name) {
			this.name = name;
		}

		@Override
		protected ClassInfo doInBackground(Void... arg0) {
			ClassInfo info = null;
			try {
				info = ClassManager.join(Constant.getUsername(), Constant.getLoginPasswd(), name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(ClassInfo result) {
			super.onPostExecute(result);
			if (result != null && result.getCode() == 0) {
				showToast("您已成功加入班级:" + result.getClasses().getName());
				ClassData.instance().addJoinClasses(result.getClasses());
				// Turns the role into an analytics event id: "1" gives teacherjoinclass, "2"
				// parentjoinclass and "3" studentjoinclass; any other value is sent as it stands.
				String role = Constant.getRole();
				if (role.equals("1")) {
					role = "teacherjoinclass";
				} else if (role.equals("2")) {
					role = "parentjoinclass";
				} else if (role.equals("3")) {
					role = "studentjoinclass";
				}
				back(context);
				MobclickAgent.onEvent(ClassCreateActivity.this, role);
			} else if (result == null) {
				showToast("加入失败");
			} else {
				showToast(result.getError_msg());
			}
		}
	}

	/** 认领班级 */
	class TakeClass extends AsyncTask<Void, Void, ClassInfo> {
		private String code;

		public TakeClass(String code) {
			this.code = code;
		}

		public void execute1() {
			if (!loadTake) {
				loadTake = true;
				execute();
			}
		}

		@Override
		protected ClassInfo doInBackground(Void... arg0) {
			ClassInfo info = null;
			try {
				info = ClassManager.takeover(Constant.getUsername(), Constant.getLoginPasswd(), code);
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()));
			}
			return info;
		}

		@Override
		protected void onPostExecute(ClassInfo result) {
			super.onPostExecute(result);
			// Same success path as create, but the extra is 1, the screen always goes back and the
			// event is "classhandover".
			if (result != null && result.getCode() == 0) {
				ClassData.instance().setCurClass(result.getClasses().setIsowner(true));
				ClassData.instance().setOwnerClass(result.getClasses());
				loadTake = false;
				Intent intent = new Intent();
				intent.putExtra("data", 1);
				setResult(RESULT_OK, intent);
				back(context);
				MobclickAgent.onEvent(ClassCreateActivity.this, "classhandover");
			} else {
				loadTake = false;
				if (result != null) {
					showToast(result.getError_msg());
				}
			}
		}
	}
}
