/*
 * Shows the user's contacts in an expandable list, with an optional school group at position 0
 * followed by one group per class. The group layout is fixed once in the constructor: the school
 * group exists only when the school has at least one member, and every later group position is
 * shifted down by one to index the class list. Each child row shows a member's signature (or
 * name), avatar and role badge. A click on a row's check_layout copies that member into a
 * MembersInDiscussion and opens UserInfoActivity.
 */
package com.evtenia.wutong.activity.constacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.Classes;
import com.evtenia.wutong.activity.bean.ConstactsInfo;
import com.evtenia.wutong.activity.bean.Members;
import com.evtenia.wutong.activity.bean.Members_Class;
import com.evtenia.wutong.activity.bean.SchoolInfo;
import com.evtenia.wutong.activity.bean.discuss.MembersInDiscussion;
import com.evtenia.wutong.activity.discuss.UserInfoActivity;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.AsyncBitmapLoader;
import com.evtenia.wutong.util.ImageLoaderUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 
 * 联系人适配器
 */
public class ConstactsAdapter extends BaseExpandableListAdapter {

	/**
	 * Used both to inflate row layouts and to start UserInfoActivity from row clicks.
	 */
	private Activity context;
	ConstactsInfo info;
	AsyncBitmapLoader loader;
	SchoolInfo school;
	List<Classes> list;
	/**
	 * Number of groups, computed once in the constructor and returned by getGroupCount; it does
	 * not follow later changes to info.
	 */
	int count;

	/**
	 * A null info leaves school, list and count unset, so the list shows no groups. Example: a
	 * school with 3 members and 2 classes gives count 1 + 2 = 3.
	 */
	public ConstactsAdapter(ConstactsInfo info, Activity context) {
		this.info = info;
		this.context = context;
		loader = new AsyncBitmapLoader();

		if (this.info != null) {

			this.school = info.getSchool();
			this.list = info.getClasses();

			// A school with a null or empty member list adds no group, so the classes start at
			// position 0.
			if (this.school != null && school.getMembers() != null
					&& school.getMembers().size() > 0) {
				count++;
			}
			if (list != null) {
				count += list.size();
			}
		}

	}

	/**
	 * Returns null when the chosen group's member list is null or empty; otherwise it picks the
	 * member at childPosition. This branch tests only school == null, not whether the school has
	 * members.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		if (school == null) {
			return (list.get(groupPosition).getMembers() != null && list
					.get(groupPosition).getMembers().size() > 0) ? (list.get(
					groupPosition).getMembers().get(childPosition)) : null;
		}
		// With a school present, group 0 is the school and group n is class n - 1.
		if (groupPosition == 0) {
			return (school.getMembers() != null && school.getMembers().size() > 0) ? school
					.getMembers().get(childPosition) : null;
		} else {
			return (list.get(groupPosition - 1).getMembers() != null && list
					.get(groupPosition - 1).getMembers().size() > 0) ? (list
					.get(groupPosition - 1).getMembers().get(childPosition))
					: null;
		}

	}

	/**
	 * 获取子对象ID
	 */
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child's position, so ids repeat across groups; hasStableIds reports
		// false to match.
		return childPosition;
	}

	/**
	 * 获取子对象数量
	 */
	public int getChildrenCount(int groupPosition) {
		// Uses the same school-has-members test as the constructor's count. Example: with a school
		// group, groupPosition 2 reads list.get(1).
		if (school != null && school.getMembers() != null
				&& school.getMembers().size() > 0) {
			if (groupPosition == 0) {
				return school.getMembers().size();
			} else {
				return (list.get(groupPosition - 1).getMembers() != null && list
						.get(groupPosition - 1).getMembers().size() > 0) ? list
						.get(groupPosition - 1).getMembers().size() : 0;
			}
		} else {
			return (list.get(groupPosition).getMembers() != null && list.get(
					groupPosition).getMembers().size() > 0) ? list.get(
					groupPosition).getMembers().size() : 0;
		}
	}

	/**
	 * Returns a group total (list size, plus one when school is non-null), not a group object.
	 */
	public Object getGroup(int groupPosition) {
		return (school == null) ? list.size() : list.size() + 1;
	}

	public int getGroupCount() {
		return count;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Reuses convertView through the GroupHolder kept in its tag, so findViewById runs only when a
	 * row is first inflated.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupHolder holder = null;

		if (convertView == null) {
			holder = new GroupHolder();
			convertView = context.getLayoutInflater().inflate(
					R.layout.group_item_layout, parent, false);

			holder.mGroupName = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.mGroupCount = (TextView) convertView
					.findViewById(R.id.group_count);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.group_indicator);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// No school group here, so groupPosition indexes the class list directly; the count label
		// reads "(n)", or "(0)" for a null list.
		if (this.school == null || this.school.getMembers() == null
				|| this.school.getMembers().size() == 0) {
			holder.mGroupName.setText(list.get(groupPosition).getName());
			List<Members_Class> m = list.get(groupPosition).getMembers();
			holder.mGroupCount.setText((m != null) ? "(" + m.size() + ")"
					: "(0)");

		} else if (groupPosition == 0) {
			holder.mGroupName.setText(this.school.getName());
			if (this.school.getMembers() != null) {
				holder.mGroupCount.setText("(" + this.school.getMembers().size()
						+ ")");
			} else {
				holder.mGroupCount.setText("(0)");
			}
		} else {

			holder.mGroupName.setText(list.get(groupPosition - 1).getName());
			if (list.get(groupPosition - 1).getMembers() != null) {
				holder.mGroupCount.setText("("
						+ list.get(groupPosition - 1).getMembers().size()
						+ ")");
			} else {
				holder.mGroupCount.setText("(0)");
			}

		}

		// Draws the expand state itself, because the fragment removes the list's default group
		// indicator.
		if (isExpanded) {
			holder.iconView.setImageResource(R.drawable.down_btn);
		} else {
			holder.iconView.setImageResource(R.drawable.right_btn);
		}

		return convertView;
	}

	/**
	 * Inflates or reuses the row through ChildHolder, then fills it from either a school member
	 * (Members) or a class member (Members_Class), using the same group mapping as
	 * getChildrenCount.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildHolder holder = null;

		if (convertView == null) {
			holder = new ChildHolder();
			convertView = context.getLayoutInflater().inflate(
					R.layout.child_item_layout, parent, false);
			holder.mChildName = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.mPhoto = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.mIdenti = (ImageView) convertView
					.findViewById(R.id.item_identi);
			holder.check_layout = (RelativeLayout) convertView
					.findViewById(R.id.check_layout);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// A null or empty member list makes this method return null instead of a row.
		if (school == null || school.getMembers() == null
				|| school.getMembers().size() == 0) {
			List<Members_Class> class_list = list.get(groupPosition)
					.getMembers();
			if (class_list == null) {
				convertView = null;
			} else if (class_list.size() == 0) {
				convertView = null;
			} else {
				// The signature is shown when present, else the name; appending "" turns a null
				// name into the text "null".
				String signitue = class_list.get(childPosition).getSigniture();
				if (signitue == null) {
					signitue = class_list.get(childPosition).getName();
				}
				holder.mChildName.setText(signitue + "");

				String url = list.get(groupPosition)
						.getMembers().get(childPosition).getHeadsmallurl();
				try {
					// The URL is URL-decoded as UTF-8 only when it contains '%', so plain URLs
					// pass through unchanged.
					if(url.contains("%")){
						url = URLDecoder.decode(url,"UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Loads the avatar asynchronously, with head_default as the placeholder image.
				ImageLoader
						.getInstance()
						.displayImage(
								url,
								holder.mPhoto,
								ImageLoaderUtil.getDisplayImageOptions(
										R.drawable.head_default, 160));
				Members_Class members = list.get(groupPosition)
						.getMembers().get(childPosition);
				// Rebinding the click listener on every call keeps a recycled row pointing at the
				// member it now shows.
				SeekUserInfo(members, holder);

				String role = class_list.get(childPosition).getRole();
				// Role "1" shows the teacher badge, "2" parents and "3" baby. Any other value
				// leaves whatever badge the reused row already had.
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
				if (school_m_list == null) {
					convertView = null;
				} else if (school_m_list.size() == 0) {
					convertView = null;
				} else {
					String signitue = school_m_list.get(childPosition)
							.getSigniture();
					if (signitue == null) {
						signitue = school_m_list.get(childPosition).getName();
					}
					holder.mChildName.setText(signitue + "");

					String url = school.getMembers().get(
							childPosition).getHeadsmallurl();
					try {
						if(url.contains("%")){
							url = URLDecoder.decode(url,"UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					ImageLoader
							.getInstance()
							.displayImage(
									url,
									holder.mPhoto,
									ImageLoaderUtil.getDisplayImageOptions(
											R.drawable.head_default, 160));
					Members members = school.getMembers().get(
							childPosition);
					SeekUserInfo(members, holder);
					// Every school member gets the teacher badge, whatever its role.
					holder.mIdenti.setImageResource(R.drawable.teacher);
				}

			} else {

				List<Members_Class> class_list = list.get(groupPosition - 1)
						.getMembers();
				if (class_list == null) {
					convertView = null;
				} else if (class_list.size() == 0) {
					convertView = null;
				} else {
					String signitue = class_list.get(childPosition)
							.getSigniture();
					if (signitue == null) {
						signitue = class_list.get(childPosition).getName();
					}
					holder.mChildName.setText(signitue + "");

					String url = list.get(groupPosition - 1)
							.getMembers().get(childPosition).getHeadsmallurl();
					try {
						if(url.contains("%")){
							url = URLDecoder.decode(url,"UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					ImageLoader
							.getInstance()
							.displayImage(
									url,
									holder.mPhoto,
									ImageLoaderUtil.getDisplayImageOptions(
											R.drawable.head_default, 160));

					String role = class_list.get(childPosition).getRole();
					if (role.equals("1")) {
						holder.mIdenti.setImageResource(R.drawable.teacher);
					} else if (role.equals("2")) {
						holder.mIdenti.setImageResource(R.drawable.parents);
					} else if (role.equals("3")) {
						holder.mIdenti.setImageResource(R.drawable.baby);

					}
					Members_Class members = list.get(
							groupPosition - 1).getMembers().get(childPosition);
					SeekUserInfo(members, holder);

				}
			}

		}

		return convertView;
	}

	/**
	 * The members parameter is an Object so that both Members and Members_Class can be passed.
	 * Only those two types are copied; any other type opens UserInfoActivity with an empty
	 * MembersInDiscussion under "u_info".
	 */
	public void SeekUserInfo(final Object members, ChildHolder holder) {
		holder.check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				MembersInDiscussion discussion = new MembersInDiscussion();
				if (members instanceof Members_Class) {
					discussion.setRole(((Members_Class) members).getRole());
					discussion.setName(((Members_Class) members).getName());
					discussion.setPhone(((Members_Class) members).getPhone());
					discussion.setHeadsmallurl(((Members_Class) members)
							.getHeadsmallurl());
					discussion.setHeadurl(((Members_Class) members)
							.getHeadurl());
					discussion.setId(((Members_Class) members).getId());
				} else if (members instanceof Members) {
					discussion.setRole(((Members) members).getRole());
					discussion.setName(((Members) members).getName());
					discussion.setPhone(((Members) members).getPhone());
					discussion.setHeadsmallurl(((Members) members)
							.getHeadsmallurl());
					discussion.setHeadurl(((Members) members).getHeadurl());
					discussion.setId(((Members) members).getId());

				}
				bundle.putSerializable("u_info", discussion);
				ActivityTools.goNextActivity(context, UserInfoActivity.class,
						bundle);
			}
		});

	}

	/**
	 * Children are not selectable through the list itself; row taps are handled only by the
	 * check_layout listener set in SeekUserInfo.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Caches the group row's views in the row's tag for reuse.
	 */
	private class GroupHolder {
		TextView mGroupName;
		TextView mGroupCount;
		ImageView iconView;
	}

	/**
	 * Caches the child row's views; check_layout is the view that receives the tap.
	 */
	private class ChildHolder {
		TextView mChildName;
		ImageView mPhoto;
		ImageView mIdenti;
		RelativeLayout check_layout;

	}
}
