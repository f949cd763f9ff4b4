/*
 * Shows the current class's page: its name, member count, role-dependent buttons and a
 * pull-to-refresh homework list. The list in items changes only from the local UIDB cache for this
 * class. Network answers are saved to that cache and then reloaded or appended from it. On resume,
 * owners and role "1" users reload class details through LoadClassInfo, and a HOMEWORK_FLAG
 * request decides whether to fetch the schedule list, whose response then triggers refreshData. A
 * receiver registered in initUI and removed in onDestroyView reacts to homework publishing
 * broadcasts.
 */
package com.evtenia.wutong.activity.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.remind.InviteFriendsActivity;
import com.evtenia.wutong.activity.remind.bean.RemindBean;
import com.evtenia.wutong.dao.HomeworkDao;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.model.classes.ClassInfo;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.NetWorkUtil;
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

public class ClassManagerFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener,INetWorkCallBack,
		AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	private View mainView;
	private int userid;
	private ClassBean classBean;
	private TextView membersCount;
	private TextView title;
	private RelativeLayout isNull_classInfo;
	/**
	 * Row the list scrolls to after each reload. The schedule-list response sets it to the remind
	 * count plus one, so 5 reminds give 6, or to 0 when none arrive.
	 */
	private int idx;
	/*------提醒加载-------*/
	private LinkedList<Remind> items = new LinkedList<Remind>();
	private XListView xlist;
	private Receiver receiver;
	
	private HomeworkListAdapter mAdapter;
	
	private HomeworkDao dao;
	
	private int start =  0;
	
	/**
	 * Reused by getHomeworkFlag and cleared on each call.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Set in onStart and cleared in onFinish of the load-more request, so a pull made while one is
	 * in flight returns early.
	 */
	private boolean isLoadmore = false;
	
	
	/**
	 * Guards LoadClassInfo.execute1 so no new class-info load starts while one is pending;
	 * onPostExecute resets it.
	 */
	boolean loading = false;
	
	private boolean loading3 = false;
	
	private boolean refresh_loading  = false;
	
	private boolean ft ;
	
	@Override
	public void findViews() {
		
	}

	@Override
	public void registerEvents() {
		
	}

	@Override
	public void init() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		userid = Constant.getId();
		classBean = ClassData.instance().getCurClass();
		inflater = getActivity().getLayoutInflater();
		// Inflated once here, so every onCreateView returns this same mainView that initUI wires
		// up.
		mainView = inflater.inflate(R.layout.class_info, null);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		initUI();
		
		return mainView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		//班主任或管理员时重新加载班级信息
		if ((ClassData.instance().getCurClass().isIsowner() == true || Constant.getRole().equals("1")) ) {
			new LoadClassInfo(ClassData.instance().getCurClass().getCode()).execute1();
		}
		
		 // Runs on every resume; its answer decides whether the schedule list is fetched.
		 getHomeworkFlag();
		
	}
	
	 private void getHomeworkFlag() 
	    {
	    	map.clear();
			map.put("login", Constant.getUsername());
			map.put("passwd", Constant.getLoginPasswd());
			map.put("class", classBean.getId() + "");
			new NetWorkTask(this, getActivity()).execute(UrlIds.HOMEWORK_FLAG, map, 1);
		}
	
	 /**
		 * 获取班级作业列表
		 */
		private void getScheduleListByClassId() 
		{
			// Uses its own map so it does not disturb the shared one that getHomeworkFlag fills.
			Map<String, String> map = new HashMap<String, String>();
			map.put("login", Constant.getUsername());
			map.put("passwd", Constant.getLoginPasswd());
			map.put("class", classBean.getId() + "");
			new NetWorkTask(this, getActivity()).execute(UrlIds.REMIND_SCHEDULTLIST,map, 1);
		}
		
	
	

	private void initUI() {
		isNull_classInfo = (RelativeLayout)mainView.findViewById(R.id.isNull_classInfo);
		membersCount = (TextView) mainView.findViewById(R.id.class_count);
		title = ((TextView) mainView.findViewById(R.id.public_title));
		title.setText(classBean.getName());
		// 左侧按钮被点击后的操作
		mainView.findViewById(R.id.menu_btn).setOnClickListener(this);
		// 右侧按钮被点击后的操作
		mainView.findViewById(R.id.setting).setOnClickListener(this);
		// Users who neither own the class nor have role "1" lose the member and invite panel. In
		// either branch, only role "1" users get a working homework button; for others it is
		// hidden.
		if (!(ClassData.instance().getCurClass().isIsowner()==true) && !(Constant.getRole().equals("1")))
		{
			//隐藏成员管理和邀请好友
			mainView.findViewById(R.id.class_top_pannel).setVisibility(View.GONE);
			if (Constant.getRole().equals("1")) {
				//管理员可以操作布置作业
				mainView.findViewById(R.id.hwpbtn).setOnClickListener(this);
			}else {
				mainView.findViewById(R.id.hwpbtn).setVisibility(View.INVISIBLE);
			}
			
		}else {
			mainView.findViewById(R.id.class_member_btn).setOnClickListener(this);
			mainView.findViewById(R.id.invitation).setOnClickListener(this);
			// 如果登录用户为管理员，可以布置作业
			if (Constant.getRole().equals("1")) {
				mainView.findViewById(R.id.hwpbtn).setOnClickListener(this);
			}else {
				mainView.findViewById(R.id.hwpbtn).setVisibility(View.INVISIBLE);
			}
			
		}

		xlist = (XListView) mainView.findViewById(R.id.hw_list);
		// 是否刷新
		xlist.setPullRefreshEnable(true);
		// 是否加载
		xlist.setPullLoadEnable(true);
		// 下拉刷新接口设置为该类中
		xlist.setXListViewListener(this);
		// item点击事件设置为该类中
		xlist.setOnItemClickListener(this);
		
		mAdapter = new HomeworkListAdapter(getActivity(), items);
		xlist.setAdapter(mAdapter);
		xlist.showRefresh();
		
		// Starts at 0 and later keeps whatever the last schedule-list response set.
		xlist.setSelectionFromTop(idx, 0);
		
		receiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("PUBLISHING");
		intentFilter.addAction("PUBLISH_SUCCESS");
		intentFilter.addAction("PUBLISH_FAILURE");
		// Registered on the activity each time the view is built; onDestroyView unregisters it, so
		// the two calls must stay paired.
		getActivity().registerReceiver(receiver, intentFilter);
		
	}
	
	
	@Override
	public void onDestroyView() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}
	
	//下拉更新的操作
	@Override
	public void onRefresh() {
		// Without a connection the refresh spinner stops at once. Otherwise load-more is turned
		// back on, since a short page may have disabled it, and the schedule list is fetched.
		if(!NetWorkUtil.netWorkConnection(getActivity())){
			showToast("网络错误，请检查您的网络连接状态");
			xlist.stopRefresh();
			return;
		}else {
			xlist.setPullLoadEnable(true);
			getScheduleListByClassId();
		}
		
	};
	
	private void showToast(String str){
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public void onLoadMore() {
		if(!NetWorkUtil.netWorkConnection(getActivity())){
			showToast("网络错误，请检查您的网络连接状态");
			xlist.stopLoadMore();
			return;
		}else if(isLoadmore)
			return;
		
		RequestParams params = new RequestParams();
		
		params.put("login", Constant.getUsername()); 
		params.put("class", classBean.getId()+"");  
		params.put("passwd", Constant.getLoginPasswd());  
		// With entries shown, the request pages from the last entry's updatetime with order 1. An
		// empty list sends no timestamp.
		if (!items.isEmpty()) {
			if (items.getLast()==null) {
				params.put("updatetime", items.get(items.size()-2).updatetime);
				params.put("order", 1);
			}else {
				params.put("updatetime", items.getLast().updatetime);
				params.put("order", 1);
			}
		}
		HttpClientUtils.post(Urls.homeWorkList(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				isLoadmore = true;
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					System.out.println("load more result is " +json);
					HomeworkListResult result = GsonUtils.fromJson(json, HomeworkListResult.class);
					switch (result.code) {
					//正常数据
					case 0:
						//如果返回结果小于8说明已经没有后续数据
						if (result.reminds!=null && result.reminds.size()<8) {
							xlist.setPullLoadEnable(false);
						}
						if(result.reminds!=null&&!result.reminds.isEmpty()){
							// New reminds go to the cache first. The list then appends what
							// readMore returns for the last shown entry's timestamp and this
							// class.
							UIDB.homeworklistOfclass.save(result.reminds,0);
							if(items!=null&&items.size()!=0){
								Remind remind = items.getLast();
								if(remind==null){
									remind = items.get(items.size()-2);
								}
								List<Remind> tmplist = UIDB.homeworklistOfclass.readMore(remind.updatetime,classBean.getId());
								if(!tmplist.isEmpty()){
									items.addAll(tmplist);
									mAdapter.notifyDataSetChanged();
									xlist.stopLoadMore();
								}
							
							}else{
								xlist.stopLoadMore();
							
							}
						}
						break;

					default:
						toastLong(result.error_msg+"");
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
				// Runs after both success and failure, so the guard is released and the footer
				// stopped either way.
				isLoadmore=false;
				xlist.stopLoadMore();
			}
		});
	}

	@Override
	public void onClick(View v) {
		final int viewid = v.getId();
		switch (viewid) {
		case R.id.menu_btn:
			((SlidingFragmentActivity) getActivity()).toggle();
			break;
			// 点击进入班级设置页面
		case R.id.setting:
			ActivityTools.goNextActivityForResult(getActivity(), ClassSetingActivity.class, null, 205);
			break;
			// 点击布置作业
		case R.id.hwpbtn:
			Bundle bundle = new Bundle(); 
			bundle.putInt("classId", ClassData.instance().getCurClass().getId());
			// Request code 888 is matched in onActivityResult, which reloads the list from cache
			// when the result is OK.
			ActivityTools.goNextActivityForResult(getActivity(), PublishHomeworkActivity.class, bundle, 888);
			break;
		case R.id.invitation:
			InviteFriendsActivity.falg = true;
			ActivityTools.goNextActivity(getActivity(),InviteFriendsActivity.class);
		default:
			break;
		}
	}

	@Override
	public void onNetWorkResponse(int requestId, Object response) {
		if (response != null) {
			switch (requestId) {
			//获取作业列表数据
			case UrlIds.REMIND_SCHEDULTLIST:
				try {
					RemindBean list = ModelParser.getObjectfromJson((String)response, RemindBean.class);
					// Reset before the code check, so a failed or empty answer scrolls the next
					// reload to the top.
					idx = 0;
					if (list.getCode() == 0) {
						
						if(list.getReminds()!=null && list.getReminds().size() > 0){
							idx = list.getReminds().size() + 1;
							// Saved with 1 here, whereas both HTTP paths save with 0.
							UIDB.homeworklistOfclass.save(list.getReminds(),1);
						}
						
						// 刷新数据
						refreshData();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case UrlIds.HOMEWORK_FLAG:
				// "0" with entries already shown skips the fetch. Any other answer, or "0" with an
				// empty list, fetches the schedule list; a first resume with no items therefore
				// fetches even on "0".
				boolean flag =  ((String) response).equals("0");
				if(flag==true){
					if(items!=null&&items.size()!=0)
						break;
					getScheduleListByClassId();
				}else{
						// 需要更新数据
						getScheduleListByClassId();
				}
			}
		}else {
			Log.e("DEBUG", "onNetWorkResponse.GO.else");
    		// A null response falls back to whatever the cache holds for this class.
    		reloadDataListFromCache();
		}
	}
	
	private void refreshData(){
		RequestParams params = new RequestParams();
		
		params.put("login", Constant.getUsername()); 
		params.put("class", classBean.getId()+"");  
		params.put("passwd", Constant.getLoginPasswd());  
		if (!items.isEmpty()) {
			// Same timestamp choice as onLoadMore, but with order 0.
			if (items.get(items.size()-1)==null) {
				params.put("updatetime", items.get(items.size()-2).updatetime);
				params.put("order", 0);
			}else {
				params.put("updatetime", items.get(items.size()-1).updatetime);
				params.put("order", 0);
			}
		}
		
		HttpClientUtils.post(Urls.homeWorkList(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// An empty screen is filled from cache at once, before the network answer arrives.
				if(items.isEmpty())
					reloadDataListFromCache();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				System.out.println(json);
				try {
					HomeworkListResult result = GsonUtils.fromJson(json, HomeworkListResult.class);
					switch (result.code) {
					case 0:
						if(result.reminds!=null&&!result.reminds.isEmpty()){
							// Only a non-empty answer rewrites the cache and reloads; an empty one
							// leaves items unchanged.
							UIDB.homeworklistOfclass.save(result.reminds, 0);
							reloadDataListFromCache();
						}
						break;

					default:
						toastLong(result.error_msg+"");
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
				xlist.stopRefresh();
				
				// The empty-state panel follows items after every attempt, successful or not.
				if (items != null && items.size()>0) {
					isNull_classInfo.setVisibility(View.GONE);
				}else {
					isNull_classInfo.setVisibility(View.VISIBLE);
				}
			}
		});
			
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 888:
				reloadDataListFromCache();
				break;
			}
		}
	}
	
	private void reloadDataListFromCache(){
		// Replaces items wholesale with the cached reminds for this class, then builds a fresh
		// adapter over items and scrolls to idx.
		List<Remind> tmplist = UIDB.homeworklistOfclass.read(classBean.getId());
		items.clear();
		items.addAll(tmplist);
		mAdapter.notifyDataSetChanged();
		mAdapter = new HomeworkListAdapter(getActivity(), items);
		xlist.setAdapter(mAdapter);
		xlist.setSelectionFromTop(idx, 0);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored and the others shift down by one, so position 3 opens
		// items.get(2). The remind is handed over through Datastore.Homework.remind, not the
		// intent. Role "1" opens the zjj detail screen and any other role the student one.
		if(position != 0){
			Datastore.Homework.remind = items.get(position-1);
			if(Integer.parseInt(Constant.getRole()) == 1){
				startActivity(new Intent(getActivity(),HomeworkListDetailActivity.class));
			}else{
				startActivity(new Intent(getActivity(),com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity.class));
			}
		}
	}
		
	
	 /**
	  * 获取班级信息的任务
	  */
	
	 class LoadClassInfo extends AsyncTask<Void, Void, ClassInfo> {
		 	private String name ;
		 	private LoadClassInfo(String name) {
		 		this.name = name;
		 	}
		 	public void execute1() {
				// Called by onResume instead of execute(), so a new load is not started in
				// parallel while loading is true.
				if (loading!=true) {
					loading = true;
					execute();
				}
			};
		    @Override  
		    protected ClassInfo doInBackground(Void... params) { 
		    	ClassInfo info = null;
				try {
					// Any exception leaves info null, which onPostExecute ignores apart from
					// clearing loading.
					info = ClassManager.get(Constant.getUsername(), Constant.getLoginPasswd(), name);
				} catch (Exception e) {
					Log.i("test",String.valueOf(e.getMessage()));
				} 
		   
		        return info;  
		    }
		    @Override
		    protected void onPostExecute(ClassInfo result) {  
		        super.onPostExecute(result);
		        // Cleared before the result check so a failed load does not block later ones.
		        loading = false;
		        if(result!=null&&result.getCode()==0){
		    		// Ownership comes from comparing the class owner with the logged-in id, before
		    		// the class replaces ClassData's current class, which onResume and initUI
		    		// read.
		    		if(result.getClasses().getOwner()==Constant.getId()){
		    			result.getClasses().setIsowner(true);
		    		}
		    		ClassData.instance().setCurClass(result.getClasses());
		    		if(result.getClasses()!=null){
						title.setText(result.getClasses().getName());
						// The count adds one to the members list: 3 members show "4", and a null
						// list shows "1".
						int count = 1;//至少包含班主任
						if(result.getClasses().getMembers()!=null){
							count+=result.getClasses().getMembers().size();
						}
						membersCount.setText(count+"");
						ClassData.instance().getCurClass().getMembers();
						
					}
		    	}
		    } 
	 }
	 
	
	 public class Receiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent data) {
				// PUBLISHING and PUBLISH_FAILURE just reload from cache. PUBLISH_SUCCESS shows a
				// toast, removes waiting homework from the cache, clears
				// Datastore.Homework.newPublish and asks the server again through refreshData.
				if (data.getAction().equals("PUBLISHING")) {
					reloadDataListFromCache();
				}else if (data.getAction().equals("PUBLISH_SUCCESS")) {
					// 发布成功做 二次请求
					try {
						// Guarded because getContext returns null once the fragment is detached.
						Toast.makeText(getContext(), "发布成功",Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					UIDB.homeworklistOfclass.removeWaitingHomework();
					Datastore.Homework.newPublish=false;
					refreshData();
				}else if(data.getAction().equals("PUBLISH_FAILURE")){
					//发布失败以后从缓存重新加载列表
					reloadDataListFromCache();
				}
			}
			
	 }
}
