/*
 * Lets the user rename the current class. The screen reuses the class-creation layout and fills
 * its field with the current class's name from ClassData. On submit, an AsyncTask sends the
 * trimmed name, the stored login and password, and the current class code to ClassManager.update.
 * On success the cached class data takes the new name and the screen closes with the same slide
 * animation as the back button.
 */
package com.evtenia.wutong.activity.classes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.common.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.model.classes.ClassInfo;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;

/**
 * 更改班级名
 */
public class ClassUpdateActivity extends BaseBActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The class_create layout is shared with class creation, so initUI must run after
		// setContentView to relabel the title and button and prefill the field.
		setContentView(R.layout.class_create);
		initUI();
	}

	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so the analytics
		// library can pair the two calls.
		MobclickAgent.onPageEnd("班级数据更新页面");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("班级数据更新页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_top_left:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.submit:
			// Trimming makes a name of only spaces count as empty, so it is rejected below and
			// focus returns to the field.
			String name = ((EditText) findViewById(R.id.class_name_code))
					.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				CommonUtil.alert("不能为空!");
				((EditText) findViewById(R.id.class_name_code)).requestFocus();
				return;
			}
			try {
				// The request runs on AsyncTask's background thread, and the current class code is
				// read there, not at click time; only the name is captured here.
				ClassUpdate create = new ClassUpdate(name);
				create.execute();
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	private void initUI() {
		((TextView) findViewById(R.id.public_title)).setText("更改名称");
		((Button) findViewById(R.id.submit)).setText("保存");
		((EditText) findViewById(R.id.class_name_code)).setHint("");
		((EditText) findViewById(R.id.class_name_code)).setText(ClassData
				.instance().getCurClass().getName());

		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.public_top_left).setOnClickListener(this);
	}

	class ClassUpdate extends AsyncTask<Void, Void, ClassInfo> {

		/**
		 * The trimmed name from the click; onPostExecute also writes it into ClassData after
		 * success.
		 */
		private String name;

		public ClassUpdate(String name) {
			this.name = name;
		}

		@Override
		protected ClassInfo doInBackground(Void... params) {
			ClassInfo result = null;
			try {
				// Any exception is logged and null is returned, which onPostExecute handles the
				// same way as a failed response.
				result = ClassManager.update(Constant.getUsername(),
						Constant.getLoginPasswd(), ClassData.instance()
								.getCurClass().getCode(), name);
			} catch (Exception e) {
				Log.i("test", "class update failed", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ClassInfo result) {
			super.onPostExecute(result);
			// A failed request or an exception in doInBackground arrives here as null and leaves
			// the screen open with an error message. Only code 0 updates the cached class data with the
			// new name and closes.
			if (result != null && result.getCode() == 0) {
				ClassData.instance().updateOwner(result.getClasses(), name);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				CommonUtil.alert("保存失败!");
			}
		}
	}

	@Override
	public int getId() {
		return 0;
	}

}
