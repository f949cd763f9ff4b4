/*
 * A search click sends the keyword with page 1 to the video-list request. The answer's VideoCourse
 * items go into list and their titles into the adapter, in the same order, so a tapped row maps to
 * its course.
 */
package com.evtenia.wutong.activity.find;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.common.base.BaseBActivity;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.find.bean.VideoBean;
import com.evtenia.wutong.activity.find.bean.VideoCourse;
import com.evtenia.wutong.manager.TitleIds;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索视频：按课程名称查找（视频列表接口加 keyword），点击播放
 */
public class VideoSearchActivity extends BaseBActivity implements INetWorkCallBack,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText et_keyword;
	private ArrayAdapter<String> adapter;
	/**
	 * Matches the adapter row for row; only onNetWorkResponse changes it, clearing both before
	 * refilling.
	 */
	private ArrayList<VideoCourse> list = new ArrayList<VideoCourse>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_search_activity);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		findViewById(R.id.btn_search).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.search_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		titleManager.init(this);
		super.onResume();
	}

	@Override
	public int getId() {
		return TitleIds.AUDIO_ACTIVITY;
	}

	@Override
	public void onClick(View v) {
		String keyword = et_keyword.getText().toString().trim();
		// The keyword is trimmed first, so one made only of spaces counts as empty and nothing is
		// sent.
		if (keyword.equals("")) {
			showToast("请输入课程名称");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		params.put("keyword", keyword);
		params.put("page", "1");
		// The trailing 1 is the request id passed back to onNetWorkResponse, which does not check
		// it.
		new NetWorkTask(this, this).execute(UrlIds.GETVIDEO_LIST, params, 1);
	}

	@Override
	public void onNetWorkResponse(int requestId, Object result) {
		// Clearing first means a failed or empty answer leaves an empty list and shows the
		// not-found toast.
		list.clear();
		adapter.clear();
		try {
			ArrayList<VideoCourse> found = ModelParser.getObjectfromJson((String) result,
					VideoBean.class).getVideo_list();
			// A null list counts as no results.
			if (found != null) {
				list.addAll(found);
			}
		} catch (Exception e) {
			// Parse errors are swallowed, so a bad answer looks like an empty search.
			e.printStackTrace();
		}
		for (VideoCourse course : list) {
			adapter.add(course.getTitle());
		}
		if (list.isEmpty()) {
			showToast("没有找到相关视频");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// position indexes list directly; this holds because the adapter was filled from list in
		// the same order.
		bundle.putString("url", list.get(position).getUrl());
		ActivityTools.goNextActivity(this, VideoPlayerActivity.class, bundle);
	}
}
