/*
 * Shows the settings screen for one discussion group. onResume reads the session id and title from
 * the "wutong" preferences and requests the session detail. onNetWorkResponse handles that reply
 * and every later reply, dispatching on the request id. A detail or kick reply fills the push
 * checkbox and quit-button visibility, then posts requestSuccess to the handler, which rebuilds
 * the member grid and appends action tiles. onItemClick uses the same tile order to decide whether
 * a tap means invite, enter delete mode, kick a member, open the user's own settings or show
 * another member's profile.
 */
package com.evtenia.wutong.activity.discuss;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.SimpleMsg;
import com.evtenia.wutong.activity.bean.discuss.MembersInDiscussion;
import com.evtenia.wutong.activity.bean.discuss.OwnerBrief;
import com.evtenia.wutong.activity.bean.discuss.SessionDetailInfo;
import com.evtenia.wutong.activity.setting.SettingActivity;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.AsyncBitmapLoader;
import com.evtenia.wutong.util.BroadcastTools;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.util.ViewsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscussionSettingActivity extends BaseBActivity implements View.OnClickListener, INetWorkCallBack, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{
	/**
	 * Handler message code that rebuilds the grid; it is sent after a successful detail load and
	 * after a successful kick.
	 */
	public static final int requestSuccess = 200;
	/**
	 * Holds this activity, which is passed to NetWorkTask as both context and callback.
	 */
	private DiscussionSettingActivity instance;
	private SharedPreferences sp;

	private Button quit_discussion ;
	private TextView discuss_name;
	private CheckBox is_accept_push ;
	private GridView membersGridView;
	private List<MembersInDiscussion> listGridView;
	private MyGridViewAdapter adapter;
	/**
	 * Index in listGridView of the member being kicked; onItemClick sets it before the request,
	 * and the kick reply reads it to name and remove that entry.
	 */
	private int kick_position;

	private OwnerBrief ownerBrief;
	/**
	 * id is the session id stored under "s_id". p2p comes from the session detail: 1 hides the
	 * quit button and 0 shows it.
	 */
	private int id,  p2p;
	/**
	 * Member ids collected on each grid rebuild, skipping duplicates; passed to the invite screen
	 * as "members".
	 */
	private ArrayList<Integer> add_to_discuss_list;
	private int owner_id;
	private int user_id;
	/**
	 * Set in the handler when the current user owns a non-p2p group outside delete mode; getView
	 * then draws the trailing cells as action tiles.
	 */
	private boolean isOwner=false;
	/**
	 * Last parsed session reply; the handler takes the member list from it.
	 */
	private SessionDetailInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		sp=getSharedPreferences("wutong", Activity.MODE_PRIVATE);
		setContentView(R.layout.discussion_setting_act);
		listGridView = new ArrayList<MembersInDiscussion>();
	    // Falls back to 0 when no session id has been stored.
	    id = sp.getInt("s_id", 0);
		add_to_discuss_list = new ArrayList<Integer>();
		user_id = Constant.getId();
	    initView();
	}

	private void initView() {
		quit_discussion = (Button)findViewById(R.id.quit_discussion);
		quit_discussion.setOnClickListener(this);
		findViewById(R.id.d_linear).setOnClickListener(this);
		discuss_name = (TextView)findViewById(R.id.discuss_name);
		is_accept_push = (CheckBox)findViewById(R.id.is_accept_push);
		membersGridView = (GridView)findViewById(R.id.members);
		membersGridView.setOnItemClickListener(this);
	}

	/**
	 * Listens on the finish action; the receiver closes this screen only when the "action" extra
	 * is 110.
	 */
	private void registerFinishBrocast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evtenia.wutong.finish");
		registerReceiver(receiver, intentFilter);		
	}

	private void unRegisterFinishBrocast(){
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private String title;
	@Override
	protected void onResume() {
		titleManager.init(this);
		super.onResume();
		registerFinishBrocast();
		// The title is shown here and is also passed to the rename and invite screens.
		title = sp.getString("s_title", "");
		discuss_name.setText(title + "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		map.put("session", id + "");
		// The reply arrives in onNetWorkResponse under DISCUSS_DETAIL.
		new NetWorkTask(instance, instance).execute(UrlIds.DISCUSS_DETAIL, map, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterFinishBrocast();
	}

	@Override
	public int getId() {
		return 10008;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the rename screen with the current title and session id.
		case R.id.d_linear:
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putInt("id", id);
			ActivityTools.goNextActivity(instance, DiscussNameUpdateActivity.class, bundle);
			break;
		case R.id.quit_discussion:
			// This activity is the dialog's listener, so its confirm button comes back to this
			// onClick as R.id.confirm.
			ViewsUtils.createConfirmCancelDialog(this, "确定要退出此讨论组？", this);
			break;
		case R.id.confirm:
			Map<String, String> map = new HashMap<String, String>();
			map.put("login", Constant.getUsername());
			map.put("passwd", Constant.getLoginPasswd());
			map.put("session", id + "");
			new NetWorkTask(instance, instance).execute(UrlIds.QUIT_DISCUSSION, map, 1);
			break;
		}
	}

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case requestSuccess:

				// Tile order matters: invite is appended before delete. Example: members A, B, C,
				// with an owner of role "1" in a non-p2p group, gives [A, B, C, invite, delete].
				// getView and onItemClick depend on that order, reading delete at size-1 and
				// invite at size-2.
				listGridView = info.getSession().getMembers();
				for (MembersInDiscussion m : listGridView) {
					if (!add_to_discuss_list.contains(m.getId())) {
						add_to_discuss_list.add(m.getId());
					}
				}

				owner_id = ownerBrief.getId();
				// While state is -1 no tiles are appended, so a rebuild after a kick keeps the
				// grid in delete mode.
				if ((Constant.getRole()).equals("1") && state != -1 ) {
					MembersInDiscussion discussionAdd = new MembersInDiscussion();
					discussionAdd.setName("邀请");
					listGridView.add(discussionAdd);
				}

				// Only the owner of a non-p2p group gets the delete tile.
				if ( owner_id == user_id && p2p == 0 && state != -1) {
					isOwner = true;
					MembersInDiscussion discussionMinus = new MembersInDiscussion();
					discussionMinus.setName("删除成员");
					listGridView.add(discussionMinus);
				} 

				adapter = new MyGridViewAdapter(listGridView);
				membersGridView.setAdapter(adapter);
				// A transparent selector removes the tap highlight on grid cells.
				membersGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, which does not close the screen.
			int tag = intent.getIntExtra("action", 0);
			if (tag == 110) {
				finish();
			}
		}
	};
	/**
	 * Renders one cell per list entry. The tail positions are treated as action tiles whenever the
	 * handler appended them.
	 */
	class MyGridViewAdapter extends BaseAdapter{

		private List<MembersInDiscussion> list ;
		private AsyncBitmapLoader loader;

		public MyGridViewAdapter(List<MembersInDiscussion> listGridView) {
			list = listGridView;
			loader = new AsyncBitmapLoader();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			Holder holder ;
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.group_members_item, parent , false);
				holder = new Holder();
				holder.members_head = (ImageView) convertView.findViewById(R.id.members_head);
				holder.minus_person = (ImageView) convertView.findViewById(R.id.minus_person);
				holder.members_name = (TextView) convertView.findViewById(R.id.members_name);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			int userid = list.get(position).getId();
			int u_id = Constant.getId();
			// Delete mode: every cell except the current user shows the minus marker.
			if (state==-1) {				
				if (userid == u_id) 
				{
					holder.minus_person.setVisibility( View.GONE );
				}else{
					holder.minus_person.setVisibility( View.VISIBLE );
				}
				setPhoto(position, holder);
			}else if (isOwner) { //房主身份
				holder.minus_person.setVisibility(View.GONE);
				// Positions match the tail order set in the handler: delete tile last, invite tile
				// (role "1" only) before it.
				if (position == list.size() - 1) {
					holder.members_head.setImageResource(R.drawable.classr);
				} else if (position == list.size() - 2 && (Constant.getRole()).equals("1")) {
					holder.members_head.setImageResource(R.drawable.invite);
				} else {
					setPhoto(position, holder);
				}
			} else {   
				// A non-owner with role "1" has only the invite tile, so it is the last cell.
				if ((Constant.getRole()).equals("1") ) {// 老师身份
					holder.minus_person.setVisibility(View.GONE);
					if (position == list.size() - 1) {
						holder.members_head.setImageResource(R.drawable.invite);
					} else {
						setPhoto(position, holder);
					}
				} else {   //学生身份第一次显示，无所谓box显示与否
					holder.minus_person.setVisibility(View.GONE);
					setPhoto(position, holder);
				}
			}

			// A null name becomes empty; the owner's cell gets the creator label around the name.
			String name = list.get(position).getName();
			if(name == null)
				name = "";

			if (userid == owner_id) {
				holder.members_name.setText("创建者("+name+")");
			} else {
				holder.members_name.setText(name);
			}
			return convertView;
		}

		/**
		 * A null URL is treated as empty and then URL-decoded as UTF-8. The image loader shows
		 * head_default as the placeholder until the image loads.
		 */
		public void setPhoto(int position , Holder holder){
			String imageUrl = list.get(position).getHeadsmallurl();
			try {
				if(imageUrl == null)
					imageUrl = "";
				imageUrl = URLDecoder.decode(imageUrl , "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ImageLoader.getInstance().displayImage(
					imageUrl, holder.members_head,
					ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default,
							160));

		}

		class Holder{
			ImageView members_head;
			ImageView minus_person;
			TextView members_name;
		}
	}

	/**
	 * A null response only shows a failure toast; otherwise the reply is parsed according to the
	 * request id.
	 */
	@Override
	public void onNetWorkResponse(int requestId, Object response) {
		if (response != null) {
			switch (requestId) {
			case UrlIds.DISCUSS_DETAIL:
				try {
					info = ModelParser.getObjectfromJson(response.toString(), SessionDetailInfo.class);
					int code = info.getCode();
					switch (code) {
					case 0:
						ownerBrief = info.getSession().getOwnerbrief();
						p2p = info.getSession().getP2p();				
						int push_type = info.getSession().getPush();
						// The box is checked before the listener is attached, so the first load
						// does not trigger a push update. On later resumes the listener is already
						// set.
						is_accept_push.setChecked(push_type == 1 ? true : false);
						is_accept_push.setOnCheckedChangeListener(this);

						if (p2p == 1) {
							quit_discussion.setVisibility(View.GONE);
						} else if (p2p == 0) {
							quit_discussion.setVisibility(View.VISIBLE);
						}

						handler.sendEmptyMessage(requestSuccess);
						break;
					default:
						String error_msg = info.getError_msg();
						showToast(error_msg);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UrlIds.QUIT_DISCUSSION:
				try {
					SimpleMsg info = ModelParser.getObjectfromJson(response.toString(), SimpleMsg.class);
					int code = Integer.valueOf(info.getCode());
					switch (code) {
					case 0:
						showToast("成功退出讨论组");
						// Closes this screen and broadcasts on the finish action so other
						// listening screens can react.
						instance.finish();
						BroadcastTools.sendBroadCast(this, "com.evtenia.wutong.finish", 101);
						break;
					default:
						String error_msg = info.getError_msg();
						showToast(error_msg);
						break;
					}
				} catch (JsonSyntaxException e1) {
					e1.printStackTrace();
				} catch (CommonException e1) {
					e1.printStackTrace();
				}
				break;
			case UrlIds.UPDATE_DISCUSSION:
				try {
					SimpleMsg info = ModelParser.getObjectfromJson(response.toString(), SimpleMsg.class);
					int code = Integer.valueOf(info.getCode());
					// Clears haveRequest, which gates whether checkbox changes send a request.
					haveRequest = false;
					switch (code) {
					case 0:
						showToast("修改成功");
						break;
					default:
						String error_msg = info.getError_msg();
						showToast(error_msg);
						break;
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (CommonException e) {
					e.printStackTrace();
				}
				break;
			case UrlIds.UPDATE_PUSH_SETTING:
				try {
					SimpleMsg info = ModelParser.getObjectfromJson(response.toString(), SimpleMsg.class);
					int code = Integer.valueOf(info.getCode());
					haveRequest = false;
					switch (code) {
					case 0:
						showToast("修改成功");
						break;
					default:
						String error_msg = info.getError_msg();
						showToast(error_msg);
						break;
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (CommonException e) {
					e.printStackTrace();
				}
				break;
			case UrlIds.KICKOUT_DISCUSSION:
				try {
					info = ModelParser.getObjectfromJson(response.toString(), SessionDetailInfo.class);
					int code = info.getCode();
					switch (code) {
					case 0:
						// The entry is named and removed before the rebuild. The rebuild then
						// replaces listGridView with the members carried in this kick reply.
						showToast("成功移除成员" + listGridView.get(kick_position).getName());
						listGridView.remove(kick_position);
						handler.sendEmptyMessage(requestSuccess);
						break;
					default:
						String error_msg = info.getError_msg();
						showToast(error_msg);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			showToast("请求失败");
		}
	}

	/**
	 * While true, checkbox changes send no request.
	 */
	private boolean haveRequest = false;
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		//确认修改
		if (!haveRequest) {
			// Maps the checkbox to the same 1/0 push value that the detail reply is read with.
			int push = isChecked ? 1 : 0 ;
			Map<String, String> paramPush = new HashMap<String, String>();
			paramPush.put("login", Constant.getUsername());
			paramPush.put("passwd", Constant.getLoginPasswd());
			paramPush.put("session", id + "");	
			paramPush.put("push", push + "");
			new NetWorkTask(this, this).execute(UrlIds.UPDATE_PUSH_SETTING, paramPush, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that returns result code 100 also closes this one.
		if (resultCode == 100) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
	}

	/**
	 * 0 is normal mode; -1 is delete mode, entered by tapping the delete tile.
	 */
	private int state = 0;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the owner from ownerBrief, which the detail reply sets.
		int owner_id = ownerBrief.getId();
		String role = Constant.getRole();
		int ids = listGridView.get(position).getId();
		if ( owner_id == user_id) {
			// In delete mode every cell is a member, so a tap kicks that member unless it is the
			// current user.
			if (state==-1) { //表示可以删除阶段
				//去请求删除成员
				if (user_id == listGridView.get(position).getId()  ) {
					showToast("不能踢自己");
				} else {
					kick_position = position;
					Map<String, String> map = new HashMap<String, String>();
					map.put("login", Constant.getUsername());
					map.put("passwd", Constant.getLoginPasswd());
					map.put("session", this.id +"");
					map.put("member", ids  +"");
					new NetWorkTask(instance ,instance).execute(UrlIds.KICKOUT_DISCUSSION , map , 1);
				}
			}else { //房主身份
				// A p2p group has no delete tile, so for role "1" the invite tile is the last
				// cell.
				if ( p2p == 1 ) {//P2p讨论组
					if (role.equals("1") && position == listGridView.size() - 1 ) {//邀请              
						Bundle bundle = new Bundle();
						bundle.putInt("session_id",this.id);
						bundle.putString("session_name", title);
						bundle.putIntegerArrayList("members", add_to_discuss_list);
						ActivityTools.goNextActivity(instance , InviteToDiscussionActivity.class , bundle);
					} else { 
						if (ids == Constant.getId()) {
							ActivityTools.goNextActivity(instance , SettingActivity.class);
						} else { //前往UserInfoActivity
							Bundle bundle = new Bundle();
							bundle.putSerializable("u_info", listGridView.get(position));
							ActivityTools.goNextActivity(instance, UserInfoActivity.class, bundle); 
						}
					}
				} else {//房主身份
					// In a non-p2p group the owner's tail is [invite, delete] for role "1", or
					// [delete] alone otherwise.
					if (role.equals("1") && position == listGridView.size() - 2 ){//邀请
						Bundle bundle = new Bundle();
						bundle.putInt("session_id",this.id);
						bundle.putString("session_name", title);
						bundle.putIntegerArrayList("members", add_to_discuss_list);
						ActivityTools.goNextActivity(instance , InviteToDiscussionActivity.class , bundle);
					} else if (position == listGridView.size() - 1){//删除成员
						// Enters delete mode: the trailing action tiles come off the list, so
						// every remaining entry is a member and getView shows the minus marker on
						// all but the current user.
						state = -1;
						// Strips the tail tiles, delete first and then invite for role "1". For
						// example, [A, B, C, invite, delete] becomes [A, B, C].
						listGridView.remove(listGridView.size()-1);
						if (role.equals("1")) {
							listGridView.remove(listGridView.size()-1);
						}
						adapter.notifyDataSetChanged();//重新刷新GridView的数据
					} else { 
						if (ids == Constant.getId()) {
							ActivityTools.goNextActivity(instance , SettingActivity.class);
						} else { //前往UserInfoActivity
							Bundle bundle = new Bundle();
							bundle.putSerializable("u_info", listGridView.get(position));
							ActivityTools.goNextActivity(instance, UserInfoActivity.class, bundle); 
						}
					}
				}
			}
		} else if (role.equals("1")) { //老师身份
			if (position == listGridView.size() - 1) {
				Bundle bundle = new Bundle();
				bundle.putInt("session_id",this.id);
				bundle.putString("session_name", title);
				bundle.putIntegerArrayList("members", add_to_discuss_list);
				ActivityTools.goNextActivity(instance , InviteToDiscussionActivity.class , bundle);
			} else { 
				if (ids == Constant.getId()) {
					ActivityTools.goNextActivity(instance , SettingActivity.class);
				} else { //前往UserInfoActivity
					Bundle bundle = new Bundle();
					bundle.putSerializable("u_info", listGridView.get(position));
					ActivityTools.goNextActivity(instance, UserInfoActivity.class, bundle); 
				}
			}
		} else {//学生身份
			if (ids == Constant.getId()) {
				ActivityTools.goNextActivity(instance , SettingActivity.class);
			} else { //前往UserInfoActivity
				Bundle bundle = new Bundle();
				bundle.putSerializable("u_info", listGridView.get(position));
				ActivityTools.goNextActivity(instance, UserInfoActivity.class, bundle); 
			}
		}
	}
}
