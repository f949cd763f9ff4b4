/*
 * Routes the app at launch without showing a layout. A logged-in user goes to the main screen for
 * role '1', '2' or '3'. Any other role value is first saved as '1' and sent to the role-1 screen.
 * Without a login, the user goes to Login2Activity. The activity then finishes itself, so back
 * from the target screen does not return here.
 */
package com.evtenia.wutong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtenia.wutong.activity.login.Login2Activity;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.util.Constant;

public class JumpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constant.isLogin()){
			String role = Constant.getRole();
			if("1".equals(role)){
				Intent intent = new Intent(JumpActivity.this,MainActivity_C.class);
				startActivity(intent);
			} else if("2".equals(role)){
				Intent intent = new Intent(JumpActivity.this,MainActivity_P.class);
				startActivity(intent);
			} else if("3".equals(role)){
				Intent intent = new Intent(JumpActivity.this,MainActivity_T.class);
				startActivity(intent);
			} else {
				Constant.setRole("1");
				Intent intent = new Intent(JumpActivity.this,MainActivity_C.class);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(JumpActivity.this,Login2Activity.class);
			startActivity(intent);
		}
		JumpActivity.this.finish();
	}
}
