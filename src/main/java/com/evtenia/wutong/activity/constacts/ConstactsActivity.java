/*
 * Shows a contacts screen. On creation it posts the stored login and password as the
 * CONSTACTS_LIST request through NetWorkTask, with this activity as the callback.
 * onNetWorkResponse parses the JSON into ConstactsInfo and, when its code is 0, installs an
 * ExpandListAdapter. The adapter can put a school group before one group per class; each group's
 * children are its members, shown with a signature or name, a photo and a role badge. Tapping a
 * photo opens UserInfoActivity with that member's details, and the add button opens
 * CreateDiscussionActivity.
 */
package com.evtenia.wutong.activity.constacts;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.Classes;
import com.evtenia.wutong.activity.bean.ConstactsInfo;
import com.evtenia.wutong.activity.bean.Members;
import com.evtenia.wutong.activity.bean.Members_Class;
import com.evtenia.wutong.activity.bean.SchoolInfo;
import com.evtenia.wutong.activity.bean.discuss.MembersInDiscussion;
import com.evtenia.wutong.activity.discuss.CreateDiscussionActivity;
import com.evtenia.wutong.activity.discuss.UserInfoActivity;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.AsyncBitmapLoader;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstactsActivity extends BaseBActivity implements
        View.OnClickListener, INetWorkCallBack {

    private ExpandableListView expand_listview;
    private ExpandListAdapter adapter;
    /**
     * Starts empty and is replaced by the parsed response; the adapter keeps its own reference to
     * the parsed object.
     */
    private ConstactsInfo info = new ConstactsInfo();

    /**
     * Used by the adapter to inflate rows and start activities, and by titleManager.init in
     * onResume.
     */
    private ConstactsActivity instance;
    private ImageButton ib_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.constacts_act);
        initView();
    }

    private void initView() {
        expand_listview = (ExpandableListView) findViewById(R.id.expand_listview);
        ib_add = (ImageButton) findViewById(R.id.ib_add);
        ib_add.setVisibility(View.VISIBLE);
        ib_add.setOnClickListener(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("login", Constant.getUsername());
        params.put("passwd", Constant.getLoginPasswd());
        // The reply arrives in onNetWorkResponse with UrlIds.CONSTACTS_LIST as the request code,
        // which is how the switch there selects the parsing branch.
        new NetWorkTask(this, this).execute(UrlIds.CONSTACTS_LIST, params, 1);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onResume() {
		titleManager.init(instance);
		super.onResume();
	}

	@Override
    public int getId() {
        return 10004;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_add:
                ActivityTools.goNextActivity(this,
                        CreateDiscussionActivity.class);
                break;
        }
    }

    @Override
    public void onNetWorkResponse(int requestCode, Object result) {
        // A null result shows only a toast; on a first load the list stays without an adapter and
        // so empty.
        if (result != null) {
            switch (requestCode) {

                case UrlIds.CONSTACTS_LIST:
                    try {
                        info = ModelParser.getObjectfromJson(result.toString(),
                                ConstactsInfo.class);
                        // The code arrives as a string; Integer.valueOf throws
                        // NumberFormatException for a non-numeric value, which is neither of the
                        // two exceptions caught below.
                        int code = Integer.valueOf(info.getCode());
                        // Only code 0 builds an adapter; any other code leaves the list as it was
                        // and shows no message.
                        switch (code) {
                            case 0:
                                adapter = new ExpandListAdapter(info);
                                expand_listview.setAdapter(adapter);
                                break;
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

    /**
     * Adapter over the parsed contacts; school and list are read once in the constructor, and
     * every position lookup below maps group indexes onto them.
     */
    class ExpandListAdapter extends BaseExpandableListAdapter {
        ConstactsInfo info;
        AsyncBitmapLoader loader;
        SchoolInfo school;
        List<Classes> list;
        /**
         * Number of groups, fixed at construction. Example: a school with a member list plus 3
         * classes gives 4; a school with a null member list plus 3 classes gives 3.
         */
        int count;

        public ExpandListAdapter(ConstactsInfo result) {
            info = result;
            loader = new AsyncBitmapLoader();

            school = info.getSchool();
            list = info.getClasses();
            // The school adds a group only when both the school and its member list are non-null.
            if (school != null) {
                if (school.getMembers() != null) {
                    count++;
                }
            }
            if (list != null) {
                count += list.size();
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
			// Without a school, group g is class g; with a school, group 0 is the school and group
			// g is class g - 1, so group 2 reads list.get(1). Returns null when the chosen member
			// list is null.
			if (school == null) {
				if (list.get(groupPosition).getMembers() != null) {
					return list.get(groupPosition).getMembers()
							.get(childPosition);
				}
			} else {
				if (groupPosition == 0) {
					if (school.getMembers() != null) {
						return school.getMembers().get(childPosition);
					}
				} else {
					if (list.get(groupPosition - 1).getMembers() != null) {
						return list.get(groupPosition - 1).getMembers()
								.get(childPosition);
					}
				}
			}
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is the position inside its group, so ids repeat across groups;
            // hasStableIds below returns false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // When the school or its member list is null, groups index classes directly; otherwise
            // group 0 is the school and later groups shift down by one. A null member list counts
            // as 0 children.
            int size = 0;
            if (school == null) {
                size = list.get(groupPosition).getMembers() == null ? 0 : list
                        .get(groupPosition).getMembers().size();
            } else if (school.getMembers() == null) {
                size = list.get(groupPosition).getMembers() == null ? 0 : list
                        .get(groupPosition).getMembers().size();
            } else {
                if (groupPosition == 0) {
                    size = school.getMembers().size();
                } else {
                    size = list.get(groupPosition - 1).getMembers() == null ? 0
                            : list.get(groupPosition - 1).getMembers().size();
                }
            }
            return size;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns a boxed number rather than a group object: the class count, plus one when a
            // school is present.
            return (school == null) ? list.size() : (list.size() + 1);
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
            // Rows are recycled: a view is inflated only when none is offered, and its holder is
            // stored in the tag so reused views skip the findViewById lookups.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = instance.getLayoutInflater().inflate(
                        R.layout.group_item_layout, null);
                holder.mGroupName = (TextView) convertView
                        .findViewById(R.id.group_name);
                holder.mGroupCount = (TextView) convertView
                        .findViewById(R.id.group_count);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Uses the same index mapping as getChildrenCount. The label shows the member count in
            // parentheses, for example "(12)" for twelve members and "(0)" for a null list.
            if (school == null) {
                holder.mGroupName.setText(list.get(groupPosition).getName());
                List<Members_Class> m = list.get(groupPosition).getMembers();
                holder.mGroupCount.setText(m != null ? ("(" + m.size() + ")")
                        : "(0)");
            } else if (school.getMembers() == null) {
                holder.mGroupName.setText(list.get(groupPosition).getName());
                List<Members_Class> m = list.get(groupPosition).getMembers();
                holder.mGroupCount.setText(m != null ? ("(" + m.size() + ")")
                        : "(0)");
            } else {
                if (groupPosition == 0) {
                    holder.mGroupName.setText(school.getName());
                    if (school.getMembers() != null) {
                        holder.mGroupCount.setText("("
                                + school.getMembers().size() + ")");
                    } else {
                        holder.mGroupCount.setText("(0)");
                    }

                } else {
                    holder.mGroupName.setText(list.get(groupPosition - 1)
                            .getName());
                    if (list.get(groupPosition - 1).getMembers() != null) {
                        holder.mGroupCount.setText("("
                                + list.get(groupPosition - 1).getMembers()
                                .size() + ")");
                    } else {
                        holder.mGroupCount.setText("(0)");
                    }
                }
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = instance.getLayoutInflater().inflate(
                        R.layout.child_item_layout, null);
                holder.mChildName = (TextView) convertView
                        .findViewById(R.id.item_name);
                holder.mPhoto = (ImageView) convertView
                        .findViewById(R.id.item_img);
                holder.mIdenti = (ImageView) convertView
                        .findViewById(R.id.item_identi);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // With no school members, group indexes map straight onto classes, matching
            // getChildrenCount.
            if (school == null || school.getMembers() == null) {
                List<Members_Class> class_list = list.get(groupPosition)
                        .getMembers();

                // For a null or empty member list this method returns null instead of a row.
                if (class_list == null) {
                    convertView = null;
                } else if (class_list.size() == 0) {
                    convertView = null;
                } else {
                    // The signature is shown when present, otherwise the name; the + "" turns a
                    // null name into the text "null".
                    String signitue = class_list.get(childPosition)
                            .getSigniture();
                    if (signitue == null) {
                        signitue = class_list.get(childPosition).getName();
                    }
                    holder.mChildName.setText(signitue + "");

                    String url = list.get(groupPosition).getMembers()
                            .get(childPosition).getHeadsmallurl();
                    // The stored URL is decoded with the single-argument URLDecoder.decode before
                    // ImageLoader loads it asynchronously into the photo view.
                    url = URLDecoder.decode(url);
                    ImageLoader
                            .getInstance()
                            .displayImage(
                                    url,
                                    holder.mPhoto,
                                    ImageLoaderUtil
                                            .getDisplayImageOptions(
                                                    0,
                                                    160));
                    final Members_Class members = list.get(groupPosition)
                            .getMembers().get(childPosition);
                    // The photo's click listener is replaced on every bind, so a recycled row
                    // always opens the member it currently shows.
                    SeekUserInfo(members, holder);
                    String role = list.get(groupPosition).getMembers()
                            .get(childPosition).getRole();
                    // Role "1", "2" and "3" select the teacher, parents and baby badges. Any other
                    // value leaves whatever badge the recycled view last held, and a null role
                    // throws on equals.
                    if (role.equals("1")) {
                        holder.mIdenti.setImageResource(R.drawable.teacher);
                    } else if (role.equals("2")) {
                        holder.mIdenti.setImageResource(R.drawable.parents);
                    } else if (role.equals("3")) {
                        holder.mIdenti.setImageResource(R.drawable.baby);
                    }
                }
            } else {
                if (groupPosition == 0) {
                    List<Members> school_m_list = school.getMembers();
                    if( school_m_list == null){
                        convertView = null;
                    }else if(school_m_list.size() ==0){
                        convertView = null;
                    }else{
                        String signitue = school_m_list.get(childPosition)
                                .getSigniture();
                        if (signitue == null) {
                            signitue = school_m_list.get(childPosition).getName();
                        }
                        holder.mChildName.setText(signitue + "");

                        String url = school.getMembers().get(childPosition)
                                .getHeadsmallurl();
                        url = URLDecoder.decode(url);
                        ImageLoader
                                .getInstance()
                                .displayImage(
                                        url,
                                        holder.mPhoto,
                                        ImageLoaderUtil
                                                .getDisplayImageOptions(
                                                        0,
                                                        160));
                        final Members members = school.getMembers()
                                .get(childPosition);
                        SeekUserInfo(members, holder);
                        // Every school member gets the teacher badge; the school branch does not
                        // read a role.
                        holder.mIdenti.setImageResource(R.drawable.teacher);
                    }
                } else {
                    // Groups after the school are shifted by one, so group g reads class g - 1.
                    List<Members_Class> class_list = list.get(groupPosition - 1)
                            .getMembers();
                    if( class_list == null){
                        convertView = null;
                    }else if(class_list.size() ==0){
                        convertView = null;
                    }else{
                        String signitue = class_list.get(childPosition)
                                .getSigniture();
                        if (signitue == null) {
                            signitue = class_list.get(childPosition).getName();
                        }
                        holder.mChildName.setText(signitue + "");

                        String url = list.get(groupPosition - 1).getMembers()
                                .get(childPosition).getHeadsmallurl();
                        url = URLDecoder.decode(url);
                        ImageLoader
                                .getInstance()
                                .displayImage(
                                        url,
                                        holder.mPhoto,
                                        ImageLoaderUtil
                                                .getDisplayImageOptions(
                                                        0,
                                                        160));
                        String role = class_list.get(childPosition).getRole();
                        if (role.equals("1")) {
                            holder.mIdenti.setImageResource(R.drawable.teacher);
                        } else if (role.equals("2")) {
                            holder.mIdenti.setImageResource(R.drawable.parents);
                        } else if (role.equals("3")) {
                            holder.mIdenti.setImageResource(R.drawable.baby);
                        }
                        final Members_Class members = list.get(groupPosition - 1).getMembers().get(childPosition);
                        SeekUserInfo(members, holder);
                    }
                }
            }
            return convertView;
        }

        /**
         * Opens the member's profile when the photo is tapped.
         */
        public void SeekUserInfo(final Object members, ChildHolder holder) {
            // Takes Object because school members (Members) and class members (Members_Class) both
            // pass through here. On tap it copies role, name, phone and both head URLs into a
            // MembersInDiscussion and opens UserInfoActivity with it under the key "u_info".
            holder.mPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
					Bundle bundle = new Bundle();
                    MembersInDiscussion u_info = new MembersInDiscussion();
                    // Any other type leaves every field of u_info unset, but the profile screen
                    // still opens.
                    if (members instanceof Members_Class) {
                        u_info.setRole(((Members_Class) members).getRole());
                        u_info.setName(((Members_Class) members).getName());
                        u_info.setPhone(((Members_Class) members).getPhone());
                        u_info.setHeadsmallurl(((Members_Class) members)
                                .getHeadsmallurl());
                        u_info.setHeadurl(((Members_Class) members).getHeadurl());
                    } else if (members instanceof Members) {
                        u_info.setRole(((Members) members).getRole());
                        u_info.setName(((Members) members).getName());
                        u_info.setPhone(((Members) members).getPhone());
                        u_info.setHeadsmallurl(((Members) members).getHeadsmallurl());
                        u_info.setHeadurl(((Members) members).getHeadurl());
                    }
                    bundle.putSerializable("u_info", u_info);
					ActivityTools.goNextActivity(instance, UserInfoActivity.class,
							bundle);
				}
			});
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, so they change whenever the data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows do not react to selection; the photo's own listener is the only tap
			// action on a member.
			return false;
		}

		/**
		 * Caches the name and count views of a group row between recycles.
		 */
		private class GroupHolder {
			public TextView mGroupName;
			public TextView mGroupCount;
		}

		/**
		 * Caches the name, photo and role-badge views of a member row between recycles.
		 */
		private class ChildHolder {
			public TextView mChildName;
			public ImageView mPhoto;
			public ImageView mIdenti;
		}
	}

}
