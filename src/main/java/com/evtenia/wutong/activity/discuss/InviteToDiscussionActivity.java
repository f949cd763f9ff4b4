/*
 * Shows the user's contacts as an expandable list so they can pick people to invite into an
 * existing group chat, then posts the picks to the server. onCreate builds the views and requests
 * the contact list. The reply builds ExpandListAdapter, whose group check boxes and child clicks
 * all toggle ids in the shared add_to_discuss_list, while exist_person_list from the launching
 * intent disables people already in the session. The invite button sends the selected ids with the
 * session id and name; a successful reply broadcasts, opens SessionDetailActivity for the returned
 * session and closes this page. When the school has members it takes group 0 and classes start at
 * group 1; otherwise groups map straight to classes.
 */
package com.evtenia.wutong.activity.discuss;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.Classes;
import com.evtenia.wutong.activity.bean.ConstactsInfo;
import com.evtenia.wutong.activity.bean.Members;
import com.evtenia.wutong.activity.bean.Members_Class;
import com.evtenia.wutong.activity.bean.SchoolInfo;
import com.evtenia.wutong.activity.bean.discuss.CreateDiscussionResponse;
import com.evtenia.wutong.activity.bean.discuss.MembersInDiscussion;
import com.evtenia.wutong.activity.bean.discuss.P_session;
import com.evtenia.wutong.activity.bean.discuss.SessionList;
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
import com.evtenia.wutong.views.FixGridLayout;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 邀请加入<b>群聊</b>页面
 */
public class InviteToDiscussionActivity extends BaseBActivity implements
		INetWorkCallBack, ExpandableListView.OnChildClickListener, android.view.View.OnClickListener {

	/**
	 * Extras from the launching intent, read once in onCreate for the session name, id and member
	 * list.
	 */
	private Bundle bundle;
	private String title;
	/**
	 * Name field, prefilled with the session name and sent as the "name" parameter on invite.
	 */
	private EditText invite;
	/**
	 * Reference to this activity, used as the context by the adapter, its listeners and the
	 * network callbacks.
	 */
	private InviteToDiscussionActivity instance;
	private ExpandableListView expand_listview;
	private ExpandListAdapter adapter;
	/**
	 * Starts as an empty object and is replaced by the parsed contact list; onChildClick reads the
	 * same object the adapter was built from.
	 */
	private ConstactsInfo info = new ConstactsInfo();
	/**
	 * Selected ids, toggled by child clicks and group check boxes; removal always goes through
	 * remove(new Integer(...)) so it removes by value.
	 */
	private ArrayList<Integer> add_to_discuss_list;/* 存储要添加群聊的人的名单 */
	/**
	 * Sent as the "session" parameter and compared with the session id the server returns after
	 * inviting.
	 */
	private int session_id;
	/**
	 * Passed as the code of the finish broadcast sent after a successful invite.
	 */
	private static final int ACTION_NEW_SESSION = 0x6e;
	private RelativeLayout discuss;
	private FixGridLayout receivers;
	/**
	 * Ids of people already in the session, from the "members" extra; every adapter row checks ids
	 * against it to disable their check boxes.
	 */
	private ArrayList<Integer> exist_person_list;
	
	
	/* 初始化页面 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Created before initView starts the request, because later responses and clicks add to
		// it.
		add_to_discuss_list = new ArrayList<Integer>();
		setContentView(R.layout.discussion_create_act);
		initView();
		// Extras are read after initView because invite is assigned there; reading them first
		// would call setText on a null field.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			// Concatenating an empty string turns a null session name into the literal text null.
			invite.setText(bundle.getString("session_name") + "");
			session_id = bundle.getInt("session_id");
			exist_person_list = bundle.getIntegerArrayList("members");
		}
	}

	/* 初始化页面组件 */
	private void initView() {
		expand_listview = (ExpandableListView) findViewById(R.id.expand_listview);
		// The default arrow is removed because getGroupView draws its own down or right icon.
		expand_listview.setGroupIndicator(null);
		expand_listview.setOnChildClickListener(this);			
		receivers = (FixGridLayout) findViewById(R.id.receivers);
		invite = (EditText) findViewById(R.id.discuss_name);
		findViewById(R.id.deletebtn).setOnClickListener(this);
		Button ib_save = (Button) findViewById(R.id.ib_saves);
		// The shared save button is relabelled as the invite button and made visible.
		ib_save.setText("邀请");
		ib_save.setVisibility(View.VISIBLE);
		ib_save.setOnClickListener(this);
		discuss = (RelativeLayout) findViewById(R.id.discuss);

		
		//获取联系人列表
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		new NetWorkTask(this, this).execute(UrlIds.CONSTACTS_LIST, map,(Integer)1);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		titleManager.init(this);
		super.onResume();
	}
	/* 处理消息 */
	@Override
	public void onNetWorkResponse(int action, Object result) {
		// A null result means the request failed, whichever action it was for.
		if (result != null) {
			switch (action) {
			case UrlIds.CONSTACTS_LIST:
				try {//将联系人加载到列表
					// The parsed object replaces info, so onChildClick and the new adapter share
					// the same data.
					info = ModelParser.getObjectfromJson(result.toString(),ConstactsInfo.class);
					int code = Integer.valueOf(info.getCode());
					switch (code) {
					case 0:
						// A new adapter is built for each successful reply, which also resets the
						// group count the adapter fixes at construction.
						adapter = new ExpandListAdapter(info);
						expand_listview.setAdapter(adapter);
						break;
					default:
						String error_msg = info.getError_msg();
						this.showToast(error_msg);
						break;
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (CommonException e) {
					e.printStackTrace();
				}
				break;
			case UrlIds.INVITE_TO_DISCUSSION:/* 邀请加入群聊 */
				try {
					// Code 0 means success; any other code shows the server message followed by
					// the failure text.
					CreateDiscussionResponse createResponse = ModelParser.getObjectfromJson(result.toString(),
							CreateDiscussionResponse.class);
					if (createResponse.getCode() == 0) {
						showToast("邀请成功");
						// Both branches do the same steps: send the finish broadcast, copy id,
						// owner and name of the returned session into a SessionList and open
						// SessionDetailActivity with it under "session".
						if (createResponse.getSession().getId() != session_id) {
							BroadcastTools.sendBroadCast(instance,
									"com.evtenia.wutong.finish", ACTION_NEW_SESSION);
							SessionList session = new SessionList();
							P_session p_s = createResponse.getSession();
							session.setId(p_s.getId());
							session.setOwner(p_s.getOwner());
							session.setName(p_s.getName());
							Bundle bundle = new Bundle();
							bundle.putSerializable("session", session);
							ActivityTools.goNextActivity(instance, SessionDetailActivity.class, bundle);
						}else{
							BroadcastTools.sendBroadCast(instance,
									"com.evtenia.wutong.finish", ACTION_NEW_SESSION);
							SessionList session = new SessionList();
							P_session p_s = createResponse.getSession();
							session.setId(p_s.getId());
							session.setOwner(p_s.getOwner());
							session.setName(p_s.getName());
							Bundle bundle = new Bundle();
							bundle.putSerializable("session", session);
							ActivityTools.goNextActivity(instance, SessionDetailActivity.class, bundle);
						}
						// Finishing after navigation means pressing back on the detail page does
						// not return to this picker.
						instance.finish();
					} else {
						showToast(createResponse.getError_msg() + ", 邀请失败");
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (CommonException e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			showToast("请求失败");
		}
	}

	@Override
	public int getId() {
		return 10007;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		int choose_id;
		// The group index maps to data the same way the adapter counts groups; for example, with 3
		// school members and classes A and B, group 2 child 1 is the second member of B, while
		// with no school members group 1 is already B.
		SchoolInfo s_info = info.getSchool();
		if (info != null && (s_info != null && s_info.getMembers() != null && s_info.getMembers().size() != 0)) {
			if (groupPosition == 0){//单位
				choose_id = info.getSchool().getMembers().get(childPosition)
						.getId();
			}else{//班级
				choose_id = info.getClasses().get(groupPosition-1).getMembers()
						.get(childPosition).getId();
			}
				
		} else {
			choose_id = info.getClasses().get(groupPosition).getMembers()
					.get(childPosition).getId();
		}
		/* 如果已经选中这个人 */
		if (add_to_discuss_list.contains(choose_id)) {
			add_to_discuss_list.remove(new Integer(choose_id));/* 则从选中列表中删除 */
		} else {
			add_to_discuss_list.add(new Integer(choose_id));
		}
		// Refreshing redraws the child check box and recomputes the group's all-selected state.
		adapter.notifyDataSetChanged();

		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deletebtn:
			invite.setText("");
			break;
		case R.id.ib_saves:
			// Inviting with no one selected only shows a prompt and sends nothing.
			if(add_to_discuss_list.size() == 0){
				showToast("请选中您要邀请的人");
				return;
			}//添加联系人到群聊列表
			Gson gson = new Gson();
			Map<String, String> map = new HashMap<String, String>();
			map.put("login", Constant.getUsername());
			map.put("passwd", Constant.getLoginPasswd());
			// The selection is sent as a JSON array, for example [12,34]; the reply is handled
			// under INVITE_TO_DISCUSSION.
			map.put("userlist", gson
					.toJson(add_to_discuss_list));
			map.put("session", session_id+"");
			// The trimmed name is sent along with the session id, so the invite also carries the
			// name in the field.
			map.put("name", invite.getText().toString().trim());
			
			new NetWorkTask(this, this).execute(UrlIds.INVITE_TO_DISCUSSION, map,(Integer)1);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Two-level adapter over the contact list: an optional school group of staff followed by one
	 * group per class, each row and group showing a check box bound to the activity's selection
	 * list.
	 */
	class ExpandListAdapter extends BaseExpandableListAdapter {

		ConstactsInfo info;
		AsyncBitmapLoader loader;
		SchoolInfo school;
		List<Classes> list;
		/**
		 * Number of groups, fixed at construction: one for a school with members plus one per
		 * class.
		 */
		int count;

		/**
		 * For example, a school with 3 members and 2 classes gives count 3; a school with no
		 * members and 2 classes gives 2.
		 */
		public ExpandListAdapter(ConstactsInfo info) {
			this.info = info;
			this.loader = new AsyncBitmapLoader();
			school = info.getSchool();
			list = info.getClasses();
			count = 0;
			if(school!=null){
				if(school.getMembers()!=null && school.getMembers().size()>0){
					count ++;
				}
			}
			
			if(list!=null)  count+=list.size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			// Here only a null school makes groups map straight to classes; a school object with
			// empty members still treats group 0 as the school. An empty member list returns null.
			if(school == null){
				return list.get(groupPosition).getMembers()!=null && list.get(groupPosition).getMembers().size()>0?list.get(groupPosition).getMembers().get(childPosition):null;
			}else{
				if(groupPosition == 0){//单位
					return school.getMembers().size()>0?school.getMembers().get(childPosition):null;
				}else{//班级
					return list.get(groupPosition-1).getMembers().size()>0?list.get(groupPosition-1).getMembers().get(childPosition):null;
				}
			}
			
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are their positions, which is consistent with hasStableIds returning
			// false.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Uses the same rule as the constructor's count; a class whose member list is null or
			// empty reports 0 children.
			if(school !=null && school.getMembers()!=null && school.getMembers().size()>0){
				if(groupPosition == 0){
					return school.getMembers().size();
				}else{
					return (list.get(groupPosition-1).getMembers()!=null && list.get(groupPosition-1).getMembers().size()>0)?list.get(groupPosition-1).getMembers().size():0;
				}
			}else{
				return (list.get(groupPosition).getMembers()!=null && list.get(groupPosition).getMembers().size()>0)?list.get(groupPosition).getMembers().size():0;
			}
			
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns a group count rather than a group object.
			if(school == null){
				return list.size();
			}
			return list.size()+1;
		}

		@Override
		public int getGroupCount() {
			return count;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			
			//加载组布局
			if(convertView == null){
				holder = new GroupHolder();
				convertView = instance.getLayoutInflater().inflate(R.layout.group_item_layout, parent,false);
				holder.mGroupName = (TextView) convertView.findViewById(R.id.group_name);
				holder.mGroupCount = (TextView) convertView.findViewById(R.id.group_count);
				holder.check_group = (CheckBox) convertView.findViewById(R.id.check_group);
				holder.iconView = (ImageView) convertView.findViewById(R.id.group_indicator);
				convertView.setTag(holder);
			}else{
				holder = (GroupHolder) convertView.getTag();
			}
			
			//加载左侧图标
			if (isExpanded) // 根据展开和折叠状态来设置图标
				holder.iconView.setImageResource(R.drawable.down_btn);
			else
				holder.iconView.setImageResource(R.drawable.right_btn);
			holder.check_group.setVisibility(View.VISIBLE);
			// checked stays true only if every member is already selected, and enable turns true
			// once any member is not yet in the session; for ids 5, 6 and 7 with 5 and 6 already
			// present and 7 selected, the box is enabled and checked.
			boolean checked = true;
			boolean enable = false;
			
			// Matches the constructor's rule, so without school members the group index is the
			// class index.
			if (school==null || school.getMembers()==null|| school.getMembers().size() == 0) {//无单位成员 
				if(list.get(groupPosition).getMembers()!=null){
				Iterator<Members_Class> iterator = list.get(groupPosition).getMembers().iterator();
				while(iterator.hasNext()){
					Members_Class cla = iterator.next();
					if(!exist_person_list.contains(cla.getId())){
						enable = true;
					}
					if(!add_to_discuss_list.contains(cla.getId())){
						checked = false;
					}
				}
				}
				// A class with no or a missing member list leaves checked true after the loop, so it
				// is forced off here to avoid showing an empty class as fully selected.
				if(list.get(groupPosition).getMembers()==null||list.get(groupPosition).getMembers().size() == 0) checked = false;
				if(enable){
					holder.check_group.setEnabled(true);
				}else{
					holder.check_group.setEnabled(false);
				}

				if(checked){//添加全选互动
					// The old listener is detached before setChecked so a recycled view's listener
					// does not fire and change the selection for a different group.
					holder.check_group.setOnCheckedChangeListener(null);
					holder.check_group.setChecked(true);
				}else{
					holder.check_group.setOnCheckedChangeListener(null);
					holder.check_group.setChecked(false);
				}
				
				holder.mGroupName.setText(list.get(groupPosition)
						.getName());
				List<Members_Class> m = list.get(groupPosition).getMembers();
				holder.mGroupCount.setText(
						m!=null?"(" + m.size() 
						+ ")":"(0)");
				
				// The position is copied into a final local so the anonymous listener can use it.
				final int groupP = groupPosition;
				holder.check_group
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean isChecked) {
								Classes classes = list.get(groupP);
								if(classes!=null){
									List<Members_Class> list_m = classes.getMembers();
									if(list_m!=null){
										// Checking adds every member id not already listed,
										// including people already in the session, so no id is
										// added twice; unchecking removes each member id by value.
										if (isChecked) {
											for (int i = 0; i < list_m.size(); i++) {
												if (!add_to_discuss_list
														.contains(list_m.get(i).getId())) {
													add_to_discuss_list.add(list_m.get(i).getId());
												}
											}
										} else {
											for(int i =0;i<list_m.size();i++){
												if(add_to_discuss_list.contains(list_m.get(i).getId())){
													add_to_discuss_list.remove(new Integer(list_m.get(i).getId()));
												}
											}
										}
										Gson gson = new Gson();
										// Refreshing redraws the children so their check boxes
										// follow the group change.
										notifyDataSetChanged();
									}
								}
								
							}
						});
			} else {// 有单位成员
				// With school members present, group 0 is the school and every later group is a
				// class at index groupPosition minus one.
				if (groupPosition == 0) {//单位
					holder.mGroupName.setText(school.getName());
					if(school.getMembers()!=null){
						holder.mGroupCount.setText("("+school.getMembers().size()+")");
					}else{
						holder.mGroupCount.setText("(0)");
					}

					
					// Same selection and enable rules as the class groups, applied to school
					// staff.
					for(Members cla : school.getMembers()){
						if(!exist_person_list.contains(cla.getId())){
							enable = true;
						}
						if(!add_to_discuss_list.contains(cla.getId())){
							checked = false;
						}
					}
					if(enable){
						holder.check_group.setEnabled(true);
					}else{
						holder.check_group.setEnabled(false);
					}
					
					if(checked){//添加全选互动
						holder.check_group.setOnCheckedChangeListener(null);
						holder.check_group.setChecked(true);
					}else{
						holder.check_group.setOnCheckedChangeListener(null);
						holder.check_group.setChecked(false);
					}
					
					holder.check_group
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton arg0, boolean isChecked) {
									List<Members> list_m = school.getMembers();
									if (isChecked) {
										// New ids are gathered into a separate list and added at
										// once, which skips ids already selected.
										List<Integer> list = new ArrayList<Integer>();
										for (int i = 0; i < list_m.size(); i++) {
											if (!add_to_discuss_list.contains(list_m.get(i).getId())) {
												list.add(list_m.get(i).getId());
											}
										}
										add_to_discuss_list.addAll(list);
									} else {
										for(int i =0;i<list_m.size();i++){
											if(add_to_discuss_list.contains(list_m.get(i).getId())){
												add_to_discuss_list.remove(new Integer(list_m.get(i).getId()));
											}
										}
									}
									notifyDataSetChanged();
								}
							});
				}else{//班级
					// The class is read at groupPosition minus one because group 0 holds the
					// school.
					holder.mGroupName.setText(list.get(groupPosition-1)
							.getName());
					if(list.get(groupPosition-1).getMembers()!=null){
						holder.mGroupCount.setText("("+list.get(groupPosition-1).getMembers().size()
								+ ")");
					}else{
						holder.mGroupCount.setText("(0)");
					}
					
					final int group_p = groupPosition;
					
					if(list.get(groupPosition-1).getMembers()!=null){
					for(Members_Class cla : list.get(groupPosition-1).getMembers()){
						if(!exist_person_list.contains(cla.getId())){
							enable = true;
						}
						if(!add_to_discuss_list.contains(cla.getId())){
							checked = false;
						}
					}
					}
					if(enable){
						holder.check_group.setEnabled(true);
					}else{
						holder.check_group.setEnabled(false);
					}
					if(checked){//添加全选互动
						holder.check_group.setOnCheckedChangeListener(null);
						holder.check_group.setChecked(true);
					}else{
						holder.check_group.setOnCheckedChangeListener(null);
						holder.check_group.setChecked(false);
					}
					holder.check_group
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton arg0, boolean isChecked) {
									// The listener uses the saved position, shifted by one for the
									// school group.
									Classes classes = list.get(group_p-1);
									if(classes!=null){
										List<Members_Class> list_m = classes.getMembers();
										if (isChecked) {
											List<Integer> list_i = new ArrayList<Integer>();
											for (int i = 0; i < list_m.size(); i++) {
												if (!add_to_discuss_list.contains(list_m.get(i).getId())) {
													list_i.add(list_m.get(i).getId());
												}
											}
											add_to_discuss_list.addAll(list_i);
										} else {
											for(int i =0;i<list_m.size();i++){
												if(add_to_discuss_list.contains(list_m.get(i).getId())){
													add_to_discuss_list.remove(new Integer(list_m.get(i).getId()));
												}
											}
										}
										notifyDataSetChanged();
									}
								}
							});
				}
			}
			
			
			return convertView;
		
		}//getGroupView
		
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			ChildHolder holder;
			if(convertView == null){
				holder = new ChildHolder();
				convertView = instance.getLayoutInflater().inflate(R.layout.child_item_layout, parent,false);
				holder.mChildName = (TextView) convertView.findViewById(R.id.item_name);
				holder.mPhoto = (ImageView) convertView.findViewById(R.id.item_img);
				holder.mIdenti = (ImageView) convertView.findViewById(R.id.item_identi);
				holder.check_ = (CheckBox) convertView.findViewById(R.id.check_);
				convertView.setTag(holder);
			}else{
				holder = (ChildHolder) convertView.getTag();
			}
			
			
			holder.check_.setVisibility(View.VISIBLE);
			int id ;
			// Since && binds tighter than ||, this reads as no school, or a school with a null or
			// empty member list.
			if (school==null || school!=null && (school.getMembers()==null || school.getMembers().size() == 0)) {//单位无成员

				List<Members_Class> class_list = list.get(groupPosition).getMembers();
				// A null or empty class returns no view.
				if(class_list == null) {
					return null;
				}	
				if(class_list.size() == 0){
					return null;
				}
				id = class_list.get(childPosition).getId();
				// People already in the session get a disabled check box; only enabled rows have
				// their checked state reset from the selection list.
				if (exist_person_list.contains(id)){
					holder.check_.setEnabled(false);
				}else{
					holder.check_.setEnabled(true);
					if(add_to_discuss_list.contains(id)){
						holder.check_.setChecked(true);
					}else{
						holder.check_.setChecked(false);
					}
				}
				
				
				// The label shows the member's signature and falls back to the name when it is
				// null.
				String signitue = class_list
						.get(childPosition).getSigniture();
				if (signitue == null) {
					signitue = class_list
							.get(childPosition).getName();
				}
				holder.mChildName.setText(signitue+"");
				
				String url = list.get(groupPosition).getMembers()
						.get(childPosition).getHeadsmallurl();

				// The small head image address is percent-decoded before ImageLoader fetches it
				// into the photo view.
				url = URLDecoder.decode(url);
				ImageLoader.getInstance().displayImage(url, holder.mPhoto,
						ImageLoaderUtil.getDisplayImageOptions(0,160));
				Members_Class members = list.get(groupPosition).getMembers()
						.get(childPosition);
				// Tapping the photo opens that member's profile, while tapping elsewhere on the
				// row toggles selection through onChildClick.
				SeekUserInfo(members,holder);
				String role = list.get(groupPosition).getMembers().get(childPosition).getRole();
				// Role codes 1, 2 and 3 select the teacher, parent and child badges; other codes
				// leave whatever badge the recycled row had.
				if(role.equals("1")){
					holder.mIdenti.setImageResource(R.drawable.teacher);
				}else if(role.equals("2")){
					holder.mIdenti.setImageResource(R.drawable.parents);
				}else if(role.equals("3")){
					holder.mIdenti.setImageResource(R.drawable.baby);
				}
				
			} else if (school!=null && school.getMembers()!=null) {
				//有单位成员
				if (groupPosition == 0) {//有单位成员
					
					// School staff rows use the same selection rules as class rows but always show
					// the teacher badge.
					List<Members> school_m_list = school.getMembers();
					if(school_m_list == null) {
						return null;
					}	
					if(school_m_list.size() == 0){
						return null;
					}
					
					id = school_m_list.get(childPosition).getId();
					if (exist_person_list.contains(id)){
						holder.check_.setEnabled(false);
					}else{
						holder.check_.setEnabled(true);
						if(add_to_discuss_list.contains(id)){
							holder.check_.setChecked(true);
						}else{
							holder.check_.setChecked(false);
						}
					}
					
					String signitue = school_m_list.get(childPosition).getSigniture();
					if (signitue == null) {
						signitue = school_m_list.get(childPosition).getName();
					}
					holder.mChildName.setText(signitue + "");
					String url = school.getMembers().get(childPosition).getHeadsmallurl();
					url = URLDecoder.decode(url);
					ImageLoader.getInstance().displayImage(url, holder.mPhoto,
							ImageLoaderUtil.getDisplayImageOptions(0,160));
					//点击查看用户信息
					Members members = school.getMembers().get(childPosition);
					SeekUserInfo(members,holder);
					holder.mIdenti.setImageResource(R.drawable.teacher);
				}else{//有单位成员 有班级成员
					
					// Classes are read at groupPosition minus one because group 0 holds the
					// school.
					List<Members_Class> class_list = list.get(groupPosition - 1).getMembers();
					if(class_list == null) {
						return null;
					}	
					if(class_list.size() == 0){
						return null;
					}
					
					id = class_list.get(childPosition).getId();
					if (exist_person_list.contains(id)){
						holder.check_.setEnabled(false);
					}else{
						holder.check_.setEnabled(true);
						if(add_to_discuss_list.contains(id)){
							holder.check_.setChecked(true);
						}else{
							holder.check_.setChecked(false);
						}
					}
					
					String signitue = class_list
							.get(childPosition).getSigniture();
					if (signitue == null) {
						signitue = class_list
								.get(childPosition).getName();
					}
					holder.mChildName.setText(signitue+"");
					String url = list.get(groupPosition - 1).getMembers()
							.get(childPosition).getHeadsmallurl();
					url = URLDecoder.decode(url);
					ImageLoader.getInstance().displayImage(url, holder.mPhoto,
							ImageLoaderUtil.getDisplayImageOptions(0,160));
					String role = class_list.get(childPosition).getRole();
					if(role.equals("1")){
						holder.mIdenti.setImageResource(R.drawable.teacher);
					}else if(role.equals("2")){
						holder.mIdenti.setImageResource(R.drawable.parents);
					}else if(role.equals("3")){
						holder.mIdenti.setImageResource(R.drawable.baby);
					}
					//跳转到用户信息页面
					Members_Class members = list.get(groupPosition
							- 1).getMembers().get(childPosition);
					SeekUserInfo(members,holder);
				}//else
			}//else if
			
			
			return convertView;
		}

		/**
		 * Takes an Object because it serves both Members and Members_Class; either one's role,
		 * name, phone, image addresses and id are copied into a MembersInDiscussion and opened in
		 * UserInfoActivity under "u_info". Any other type sends an empty object.
		 */
		public void SeekUserInfo(final Object members, ChildHolder holder) {
			holder.mPhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					MembersInDiscussion p_s = new MembersInDiscussion();
					if(members instanceof Members_Class){
						p_s.setRole(((Members_Class) members).getRole());
						p_s.setName(((Members_Class) members).getName());
						p_s.setPhone(((Members_Class) members).getPhone());
						p_s.setHeadsmallurl(((Members_Class) members).getHeadsmallurl());
						p_s.setHeadurl(((Members_Class) members).getHeadurl());
						p_s.setId(((Members_Class) members).getId());
					}else if(members instanceof Members){
						p_s.setRole(((Members) members).getRole());
						p_s.setName(((Members) members).getName());
						p_s.setPhone(((Members) members).getPhone());
						p_s.setHeadsmallurl(((Members) members).getHeadsmallurl());
						p_s.setHeadurl(((Members) members).getHeadurl());
						p_s.setId(((Members) members).getId());
					}
					bundle.putSerializable("u_info", p_s);
					ActivityTools.goNextActivity(instance, UserInfoActivity.class, bundle);
				}
			});
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable across data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for onChildClick to receive row clicks.
			return true;
		}
		
		/**
		 * Caches a group row's views in its tag so recycling skips repeated lookups.
		 */
		private class GroupHolder {

			TextView mGroupName;
			TextView mGroupCount;
			ImageView iconView;
			CheckBox check_group;
		}

		/**
		 * Caches a child row's views in its tag so recycling skips repeated lookups.
		 */
		private class ChildHolder {
			TextView mChildName;
			ImageView mIdenti;
			ImageView mPhoto;
			CheckBox check_;
		}
		
		
	}

}
