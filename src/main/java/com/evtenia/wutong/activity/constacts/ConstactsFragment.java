/*
 * Shows the contacts list, first from the local cache (ConstactsDao) and then refreshed from the
 * network. On each resume, a cache that carries a non-empty time only asks the server whether
 * anything changed; a reply of "1" triggers a full download. Without such a cache it downloads the
 * full list straight away. A successful download replaces the adapter at once and rewrites the
 * user's cache on a background thread. The title-bar buttons open the side menu or the
 * discussion-creation screen.
 */
package com.evtenia.wutong.activity.constacts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.base.BaseFragment;
import com.google.gson.JsonSyntaxException;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.ConstactsInfo;
import com.evtenia.wutong.activity.discuss.CreateDiscussionActivity;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.dao.ConstactsDao;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 联系人fragment
 */
@SuppressLint("ValidFragment")
public class ConstactsFragment extends BaseFragment 
                 implements INetWorkCallBack,View.OnClickListener{

	/**
	 * Saved in onSaveInstanceState and restored in onCreateView, so it survives the fragment being
	 * recreated.
	 */
	private int tag;
	private View main;
	private TextView tv_titlebar;
	private ExpandableListView expand_listview;
	private ConstactsAdapter adapter;
	private ConstactsDao dao;
	private int userid;
	/**
	 * Replaced by the cache query and by each parsed response; it can become null when the cache
	 * is empty, which onResume checks.
	 */
	private ConstactsInfo info = new ConstactsInfo();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new ConstactsDao(getActivity());
		userid = Constant.getId();
	}
	
	public ConstactsFragment() {
	}

	/**
	 * Retaining the instance keeps fields such as tag and info across configuration changes.
	 */
	public ConstactsFragment(int tag) {
		this.tag = tag;
		setRetainInstance(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("tag", tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			tag = savedInstanceState.getInt("tag");
		}

		main = inflater.inflate(R.layout.constacts_fragment, container, false);
		tv_titlebar = (TextView) main.findViewById(R.id.tv_titlebar);
		tv_titlebar.setText("联系人");
		ImageButton add_group = (ImageButton) main.findViewById(R.id.add_group);
		ImageButton go_menu = (ImageButton) main.findViewById(R.id.go_menu);
		add_group.setOnClickListener(this);
		go_menu.setOnClickListener(this);
		expand_listview = (ExpandableListView) main
				.findViewById(R.id.expand_listview);
		expand_listview.setGroupIndicator(null);
		
		// Shows cached contacts before onResume starts any network request.
		cacheConstacts();

		return main;
	}

	/**
	 * An adapter is set only when the cache holds classes or a school; otherwise the list stays
	 * empty until the download arrives.
	 */
	private void cacheConstacts() {
		info = dao.queryAll(userid);
		if (info!=null && (info.getClasses() != null || info.getSchool() != null)) {
			adapter = new ConstactsAdapter(info, getActivity());
			expand_listview.setAdapter(adapter);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Requests the full contact list with the stored login and password; the reply arrives in
	 * onNetWorkResponse as CONSTACTS_LIST.
	 */
	private void getConstactsList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		new NetWorkTask(this, getActivity()).execute(UrlIds.CONSTACTS_LIST,
				map, 1);
	}
	
	/**
	 * Asks the server whether the contact list has changed; the reply arrives as
	 * CONSTACTS_LIST_FLAG.
	 */
	private void getRequestFlag() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		new NetWorkTask(this, getActivity()).execute(UrlIds.CONSTACTSLIST_FLAG,
				map, 1);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs on every resume, so the check or download repeats each time the fragment comes back
	 * into view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(info != null && info.getTime()!= null && !info.getTime().equals("")){
			getRequestFlag();
		}else{
			getConstactsList();
		}
	}

	@Override
	public void onNetWorkResponse(int requestId, Object response) {

		if (response != null) {
			switch (requestId) {
			case UrlIds.CONSTACTS_LIST:
				try {

					info = ModelParser.getObjectfromJson(response.toString(),
							ConstactsInfo.class);

					// A code of 0 means success; any other code shows the server's error_msg as a
					// toast and leaves the current list as it is.
					int code = Integer.valueOf(info.getCode());
					switch (code) {
					case 0:
						adapter = new ConstactsAdapter(info, getActivity());
						expand_listview.setAdapter(adapter);
						// Writes the cache off the main thread, deleting the user's old rows first
						// so that only the latest list is stored.
						new Thread(new Runnable() {
							public void run() {
								if(dao.queryAll(userid)!=null){
									dao.deleteAll(userid);
								}
								dao.insert(info,userid);
							}
						}).start();
						break;

					default:

						String error_msg = info.getError_msg();
						showToast(error_msg + "");
						break;
					}

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (CommonException e) {
					e.printStackTrace();
				}

				break;
			case UrlIds.CONSTACTSLIST_FLAG:
				// Only a reply of exactly "1" starts a full download; any other reply keeps the
				// cached list.
				if(response.toString().equals("1")){
					getConstactsList();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.go_menu:

			// The menu button toggles the side menu only when the host is MainActivity_T.
			if (getActivity() instanceof MainActivity_T) {
				((MainActivity_T) getActivity()).toggle();
			}

			break;
		case R.id.add_group:

			ActivityTools.goNextActivity(getActivity(),
					CreateDiscussionActivity.class);

			break;
		default:
			break;
		}
	}
}
