/*
 * Runs the forgotten-password screen: the user enters a phone number or email address, asks for a
 * verification code, then submits the code with a new password. Input containing "@" requests a
 * code through NetWorkTask, whose reply arrives in onNetWorkResponse. A phone number uses
 * TaskGetCode, and success there disables the code button and starts a 120-second CountDown.
 * Submitting runs TaskChangePwd, and a "0" result code sends the user to the main screen for the
 * stored role. The isGetCode_ing and isSubmit_ing flags are set in each task's onPreExecute so
 * that repeat taps are refused while a request runs.
 */
package com.evtenia.wutong.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.MsgUserInfo;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 *
 */
public class ForgetPWDActivity extends BaseActivity implements
		View.OnClickListener, INetWorkCallBack {
	/**
	 * Set to this activity in onCreate and used wherever an activity context is needed for
	 * intents, alerts and hiding the keyboard.
	 */
	private ForgetPWDActivity context;
	private View view_back;
	private EditText view_phone, view_code, view_password;
	private Button view_getcode, view_submit;
	private CountDown countDown;
	private ImageButton eye_psw;
	/**
	 * Set true in TaskGetCode.onPreExecute and cleared in its onPostExecute; the email path never
	 * sets it.
	 */
	private boolean isGetCode_ing = false;
	private boolean isSubmit_ing = false;
	/**
	 * Set true when a countdown starts and false in CountDown.onFinish.
	 */
	private boolean isRun = false;

	/**
	 * Starts false, so the first tap on the eye button reveals the password.
	 */
	private boolean psw_visible = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_forget_pwd);

		initUI();
	}

	/**
	 * 初始化视图
	 */
	private void initUI() {
		view_back = findViewById(R.id.public_top_left);
		view_back.setOnClickListener(this);
		view_phone = (EditText) findViewById(R.id.forget_phone);
		view_code = (EditText) findViewById(R.id.forget_code);
		view_getcode = (Button) findViewById(R.id.forget_getcode);
		view_password = (EditText) findViewById(R.id.forget_password);

		view_submit = (Button) findViewById(R.id.forget_submit);

		eye_psw = (ImageButton) findViewById(R.id.eye_psw);
		eye_psw.setOnClickListener(this);

		view_getcode.setOnClickListener(this);
		view_submit.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("忘记密码页面");
		MobclickAgent.onResume(this);
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// The keyboard is hidden before the busy check, so it closes even when the request is
		// refused.
		CommonUtil.hideCurrActivitySoftInput(context);
		if (isGetCode_ing) {
			CommonUtil.alert("正在请求验证码,请稍后...");
			return;
		}
		String phone = view_phone.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			CommonUtil.alert("请输入手机号或邮箱号!");
			view_phone.requestFocus();
		} else if (phone.contains("@")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("email", phone);
			new NetWorkTask(this, this).execute(UrlIds.GET_EMAIL_TOKEN, map, 1);
		} else if (phone.length() >= 11 && phone.startsWith("1")) {
			new TaskGetCode(phone).execute();
		} else {
			CommonUtil.alert(context, "请正确输入 手机号码");
			view_phone.requestFocus();
		}
	}

	/**
	 * 开始倒计时
	 */
	private void daoJiShi() {
		isRun = true;
		// A new CountDown is created on each call, so the label always restarts from the full 120
		// seconds.
		countDown = new CountDown();
		countDown.start();
	}

	/**
	 * 提交
	 */
	private void submit() {
		// Unlike getCode, the busy check comes before hiding the keyboard, so a refused tap leaves
		// the keyboard open.
		if (isSubmit_ing) {
			CommonUtil.alert("正在提交数据,请稍后...");
			return;
		}
		CommonUtil.hideCurrActivitySoftInput(context);
		String phone = view_phone.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			CommonUtil.alert("用户名不能为空!");
			view_phone.requestFocus();
		} else {
			String code = view_code.getText().toString().trim();

			if (TextUtils.isEmpty(code)) {
				CommonUtil.alert("验证码 不能为空!");
				view_code.requestFocus();
			} else {

				String password = view_password.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					CommonUtil.alert("密码 不能为空!");
					view_password.requestFocus();
				} else {
					// The verification code is passed in the constructor's third slot, which
					// TaskChangePwd stores as token.
					new TaskChangePwd(phone, password, code).execute();
				}
			}
		}
	}

	/**
	 * 根据身份跳转到对应主界面
	 */
	private void jumpOP() {
		String role = Constant.getRole();
		// Roles "1", "2" and "3" open MainActivity_T, _P and _C. Any other role still closes this
		// screen, after the alert.
		if ("1".equals(role)) {
			Intent intent = new Intent(context, MainActivity_T.class);
			next(intent);
			this.finish();
		} else if ("2".equals(role)) {
			Intent intent = new Intent(context, MainActivity_P.class);
			next(intent);
			this.finish();
		} else if ("3".equals(role)) {
			Intent intent = new Intent(context, MainActivity_C.class);
			next(intent);
			this.finish();
		} else {
			CommonUtil.alert("无法判断身份!");
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.public_top_left:
			back(context);
			break;
		case R.id.forget_getcode:
			getCode();
			break;
		case R.id.eye_psw:
			if (!psw_visible) {
				view_password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				psw_visible = true;
			} else {
				view_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				psw_visible = false;
			}

			break;

		case R.id.forget_submit:
			submit();
			break;

		}
	}

	@Override
	public void onNetWorkResponse(int requestId, Object response) {
		// A null response is dropped without any alert. Only GET_EMAIL_TOKEN is handled, and it
		// alerts only when "code" is 0. Any other code is silent, and a parse failure is only
		// printed.
		if (response == null) {
			return;
		}
		switch (requestId) {
		case UrlIds.GET_EMAIL_TOKEN:
			try {
				JSONObject jsonObject = new JSONObject((String) response);
				int resultCode = jsonObject.getInt("code");
				if (resultCode == 0) {
					CommonUtil.alert("请求验证码成功，请登录邮箱查看验证码");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 密码重置
	 *
	 */
	private class TaskChangePwd extends AsyncTask<Void, Void, MsgUserInfo> {
		/**
		 * token holds the verification code the user typed, not a server-issued value.
		 */
		private String password, phone, token;

		public TaskChangePwd(String phone, String password, String token) {
			super();
			this.phone = phone;
			this.password = password;
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSubmit_ing = true;
			showWaitDialog("正在重置密码,请稍后...", true);
		}

		@Override
		protected MsgUserInfo doInBackground(Void... params) {
			MsgUserInfo result = null;
			try {
				// Any exception is swallowed and leaves result null, which onPostExecute reports
				// as a network failure.
				result = RequestManager.forgetPassword(phone, password, token);
			} catch (Exception e) {
			}
			return result;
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
			if (result != null) {
				// Here the result code is compared as the string "0", while TaskGetCode compares
				// Resp's code as the int 0.
				if ("0".equals(result.getCode())) {
					CommonUtil.alert("密码重置成功!");
					jumpOP();
				} else {
					CommonUtil.alert("密码重置失败," + result.getError_msg());
				}
			} else {
				CommonUtil.alert("密码重置失败,请检查网络!");
			}
		}
	}

	/**
	 * 请求手机验证码
	 *
	 */
	private class TaskGetCode extends AsyncTask<Void, Void, Resp> {

		private String phone;

		public TaskGetCode(String phone) {
			super();
			this.phone = phone;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button is not disabled here; it is enabled or disabled only once the result
			// arrives.
			isGetCode_ing = true;

			showWaitDialog("正在请求验证码,请稍后...", true);
		}

		@Override
		protected Resp doInBackground(Void... params) {
			Resp result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports as a network
				// failure.
				result = RequestManager.getMobileVerify(phone);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			view_getcode.setEnabled(true);
			closeWaitDialog();
		}

		@Override
		protected void onPostExecute(Resp result) {
			super.onPostExecute(result);
			isGetCode_ing = false;
			closeWaitDialog();
			if (result != null) {
				// Success disables the button until the countdown ends; a server error or a null
				// result re-enables it.
				if (result.getCode() == 0) {
					CommonUtil.alert("验证码请求成功,请注意查收!");
					view_getcode.setEnabled(false);
					daoJiShi();
				} else {
					CommonUtil.alert(result.getError_msg());
					view_getcode.setEnabled(true);
				}
			} else {
				CommonUtil.alert("请求失败,请检查网络!");
				view_getcode.setEnabled(true);
			}
		}
	}

	class CountDown extends CountDownTimer {
		/**
		 * With a 1000 ms interval and 120 steps, the default timer runs for 120000 ms and ticks
		 * once a second.
		 */
		private static final long countDownInterval = 1000L;
		private static final int longTime = 120;
		public int count = 0;

		public CountDown() {
			// The total time is computed in long arithmetic: 120 * 1000L = 120000.
			super(longTime * countDownInterval, countDownInterval);
			count = 0;
		}

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public CountDown(long millisInFuture, long countDownInterval) {
			// Custom timings change the ticks, but the label still counts down from longTime, so
			// the shown seconds may not match.
			super(millisInFuture, countDownInterval);
			count = 0;
		}

		@Override
		public void onFinish() {
			// count is reset and the button is re-enabled with its original text, ready for the
			// next request.
			count = 0;
			isRun = false;
			view_getcode.setText("获取验证码");
			view_getcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// count grows by one per tick, and the label shows longTime - count: the first tick
			// reads 等待(119秒) and the tenth reads 等待(110秒).
			count++;
			view_getcode.setText("等待(" + (longTime - count) + "秒)");
		}
	}
}
