/*
 * Subclass that passes every constructor argument unchanged to
 * com.evtenia.wutong.adapter.ImageListAdapter and adds no behaviour, so the homework package uses
 * that grid under its own name.
 */
package com.evtenia.wutong.zjj.homework.publish.photo.adapter;

import android.content.Context;
import android.widget.GridView;

import java.util.HashMap;
import java.util.List;

/**
 * The homework picture picker's grid: the same grid as the app's own picker, camera cell
 * included.
 */
public class ImageListAdapter extends com.evtenia.wutong.adapter.ImageListAdapter {

	public ImageListAdapter(Context context, int resource, String[] imagePaths,
			List<HashMap<String, String>> imgs, GridView gridView) {
		super(context, resource, imagePaths, imgs, gridView);
	}
}
