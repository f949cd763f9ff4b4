/*
 * Lists the submissions for the homework in Datastore.Homework.remind, with the current user sent
 * as viewer, and renders them only from the local UIDB tables. init binds an empty list to the
 * adapter, shows the progress view and renders whatever is cached. It then posts a network request
 * whose result is saved to homeworkSubmitTable and rendered again through loadDataFromCache. The
 * parent HomeworkListDetailActivity can also trigger that re-render through notice(). After each
 * render the ListView's height is set to the sum of its rows, so the whole list is laid out at
 * once.
 */
package com.evtenia.wutong.zjj.student.homework.submit.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ScreenPxdpUtils;
import com.evtenia.wutong.zjj.base.BaseFragment;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.database.UIDB;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.results.HomeworkMarkingListResult;
import com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity;
import com.evtenia.wutong.zjj.student.homework.submit.list.adapter.SubmitListAdapter;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SubmitListFragment extends BaseFragment implements View.OnClickListener,HomeworkListDetailActivity.FragmentNoticeListener{
	
	
	private ListView listView;
	private View vProbar;
	private SubmitListAdapter adapter;
	private List<HomeworkMarkingListResult.Submission> items;
	
	private HomeworkListDetailActivity mParent ;
	
	public SubmitListFragment(){
	}
	
	public SubmitListFragment(HomeworkListDetailActivity mParent){
		this.mParent = mParent;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.zjj_student_homework_submit_list_fragment, container, false);
	}
	
	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		vProbar = findViewById(R.id.vProbar_editBox);
	}

	@Override
	public void registerEvents() {
		// Only a HomeworkListDetailActivity host gets this fragment as its listener for notice().
		if(getActivity() instanceof HomeworkListDetailActivity){
			((HomeworkListDetailActivity)getActivity()).setOnFragmentNoticeListener(this);
		}
	}

	@Override
	public void init() {
		items = new ArrayList<HomeworkMarkingListResult.Submission>();
		adapter = new SubmitListAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		// Made visible before the cache read. loadDataFromCache hides it only when it finds data;
		// otherwise it stays until the network call finishes.
		vProbar.setVisibility(View.VISIBLE);
		
		loadDataFromCache();
		loadDataFromNet();
	}

	@Override
	public void onClick(View v) {
		
		
		
	}
	
	/**
	 * 首先加载缓存数据
	 */
	public void loadDataFromCache(){
		List<HomeworkMarkingListResult.Submission>  tempList = UIDB.homeworklistTable.readSubmission(
				Datastore.Homework.remind.id, 1,
				Constant.getId()+"");
		
		//读取其他的数据
		HomeworkMarkingListResult result = UIDB.homeworkSubmitTable.read(Datastore.Homework.remind.id,
				Constant.getId()+"");
		// Returns early only when both sources are empty, leaving the list, its height and the
		// progress view as they were.
		if(result==null || result.submission == null){
			if(tempList.size()==0){
				return;
			}
		}
		
		
		// Clearing first makes repeat calls, from the network callback or notice(), replace the
		// list rather than add duplicates. The readSubmission rows come before the
		// homeworkSubmitTable ones.
		items.clear();
		items.addAll(tempList);
		if(result != null && result.submission != null){
			items.addAll(result.submission);
		}
		adapter.notifyDataSetChanged();
		
		//render the list height
		setListViewHeightBasedOnChildren(listView);
		vProbar.setVisibility(View.GONE);
	}

	
	
	
	
	public void setListViewHeightBasedOnChildren(ListView listView) {  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            // pre-condition  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i++) {  
            View listItem = listAdapter.getView(i, null, listView);  
            // A measure spec of 0 means unspecified with size 0, so each row reports its natural
            // height.
            listItem.measure(0, 0);  
            
          //计算图片的高度
            int pictureHeight = 0;
    		// Images add 100dp per row of three. Truncating (imgsize-0.1)/3 and adding one gives 1
    		// row for 1 to 3 images and 2 rows for 4 to 6, so 4 images add 200*density pixels.
    		// Indexing items assumes the adapter's count matches the size of items.
    		if(items.get(i).imgid!=null && items.get(i).imgid.size()>0){
    			int imgsize =  items.get(i).imgid.size();
    			pictureHeight += (100*ScreenPxdpUtils.density)*((int)((imgsize-0.1)/3)+1);
    		}
            totalHeight += listItem.getMeasuredHeight()+pictureHeight; 
            
            System.out.println("measure height is "+(listItem.getMeasuredHeight()+pictureHeight));
        }  
  
        ViewGroup.LayoutParams params =  listView.getLayoutParams(); 
        // The cast requires the ListView's parent to be a RelativeLayout; any other parent type
        // throws ClassCastException.
        RelativeLayout.LayoutParams reParams = (RelativeLayout.LayoutParams) params;
        
        reParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Adds one divider between each pair of rows, so three rows get two dividers.
        reParams.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        listView.setLayoutParams(reParams);  
    } 
	
	public void loadDataFromNet(){
		RequestParams params = new RequestParams();
		params.put("login",	     Constant.getUsername());
		params.put("passwd",     Constant.getLoginPasswd());
		params.put("remind",     Datastore.Homework.remind.id);
		params.put("viewer",     Constant.getId());
			
		HttpClientUtils.post(Urls.submitList(), params, new AsyncHttpResponseHandler(){
				
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				String json = new String(responseBody);
				System.out.println("student submission json is "+json);
				HomeworkMarkingListResult result = GsonUtils.getInstance().fromJson(json, HomeworkMarkingListResult.class);
				if(result != null){
					// The fresh result goes to the cache first and is shown only by reading it
					// back, so the screen and the cache match.
					UIDB.homeworkSubmitTable.save(Datastore.Homework.remind.id, Constant.getId()+"", result);
					SubmitListFragment.this.loadDataFromCache();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				toastLong("网络异常");
				if(error != null){
					error.printStackTrace();
				}
			}
			
			@Override
			public void onFinish(){
				vProbar.setVisibility(View.GONE);
			}
			
		});
	}


	@Override
	public void notice() {
		this.loadDataFromCache();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	
}
