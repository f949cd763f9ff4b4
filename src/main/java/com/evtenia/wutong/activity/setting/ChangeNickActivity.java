/*
 * Lets the user edit their display name and send it to the server. onCreate fills the field with
 * the stored name and wires the OK button. The button sends login, password and the trimmed name
 * as an UPDATE_USER_INFO request through NetWorkTask, with this activity as the callback.
 * onNetWorkResponse parses the reply as MsgUserInfoInteger. Code 0 stores the name returned by the
 * server in Constant and closes the screen; any other code shows a failure toast.
 */
package com.evtenia.wutong.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.common.base.BaseBActivity;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.MsgUserInfoInteger;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称
 */
public class ChangeNickActivity extends BaseBActivity implements INetWorkCallBack{
	private EditText et_nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nickname);
		et_nickname=(EditText) findViewById(R.id.et_nickname);
		Button btn_ok=(Button) findViewById(R.id.btn_ok);
		
		//默认显示昵称
		String name = Constant.getName();
		if(name!=null && !name.equals("")){
			et_nickname.setText(name);
			Editable edb = et_nickname.getText();
			// Puts the cursor after the last character of the filled-in name, so typing adds to it
			// instead of inserting at the start.
			et_nickname.setSelection(edb.length());
		}
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes an entry of only spaces count as empty, so it is rejected before
				// any request is built.
				String name=et_nickname.getText().toString().trim();
				if (name.equals("")) {
					showToast("姓名不可以为空");
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("login", Constant.getUsername());
					map.put("passwd", Constant.getLoginPasswd());
					map.put("name", name);
					// The request id goes to both the constructor and execute, and the reply comes
					// back to onNetWorkResponse under that same id.
					new NetWorkTask(ChangeNickActivity.this, UrlIds.UPDATE_USER_INFO).execute(UrlIds.UPDATE_USER_INFO,map,1);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		titleManager.init(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public int getId() {
		return 10012;// 页面id
	}

	@Override
	public void onNetWorkResponse(int requestId, Object response) {
		if(response!=null){
		switch (requestId) {
		case UrlIds.UPDATE_USER_INFO:
			try {
				MsgUserInfoInteger info = ModelParser.getObjectfromJson(
						response.toString(), MsgUserInfoInteger.class);
				// On success the name saved locally is the one the server sends back, not the
				// typed text; a parse or null-field exception falls into the catch and shows the
				// network error toast.
				if (info.getCode() == 0) {
					String name=info.getUser().getName();
					Constant.setName(name);
					showToast("修改成功!");
					finish();
				}else{
					showToast("修改失败!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("网络错误!");
			}
			break;
		}
		}else{
			showToast("网络错误!");
		}
		
	}
}
