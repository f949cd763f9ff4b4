/*
 * Both buttons pass the shared number check in onClick. Getting a code runs TaskGetCode off the
 * main thread. Confirming sends the login, password, new phone and the code as token to the
 * user-update request. Only an answer with numeric code 0 stores the phone in Constant and closes
 * the screen.
 */
package com.evtenia.wutong.activity.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.common.base.BaseBActivity;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.MsgUserInfoInteger;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.manager.TitleIds;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定或修改手机：短信验证码（同注册），验证后更新个人资料中的手机号
 */
public class UpdateTelephoneActivity extends BaseBActivity implements View.OnClickListener,
		INetWorkCallBack {
	private EditText et_phone, et_code;
	private Button btn_getcode;
	/**
	 * The last validated number, written on each click and read by onNetWorkResponse, so later
	 * edits to the box do not change what is saved.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_telephone);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		// Prefilled with the stored number.
		et_phone.setText(Constant.getPhone());
	}

	@Override
	protected void onResume() {
		titleManager.init(this);
		super.onResume();
	}

	@Override
	public int getId() {
		return TitleIds.UPDATE_TELEPHONE;
	}

	@Override
	public void onClick(View v) {
		phone = et_phone.getText().toString().trim();
		// 与注册相同的号码规则：11位，以1开头
		if (phone.length() < 11 || !phone.startsWith("1")) {
			showToast("请正确输入 手机号码");
			return;
		}
		switch (v.getId()) {
		case R.id.btn_getcode:
			// Disabled until the request returns, so repeated taps cannot ask for several codes;
			// onPostExecute enables it again in every case.
			btn_getcode.setEnabled(false);
			new TaskGetCode().execute(phone);
			break;
		case R.id.btn_ok:
			String code = et_code.getText().toString().trim();
			if (code.equals("")) {
				showToast("请输入验证码");
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("login", Constant.getUsername());
			map.put("passwd", Constant.getLoginPasswd());
			map.put("phone", phone);
			map.put("token", code);
			new NetWorkTask(this, this).execute(UrlIds.UPDATE_USER_INFO, map, 1);
			break;
		}
	}

	private class TaskGetCode extends AsyncTask<String, Void, Resp> {
		@Override
		protected Resp doInBackground(String... params) {
			try {
				return RequestManager.getMobileVerify(params[0]);
			} catch (Exception e) {
				// Any exception becomes null, which onPostExecute reports as a network failure.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Resp result) {
			btn_getcode.setEnabled(true);
			// Resp's code is numeric, 0 meaning success, unlike SimpleMsg's string code.
			if (result == null) {
				showToast("请求失败,请检查网络!");
			} else if (result.getCode() == 0) {
				showToast("验证码请求成功,请注意查收!");
			} else {
				showToast(result.getError_msg());
			}
		}
	}

	@Override
	public void onNetWorkResponse(int requestId, Object response) {
		if (response == null) {
			showToast("网络错误!");
			return;
		}
		try {
			MsgUserInfoInteger info = ModelParser.getObjectfromJson(response.toString(),
					MsgUserInfoInteger.class);
			if (info.getCode() == 0) {
				// 以手机号登录时，登录名随手机号一起改
				if (Constant.getUsername().equals(Constant.getPhone())) {
					Constant.setUsername(phone);
				}
				// Saved after the username check, because that check compares against the old
				// phone.
				Constant.setPhone(phone);
				showToast("修改成功!");
				finish();
			} else {
				showToast(info.getError_msg());
			}
		} catch (Exception e) {
			// Parse errors and a null info both reach this catch and show the same network error.
			showToast("网络错误!");
		}
	}
}
