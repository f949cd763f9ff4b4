/*
 * Feeds a ListView with classes, one row per ClassBean showing its name and code. Row highlighting
 * comes from a position-to-Boolean map that callers can read or replace through getMap and setMap,
 * so the selection survives view recycling. A state icon is shown only on rows whose owner equals
 * Constant.getId().
 */
package com.evtenia.wutong.adapter.classes;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenia.wutong.R;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.util.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ClassItemAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<ClassBean> data;
	//存放各个ITEM选中状态，解决listview item复用导致的状态混乱
	private Map<Integer, Boolean> map;

	public ClassItemAdapter(LayoutInflater inflater, List<ClassBean> data) {
		this.data = data;
		this.inflater = inflater;
		// Starts empty, so every row is drawn unselected until a caller puts true for its
		// position.
		map = new HashMap<Integer, Boolean>();
	}
	public Map<Integer, Boolean> getMap() {
		return map;
	}
	/**
	 * Rows already on screen keep their old background until the list binds them again through
	 * getView.
	 */
	public void setMap(Map<Integer, Boolean> map) {
		this.map = map;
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
		// The list position doubles as the row id.
		return position;
	}
	/**
	 * Holds a row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	private class VH {
		TextView text;
		TextView code;
		LinearLayout layout;
		ImageView class_state;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VH vh;
		if(convertView == null) {
			vh = new VH();
			convertView = inflater.inflate(R.layout.class_item, null);
			vh.text = (TextView) convertView.findViewById(R.id.adapter_text);
			vh.code = (TextView) convertView.findViewById(R.id.class_code);
			vh.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			vh.class_state = (ImageView) convertView.findViewById(R.id.class_state);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}
		
		final ClassBean banji = data.get(position);
		vh.text.setText(banji.getName());
		vh.code.setText(banji.getCode());
		
		//设置选中状态显示
		if (map.get(position) != null && map.get(position)) {
			// Both branches set the background because a recycled row may still carry the
			// highlight of the position it showed before. A position missing from the map counts
			// as unselected, and the null test avoids unboxing a null Boolean.
			vh.layout.setBackgroundResource(R.color.tv_title);
		}else {
			vh.layout.setBackgroundResource(R.color.transparent);
		}
		// Other rows use INVISIBLE rather than GONE, so the icon keeps its space and the row
		// layout stays the same width.
		if (banji.getOwner() == Constant.getId()) {
			vh.class_state.setVisibility(View.VISIBLE);
		}else {
			vh.class_state.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
