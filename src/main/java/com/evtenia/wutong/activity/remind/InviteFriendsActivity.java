/*
 * Lets the user type a phone number and send an invitation for it to the server, or open the
 * contact-list screen instead. The submit click checks the number, then InviteF sends it through
 * ClassManager.invite on a background thread. The current class code is added when the static falg
 * is set. loadcreate keeps a second request from starting while one is running. The result message
 * is shown as an alert.
 */
package com.evtenia.wutong.activity.remind;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.evtenia.wutong.R;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;

public class InviteFriendsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set in execute1 and cleared in onPostExecute. While it is true, further submit clicks are
	 * ignored without any message.
	 */
	private boolean loadcreate = false;// true为正在加载中

	private TextView submit;
	/**
	 * Public and static, so its value is shared with InviteFriendsListActivity, whose task also
	 * reads it. The last value set decides which invite form both screens send.
	 */
	public static boolean falg = false;// true为班级联系人
	private LinearLayout submit1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends);
		findUI();
		initUI();
	}

	private void findUI() {
		submit = (TextView) findViewById(R.id.submit);
		phoneNum = (EditText) findViewById(R.id.phonenum);
		submit1 = (LinearLayout) findViewById(R.id.submit1);
	}

	private void initUI() {
		findViewById(R.id.public_top_left).setOnClickListener(this);
		submit.setOnClickListener(this);
		submit1.setOnClickListener(this);
	}

	private EditText phoneNum;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_top_left:
			back(this);
			break;
		case R.id.submit:
			// Only emptiness and a length of 11 are checked after trimming the ends. For example,
			// "138 0000 0000" has 13 characters and is rejected; the characters themselves are not
			// checked to be digits.
			String phone = phoneNum.getText().toString().trim();
			if ("".equals(phone)) {
				Toast.makeText(this, "手机号不可以为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (phone.length() != 11) {
				Toast.makeText(this, "手机号的格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			new InviteF(phone).execute1();

			break;
		case R.id.submit1:
			ActivityTools.goNextActivity(this, InviteFriendsListActivity.class);
			break;
		default:
			break;
		}

	}

	class InviteF extends AsyncTask<Void, Void, Resp> {

		private String phone;

		public InviteF(String phone) {
			super();
			this.phone = phone;
		}

		/**
		 * Shows the dialog and raises the flag on the UI thread before execute() starts the
		 * background work.
		 */
		public void execute1() {
			if (!loadcreate) {
				showWaitDialog("使劲加载中.....", false);
				loadcreate = true;
				execute();
			}
		}

		@Override
		protected Resp doInBackground(Void... arg0) {
			Resp lcs = null;
			// Any exception from the request is logged and leaves lcs null, which onPostExecute
			// reports as a failed invitation.
			try {
				if (falg) {
					lcs = ClassManager.invite(Constant.getUsername(),
							Constant.getLoginPasswd(), phone, ClassData
									.instance().getCurClass().getCode());
				} else {
					lcs = ClassManager.invite(Constant.getUsername(),
							Constant.getLoginPasswd(), phone);
				}
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()), e);
			}
			return lcs;
		}

		@Override
		protected void onPostExecute(Resp result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// The flag is cleared before the alert so the next submit can run. A non-null result
			// always shows the server's error_msg text, whatever its code.
			loadcreate = false;
			if (result == null) {
				CommonUtil.alert("邀请失败");
			} else {
				CommonUtil.alert(result.getError_msg());
			}
		}

	}

}
