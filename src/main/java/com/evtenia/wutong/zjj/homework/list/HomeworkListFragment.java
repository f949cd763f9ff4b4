/*
 * Shows the user's homework reminders in a pull-to-refresh list backed by a local UIDB table, and
 * keeps that table in step with the server. A refresh first fetches scheduled reminds through
 * NetWorkTask and saves them. It then posts for the regular list relative to the last shown row,
 * and ends by reloading the whole list from the cache. Loading more posts with order 1, saves the
 * page and appends the cached rows that follow the last entry. Publish broadcasts and the publish
 * screen's result also trigger cache reloads, and every load fills the one items list that the
 * adapter shows.
 */
package com.evtenia.wutong.zjj.homework.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.activity.remind.InviteFriendsActivity;
import com.evtenia.wutong.activity.remind.bean.RemindBean;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.views.XListView;
import com.evtenia.wutong.zjj.base.BaseFragment;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.database.UIDB;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.entities.results.HomeworkListResult;
import com.evtenia.wutong.zjj.homework.list.adapter.HomeworkListAdapter;
import com.evtenia.wutong.zjj.homework.list.detail.HomeworkListDetailActivity;
import com.evtenia.wutong.zjj.homework.publish.PublishHomeworkActivity;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class HomeworkListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener,INetWorkCallBack {

	/**
	 * Request code passed when opening the publish screen and matched in onActivityResult, where a
	 * RESULT_OK for it reloads the list from cache.
	 */
	public static final int PUBNLISH_HOMEWORK = 888;
	public static int tmp = 0;
	private View invite;
	private View btMenu;
	private View btPublish;
	private XListView listView;
	private HomeworkListAdapter adapter;
	/**
	 * The list the adapter shows; loads change this instance in place. Its last entry may be null,
	 * so readers fall back to the entry before it.
	 */
	private LinkedList<Remind> items;
	/**
	 * Set in the load-more request's onStart and cleared in its onFinish, so a load-more pull
	 * while one is running is skipped.
	 */
	private boolean isLoadingMore = false;
	private Receiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zjj_homework_list_fragment,
				container, false);
		return v;
	}

	@Override
	public void findViews() {
		btMenu = findViewById(R.id.btMenu);
		btPublish = findViewById(R.id.btPublish);
		invite = findViewById(R.id.invite);
		listView = (XListView) findViewById(R.id.listView);
	}

	@Override
	public void registerEvents() {
		btMenu.setOnClickListener(this);
		btPublish.setOnClickListener(this);
		invite.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void init() {
		setAdapter();
		listView.showRefresh();
		// Listens for the three publish broadcasts by plain action strings, so senders must use
		// exactly these strings.
		receiver = new Receiver();
		IntentFilter itf = new IntentFilter();
		itf.addAction("PUBLISHING");
		itf.addAction("PUBLISH_SUCCESS");
		itf.addAction("PUBLISH_FAILURE");
		// Registered on the hosting activity, so onDestroy has to unregister from that same
		// activity.
		getActivity().registerReceiver(receiver, itf);
	}
    // list position to restore after the cache is reloaded
    int idx = 0;
	private void setAdapter() {
		items = new LinkedList<Remind>();
		adapter = new HomeworkListAdapter(getActivity(), items);		
		listView.setAdapter(adapter);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results act; a cancelled publish leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PUBNLISH_HOMEWORK:
				reloadDataListFromCache();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite:
			// The static flag on InviteFriendsActivity is cleared before launching it, so the new
			// screen reads false.
			InviteFriendsActivity.falg = false;

			ActivityTools
			.goNextActivity(getActivity(), InviteFriendsActivity.class);
			break;
		case R.id.btPublish:
			// send to PublishHomeworkActivity
			Bundle bundle = new Bundle();
			ActivityTools.goNextActivityForResult(getActivity(),
					PublishHomeworkActivity.class, bundle, PUBNLISH_HOMEWORK);
			break;
		case R.id.btMenu:
			// Toggles the side menu of whichever of the three main activity types hosts this
			// fragment; any other host ignores the tap.
			Activity activity = getActivity();
			if (activity instanceof MainActivity_T)
				((MainActivity_T) activity).toggle();
			else if (activity instanceof MainActivity_P)
				((MainActivity_P) activity).toggle();
			else if (activity instanceof MainActivity_C)
				((MainActivity_C) activity).toggle();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the list header, so rows are offset by one: position 3 maps to items index
		// 2. The chosen remind reaches the detail screen through the shared static field, not the
		// intent.
		if(position != 0){
			Remind remind = items.get(position - 1);
			Datastore.Homework.remind = remind;
			ActivityTools.goNextActivity(getActivity(),HomeworkListDetailActivity.class);
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}
	
	public void refresh(){
		// Re-enables paging, which load-more switches off after a short final page.
		listView.setPullLoadEnable(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		// The fragment is the task's callback; the reply for REMIND_SCHEDULTLIST is handled in
		// onNetWorkResponse, which saves scheduled reminds and then calls refreshData.
		NetWorkTask task = new NetWorkTask(this, this.getActivity());
		task.execute(Integer.valueOf(UrlIds.REMIND_SCHEDULTLIST), params, Integer.valueOf(1));
	}
	
	private void refreshData() {
		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());

		// With rows present, the request carries the last row's updatetime and order 0; an empty
		// list sends only the login fields.
		if (!items.isEmpty()) {
			// A null tail is skipped by taking the entry before it.
			if (items.get(items.size() - 1) == null) {
				params.put("updatetime", items.get(items.size() - 2).updatetime);
				params.put("order", 0);
			} else {
				params.put("updatetime", items.get(items.size() - 1).updatetime);
				params.put("order", 0);
			}
		}

		HttpClientUtils.post(Urls.homeWorkList(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// With nothing shown yet, cached rows are displayed while the request runs.
				if (items.isEmpty())
					reloadDataListFromCache();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					HomeworkListResult result = GsonUtils.fromJson(json, HomeworkListResult.class);
					switch (result.code) {
					case 0:
						if (result.reminds != null && !result.reminds.isEmpty()) {
							// Saved with flag 0 for the regular list; scheduled reminds are saved
							// with flag 1 in onNetWorkResponse.
							UIDB.homeworklistTable.save(result.reminds,0);
						}
						// Also shows the scheduled rows saved just before, when no new reminds came.
						reloadDataListFromCache();
						break;

					default:
						toastLong(result.error_msg + "");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, ending the pull-refresh animation.
				listView.stopRefresh();
			}
		});
	}

	
	@Override
	public void onLoadMore() {
		
		if (!isLoadingMore) {
				RequestParams params = new RequestParams();
				params.put("login", Constant.getUsername());
				params.put("passwd", Constant.getLoginPasswd());
				if (!items.isEmpty()) {
					if (items.getLast() == null) {
						params.put("updatetime", items.get(items.size() - 2).updatetime);
						params.put("order", 1);
					} else {
						params.put("updatetime", items.getLast().updatetime);
						params.put("order", 1);
					}
				}
				HttpClientUtils.post(Urls.homeWorkList(), params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						isLoadingMore = true;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						try {
							System.out.println("load more result is "+json);
							HomeworkListResult result = GsonUtils.fromJson(json, HomeworkListResult.class);

							switch (result.code) {
							case 0:
								List<Remind> list = result.reminds;
								// A page of 1 to 7 reminds counts as the last, so paging is
								// switched off: 5 rows disable it, 8 keep it on, and an empty
								// reply changes nothing.
								if (list != null && list.size() > 0 && list.size() < 8) {
									listView.setPullLoadEnable(false);
								}
								if (result.reminds != null && !result.reminds.isEmpty()) {
									UIDB.homeworklistTable.save(list,0);
									// The last non-null row is the anchor; cached rows after its
									// updatetime are appended instead of reloading the whole list.
									Remind lastItem = items.getLast();
									if (lastItem == null) {
										lastItem = items.get(items.size() - 2);
									}
									List<Remind> tmpList = UIDB.homeworklistTable.readMore(lastItem.updatetime);
									if (!tmpList.isEmpty()) {
										items.addAll(tmpList);
										adapter.notifyDataSetChanged();
										listView.stopLoadMore();
									}
								}
								break;
							default:
								toastLong(result.error_msg + "");
								Log.e("DEBUG", "/onSuccess:" + result.code);
								Log.e("DEBUG", "/onSuccess:" + result.error_msg);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}

					@Override
					public void onFinish() {
						// Cleared whatever the outcome, so the next pull can start a new request.
						isLoadingMore = false;
						listView.stopLoadMore();
					}
				});
			
		}
	}

	private void reloadDataListFromCache() {

		List<Remind> tmpList = UIDB.homeworklistTable.read();

		// Contents are replaced in place so the adapter and the load paths keep sharing the same
		// list.
		items.clear();
		items.addAll(tmpList);
		adapter.notifyDataSetChanged();
		// A fresh adapter on the same list resets the scroll position, so setSelectionFromTop then
		// moves the view to idx.
		adapter = new HomeworkListAdapter(this.getActivity(), items);
		listView.setAdapter(adapter);
		listView.setSelectionFromTop(idx, 0);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	public class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// PUBLISHING and PUBLISH_FAILURE only reload the cache; PUBLISH_SUCCESS clears the
			// new-publish flag and runs a full server refresh.
			if (intent.getAction().equals("PUBLISHING")) {
				reloadDataListFromCache();
			}else if (intent.getAction().equals("PUBLISH_SUCCESS")) {
				toastLong("发布成功");
				Datastore.Homework.newPublish = false;
				refresh();
			}else if (intent.getAction().equals("PUBLISH_FAILURE")) {
			     reloadDataListFromCache();
			}
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// receiver is still null if init never ran, and then nothing is unregistered.
		if(receiver != null){
			getActivity().unregisterReceiver(receiver);
		}
	}
	@Override
	public void onNetWorkResponse(int requestId, Object value) {
		
		// A null value is treated as a network failure: cached rows are shown with a short toast.
		if(value != null){
			switch(requestId){
			case UrlIds.REMIND_SCHEDULTLIST:
				try {
				String json = (String)value;
				RemindBean msg = ModelParser.getObjectfromJson(json, RemindBean.class);
				// idx is reset on each reply and set only when scheduled reminds arrive: with 3 of
				// them it becomes 4, so the next cache reload puts list position 4 at the top.
				idx =0;
				if(msg.getCode() == 0 ){
					
					if( msg.getReminds() != null && msg.getReminds().size() > 0){
						
						idx = msg.getReminds().size()+1;
						UIDB.homeworklistTable.save(msg.getReminds(),1);
					}
					// The regular list is fetched only after the scheduled reminds are saved, so
					// its cache reload shows both.
					refreshData();
				}else{
					// On an error code refreshData is not called, so its onFinish never runs and
					// the pull animation has to be stopped here.
					reloadDataListFromCache();
					listView.stopRefresh();
				}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}else{
			reloadDataListFromCache();
			toastShort("网络错误,请检查您的网络连接状态");
		}
	}
}
