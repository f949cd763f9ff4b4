/*
 * Drives an expandable list where each group is a class and each child is one of its members. It
 * tracks the chosen member ids per class in a map keyed by class id. Ticking a group checkbox adds
 * or removes all of that class's members and then refreshes the list. Each time a group row is
 * drawn, it recounts the class's selected ids and keeps a chip in the `FixGridLayout` in step with
 * that count. Chips are found by a view id equal to the class id. A nonzero `classId` limits the
 * checkboxes to that one class and preselects all of its members.
 */
package com.evtenia.wutong.activity.remind.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.Classes;
import com.evtenia.wutong.activity.bean.Members;
import com.evtenia.wutong.activity.bean.Members_Class;
import com.evtenia.wutong.activity.bean.discuss.MembersInDiscussion;
import com.evtenia.wutong.activity.discuss.UserInfoActivity;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.views.FixGridLayout;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandAdapter extends BaseExpandableListAdapter {
	private Activity context;
	private List<Classes> list;
	// 类ID
	private int classId = 0;
	private FixGridLayout mSearchView;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<Integer>> add_to_discuss_list = new HashMap<Integer, List<Integer>>();

	public ExpandAdapter(Activity context, List<Classes> list,
			FixGridLayout searchView) {
		this.context = context;
		this.list = list;
		// 映射
		mSearchView = searchView;
		// Must run before any row is drawn, because rows call `contains` on these per-class lists.
		initMap();
	}

	// 初始化
	private void initMap() {
		for (int i = 0; i < list.size(); i++) {
			List<Integer> listInteger = new ArrayList<Integer>();
			add_to_discuss_list.put(list.get(i).getId(), listInteger);
		}
	}

	/**
	 * Finds the class matching `classId`, adds all of its member ids to that class's selection and
	 * shows its chip.
	 */
	private void initDefaultView() {
		// 默认
		Classes c = null;
		if (classId != 0) {
			for (Classes tc : list) {
				if (tc.getId() == classId) {
					c = tc;
					break;
				}
			}

		}
		// Returns early when `classId` is 0, when no class matches, or when the class has no
		// member list.
		if (c == null || c.getMembers() == null) {
			return;
		}

		List<Integer> studentList = add_to_discuss_list.get(c.getId());
		for (Members_Class cla : c.getMembers()) {
			studentList.add(cla.getId());
		}
		// view
		addToSearchView(c);
	}

	/**
	 * Returns the live map itself, so callers see later changes and can change the selection
	 * directly.
	 */
	public Map<Integer, List<Integer>> getAdd_to_discuss_list() {
		return add_to_discuss_list;
	}

	public void setAdd_to_discuss_list(
			Map<Integer, List<Integer>> add_to_discuss_list) {
		// The new map needs a list for each class id, or drawing a row hits a null list.
		this.add_to_discuss_list = add_to_discuss_list;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
		// Setting a class also preselects all of that class's members through `initDefaultView`.
		initDefaultView();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getMembers().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches `hasStableIds` returning false.
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		// Requires a non-null member list for each class.
		return list.get(groupPosition).getMembers().size();
	}

	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	public int getGroupCount() {
		return list.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(final int groupP, boolean isExpanded,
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
			holder.check_group = (CheckBox) convertView
					.findViewById(R.id.check_group);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.group_indicator);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// Set the control of ExpandableListViw
		if (isExpanded) {
			holder.iconView.setImageResource(R.drawable.down_btn);
		} else {
			holder.iconView.setImageResource(R.drawable.right_btn);
		}

		final Classes c = list.get(groupP);
		int classid = c.getId();
		// The checkbox is shown when there is no restriction (`classId` 0) or this group is the
		// restricted class.
		if ((classId == classid && classId != 0) || classId == 0) {
			holder.check_group.setVisibility(View.VISIBLE);
		} else {
			holder.check_group.setVisibility(View.GONE);
		}
		// 验证选择的人
		int count = 0;
		// Counts members of this class whose ids are in its selection list. For example, 2 chosen
		// out of 5 members gives a count of 2.
		for (Members_Class cla : list.get(groupP).getMembers()) {
			List<Integer> studentList = add_to_discuss_list.get(c.getId());
			if (studentList.contains(cla.getId())) {
				count++;
			}
		}

		if (list.get(groupP).getMembers().size() == 0) {
			count = 0;
		}
		// 判断数量
		if (count > 0) {
			// Clears the recycled listener first so that `setChecked` does not fire the previous
			// binding's handler and change the selection.
			holder.check_group.setOnCheckedChangeListener(null);
			holder.check_group.setChecked(true);
			// Checked marks a partial or full selection, and selected marks full only. So 5 of 5
			// gives checked and selected, while 2 of 5 gives checked only.
			if (count >= list.get(groupP).getMembers().size()) {
				holder.check_group
						.setSelected(true);
			} else {
				holder.check_group
						.setSelected(false);
			}
			// Chips are synced as a side effect of drawing the group row.
			addToSearchView(c);
		} else {
			holder.check_group.setOnCheckedChangeListener(null);
			holder.check_group.setChecked(false);
			removeViewFromSearchView(c.getId());
		}

		holder.mGroupName.setText(list.get(groupP).getName());
		/** 显示班级人数 */
		List<Members_Class> e = list.get(groupP).getMembers();
		holder.mGroupCount.setText(e != null ? "(" + e.size() + ")" : "(0)");
		// listener
		holder.check_group
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean Checked) {
						// Looks the class up by `groupP` when the box is toggled, so it acts on
						// the class at that position at click time.
						Classes classes = list.get(groupP);
						if (classes != null) {
							List<Members_Class> list_m = classes.getMembers();
							if (list_m != null) {
								if (Checked) {
									List<Integer> listInteger = add_to_discuss_list
											.get(classes.getId());
									for (Members_Class member : list_m) {
										// The `contains` check keeps duplicate ids out of the list
										// when a partial group is checked.
										if (!listInteger
												.contains(member.getId())) {
											listInteger.add(member.getId());
										}
									}
								} else {
									List<Integer> listInteger = add_to_discuss_list
											.get(classes.getId());
									for (Members_Class member : list_m) {
										if (listInteger.contains(member.getId())) {
											// Boxes the value as `Integer` so `remove` deletes
											// that id rather than the element at that index.
											listInteger.remove(Integer.valueOf(member.getId()));
										}
									}
								}
								// Redraws the rows, which updates the group checkbox, the child
								// checkboxes and the chip.
								notifyDataSetChanged();
							}
						}

					}
				});
		return convertView;
	}

	@SuppressLint("NewApi")
	public void addToSearchView(Classes c) {
		// Chips are looked up by view id, which is set to the class id when a chip is created.
		View view = mSearchView.findViewById(c.getId());
		List<Integer> listInteger = add_to_discuss_list.get(c.getId());
		int listSize = listInteger.size();
		String count = "";
		// For example, a class "A" with 5 members shows "A(全)" on the all-selected background when
		// all 5 are chosen, and "A(2)" on the partial background when 2 are chosen.
		if (listSize == c.getMembers().size()) {
			count = "全";
		} else {
			count = listSize + "";
		}
		int drawable = 0;
		if (listSize == c.getMembers().size()) {
			drawable = R.drawable.class_all_select_shape;
		} else {
			drawable = R.drawable.class_someof_select_shape;
		}
		if (view == null) {
			// A new chip is only inflated when at least one member is selected. An empty selection
			// is removed by `removeViewFromSearchView` instead.
			if (listSize > 0) {
				view = LayoutInflater.from(context).inflate(
						R.layout.hw_remind_target, null);
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.layout);
				layout.setBackground(context.getResources().getDrawable(
						drawable));
				TextView t = (TextView) view.findViewById(R.id.hwt_name);
				t.setText(c.getName() + "(" + count + ")");
				ImageView img1 = (ImageView) view.findViewById(R.id.hwt_img);
				img1.setImageResource(R.drawable.cn);
				view.setId(c.getId());
				mSearchView.addView(view);

			}
		} else {
			// An existing chip only gets its label and background refreshed.
			TextView t = (TextView) view.findViewById(R.id.hwt_name);
			t.setText(c.getName() + "(" + count + ")");
			LinearLayout layout = (LinearLayout) view;
			layout.setBackground(context.getResources().getDrawable(drawable));
		}
	}

	public void removeViewFromSearchView(int classId) {
		// Finds the chip by class id before removing it, so nothing is removed when that class has
		// no chip.
		mSearchView.removeView(mSearchView.findViewById(classId));
	}

	private class GroupHolder {
		TextView mGroupName;
		TextView mGroupCount;
		ImageView iconView;
		CheckBox check_group;
	}

	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = context.getLayoutInflater().inflate(
					R.layout.child_item_layout, parent, false);
			holder.mChildName = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.mPhoto = (ImageView) convertView.findViewById(R.id.item_img);
			holder.mIdenti = (ImageView) convertView
					.findViewById(R.id.item_identi);
			holder.check_ = (CheckBox) convertView.findViewById(R.id.check_);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		List<Members_Class> class_list = list.get(groupPosition).getMembers();
		if (class_list == null) {
			// Returns null when the class has no members.
			return null;
		} else if (class_list.size() == 0) {
			return null;
		} else {
			int classid = list.get(groupPosition).getId();
			if ((classId == classid && classId != 0) || classId == 0) {
				holder.check_.setVisibility(View.VISIBLE);
			} else {
				holder.check_.setVisibility(View.GONE);
			}
			final int id = class_list.get(childPosition).getId();

			// The checkbox only mirrors the selection list. The row sets no listener that changes
			// the selection.
			List<Integer> listInteger = add_to_discuss_list.get(classid);
			if (listInteger.contains(id)) {
				holder.check_.setChecked(true);
				holder.check_.setSelected(true);
			} else {
				holder.check_.setChecked(false);
				holder.check_.setSelected(false);
			}
			// Shows the member's signature, falling back to the name when the signature is null.
			String signitue = class_list.get(childPosition).getSigniture();
			if (signitue == null) {
				signitue = class_list.get(childPosition).getName();
			}
			holder.mChildName.setText(signitue + "");
			String url = list.get(groupPosition).getMembers()
					.get(childPosition).getHeadsmallurl();
			// Decodes the stored avatar URL before passing it to the image loader, with
			// `head_default` as the placeholder.
			url = URLDecoder.decode(url);
			ImageLoader.getInstance().displayImage(
					url,
					holder.mPhoto,
					ImageLoaderUtil.getDisplayImageOptions(
							R.drawable.head_default,
							160));

			final Members_Class members=list.get(groupPosition).getMembers().get(childPosition);
			// Rebinds the avatar click on every draw so that a recycled row opens the member it
			// currently shows.
			SeekUserInfo(members,holder);

			String role = list.get(groupPosition).getMembers().get(childPosition)
					.getRole();
			// Role codes "1", "2" and "3" pick the teacher, parent and child badges. Any other
			// value leaves the image as it is.
			if (role.equals("1")) {
				holder.mIdenti.setImageResource(R.drawable.teacher);
			} else if (role.equals("2")) {
				holder.mIdenti.setImageResource(R.drawable.parents);
			} else if (role.equals("3")) {
				holder.mIdenti.setImageResource(R.drawable.baby);
			}
			return convertView;
		}
	}
	/**
	 * Copies the member's id, role, name, phone and both avatar URLs into a `MembersInDiscussion`.
	 * It then opens `UserInfoActivity` with that object in a bundle under "u_info".
	 */
	public void SeekUserInfo(final Object members,ChildHolder holder){
		holder.mPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				MembersInDiscussion discussion = new MembersInDiscussion();
				if (members instanceof Members_Class) {
					discussion.setId(((Members_Class)members).getId());
					discussion.setRole(((Members_Class)members).getRole());
					discussion.setName(((Members_Class)members).getName());
					discussion.setPhone(((Members_Class)members).getPhone());
					discussion.setHeadsmallurl(((Members_Class)members).getHeadsmallurl());
					discussion.setHeadurl(((Members_Class)members).getHeadurl());
				} else if (members instanceof Members) {
					discussion.setId(((Members_Class)members).getId());
					discussion.setRole(((Members)members).getRole());
					discussion.setName(((Members)members).getName());
					discussion.setPhone(((Members)members).getPhone());
					discussion.setHeadsmallurl(((Members)members).getHeadsmallurl());
					discussion.setHeadurl(((Members)members).getHeadurl());
				}
				bundle.putSerializable("u_info", discussion);
				ActivityTools.goNextActivity(context, UserInfoActivity.class, bundle);
			}
		});
	}

	private class ChildHolder {
		ImageView mPhoto;
		TextView mChildName;
		ImageView mIdenti;
		CheckBox check_;
	}

	/**
	 * Ids come from positions, so they are not stable across data changes.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
