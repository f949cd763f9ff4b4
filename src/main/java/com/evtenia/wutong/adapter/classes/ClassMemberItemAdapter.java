/*
 * Supplies the member grid for ClassSetingActivity, one cell per User in the list. Users with id
 * -1 and 0 are placeholder cells without a head image. The id 0 cell shows the add_somebody image
 * on the showx view, and both placeholders are hidden while ClassData.flag is set. Ordinary
 * members show a name and a head image, and the owner of ClassData's current class is tagged as
 * manager. While the flag is set, every member other than the owner gets a delete button that
 * passes the name and id to context.KickClass.
 */
package com.evtenia.wutong.adapter.classes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.classes.ClassSetingActivity;
import com.evtenia.wutong.model.classes.User;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.ImageLoaderUtil;

import java.util.List;

public class ClassMemberItemAdapter extends BaseAdapter {
	/**
	 * Kept as the concrete activity type because the delete button calls its KickClass method.
	 */
	private ClassSetingActivity context;
	private LayoutInflater inflater;
	private List<User> data;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ClassMemberItemAdapter ad;
	public ClassMemberItemAdapter(ClassSetingActivity context, List<User> data) {
		this.data = data;
		this.context = context;
		this.inflater = context.getLayoutInflater();
		ad=this;
		
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}
	private class VH {
		ImageView member_head;
		ImageView delbtn;
		TextView name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VH vh;
		if (convertView == null) {
			vh = new VH();
			convertView = inflater.inflate(R.layout.class_member_item, null);
			vh.member_head = (ImageView) convertView.findViewById(R.id.member_head);
			vh.delbtn = (ImageView) convertView.findViewById(R.id.adapter_x);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
			
		}
		final User user = data.get(position);
		// A user with id -1 is not shown as a member: it gets no head image, and whether showx
		// appears depends only on ClassData.flag.
		if (user.getId() == -1) {
			vh.member_head.setVisibility(View.GONE);
			if (ClassData.flag) {
				vh.delbtn.setVisibility(View.GONE);
				vh.name.setVisibility(View.GONE);
				(convertView.findViewById(R.id.showx)).setVisibility(View.GONE);
			}else {
				(convertView.findViewById(R.id.showx)).setVisibility(View.VISIBLE);
			}
		}else if (user.getId() == 0) {
			// Id 0 is the add cell. Unlike id -1, it first sets showx to the add_somebody image
			// and then applies the same flag rule.
			vh.member_head.setVisibility(View.GONE);
			((ImageView) convertView.findViewById(R.id.showx)).setImageResource(R.drawable.add_somebody);
			if (ClassData.flag) {
				vh.delbtn.setVisibility(View.GONE);
				vh.name.setVisibility(View.GONE);
				(convertView.findViewById(R.id.showx)).setVisibility(View.GONE);
			}else {
				(convertView.findViewById(R.id.showx)).setVisibility(View.VISIBLE);
			}
		}else {
			
			// Name visibility is set explicitly because a recycled cell may come from a
			// placeholder whose name was hidden.
			vh.name.setVisibility(View.VISIBLE);
			// The owner is found by comparing ids with the current class from ClassData. For
			// example, if that class's owner is 12, the user with id 12 gets the (管理者) suffix.
			if (ClassData.instance().getCurClass().getOwner() == user.getId()) {
				vh.name.setText(user.getName()+"(管理者)");
			}else {
				vh.name.setText(user.getName());
			}
			
			// With ClassData.flag set, every member except the owner gets a delete button, so the
			// owner can never be kicked from this grid.
			if (ClassData.flag) {
				if (ClassData.instance().getCurClass().getOwner() == user.getId()) {
					vh.delbtn.setVisibility(View.GONE);
				}else {
					vh.delbtn.setVisibility(View.VISIBLE);
				}
				
			}else {
				vh.delbtn.setVisibility(View.GONE);
			}
			vh.member_head.setVisibility(View.VISIBLE);
			// showx is hidden here because a recycled placeholder cell may have left it visible.
			convertView.findViewById(R.id.showx).setVisibility(View.GONE);
			
			// A null or empty small-head URL falls back to a fixed default image address. Both
			// calls pass the same options built with head_default.
			if (user.getHeadsmallurl() != null && !user.getHeadsmallurl().equals("")) {
				imageLoader.displayImage(user.getHeadsmallurl(), vh.member_head, ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 160));
			}else {
				imageLoader.displayImage("http://cdn.images.app.example/sysheadimg/logo.png", vh.member_head, ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 160));
			}
			// A new listener is attached on each bind, so the click always refers to the user now
			// shown in this cell. The id reaches KickClass as a string.
			vh.delbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.KickClass(user.getName(),user.getId()+"");
				}
			});
		}
		return convertView;
	}
	

}
