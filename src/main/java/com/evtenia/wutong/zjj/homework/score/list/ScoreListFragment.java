/*
 * Shows the scores for the homework remind held in Datastore.Homework.remind and lets the user
 * publish them. Once the views are found, init binds an empty list to the adapter and posts the
 * login, password and remind id to the score list URL. The parsed rows are then appended and the
 * adapter is notified. The publish button posts the same three parameters to the publish URL. Both
 * requests show the progress view when they start and hide it when they finish. The button is
 * hidden once the server marks the list published or accepts a publish.
 */
package com.evtenia.wutong.zjj.homework.score.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.base.BaseFragment;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.results.BaseResult;
import com.evtenia.wutong.zjj.homework.score.adapter.ScoreListAdapter;
import com.evtenia.wutong.zjj.homework.score.list.results.ScoreListResult;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ScoreListFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView listView;
	private List<ScoreListResult.Score> items;
	private ScoreListAdapter adapter;
	private View vProbar;
	private View btPublishScoreList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent, layout parameters on the root are not applied here; the fragment host
		// attaches the returned view.
		return inflater.inflate(R.layout.zjj_homework_score_list_fragment, null,
				false);
	}

	@Override
	public void findViews() {
		// These lookups must run before registerEvents and init, which use the views without null
		// checks.
		listView = (ListView) findViewById(R.id.listView);
		vProbar = findViewById(R.id.vProbar_editBox);
		btPublishScoreList = findViewById(R.id.btPublishScore);
	}

	@Override
	public void registerEvents() {
	    btPublishScoreList.setOnClickListener(this);
	}

	@Override
	public void init() {
		// items is handed to the adapter here; the response handler later appends to this same
		// field and then calls notifyDataSetChanged.
		items = new ArrayList<ScoreListResult.Score>();
		adapter = new ScoreListAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		// The request is asynchronous, so the list first shows empty and fills when the response
		// arrives.
		requestDataList();
	}

	@Override
	public void onClick(View v) {
	    switch(v.getId()){
	    case R.id.btPublishScore:
	    	publishScoreList();
	    	break;
	    }
	}
	
	private void requestDataList(){
		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		params.put("remind", Datastore.Homework.remind.id);
		HttpClientUtils.post(Urls.scoreList(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart(){
				vProbar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				System.out.println("student homework is " + json);
				ScoreListResult result = GsonUtils.getInstance().fromJson(json, ScoreListResult.class);
				if(result != null){
				    try {
				    	// Rows are appended, not replaced. A missing score_list makes addAll
				    	// throw; the catch logs it and the list stays as it was.
				    	items.addAll(result.score_list);
						adapter.notifyDataSetChanged();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				    
				    // A published value of 1 hides the publish button; any other value leaves its
				    // visibility unchanged.
				    if(result.published == 1){
				    	btPublishScoreList.setVisibility(View.GONE);
				    }
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				toastLong("网络异常");
				if(error != null)error.printStackTrace();
			}

			@Override
			public void onFinish() {
				// Runs after success and failure alike, so the progress view never stays visible.
				vProbar.setVisibility(View.GONE);
			}
		});
	}
	
	private void publishScoreList(){
	    RequestParams params = new RequestParams();
	    params.put("login", Constant.getUsername());
	    params.put("passwd", Constant.getLoginPasswd());
	    params.put("remind", Datastore.Homework.remind.id);
	    HttpClientUtils.post(Urls.publishScoreList(), params, new AsyncHttpResponseHandler(){
	    	@Override
	    	public void onStart(){
	    		vProbar.setVisibility(View.VISIBLE);
	    	}
	    	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				BaseResult result = GsonUtils.getInstance().fromJson(json, BaseResult.class);
				if(result != null){
				    // Code 0 means the publish was accepted, and the button is hidden so it cannot
				    // be pressed again. Any other code shows the server's error_msg. A null parse
				    // result does nothing.
				    switch(result.code){
				    case 0:
				    	toastLong("成功公布分数列表");
				    	btPublishScoreList.setVisibility(View.GONE);
				    	break;
				    default:
				    	toastLong(result.error_msg);
				    	break;
				    }
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				toastLong("网络异常");
				if(error != null)error.printStackTrace();
			}

			@Override
			public void onFinish() {
				vProbar.setVisibility(View.GONE);
			}
	    	
	    });
	}

}
