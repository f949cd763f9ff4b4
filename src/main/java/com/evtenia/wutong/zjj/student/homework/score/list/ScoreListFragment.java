/*
 * Shows the signed-in student's score list for the homework held in Datastore.Homework.remind.
 * init builds an empty list and adapter, binds them to the ListView, then posts the login
 * credentials and that homework id to the score-list URL. The response JSON is parsed into
 * ScoreListResult. Code 0 hides the score_info text and appends score_list to the list the adapter
 * reads, while code 38 shows score_info instead. The progress view is shown when the request
 * starts and hidden when it finishes, whatever the outcome.
 */
package com.evtenia.wutong.zjj.student.homework.score.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.base.BaseFragment;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.homework.score.adapter.ScoreListAdapter;
import com.evtenia.wutong.zjj.homework.score.list.results.ScoreListResult;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ScoreListFragment extends BaseFragment implements View.OnClickListener {
	
	private ListView listView;
	private View vProbar;
	private ScoreListAdapter adapter;
	private List<ScoreListResult.Score> items;
	private TextView score_info;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent, so layout attributes on the layout file's root are
		// not resolved against the container.
		return inflater.inflate(R.layout.zjj_student_homework_score_list_fragment, null, false);
	}
	
	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		vProbar = findViewById(R.id.vProbar_editBox);
		score_info = (TextView) findViewById(R.id.score_info);

	}

	@Override
	public void registerEvents() {
		
	}

	@Override
	public void init() {
		// items must exist before the adapter, which is built on this same list; later responses
		// add to it rather than replacing it.
		items = new ArrayList<ScoreListResult.Score>();
		adapter = new ScoreListAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		requestDataList();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	private void requestDataList(){
		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		params.put("remind", Datastore.Homework.remind.id);
		
		HttpClientUtils.post(Urls.scoreList(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart(){
				
				vProbar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				System.out.println("student grade list is " + json);
				ScoreListResult result = GsonUtils.getInstance().fromJson(json, ScoreListResult.class);
				// A null parse or any other code leaves the list and score_info as they are; only
				// the progress view changes, in onFinish.
				if(result != null){
					if(result.code == 0){
						try{
							
							score_info.setVisibility(View.GONE);
							items.addAll(result.score_list);
							adapter.notifyDataSetChanged();
							
						}catch(Exception e){
							e.printStackTrace();
						}
					}else if(result.code ==38){
												
						score_info.setVisibility(View.VISIBLE);
						
					
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Shown on an HTTP or connection failure; onFinish still runs afterwards and hides
				// the progress view.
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
	

}
