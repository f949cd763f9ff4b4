/*
 * Drives an expandable picker of reminder targets. Groups are the classes from
 * ClassData.getAllClassList(), and each group's children are the User list stored in the static
 * childs map under that class's code. Tapping a radio calls RemindContent.classlist or
 * RemindContent.userlist: a true result adds a chip inflated from hw_remind_target to the
 * FixGridLayout, with the class or user id as its view id, and a false result removes the chip
 * found by that id. The adapter also implements the RemindTreeView header callbacks, choosing the
 * pinned header's state and text and remembering a click status per group.
 */
package com.evtenia.wutong.adapter.hw;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.remind.ImgUtil;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.activity.remind.SystemMethod;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.model.classes.User;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.views.FixGridLayout;
import com.evtenia.wutong.views.RemindTreeView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpAdapter extends BaseExpandableListAdapter implements RemindTreeView.RemindTreeHeaderAdapter {
	
	private Context mContext;
	private RemindTreeView mIphoneTreeView;
	private HashMap<Integer, Integer> groupStatusMap;
	/**
	 * Rounded head bitmaps keyed by URL. Soft references let the garbage collector reclaim them
	 * under memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> hashMaps = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Static and public, so every ExpAdapter shares it and it is filled from outside. A class code
	 * without an entry counts as zero children.
	 */
	public static Map<String, List<User>> childs = new HashMap<String, List<User>>();
	private FixGridLayout mSearchView;
	
	/**
	 * Each construction adds one more chip for the current class to mSearchView through
	 * addDefaultView.
	 */
	public ExpAdapter(Context context, RemindTreeView view, FixGridLayout mSearchView) {
		mContext = context;
		mIphoneTreeView = view;
		groupStatusMap = new HashMap<Integer, Integer>();
		this.mSearchView = mSearchView;
		deleteTeacherData();
		addDefaultView();
	}

	private void deleteTeacherData() {
	}
	public void addDefaultView(){
		// A chip is added only when RemindContent's class list is non-empty and ClassData has a
		// current class. Its view id is the class id, the same id the group radio later uses to
		// find and remove the chip.
		if(RemindContent.getRemind().getClasslist().size()>0){
			ClassBean c = ClassData.instance().getCurClass();
			if(c!=null){
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				View view = mInflater.inflate(R.layout.hw_remind_target, null);
				TextView tv_name = (TextView)view.findViewById(R.id.hwt_name);
				tv_name.setText(c.getName());
				ImageView img =  (ImageView)view.findViewById(R.id.hwt_img);
				img.setImageResource(R.drawable.cn);
				view.setId(c.getId());
				mSearchView.addView(view);
			}
		}
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the group position to a class code, then the code to that class's User list in
		// childs.
		return childs.get(ClassData.instance().getAllClassList().get(groupPosition).getCode()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A groupPosition of -1 returns 0 instead of indexing the class list.
		if (groupPosition == -1) {
			return 0;
		}
		return getChildCount(ClassData.instance().getAllClassList().get(groupPosition).getCode());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return ClassData.instance().getAllClassList().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return ClassData.instance().getAllClassList().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// GroupHolder caches the child row's name, icon and radio, so those views are looked up
		// only once per inflated row.
		GroupHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hw_class_child, null);
			holder = new GroupHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.contact_list_item_name);
			holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
			holder.radio = (ImageView)convertView.findViewById(R.id.radio);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		final User u = childs.get(ClassData.instance().getAllClassList().get(groupPosition).getCode()).get(childPosition);
		// The radio shows whether the user's id is in the reminder's user list. It is set on every
		// bind because rows are recycled.
		if(RemindContent.getRemind().getUserlist().contains(u.getId())){
			holder.radio.setImageResource(R.drawable.radio_s);
		}else{
			holder.radio.setImageResource(R.drawable.radio_n);
		}
		holder.radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The boolean result of RemindContent.userlist picks the branch. True adds a
				// person chip whose view id is the user id; false removes the view found by that
				// id.
				if(RemindContent.userlist(u.getId())){
					((ImageView)view).setImageResource(R.drawable.radio_s);
					LayoutInflater mInflater = LayoutInflater.from(mContext);
					View view_ch = mInflater.inflate(R.layout.hw_remind_target, null);
					TextView tv_name = (TextView)view_ch.findViewById(R.id.hwt_name);
					tv_name.setText(u.getName());
					ImageView img =  (ImageView)view_ch.findViewById(R.id.hwt_img);
					img.setImageResource(R.drawable.pn);
					view_ch.setId(u.getId());
					mSearchView.addView(view_ch);
				}else{
					mSearchView.removeView(mSearchView.findViewById(u.getId()));
					((ImageView)view).setImageResource(R.drawable.radio_n);
				}
			}
		});
		String path = u.getHeadsmallurl();
		// A cached bitmap is used directly and ImgUtil's cache entry for the path is dropped.
		// Otherwise the ImageView is tagged with the URL so the async callback can find the row
		// still showing that URL.
		if (hashMaps.containsKey(path)) {
			holder.iconView.setImageBitmap(hashMaps.get(path).get());
			ImgUtil.getInstance().reomoveCache(path);
		} else {
			holder.iconView.setTag(path);
			ImgUtil.getInstance().loadBitmap(path,new ImgUtil.OnLoadBitmapListener() {
				@Override
				public void loadImage(Bitmap bitmap, String path) {
					// Looking the view up by tag skips rows that were recycled to another user in
					// the meantime, since their tag has changed. The bitmap is rounded through
					// SystemMethod.toRoundCorner before it is shown and cached.
					ImageView iv = (ImageView) mIphoneTreeView.findViewWithTag(path);
					if (bitmap != null && iv != null) {
						Bitmap bitmap1 = SystemMethod.toRoundCorner(bitmap, 15);
						iv.setImageBitmap(bitmap1);
						if (!hashMaps.containsKey(path)) {
							hashMaps.put(path, new SoftReference<Bitmap>(bitmap1));
						}
					}
				}
			});
		}
		holder.nameView.setText(((User)getChild(groupPosition, childPosition)).getName());
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ClassBean c = ClassData.instance().getAllClassList().get(groupPosition);
		ChildHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hw_class_group, null);
			holder = new ChildHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.group_name);
			holder.group_count = (TextView) convertView.findViewById(R.id.group_count);
			holder.iconView = (ImageView)convertView.findViewById(R.id.group_indicator);
			holder.radio = (ImageView)convertView.findViewById(R.id.radio);
			
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		int count = 0;
		// The bracketed count comes from the class's own members list, not from childs, and is 0
		// when that list is null or empty; for example, five members give "(5)".
		if(c.getMembers()!=null && c.getMembers().size()!=0) count = c.getMembers().size();
		holder.group_count.setText("("+count+")");
		if(RemindContent.getRemind().getClasslist().contains(c.getId())){
			holder.radio.setImageResource(R.drawable.radio_s);
		}else{
			holder.radio.setImageResource(R.drawable.radio_n);
		}
		holder.radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same pattern as the child radio, but it uses RemindContent.classlist, the cn
				// image and the class id as the chip's view id.
				if(RemindContent.classlist(c.getId())){
					((ImageView)view).setImageResource(R.drawable.radio_s);
					LayoutInflater mInflater = LayoutInflater.from(mContext);
					View view_ch = mInflater.inflate(R.layout.hw_remind_target, null);
					TextView tv_name = (TextView)view_ch.findViewById(R.id.hwt_name);
					tv_name.setText(c.getName());
					ImageView img =  (ImageView)view_ch.findViewById(R.id.hwt_img);
					img.setImageResource(R.drawable.cn);
					
					view_ch.setId(c.getId());
					mSearchView.addView(view_ch);
				}else{
					mSearchView.removeView(mSearchView.findViewById(c.getId()));
					((ImageView)view).setImageResource(R.drawable.radio_n);
				}
			}
		});
		holder.nameView.setText(c.getName());
		if (isExpanded){
			holder.iconView.setImageResource(R.drawable.down_btn);
		}else{
			holder.iconView.setImageResource(R.drawable.right_btn);
		}
		return convertView;
	}
	class GroupHolder{
		ImageView iconView;
		TextView nameView;
		ImageView radio;
	}

	class ChildHolder{
		ImageView iconView;
		TextView nameView;
		TextView group_count;
		ImageView radio;
	}
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// The header state depends on position: 2 on the group's last child, 0 on the header row
		// of a collapsed group, otherwise 1. With 3 children, childPosition 2 gives 2, and
		// childPosition -1 on a collapsed group gives 0. With no children, childPosition -1 equals
		// childCount - 1, so it returns 2 before the collapsed test runs.
		final int childCount = getChildrenCount(groupPosition);
		// 2: pushed up, 0: gone, 1: visible
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !mIphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Fills only the header's group name, taken from the class at groupPosition.
	 */
	@Override
	public void configureTreeHeader(View header, int groupPosition,	int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.group_name)).setText(ClassData.instance().getAllClassList().get(groupPosition).getName());
	}
	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Stores the latest status per group. getHeadViewClickStatus returns it, or 0 for a group
		// never clicked.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
	
	/**
	 * Null-tolerant size lookup in childs, used by getChildrenCount and, through it, by
	 * getTreeHeaderState.
	 */
	private int getChildCount(String code) {
		List<User> users = childs.get(code);
		return users == null ? 0 : users.size();
	}

}
