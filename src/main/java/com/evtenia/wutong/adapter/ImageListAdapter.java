/*
 * Supplies the cells of a picture-picking grid from a caller-owned list of string maps. getView
 * inflates a cell only when none is recycled, sizes its image to a cellSize square once, and keeps
 * the child views in a VH tag. Every call then rebinds the picture and the check mark from the row
 * at that position, so a change to the list shows once the adapter is refreshed.
 */
package com.evtenia.wutong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.ImageLoaderUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Grid of local pictures to pick from. Each row of imgs holds "imgid", "imgpath" and, once
 * tapped, "check" ("true"/"false"). Cells are squares a third of the screen wide.
 */
public class ImageListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * The caller's list itself, not a copy; adding, removing or marking rows there changes what
	 * the grid shows.
	 */
	private final List<HashMap<String, String>> imgs;
	private final int cellSize;

	/**
	 * Rows come from imgs; imagePaths holds the same paths and the grid is the one this adapter
	 * is set on.
	 */
	public ImageListAdapter(Context context, int resource, String[] imagePaths,
			List<HashMap<String, String>> imgs, GridView gridView) {
		this.inflater = LayoutInflater.from(context);
		this.imgs = imgs;
		// A third of the display width in pixels: 1080 gives 360-pixel cells. It is fixed at
		// construction.
		this.cellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class VH {
		ImageView img;
		CheckBox check;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_imagelist_gridview, parent, false);
			vh = new VH();
			vh.img = (ImageView) convertView.findViewById(R.id.adapter_img);
			vh.check = (CheckBox) convertView.findViewById(R.id.adapter_checkbox);
			// The size is set only on a new cell, because a recycled cell already carries it.
			ViewGroup.LayoutParams lp = vh.img.getLayoutParams();
			lp.width = cellSize;
			lp.height = cellSize;
			vh.img.setLayoutParams(lp);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

		HashMap<String, String> map = imgs.get(position);
		ImageLoader.getInstance().displayImage("file://" + map.get("imgpath"), vh.img,
				ImageLoaderUtil.getDisplayImageOptions(R.drawable.img_defaultlist));
		// Any value other than exactly "true", a missing key included, shows unchecked, so a row
		// never tapped binds as unchecked.
		vh.check.setChecked("true".equals(map.get("check")));
		return convertView;
	}
}
