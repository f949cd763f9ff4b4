/*
 * Background task that creates a class with the given name through ClassManager.create, using the
 * stored login and password. An exception is logged and leaves the result null. On the main
 * thread, only a non-null result with code 0 shows its error_msg as an alert; every other outcome
 * shows nothing.
 */
package com.evtenia.wutong.activity.classes;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.common.util.CommonUtil;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.model.classes.ClassInfo;
import com.evtenia.wutong.util.Constant;

/**
 * 创建班级
 */
public class CreateClass extends AsyncTask<Void, Void, ClassInfo> {

	private String name;
	private ListView view;

	public CreateClass(String name) {
		this.name = name;
	}

	@Override
	protected ClassInfo doInBackground(Void... params) {
	    ClassInfo result = null;
		try {
		    result = ClassManager.create(Constant.getUsername(), Constant.getLoginPasswd(), name);
		} catch (Exception e) {
			Log.i("test", String.valueOf(e.getMessage()));
		}
		return result;
	}

	@Override
	protected void onPostExecute(ClassInfo result) {
		super.onPostExecute(result);
		if (result != null) {
			if (result.getCode() == 0) {
				CommonUtil.alert(result.getError_msg());
			}
		}
	}

}
