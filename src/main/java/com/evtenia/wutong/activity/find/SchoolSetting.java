/*
 * Shows the bound school's name and code, read from the default SharedPreferences under
 * school_name and school_code, and lets the user unbind it. The unbind button sends the stored
 * login and password as an UNBIND_SCHOOL request. The callback parses a MsgUnBindInfo; on code 0
 * it resets Constant to a school flag of 0 and an empty school brief, then closes the screen. Code
 * 1 shows a failure toast, and a null result shows a request-failed toast.
 */
package com.evtenia.wutong.activity.find;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.MsgUnBindInfo;
import com.evtenia.wutong.activity.bean.schoolbrief;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面:学校信息展示，解除绑定Activity
 */
public class SchoolSetting extends BaseBActivity implements View.OnClickListener,
		INetWorkCallBack {
	private TextView name, code;
	private ImageButton unbind_school;
	/**
	 * Default preferences of the app. The texts shown are whatever was last stored there, or an
	 * empty string when a key is missing.
	 */
	private SharedPreferences sp;
	private SchoolSetting instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.instance = this;
		setContentView(R.layout.school_setting);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
	}

	private void initView() {
		name = (TextView) findViewById(R.id.name);
		code = (TextView) findViewById(R.id.code);
		name.setText(sp.getString("school_name", ""));
		code.setText(sp.getString("school_code", ""));
		unbind_school = (ImageButton) findViewById(R.id.unbind_school);
		unbind_school.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟使用情况统计
		MobclickAgent.onPageEnd("学校设置页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		titleManager.init(this);
		super.onResume();
		// 友盟使用情况统计
		MobclickAgent.onPageStart("学校设置页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public int getId() {
		return 10001;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.unbind_school:
			Map<String, String> unbind = new HashMap<String, String>();
			unbind.put("login", Constant.getUsername());
			unbind.put("passwd", Constant.getLoginPasswd());
			new NetWorkTask(this,this).execute(UrlIds.UNBIND_SCHOOL,unbind,1);
			break;
		default:
			break;
		}
	}
	@Override
	public void onNetWorkResponse(int requestId, Object result) {
		if(result!=null){
		switch (requestId){
		case UrlIds.UNBIND_SCHOOL:
			try {
				MsgUnBindInfo unbind_info = ModelParser.getObjectfromJson(result.toString(), MsgUnBindInfo.class);
				int code=Integer.valueOf(unbind_info.getCode());
				switch (code){
				case 0:
					// The school name in this toast comes from preferences, not from the server
					// reply.
					showToast("解除绑定[" + sp.getString("school_name", "") + "]成功");
					// A brief with id 0 and empty name and code replaces the bound school in
					// Constant, together with the school flag 0 set just before.
					schoolbrief brief_init=new schoolbrief();
					brief_init.setId(0);
					brief_init.setName("");
					brief_init.setCode("");
					Constant.setSchool(0);
					Constant.setSchoolBrief(brief_init);
					
					instance.finish();
					break;
				case 1:
					showToast("解除失败");
					break;
				// Codes other than 0 and 1 are ignored, with no feedback to the user.
				default:
					break;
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
