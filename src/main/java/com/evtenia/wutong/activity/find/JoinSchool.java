/*
 * Binds the user's account to a school by code. A click on the join button sends the trimmed code
 * with the stored login and password as a BIND_SCHOOL request, and the callback parses the reply
 * into a MsgBindInfo. Code 0 stores the returned school brief and a school flag of 1 in Constant,
 * logs a bindschool event and moves on to SchoolSetting. Other codes toast the server's error
 * message. Resume and pause report the page to Umeng analytics.
 */
package com.evtenia.wutong.activity.find;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.common.base.BaseBActivity;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.MsgBindInfo;
import com.evtenia.wutong.activity.bean.schoolbrief;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面:绑定学校Activity
 */
public class JoinSchool extends BaseBActivity implements View.OnClickListener,
		INetWorkCallBack {
	private EditText school_key;
	private Button join;
	private String key_str;
	/**
	 * Self-reference set in onCreate; the callback uses it to finish this screen and as the
	 * context for opening the next one.
	 */
	private JoinSchool instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.instance = this;
		setContentView(R.layout.join_school);
		initView();
	}

	private void initView() {
		school_key = (EditText) findViewById(R.id.school_key);
		join = (Button) findViewById(R.id.join);
		join.setOnClickListener(this);
	}

	protected void onPause() {
		super.onPause();
		// 友盟使用情况统计
		MobclickAgent.onPageEnd("加入学校页面");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		titleManager.init(this);
		super.onResume();
		// 友盟使用情况统计
		MobclickAgent.onPageStart("加入学校页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public int getId() {
		return 10002;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.join:
			// Only leading and trailing whitespace is removed. An empty code is still sent, and
			// the server's reply decides the outcome.
			key_str = school_key.getText().toString().trim();
			Map<String, String> join = new HashMap<String, String>();
			join.put("login", Constant.getUsername());
			join.put("passwd", Constant.getLoginPasswd());
			join.put("schoolcode", key_str);
			new NetWorkTask(this,this).execute(UrlIds.BIND_SCHOOL,join,1);
			break;
		default:
			break;
		}
	}
	@Override
	public void onNetWorkResponse(int requestId, Object result) {
		if(result!=null){
		switch (requestId) {
		case UrlIds.BIND_SCHOOL:
			try {
				MsgBindInfo bind_info = ModelParser.getObjectfromJson(result.toString(), MsgBindInfo.class);
				int code=Integer.valueOf(bind_info.getCode());
				switch (code){
				case 0:
					String stu_name=bind_info.getSchool().getName();
					showToast("绑定[" + stu_name + "]成功");
					schoolbrief brief=bind_info.getSchool();
					Constant.setSchoolBrief(brief);
					Constant.setSchool(1);
					MobclickAgent.onEvent(this, "bindschool");
					// finish is called before SchoolSetting is launched, so going back from
					// SchoolSetting does not return to this screen.
					instance.finish();
					ActivityTools.goNextActivity(instance, SchoolSetting.class);
					break;
				default:
					String msg=bind_info.getError_msg();
					showToast(msg);
				}
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (CommonException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}else{
		showToast("请求失败");
	}
	}
}
