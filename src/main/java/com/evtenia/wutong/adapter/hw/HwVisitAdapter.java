/*
 * Lists the RemindUser entries of a remind in rows of R.layout.hw_visit_item, one row per user
 * with the user's name and an icon for the mark they gave. Rows are recycled through a small view
 * holder stored as the row tag.
 */
package com.evtenia.wutong.adapter.hw;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenia.wutong.R;
import com.evtenia.wutong.model.remind.RemindUser;

import java.util.List;

public class HwVisitAdapter extends BaseAdapter {

	private List<RemindUser> data;
	private LayoutInflater inflater;

	public HwVisitAdapter(LayoutInflater inflater, List<RemindUser> list) {
		this.data = list;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		RemindUser user = data.get(position);
		VH vh;
		if (convertView == null) {
			vh = new VH();
			// Inflated with a null parent, so the item layout's root layout parameters are not
			// applied from a parent.
			convertView = inflater.inflate(R.layout.hw_visit_item, null);
			vh.name = (TextView) convertView.findViewById(R.id.visit_name);
			vh.type = (ImageView) convertView.findViewById(R.id.visit_type);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

		vh.name.setText(user.getName());
		// When several flags equal 1, the first in this order decides the icon: rejected, then
		// accepted, then star, then question mark.
		if (user.getRejected() == 1) {
			vh.type.setImageResource(R.drawable.sx);
		} else if (user.getAccepted() == 1) {
			vh.type.setImageResource(R.drawable.sd);
		} else if (user.getStar() == 1) {
			vh.type.setImageResource(R.drawable.ss);
		} else if (user.getQuestionmark() == 1) {
			vh.type.setImageResource(R.drawable.sw);
		}
		return convertView;
	}

	private class VH {
		TextView name;
		ImageView type;
	}
}
