/*
 * Shows a form for creating a class and sends the entered name to the server. The submit handler
 * reads the trimmed name and alerts if it is empty; otherwise it starts CreateClass. CreateClass
 * calls ClassManager.create off the UI thread with the stored username and password, and alerts on
 * the UI thread when no result comes back. Page start and end are reported to the analytics agent
 * in onResume and onPause.
 */
package com.evtenia.wutong.activity.classes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.model.classes.ClassInfo;
import com.evtenia.wutong.util.Constant;

public class ClassMemberActivity extends BaseActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_seting);
		initUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the page timing that onResume opens under the same page name, so the two strings
		// must stay identical.
		MobclickAgent.onPageEnd("班级成员页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("班级成员页面");
		MobclickAgent.onResume(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_top_left:
			back(this);
			break;
		case R.id.submit: {
			String name = ((EditText) findViewById(R.id.class_name_code))
					.getText().toString().trim();
			// The value was trimmed above, so a name of only spaces counts as empty and is
			// rejected.
			if (TextUtils.isEmpty(name)) {
				CommonUtil.alert("不能为空!");
				((EditText) findViewById(R.id.class_name_code)).requestFocus();
			} else {
				try {
					new CreateClass(name).execute();
				} catch (Exception e) {
					Log.i("test", "sdfsafasfa");
				}
			}
		}
			break;
		}
	}

	private void initUI() {
		((TextView) findViewById(R.id.public_title)).setText("创建班级");
		((EditText) findViewById(R.id.class_name_code)).setHint("请输入班级名称");
		findViewById(R.id.public_top_left).setOnClickListener(this);
	}

	class CreateClass extends AsyncTask<Void, Void, ClassInfo> {
		private String name;

		public CreateClass(String name) {
			this.name = name;
		}

		@Override
		protected ClassInfo doInBackground(Void... params) {
			try {
				return ClassManager.create(Constant.getUsername(), Constant
						.getLoginPasswd(), name);
			} catch (Exception e) {
				// Any failure is logged and turned into a null result, which onPostExecute reports
				// as a failed creation.
				Log.i("test", "create class failed", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ClassInfo ret) {
			super.onPostExecute(ret);
			if (ret != null) {
				ret.getCode();
			} else {
				CommonUtil.alert("创建失败!");
			}
		}
	}
}
