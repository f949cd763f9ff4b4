/*
 * Shows one discussion member's profile, taken from the launching intent under "u_info": avatar,
 * name with role, and buttons to call the member or start a private conversation with them.
 * initView fills the views from that member and hides the call button when no phone number is set.
 * A private-chat click posts a create request through NetWorkTask with REQUEST_CREATE_PRIVATETALK
 * as its id. onNetWorkResponse receives the reply under that id and opens SessionDetailActivity on
 * the new session.
 */
package com.evtenia.wutong.activity.discuss;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.discuss.CreateDiscussionResponse;
import com.evtenia.wutong.activity.bean.discuss.MembersInDiscussion;
import com.evtenia.wutong.activity.bean.discuss.P_session;
import com.evtenia.wutong.activity.bean.discuss.SessionList;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseBActivity implements View.OnClickListener,INetWorkCallBack{

	private ImageView iv_photo;
	private TextView tv_name;
	private Button call_me;
	private Button private_chat;
	/**
	 * Request code shared by the outgoing NetWorkTask and the switch in onNetWorkResponse; the two
	 * must match for the reply to be handled.
	 */
	private final static int REQUEST_CREATE_PRIVATETALK = 100016;
	private String name;
	private MembersInDiscussion members;
    private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// initView reads members straight away, so it must be assigned before that call.
		members = (MembersInDiscussion) getIntent().getExtras().getSerializable("u_info");
		initView();
		
	}

	private void initView(){
		//头像
		iv_photo = (ImageView)findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
		//姓名
		tv_name = (TextView)findViewById(R.id.tv_name);
		// Role codes 1, 2 and 3 become teacher, parent and student labels; any other value is
		// shown as the raw code.
		String role = members.getRole();
		if(role.equals("1")){
			role = "老师";
		}else if(role.equals("2")){
			role = "家长";
		}else if(role.equals("3")){
			role = "学生";
		}
		String s = members.getName()+"("+role+")";
		// The first "(" splits the name from the role label. For example "Li(teacher)" gives 2, so
		// characters 0–2 get a 40px span and the rest get 30px; a "(" inside the name itself would
		// move the split there.
		int name = s.indexOf("(");
		SpannableStringBuilder sb = new SpannableStringBuilder(s);
		sb.setSpan(new AbsoluteSizeSpan(40),0,name, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		sb.setSpan(new AbsoluteSizeSpan(30),name, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv_name.setText(sb);
		String imageUrl = members.getHeadsmallurl();
		imageUrl = URLDecoder.decode(imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl,iv_photo,
				ImageLoaderUtil.getDisplayImageOptions(0, 160));
		
		private_chat = (Button)findViewById(R.id.private_chat);
		call_me = (Button)findViewById(R.id.call_me);
		String phone = members.getPhone();
		// Hiding the button when the phone is null or empty keeps the call action out of reach;
		// onClick repeats the same check as a fallback.
		if(phone==null||phone.equals("")){
			call_me.setVisibility(View.GONE);
		}
		private_chat.setOnClickListener(this);
		call_me.setOnClickListener(this);
		
	}
	
	
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		titleManager.init(this);
		super.onResume();
	
	}

	@Override
	public int getId() {
		return 10010;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.private_chat:
			// The server takes the member list as a JSON array, so member id 42 becomes "[42]".
			// The reply arrives later in onNetWorkResponse.
			ArrayList<Integer> add_to_discuss_list = new ArrayList<Integer>();
			add_to_discuss_list.add(members.getId());
			Gson gson = new Gson();
			Map<String, String> map = new HashMap<String, String>();
			map.put("login", Constant.getUsername());
			map.put("passwd", Constant.getLoginPasswd());
			map.put("userlist", gson.toJson(add_to_discuss_list));
			map.put("name", name);
			new NetWorkTask(UserInfoActivity.this,REQUEST_CREATE_PRIVATETALK)
			.execute(REQUEST_CREATE_PRIVATETALK,map,1);
			break;
		case R.id.call_me:
			String phone = members.getPhone();
			if(phone==null||phone.equals("")){
				showToast("该成员未填写手机号");
			}else{
				// ACTION_CALL dials right away with no dialer confirmation, which Android allows
				// only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				startActivity(intent);
			}
            break;
		}
	}

	@Override
	public void onNetWorkResponse(int id, Object resp) {
		// A null reply is dropped silently, as are the parse failures caught below, so the user
		// gets no feedback in those cases.
		if(null==resp){
			return ;
		}
		switch (id) {
		case REQUEST_CREATE_PRIVATETALK:
			try {
				CreateDiscussionResponse cdr = ModelParser.getObjectfromJson(resp.toString(), CreateDiscussionResponse.class);
				// Code 0 is success. Only the session id and name are copied into a SessionList,
				// which SessionDetailActivity receives under "session"; any other code shows the
				// server's error message.
				if(cdr.getCode()==0){//0表示成功
					cdr.getSession().getName();
					Bundle b = new Bundle();
					P_session p_session = cdr.getSession();
					SessionList sl = new SessionList();
					sl.setId(p_session.getId());
					sl.setName(p_session.getName());
					b.putSerializable("session", sl);
					ActivityTools.goNextActivity(UserInfoActivity.this, SessionDetailActivity.class, b);
					MobclickAgent.onEvent(this, "newp2psession");
					
				}else{
					showToast(cdr.getError_msg());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (CommonException e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
	
}
