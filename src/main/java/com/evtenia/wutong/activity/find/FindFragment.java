/*
 * Wires the find page's three buttons: one toggles the side menu, one opens the video list, and
 * one opens the school screen chosen from the stored school flag.
 */
package com.evtenia.wutong.activity.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.base.BaseFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.Constant;

/**
 * 发现：视频课程，我的学校（未绑定时加入学校，已绑定时学校设置）
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_fragment, container, false);
		view.findViewById(R.id.go_menu).setOnClickListener(this);
		view.findViewById(R.id.find_video).setOnClickListener(this);
		view.findViewById(R.id.find_school).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The host must be a SlidingFragmentActivity, or the cast below throws ClassCastException.
		case R.id.go_menu:
			((SlidingFragmentActivity) getActivity()).toggle();
			break;
		case R.id.find_video:
			ActivityTools.goNextActivity(getActivity(), VideoListActivity.class);
			break;
		case R.id.find_school:
			// The flag is read on each click, so binding or unbinding elsewhere takes effect the
			// next time; 1 means bound.
			ActivityTools.goNextActivity(getActivity(),
					Constant.getSchool() == 1 ? SchoolSetting.class : JoinSchool.class);
			break;
		}
	}
}
