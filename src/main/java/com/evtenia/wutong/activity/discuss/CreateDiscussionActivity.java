/*
 * Lets the user pick contacts from a school-and-class directory and create a discussion group from
 * the picked people. When the screen starts it posts the stored login and password to fetch the
 * contact list. onNetWorkResponse parses that list into ConstactsInfo and shows it through the
 * inner ExpandListAdapter. The picked member ids live in add_to_discuss_list, which is read and
 * changed by the group checkboxes, by child clicks and by row rendering; each change calls
 * notifyDataSetChanged so every checkbox is redrawn from that list. The create button posts the
 * ids and the trimmed name, and a success reply opens the new session.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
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
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateDiscussionActivity extends BaseBActivity implements
		INetWorkCallBack, ExpandableListView.OnChildClickListener, View.OnClickListener {

	/**
	 * Holds this activity so the inner adapter and its listeners can inflate rows and start other
	 * screens; it is set in onCreate before any view work.
	 */
	private CreateDiscussionActivity instance;
	private ExpandableListView expand_listview;
	/**
	 * Starts as an empty object and is replaced by the parsed contact list, so onChildClick reads
	 * the same data the adapter was built from.
	 */
	private ConstactsInfo info=new ConstactsInfo();
	private ExpandListAdapter adapter;
	private EditText discuss_name;
	private ImageButton deletebtn;
	/**
	 * Ids of the members picked for the new group. Every add is guarded by a contains check, so
	 * ids stay unique. School members and class members share this one list, so one id appearing
	 * in two groups shows as checked in both.
	 */
	private List<Integer> add_to_discuss_list;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		instance=this;
		// Must exist before initView, because rendering and the click handlers read it as soon as
		// the adapter is set.
		this.add_to_discuss_list=new ArrayList<Integer>();
		setContentView(R.layout.discussion_create_act);
		
		initView();
	}


	private void initView() {
		expand_listview=(ExpandableListView)findViewById(R.id.expand_listview);
		// Hides the built-in arrow; getGroupView draws its own expand icon instead.
		expand_listview.setGroupIndicator(null);
		expand_listview.setOnChildClickListener(this);
		
		Button ib_save=(Button)findViewById(R.id.ib_saves);
		// The layout's save button gets the create caption, is shown, and is routed to onClick.
		ib_save.setText("创建");
		ib_save.setVisibility(View.VISIBLE);
		ib_save.setOnClickListener(this);
		
		discuss_name=(EditText)findViewById(R.id.discuss_name);
		deletebtn=(ImageButton)findViewById(R.id.deletebtn);
		deletebtn.setOnClickListener(this);
		
		// The contact request goes out as soon as the views are bound. The list stays empty until
		// the reply reaches onNetWorkResponse with the CONSTACTS_LIST id.
		Map<String, String>postParaMap=new HashMap<String, String>();
		postParaMap.put("login", Constant.getUsername());
		postParaMap.put("passwd", Constant.getLoginPasswd());
		new NetWorkTask(this,this).execute(UrlIds.CONSTACTS_LIST,postParaMap,1);
	
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// titleManager comes from the base class and is set up again on every resume.
		titleManager.init(this);
	}


	/**
	 * Both requests made here arrive in this method and are told apart by the id passed to
	 * execute. A null result shows the failure toast. A parse error is only printed, and the
	 * screen stays as it was.
	 */
	@Override
	public void onNetWorkResponse(int requestedServerId, Object result) {
		if(result!=null){
		switch (requestedServerId) {
		case UrlIds.CONSTACTS_LIST:
			
			try {
				info=ModelParser.getObjectfromJson(result.toString(),ConstactsInfo.class);
				// A code of 0 builds a new adapter from the parsed data. Any other code shows the
				// server's error message and leaves the list empty.
				int code=Integer.valueOf(info.getCode());
				switch (code) {
				case 0:
					adapter=new ExpandListAdapter(info);
					expand_listview.setAdapter(adapter);
					break;

				default:
					String error_msg=info.getError_msg();
					showToast(error_msg);
					break;
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (CommonException e) {
				e.printStackTrace();
			}
			
			break;
			
		case UrlIds.CREATE_DISCUSSION:
			try {
				CreateDiscussionResponse res=ModelParser.getObjectfromJson(result.toString(), CreateDiscussionResponse.class);
				// On success, the returned session's id and name are copied into a SessionList and
				// passed as the "session" extra to the detail screen. This screen then finishes,
				// the selection is cleared, and an analytics event is logged.
				if(res.getCode()==0){
					String name=res.getSession().getName();
					showToast("创建讨论组"+"["+name+"]"+"成功");
					Bundle bundle=new Bundle();
					P_session ps=res.getSession();
				    SessionList sl=new SessionList();
				    sl.setId(ps.getId());
				    sl.setName(ps.getName());
					bundle.putSerializable("session", sl);
					ActivityTools.goNextActivity(instance, SessionDetailActivity.class, bundle);
					instance.finish();
					if(add_to_discuss_list!=null){
						add_to_discuss_list.clear();
					}
					MobclickAgent.onEvent(this,"newsession");
				}else{
					showToast(res.getError_msg()+", "+"创建失败");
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
		}else{
			showToast("请求失败");
		}

	}

	
	/**
	 * 定制ExpandListView的Adapter
	 * 
	 */
	class ExpandListAdapter extends BaseExpandableListAdapter {
		/**
		 * count is set once in the constructor: one group for the school if it has at least one
		 * member, plus one per class. For example, a school with 3 members and 2 classes gives 3
		 * groups, while a memberless school with 2 classes gives 2.
		 */
		ConstactsInfo info;
		AsyncBitmapLoader loader;
		SchoolInfo school;
		List<Classes> list;
		int count;

		public ExpandListAdapter(ConstactsInfo info) {
			this.info = info;
			loader = new AsyncBitmapLoader();
			school = info.getSchool();
			list = info.getClasses();
			if (school != null) {
				if (school.getMembers() != null && school.getMembers().size() > 0) {
					count++;
				}
			}
			if (list != null) {
				count += list.size();
			}
		}

		/**
		 * Maps a position to a member. With no school, groups index the classes directly.
		 * Otherwise group 0 is the school and group n is class n-1. An empty member list yields
		 * null.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (school == null) {
				if (list.get(groupPosition).getMembers() != null &&list.get(groupPosition).getMembers().size() > 0) {
					return list.get(groupPosition).getMembers().get(childPosition);
				}
				return null;
			} else {
				if (groupPosition == 0) {
					return school.getMembers().size() > 0 ? school.getMembers().get(
							childPosition) : null;
				} else {
					return list.get(groupPosition - 1).getMembers().size() > 0 ? list
							.get(groupPosition - 1).getMembers().get(childPosition)
							: null;
				}
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * get children count
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			if (school == null) {
				return list.get(groupPosition).getMembers() != null && list.get(groupPosition).getMembers().size() > 0 ? list
						.get(groupPosition).getMembers().size() : 0;
			} 
			else if (school != null && school.getMembers() != null && school.getMembers().size() > 0) {
				if (groupPosition == 0) {
					return school.getMembers().size();
				} else {
					return list.get(groupPosition - 1).getMembers() != null && list.get(groupPosition - 1).getMembers().size()> 0 ? list.get(groupPosition - 1).getMembers().size(): 0;
				}
			} else {
				return list.get(groupPosition).getMembers() != null&& list.get(groupPosition).getMembers().size()>0 ? list.get(groupPosition).getMembers().size():0;
			}
		}

		/**
		 * get group
		 */
		@Override
		public Object getGroup(int arg0) {
			if (school == null) {
				return list.size();
			} else {
				return list.size() + 1;
			}
		}

		/**
		 * get group count
		 */
		@Override
		public int getGroupCount() {
			// Not recomputed when data changes, so a new adapter must be built for new contact
			// data, as onNetWorkResponse does.
			return count;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * parent view; group 0 is the school when it has members
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = instance.getLayoutInflater().inflate(
						R.layout.group_item_layout, parent, false);
				holder.mGroupName = (TextView) convertView
						.findViewById(R.id.group_name);
				holder.mGroupCount = (TextView) convertView
						.findViewById(R.id.group_count);
				holder.check_group = (CheckBox) convertView
						.findViewById(R.id.check_group);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.group_indicator);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			if (isExpanded) {
				holder.iconView.setImageResource(R.drawable.down_btn);
			} else {
				holder.iconView.setImageResource(R.drawable.right_btn);
			}
			
			holder.check_group.setVisibility(View.VISIBLE);
			boolean selectAll=true;
			// Uses the same test as getChildView: a missing or memberless school means classes are
			// indexed directly from position 0.
			if (school == null||(school.getMembers()==null||school.getMembers().size()==0)) {
				if(list.get(groupPosition).getMembers()!=null){
				for(Members_Class cla:list.get(groupPosition).getMembers()){
					if(!add_to_discuss_list.contains(cla.getId())){
						selectAll=false;
					}
				}
				}
				// An empty or missing member list leaves selectAll still true, so this keeps such a
				// group from showing as fully selected.
				if(list.get(groupPosition).getMembers()==null||list.get(groupPosition).getMembers().size()==0){
					selectAll=false;
				}
				if(selectAll==true){
					holder.check_group.setOnCheckedChangeListener(null);
					holder.check_group.setChecked(true);
				}else{
					holder.check_group.setOnCheckedChangeListener(null);
					holder.check_group.setChecked(false);
				}
				holder.mGroupName.setText(list.get(groupPosition).getName());
				List<Members_Class> m=list.get(groupPosition).getMembers();
				if(m!=null){
				holder.mGroupCount.setText("("+m.size()+")");}else{
					holder.mGroupCount.setText("(0)");
				}
				// Copied into a final local so the anonymous listener can capture the position.
				final int groupP=groupPosition;
				// Ticking adds each member id not yet picked. Unticking removes each picked one.
				// The refresh then redraws the group box and its children's boxes from the list.
				holder.check_group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Classes classes=list.get(groupP);
						if(classes!=null){
						List<Members_Class>list_m=classes.getMembers();
							if(list_m!=null){
								if(isChecked==true){
									for(int i=0;i<list_m.size();i++){
									if(!add_to_discuss_list.contains(list_m.get(i).getId()))		{								
									add_to_discuss_list.add(list_m.get(i).getId());}
									}
								}else{
									for(int i=0;i<list_m.size();i++){
									if(add_to_discuss_list.contains(list_m.get(i).getId()))	{
											// Boxing with new Integer makes List.remove(Object)
											// run, so the id is removed by value rather than
											// treated as an index.
											add_to_discuss_list.remove(new Integer(list_m.get(i).getId()));
									}
									}
								}
						notifyDataSetChanged();
					}
				 }
				}
			});
			} else {
				// School group. For example, with school member ids 7 and 9, a selection of [7]
				// leaves the box unticked, while [7, 9, 12] ticks it.
				if (groupPosition == 0) {
					holder.mGroupName.setText(school.getName());
					
					if(school.getMembers()!=null){
						holder.mGroupCount.setText("("+school.getMembers().size()+")");
					}else{
						holder.mGroupCount.setText("(0)");
					}
					// This branch is reached only when the school has at least one member, so the
					// list is not null here.
					for(Members cla:school.getMembers()){						
						if(!add_to_discuss_list.contains(cla.getId())){
							selectAll=false;
						}
					}
					if(selectAll==true){
						holder.check_group.setOnCheckedChangeListener(null);
						holder.check_group.setChecked(true);
					}else{
						holder.check_group.setOnCheckedChangeListener(null);
						holder.check_group.setChecked(false);
					}
					holder.check_group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							List<Members>list_m=school.getMembers();
							if(isChecked==true){
								// This local list hides the adapter's list field inside the
								// listener. Missing ids are collected first and then added with
								// one addAll.
								List<Integer>list=new ArrayList<Integer>();
								for(int i=0;i<list_m.size();i++){
									
									if(!add_to_discuss_list.contains(list_m.get(i).getId())){
									list.add(list_m.get(i).getId());}
								}
								// Ticking the school group adds every school member id not yet present in one step.
								// Unticking removes each one that is present.
								add_to_discuss_list.addAll(list);
							}else{
								for(int i=0;i<list_m.size();i++){
									if(add_to_discuss_list.contains(list_m.get(i).getId()))									{
										add_to_discuss_list.remove(new Integer(list_m.get(i).getId()));
									}
								}
							}
							notifyDataSetChanged();
						}
					});
				} else {
					// Class groups sit one position lower because group 0 is the school.
					final int group_p=groupPosition;
					holder.mGroupName.setText(list.get(groupPosition - 1)
							.getName());
					if(list.get(groupPosition - 1).getMembers()!=null){
						holder.mGroupCount.setText("("+list.get(groupPosition - 1).getMembers().size()+")");
					}else{
						holder.mGroupCount.setText("(0)");
					}
					if(list.get(groupPosition - 1).getMembers()!=null){
					for(Members_Class cla:list.get(groupPosition - 1).getMembers()){
						if(!add_to_discuss_list.contains(cla.getId())){
							selectAll=false;
						}
					}
					}
					if(selectAll==true){
						holder.check_group.setOnCheckedChangeListener(null);
						holder.check_group.setChecked(true);
					}else{
						holder.check_group.setOnCheckedChangeListener(null);
						holder.check_group.setChecked(false);
					}
					holder.check_group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Uses the captured position minus one, matching the shift used in
							// rendering.
							Classes classes=list.get(group_p-1);
							if(classes!=null){
							List<Members_Class>list_m=classes.getMembers();
								if(isChecked==true){
									List<Integer>list_i=new ArrayList<Integer>();
									for(int i=0;i<list_m.size();i++){
										if(!add_to_discuss_list.contains(list_m.get(i).getId())){
										list_i.add(list_m.get(i).getId());}
									}
									add_to_discuss_list.addAll(list_i);
								}else{
									for(int i=0;i<list_m.size();i++){
										if(add_to_discuss_list.contains(list_m.get(i).getId()))
										add_to_discuss_list.remove(new Integer(list_m.get(i).getId()));
									}
								}
							notifyDataSetChanged();
					 }
					}
				});
				}
			}
			return convertView;
		}

		/**
		 * child view
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean arg2, View convertView, ViewGroup arg4) {
			ChildHolder holder;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = instance.getLayoutInflater().inflate(
						R.layout.child_item_layout, arg4, false);
				holder.mChildName = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.mPhoto = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.mIdenti = (ImageView) convertView
						.findViewById(R.id.item_identi);
				holder.check_ = (CheckBox) convertView
						.findViewById(R.id.check_);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			
			holder.check_.setVisibility(View.VISIBLE);
			int id;			
			// Same group mapping as getGroupView, so the row matches the group header above it.
			if (school == null||(school.getMembers()==null||school.getMembers().size()==0)) {
				List<Members_Class>list_m=list.get(groupPosition).getMembers();
				if(list_m==null){
					// With no members there is no child to bind, and null is returned for the
					// view.
					convertView=null;
				}else if(list_m.size()==0){
					convertView=null;
				}else{
					id=list_m.get(childPosition).getId();
					if(add_to_discuss_list.contains(id)){
						holder.check_.setChecked(true);
					}else{
						holder.check_.setChecked(false);
					}
				  String signitue=list.get(groupPosition).getMembers().get(childPosition).getSigniture();
				  if(signitue==null){
					  signitue=list.get(groupPosition).getMembers().get(childPosition).getName();
				  }
				  holder.mChildName.setText(signitue+"");
				  String url=list.get(groupPosition).getMembers().get(childPosition).getHeadsmallurl();
					try {
						// Here decoding runs only when the URL contains '%', so "a%20b" becomes "a
						// b". The school and shifted-class branches decode every URL, and
						// URLDecoder there also turns '+' into a space.
						if(url.contains("%")){
							url=URLDecoder.decode(url,"UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();

					}
				 ImageLoader.getInstance().displayImage(
							url, holder.mPhoto, ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 160));
					Members_Class m_c=list.get(groupPosition).getMembers().get(childPosition);
					// Called on every bind, so a recycled row's avatar opens the member now shown
					// rather than an earlier one.
					SeekUserInfo(m_c,holder);
					
					String role = list.get(groupPosition).getMembers().get(childPosition).getRole();
					
					if(role.equals("1")){
						holder.mIdenti.setImageResource(R.drawable.teacher);
					}else if(role.equals("2")){
						holder.mIdenti.setImageResource(R.drawable.parents);
					}else if(role.equals("3")){
						holder.mIdenti.setImageResource(R.drawable.baby);
					}
				}
			} else {
				
				List<Members>school_m_list=null;
				List<Members_Class>class_list=null;
				if (groupPosition == 0) {
					 school_m_list=school.getMembers();
					 if(school_m_list==null){
						 convertView=null;
					 }else if(school_m_list.size()==0){
						 convertView=null;
					 }else{
					     id=school_m_list.get(childPosition).getId();
					     if(add_to_discuss_list.contains(id)){
							holder.check_.setChecked(true);
						}else{
							holder.check_.setChecked(false);
						}
						String signitue=school.getMembers().get(childPosition).getSigniture();
						if(signitue==null){
							signitue=school.getMembers().get(childPosition).getName();
						}
						holder.mChildName.setText(signitue+"");
						String url=school.getMembers().get(childPosition).getHeadsmallurl();
						try {
							url=URLDecoder.decode(url, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						 ImageLoader.getInstance().displayImage(
									url, holder.mPhoto, ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 160));
						Members m_t=school.getMembers().get(childPosition);
						SeekUserInfo(m_t,holder);
						// School members always get the teacher icon; their role is not read here.
						holder.mIdenti.setImageResource(R.drawable.teacher);
						
					}
				} else {
					class_list=list.get(groupPosition - 1).getMembers();
					 if(class_list==null){
						 convertView=null;
					 }else if(class_list.size()==0){
						 convertView=null;
					 }else{
						 
					 id=class_list.get(childPosition).getId();
				     if(add_to_discuss_list.contains(id)){
						holder.check_.setChecked(true);
					}else{
						holder.check_.setChecked(false);
					}
				  String signitue=list.get(groupPosition - 1).getMembers().get(childPosition).getSigniture();
				  if(signitue==null){
					  signitue=list.get(groupPosition - 1).getMembers().get(childPosition).getName();
				  }
				  holder.mChildName.setText(signitue+"");
				  String url=list.get(groupPosition - 1).getMembers().get(childPosition).getHeadsmallurl();
					try {
						url=URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				 ImageLoader.getInstance().displayImage(
							url, holder.mPhoto, ImageLoaderUtil.getDisplayImageOptions(0, 160));
				
				String role = class_list.get(childPosition).getRole();	
				 if(role.equals("1")){
						holder.mIdenti.setImageResource(R.drawable.teacher);
					}else if(role.equals("2")){
						holder.mIdenti.setImageResource(R.drawable.parents);
					}else if(role.equals("3")){
						holder.mIdenti.setImageResource(R.drawable.baby);
					}
				 Members_Class m_c=list.get(groupPosition - 1).getMembers().get(childPosition);
					SeekUserInfo(m_c,holder);
				}
			}
			}
			return convertView;
		}
	
	
		/**
		 * Caches a child row's views on its tag, so rebinding avoids findViewById calls.
		 */
		private class ChildHolder {
			TextView mChildName;
			ImageView mPhoto;
			ImageView mIdenti;
			CheckBox check_;
		}

		private class GroupHolder {
			TextView mGroupName;
			TextView mGroupCount;
			ImageView iconView;
			CheckBox check_group;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are only positions and change when the data changes, so they are not reported as
			// stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			// Children must be selectable for the list to pass child taps to onChildClick.
			return true;
		}
		/**
		 * Takes Object because it accepts both Members_Class and Members. It copies id, role,
		 * name, phone and both head URLs into a MembersInDiscussion sent as the "u_info" extra.
		 * Any other type opens the screen with an empty object.
		 */
		public void SeekUserInfo(final Object members,ChildHolder holder){
			
			holder.mPhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Bundle bundle=new Bundle();
					MembersInDiscussion m_d=new MembersInDiscussion();
					if(members instanceof Members_Class){
					m_d.setId(((Members_Class) members).getId());
					m_d.setRole(((Members_Class) members).getRole());
					m_d.setName(((Members_Class) members).getName());
					m_d.setPhone(((Members_Class) members).getPhone());
					m_d.setHeadsmallurl(((Members_Class) members).getHeadsmallurl());
					m_d.setHeadurl(((Members_Class) members).getHeadurl());
				}else if(members instanceof Members){
					m_d.setRole(((Members) members).getRole());
					m_d.setName(((Members) members).getName());
					m_d.setPhone(((Members) members).getPhone());
					m_d.setHeadsmallurl(((Members) members).getHeadsmallurl());
					m_d.setHeadurl(((Members) members).getHeadurl());
					m_d.setId(((Members) members).getId());
				}
				bundle.putSerializable("u_info", m_d);
				ActivityTools.goNextActivity(instance, UserInfoActivity.class, bundle);
				}
			});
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
		SchoolInfo s_info=info.getSchool();
		if(s_info!=null){
			if(s_info.getMembers()!=null&&s_info.getMembers().size()!=0){
				if(groupPosition==0){
					choose_id=info.getSchool().getMembers().get(childPosition).getId();
				}else{
					choose_id=info.getClasses().get(groupPosition-1).getMembers().get(childPosition).getId();
				}
			}else{
				choose_id=info.getClasses().get(groupPosition).getMembers().get(childPosition).getId();
			}
		}else{
			choose_id=info.getClasses().get(groupPosition).getMembers().get(childPosition).getId();
		}		
		// Boxed removal by value; a plain int would be taken as a list index.
		if(add_to_discuss_list.contains(choose_id)){
			add_to_discuss_list.remove(new Integer(choose_id));
		}else{
			add_to_discuss_list.add(choose_id);
		}
		adapter.notifyDataSetChanged();
		return true;
	}


	@Override
	public void onClick(View view) {
		// Create sends userlist as the Gson form of the id list, for example "[7,9]", together
		// with the trimmed name. An empty list or name is sent as is. The reply arrives in
		// onNetWorkResponse under CREATE_DISCUSSION.
		switch(view.getId()){
		case R.id.ib_saves:
			Gson gson=new Gson();
			Map<String, String>postParaMap=new HashMap<String, String>();
			postParaMap.put("login", Constant.getUsername());
			postParaMap.put("passwd", Constant.getLoginPasswd());                                                  
			postParaMap.put("userlist", gson.toJson(add_to_discuss_list));
			postParaMap.put("name", discuss_name.getText().toString().trim());
			new NetWorkTask(this,this).execute(UrlIds.CREATE_DISCUSSION,postParaMap,1);
			break;
		case R.id.deletebtn:
			// The delete button clears only the name field; the picked members stay selected.
			discuss_name.setText("");
			break;
		}
			
	}

	
}
