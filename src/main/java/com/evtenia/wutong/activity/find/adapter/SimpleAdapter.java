/*
 * Adapter over a fixed Item list; setCurrentPosition only stores the chosen id, so the caller must
 * refresh the view afterwards for the color to move.
 */
package com.evtenia.wutong.activity.find.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.find.bean.Item;

import java.util.List;

/**
 * Grade or subject choices of the video filter, one word per cell. The item whose id is the
 * current one is drawn in all_bg_color, the rest in black, as the "all" buttons beside them.
 */
public class SimpleAdapter extends BaseAdapter {

	private final Context context;
	private final List<Item> list;
	/** Id of the chosen item; 0 is "all", which no item has. */
	private int currentPosition;

	public SimpleAdapter(Context context, List<Item> list) {
		this.context = context;
		this.list = list;
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id; Item ids are not used here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so the color is set on every call to clear a stale highlight.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.views_find_simple_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.simple_item_name);
		Item item = list.get(position);
		tv.setText(item.getName());
		// Compared with the item's id, not its row: with ids 3 and 5 and setCurrentPosition(5),
		// only the second row is colored.
		tv.setTextColor(item.getId() == currentPosition
				? context.getResources().getColor(R.color.all_bg_color) : Color.BLACK);
		return convertView;
	}
}
