/*
 * Shows the student's homework reminders in a pull-to-refresh list whose rows always come from the
 * local UIDB.homeworklistTable. init builds the adapter over a LinkedList, fills that list from
 * the table and shows the refresh indicator. A pull down or a pull up posts the login credentials,
 * plus the last item's updatetime once the list has rows, to the homework list endpoint. It saves
 * any returned reminders into the table and then reads rows back from it. Tapping a row hands the
 * chosen Remind to the detail activity through Datastore.Homework.remind.
 */
package com.evtenia.wutong.zjj.student.homework.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.views.XListView;
import com.evtenia.wutong.zjj.base.BaseFragment;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.database.UIDB;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.entities.results.HomeworkListResult;
import com.evtenia.wutong.zjj.student.homework.list.adapter.HomeworkListAdapter;
import com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class HomeworkListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private View btPublish;
	private XListView listView;
	/**
	 * The same list object the adapter reads, so callbacks change it in place and then notify the
	 * adapter.
	 */
	private LinkedList<Remind> items;
	private HomeworkListAdapter adapter;
	private View btMenu;
	/**
	 * Set in onStart and cleared in onFinish, so a second pull-up while a request is in flight
	 * sends nothing.
	 */
	private boolean isLoadingMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.zjj_student_homework_list_fragment, container, false);
	}

	@Override
	public void findViews() {
		btPublish = this.findViewById(R.id.btPublish);
		listView = (XListView) this.findViewById(R.id.listView);// 作业列表
		btMenu = findViewById(R.id.btMenu);
	}

	@Override
	public void registerEvents() {
		btMenu.setOnClickListener(this);
		btPublish.setOnClickListener(this);
		listView.setOnItemClickListener(this); // 点击作业列表，进入作业布置详情

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);//开启加载
		// This fragment receives the pull-down (onRefresh) and pull-up (onLoadMore) callbacks.
		listView.setXListViewListener(this);//上下列刷新监听
	}

	@Override
	public void init() {
		setAdapter();
		// Order matters: loadDataListFromCache uses items and adapter, which setAdapter creates.
		requestDataList();
	}

	/**
	 * 给ListView设置适配器
	 */
	private void setAdapter() {
		items = new LinkedList<Remind>();
		adapter = new HomeworkListAdapter(getActivity(), items);
		listView.setAdapter(adapter);
	}

	/**
	 * 从本地缓存加载数据，并显示刷新状态
	 */
	private void requestDataList() {
		this.loadDataListFromCache();// 从本地缓存加载数据
		listView.showRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btMenu:
			Activity activity = this.getActivity();
			// The fragment can sit in any of three main activities, and each has its own toggle,
			// so the cast follows the host's runtime type; any other host ignores the tap.
			if (activity instanceof MainActivity_T) {
				((MainActivity_T) activity).toggle();
			} else if (activity instanceof MainActivity_P) {
				((MainActivity_P) activity).toggle();
			} else if (activity instanceof MainActivity_C) {
				((MainActivity_C) activity).toggle();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is treated as not being an item, so row n maps to items index n-1; tapping row 3
		// opens items.get(2).
		if (position != 0) {
			// Set before startActivity, so the chosen Remind is already stored when the detail
			// screen is launched.
			Datastore.Homework.remind = items.get(position - 1);
			startActivity(new Intent(this.getActivity(),HomeworkListDetailActivity.class));
		}
	}
	
	/**
	 * 本地加载作业列表数据
	 */
	private void loadDataListFromCache() {
		List<Remind> tmpList = UIDB.homeworklistTable.read();
		// An empty read leaves the current rows alone instead of blanking the list.
		if(!tmpList.isEmpty()){
			// The list is replaced with the table's full contents in the table's order, so rows
			// fetched by refresh appear only after they have been saved.
			items.clear();
			items.addAll(tmpList);
			adapter.notifyDataSetChanged();
			adapter = new HomeworkListAdapter(this.getActivity(), items);
			listView.setAdapter(adapter);
		}
	} 
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		// An empty list sends no updatetime or order. Otherwise the last item's updatetime is sent
		// with order 0 here and order 1 in onLoadMore.
		if(!items.isEmpty()){
			params.put("updatetime", items.getLast().updatetime);
			params.put("order",0);
		}
		HttpClientUtils.post(Urls.homeWorkList(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decoded with the platform default charset.
				String json = new String(responseBody);
				try {
					HomeworkListResult result = GsonUtils.fromJson(json, HomeworkListResult.class);
					// Code 0 means success. Any other code shows error_msg, and the "" +
					// concatenation turns a null error_msg into the text "null".
					switch(result.code){
					case 0:
						//作业列表相关数据放入UIDB.homeworklistTable
						if(result.reminds != null && !result.reminds.isEmpty()){
							UIDB.homeworklistTable.save(result.reminds, 0);
							loadDataListFromCache();
						}
						break;
					default:
						Toast.makeText(getActivity().getApplicationContext(), ""+result.error_msg, 1000).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the header indicator always
				// stops.
				listView.stopRefresh();
			}});
		
	}
	
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		if (!isLoadingMore) {
			RequestParams params = new RequestParams();
			params.put("login", Constant.getUsername());
			params.put("passwd", Constant.getLoginPasswd());
			if(!items.isEmpty()){
				params.put("updatetime", items.getLast().updatetime);
				params.put("order",1);
			}
			HttpClientUtils.post(Urls.homeWorkList(), params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					isLoadingMore = true;
				}
										
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					try {
						HomeworkListResult result = GsonUtils.fromJson(json, HomeworkListResult.class);
						switch(result.code){
						case 0:
							//作业列表相关数据放入UIDB.homeworklistTable
							if(result.reminds != null && !result.reminds.isEmpty()){
								UIDB.homeworklistTable.save(result.reminds, 0);
								// readMore is queried with the last shown item's updatetime, and
								// whatever it returns is appended after the existing rows, so
								// earlier rows keep their positions.
								Remind remind = items.getLast();
								List<Remind> tmpList = UIDB.homeworklistTable.readMore(remind.updatetime);
								if(!tmpList.isEmpty()){
									items.addAll(tmpList);
									adapter.notifyDataSetChanged();
									listView.stopLoadMore();
								}
							}
							break;
						default:
							Toast.makeText(getActivity().getApplicationContext(), ""+result.error_msg, 1000).show();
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
					// Cleared whatever the outcome, so a failed request does not block later
					// pull-ups.
					isLoadingMore = false;
					listView.stopLoadMore();
				}
			});
		}
	}
	
}
