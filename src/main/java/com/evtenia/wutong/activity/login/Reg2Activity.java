/*
 * Second registration step: the role chosen earlier arrives as the "role" extra and labels the
 * title, then the user registers by email (the default) or by phone with an SMS code. Clicking
 * submit shows a confirmation dialog, and only "继续" runs submit(), which checks the fields and
 * starts TaskRegistry. Getting a code runs TaskGetCode, and its success starts a 120-second
 * CountDown that keeps the code button disabled until it ends. The isGetCode_ing and isSubmit_ing
 * flags are set in each task's onPreExecute and cleared in onPostExecute, and they turn away
 * repeat taps while a request is in flight. After a successful registration jumpOP picks the next
 * screen from the stored role.
 */
package com.evtenia.wutong.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.common.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.MsgUserInfo;
import com.evtenia.wutong.activity.classes.ClassJoinActivity;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.edittext.inputfilter.UserNameOfInputFilter;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.model.User;
import com.evtenia.wutong.util.BroadcastTools;
import com.evtenia.wutong.util.Constant;

public class Reg2Activity extends BaseBActivity implements View.OnClickListener {
	/**
	 * Role code from the intent: 1 is teacher, 2 is parent, and any other value is shown as
	 * student; it is sent to the server as a string.
	 */
	private int role;
	private String roles;
	private EditText view_username, view_phone, view_password, view_code, view_email;
	private Button view_getcode, view_submit, reg_by_email, reg_by_phone;
	private ImageButton eye_psw;
	private LinearLayout email_layout, phone_layout, token_layout;
	/**
	 * True from daoJiShi() until CountDown.onFinish().
	 */
	private boolean isRun = false;
	/**
	 * Set by TaskGetCode before the request and cleared in its onPostExecute; getCode() refuses to
	 * send a second request while it is true.
	 */
	private boolean isGetCode_ing = false;
	/**
	 * Same guard for TaskRegistry, cleared in both its onPostExecute and onCancelled.
	 */
	private boolean isSubmit_ing = false;
	/**
	 * Tracks whether the password is currently shown as plain text; the eye button flips it.
	 */
	private boolean psw_visible = false;
	private boolean reg_with_phone = false; //用手机注册,默认使用邮箱注册
	private CountDown countDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login2);
		if(getIntent()!=null){
			// Bundle.getInt returns 0 for a missing key, and 0 falls through to the student label
			// below.
			role = getIntent().getExtras().getInt("role");
		}
		TextView tv_titlebar = (TextView) this.findViewById(R.id.tv_titlebar);
		if(role==1){
			roles = "老师";
		}else if(role==2){
			roles = "家长";
		}else{
			roles = "学生";
		}
		tv_titlebar.setText("创建"+roles+"帐号");

		view_username = (EditText) this.findViewById(R.id.reg_username);
		view_phone = (EditText) this.findViewById(R.id.reg_phone);
		view_email = (EditText) this.findViewById(R.id.e_mail);
		view_code = (EditText) this.findViewById(R.id.reg_code);
		view_getcode = (Button) this.findViewById(R.id.reg_getcode);
		view_password = (EditText) this.findViewById(R.id.reg_password);
		eye_psw = (ImageButton) this.findViewById(R.id.eye_psw);
		eye_psw.setOnClickListener(this);
		view_submit = (Button) this.findViewById(R.id.reg_submit);
		view_getcode.setOnClickListener(this);
		view_submit.setOnClickListener(this);

		reg_by_email = (Button) this.findViewById(R.id.reg_by_email);
		reg_by_phone = (Button) this.findViewById(R.id.reg_by_phone);
		reg_by_email.setOnClickListener(this);
		reg_by_phone.setOnClickListener(this);
		
		
		phone_layout = (LinearLayout) this.findViewById(R.id.phone_layout);
		email_layout = (LinearLayout) this.findViewById(R.id.email_layout);
		token_layout = (LinearLayout) this.findViewById(R.id.token_layout);
		
		//限制输入
		view_username.setFilters(UserNameOfInputFilter.inputFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page timing that onResume starts under the same name.
		MobclickAgent.onPageEnd("注册页面2");
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onResume() {
		titleManager.init(this);
		super.onResume();
		MobclickAgent.onPageStart("注册页面2");
		MobclickAgent.onResume(this);
		
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// The selected mode button gets white text and its "1" background, and the other gets the
		// blue title colour and its "2" background.
		int bg_colorDef = Color.parseColor("#ffffff");
		int bg_colorClic = this.getResources().getColor(
				R.color.blue_title_bottom);

		switch (v.getId()) {
		case R.id.eye_psw:
			if (!psw_visible) {
				view_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置EditText的密码可见
				psw_visible = true;
			} else {
				view_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置EditText的密码隐藏
				psw_visible = false;
			}
			break;
		case R.id.reg_submit:
			// Registration fixes the role for good, so the user confirms it first; the negative
			// button does nothing beyond dismissing the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(Reg2Activity.this)
					.setMessage("您选择的身份为："+roles+", 注册后身份将不可更改, 请确认是否继续");
			builder.setPositiveButton("继续", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							submit();
						}
					});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
			break;
		case R.id.reg_by_email:
			// Email mode hides both the phone field and the code row, and submit() then skips
			// their checks.
			reg_with_phone = false;
			phone_layout.setVisibility(View.GONE);
			token_layout.setVisibility(View.GONE);
			email_layout.setVisibility(View.VISIBLE);
			reg_by_email.setTextColor(bg_colorDef);
			reg_by_email.setBackgroundResource(R.drawable.bg_bt_register_email1);
			reg_by_phone.setTextColor(bg_colorClic);
			reg_by_phone.setBackgroundResource(R.drawable.bg_bt_register_phone2);
			break;
		case R.id.reg_by_phone:
			reg_with_phone = true;
			phone_layout.setVisibility(View.VISIBLE);
			token_layout.setVisibility(View.VISIBLE);
			email_layout.setVisibility(View.GONE);
			reg_by_email.setTextColor(bg_colorClic);
			reg_by_email.setBackgroundResource(R.drawable.bg_bt_register_email2);
			reg_by_phone.setTextColor(bg_colorDef);
			reg_by_phone.setBackgroundResource(R.drawable.bg_bt_register_phone1);
			break;
		case R.id.reg_getcode:
			getCode();
			break;

		default:
			break;
		}
	}
	//手机注册的验证码
	private void getCode() {
		CommonUtil.hideCurrActivitySoftInput(context);
		if(isGetCode_ing){
			CommonUtil.alert("正在请求验证码,请稍后...");
			return;
		}
		String phone = view_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			CommonUtil.alert("请输入 手机号码!");
			view_phone.requestFocus();
			return;
		}

		// Only a length floor and a leading 1 are checked, so "12345678901" passes and a 12-digit
		// number starting with 1 is not rejected here either.
		if (phone.length() < 11 || !phone.startsWith("1")) {
			CommonUtil.alert(context,"请正确输入 手机号码");
			view_phone.requestFocus();
			return;
		}

		new TaskGetCode(phone).execute();
	}
	
	/**
	 * Timer for the wait before another code can be requested: 120 one-second ticks, after which
	 * onFinish re-enables the code button.
	 */
	class CountDown extends CountDownTimer{
		private static final long countDownInterval = 1000L;
		private static final int longTime = 120;
		public int count = 0;
		public CountDown(){
			super(longTime*1000,countDownInterval);
			count=0;
		}
		public CountDown(long millisInFuture,long countDownInterval){
			super(millisInFuture,countDownInterval);
			count=0;
		}
		@Override
		public void onFinish() {
			count = 0;
			isRun = false;
			view_getcode.setText("获取验证码");
			view_getcode.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// count rises by one on each tick and the label shows 120 - count, so the first tick
			// shows 119 and the tenth shows 110.
			++count;
			view_getcode.setText("等待("+(longTime-count)+"秒)");
		}
	}

	/**
	 * 获取手机验证码
	 * 
	 */
	private class TaskGetCode extends AsyncTask<Void, Void, Resp> {
		private String phone;

		public TaskGetCode(String phone) {
			this.phone = phone;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isGetCode_ing = true;
			showWaitDialog("正在请求验证码,请稍后...", true);
		}

		@Override
		protected Resp doInBackground(Void... params) {
			Resp resp = null;
			try {
				// Any exception leaves resp null, and onPostExecute then reports a network
				// failure.
				resp = RequestManager.getMobileVerify(phone);
			} catch (Exception e) {}
			return resp;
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
			if (result != null) {// success
				// Code 0 means the request succeeded; any other code shows the server's error text
				// and leaves the button usable.
				if (result.getCode() == 0) {// success
					CommonUtil.alert("验证码请求成功,请注意查收!");
					// The button stays disabled while CountDown runs; its onFinish re-enables it.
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

	// 开始倒计时
	private void daoJiShi(){
		isRun=true;
		// Called only after a successful code request, and it replaces the field with a fresh
		// 120-second timer.
		countDown = new CountDown();
		countDown.start();
	}

	// 提交注册信息
	private void submit() {
		if(isSubmit_ing){
			CommonUtil.alert("正在提交注册数据,请稍后...");
			return;
		}
		CommonUtil.hideCurrActivitySoftInput(context);
		String real_name = view_username.getText().toString().trim();
		
		// A name with at least one character in U+4E00 to U+9FA5 needs 2 characters in total,
		// otherwise 6: "王五" passes, "Tom" fails because 3 < 6, and "Tom王" passes with length 4.
		if(!TextUtils.isEmpty(real_name)){
			int ezh = 0;
			// 判断是否为中文   
	        String chinese = "[\u4e00-\u9fa5]";
			// 获取每一个字符  
	        for (int i = 0; i < real_name.length(); i++) {  
	            // 获取一个字符  
	            String temp = real_name.substring(i, i + 1);  
	            // 判断是否为中文字符  
	            if (temp.matches(chinese)) {  
	            	ezh++;
	            }
	        }
	        if(ezh>0){
				if(real_name.length()<2){
					CommonUtil.alert("姓名带中文姓名不能少于2个中文字!");
					return;
				}
			}else{
				if(real_name.length()<6){
					CommonUtil.alert("姓名不带中文不能少于6个字符!");
					return;
				}
			}
		}else{// 用户名为空
			CommonUtil.alert("用户姓名不能为空!");
			view_username.requestFocus();
			return;
		}
		
		String phone = view_phone.getText().toString().trim();
		String email = view_email.getText().toString().trim();
		String code = view_code.getText().toString().trim();
		// Phone mode needs both a code and a well-formed phone number; email mode needs only a
		// non-empty email, with no format check.
		if(reg_with_phone){
			if (TextUtils.isEmpty(code)) {
				CommonUtil.alert("验证码 不能为空!");
				view_code.requestFocus();
				return;
			}
			
			if (TextUtils.isEmpty(phone) || phone.length() < 11
					|| !phone.startsWith("1")) {
				CommonUtil.alert("请正确输入 手机号码!");
				view_phone.requestFocus();
				return;
			}
		}else{
			if (TextUtils.isEmpty(email)) {
				CommonUtil.alert("请输入邮箱");
				return;
			}
		}
		
		// The account name is the phone or the email, depending on the mode. Phone, email and code
		// are still all copied into the User whatever the mode, even when they are empty.
		String username = reg_with_phone ? phone : email;
		String password = view_password.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			CommonUtil.alert("密码 不能为空!");
			view_password.requestFocus();
			return;
		}

		// The length is taken after trim, so leading or trailing spaces do not count toward the 6.
		if (password.length() < 6) {
			CommonUtil.alert("密码长度最少6个字符!");
			view_password.requestFocus();
			return;
		}

		User user = new User();
		user.setNickname(real_name);
		user.setUsername(username);
		user.setPhone(phone);
		user.setPassword(password);
		user.setEmail(email);
		user.setToken(code);
		user.setRole(role+"");
		new TaskRegistry(user,reg_with_phone).execute();
	}

	// 注册
	private class TaskRegistry extends AsyncTask<Void, Void, MsgUserInfo> {
		private User user;
		/**
		 * Captured at construction, so switching modes later does not change a request that has
		 * already started.
		 */
		private boolean reg_with_phone;

		public TaskRegistry(User user,boolean reg_with_phone) {
			this.user = user;
			this.reg_with_phone = reg_with_phone;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSubmit_ing = true;
			showWaitDialog("正在提交注册数据,请稍后...", true);
		}

		@Override
		protected MsgUserInfo doInBackground(Void... params) {
			MsgUserInfo msg = null;
			try {
				// Exceptions are swallowed here, and the null result is reported as a network
				// problem in onPostExecute.
				msg = RequestManager.register(user,this.reg_with_phone);
			} catch (Exception e) {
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
				// Here the code is compared as the string "0", while TaskGetCode compares Resp's
				// int code.
				if ("0".equals(result.getCode())) {// success
					CommonUtil.alert("注册成功!");
					jumpOP();
				} else {
					CommonUtil.alert(""+result.getError_msg());
				}
			} else {
				CommonUtil.alert("注册未成功,请检查网络!");
			}

		}

	}

	// 跳入操作页面
	private void jumpOP() {
		// 判断身份
		String role = Constant.getRole();
		// Routing uses the role held by Constant, not this screen's role field: 3 goes to class
		// joining, 2 to the parent home, 1 to the teacher home.
		if ("3".equals(role)) {
			// 加入班级
			Intent intent2 = new Intent(this, ClassJoinActivity.class); 
			startActivity(intent2); 
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			MobclickAgent.onEvent(this, "cregister");
			//通知关闭前面的页面
			BroadcastTools.sendBroadCast(this, "com.evtenia.wutong.finish",
					103);
			// The 103 broadcast goes out before finish(), so receivers on
			// "com.evtenia.wutong.finish" that act on 103, such as WXRegisteredActivity's, close
			// their screens too.
			finish();
		} else if ("2".equals(role)) {// 首页
			Intent intent5 = new Intent(this, MainActivity_P.class); 
			startActivity(intent5); 
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
			MobclickAgent.onEvent(this, "pregister");
			//通知关闭前面的页面
			BroadcastTools.sendBroadCast(this, "com.evtenia.wutong.finish",
					103);
			finish();
		} else if ("1".equals(role)) {// 首页
			Intent intent2 = new Intent(this, MainActivity_T.class);
			intent2.setAction("reg"); //注册进入不要欢迎页面
			startActivity(intent2); 
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			MobclickAgent.onEvent(this, "tregister");
			//通知关闭前面的页面
			BroadcastTools.sendBroadCast(this, "com.evtenia.wutong.finish",
					103);
			finish();
		} else {
			// An unknown role sends no broadcast, so earlier screens stay open.
			CommonUtil.alert("无法判断身份!");
			finish();
		}

	}
}
