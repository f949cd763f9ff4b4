/*
 * Expandable list that only adds a constructor and a nested adapter contract for a group header.
 * Through that contract the adapter reports a header state per position, fills the header view
 * with an alpha value, and records and returns a click status per group.
 */
package com.evtenia.wutong.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * ExpandableListView of the classes and their members on the remind screens. Its adapter
 * implements RemindTreeHeaderAdapter to describe the group header.
 */
public class RemindTreeView extends ExpandableListView {

	public interface RemindTreeHeaderAdapter {
		/** 0: no header, 1: header visible, 2: header being pushed up by the next group. */
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	public RemindTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
