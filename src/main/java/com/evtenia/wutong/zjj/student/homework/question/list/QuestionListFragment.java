/*
 * Shows the questions for the current homework remind, with QuestionListAdapter drawing one list
 * that this fragment owns and refills. requestDataList shows the progress bar, draws what the
 * local tables hold, then posts a question list request. A successful response is saved to the
 * database and the list is redrawn from there, so the screen is always filled from the local
 * tables. Network reloads are also triggered by PublishManager's question callback and by the
 * adapter's reply callback, while the activity's notice only rereads the tables. After each fill
 * the ListView gets an explicit height equal to the sum of its rows.
 */
package com.evtenia.wutong.zjj.student.homework.question.list;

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
import com.evtenia.wutong.zjj.entities.results.QuestionListResult;
import com.evtenia.wutong.zjj.homework.services.PublishManager;
import com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class QuestionListFragment extends BaseFragment implements
		View.OnClickListener, PublishManager.QuestionCallback ,HomeworkListDetailActivity.FragmentNoticeListener{

	private ListView listView;
	private View vProbar;
	private QuestionListAdapter adapter;
	private List<QuestionListResult.Question> items;
	/**
	 * Set in onAttach; the hosting activity must implement ShowMyGuide, otherwise attaching
	 * throws.
	 */
	ShowMyGuide mListener;
	private HomeworkListDetailActivity mParent;
	public HomeworkListDetailActivity getParent() {
		return mParent;
	}

	/**
	 * mParent is set here and again in onAttach. The adapter reaches it through getParent to register its reply
	 * callback.
	 */
	public QuestionListFragment(HomeworkListDetailActivity mParent) {
		this.mParent = mParent;
	}

	/**
	 * Leaves mParent unset until onAttach supplies it from a HomeworkListDetailActivity host.
	 */
	public QuestionListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.zjj_student_homework_question_list_fragment,
				container, false);
	}

	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		vProbar = findViewById(R.id.vProbar_editBox);
	}

	/**
	 * 向父fragmentacitvity传递数据
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mParent is replaced only for that activity type; any other host keeps whatever the
		// constructor set.
		if (activity instanceof HomeworkListDetailActivity) {
			mParent = (HomeworkListDetailActivity) activity;
		}
		try {
			mListener = (ShowMyGuide) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The guide is requested only when this page becomes visible and at least one question is
		// loaded.
		if (isVisibleToUser && items != null && items.size() > 0) {
			mListener.showMyGuide(isVisibleToUser);
		}
	}

	@Override
	public void registerEvents() {
		PublishManager.setQuestionCallback(this);
	}

	@Override
	public void init() {
		items = new ArrayList<QuestionListResult.Question>();
		// The adapter shares this same list instance, so later clear and addAll calls show up
		// after notifyDataSetChanged. This depends on findViews having already set listView and
		// vProbar.
		adapter = new QuestionListAdapter(this, items);
		listView.setAdapter(adapter);
		requestDataList();
		//回复监听
		if (this.getActivity() instanceof HomeworkListDetailActivity)
		((HomeworkListDetailActivity) this.getActivity()).setOnFragmentNoticeListener(this);
			

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void requestDataList() {
		vProbar.setVisibility(View.VISIBLE);
		loadDataFromCache();
		loadDataFromNet();
	}
	/**
	 * 加载数据库内容
	 */
	public void loadDataFromCache() {
		// Rows from readQuesion come first, followed by the saved server rows for the same remind
		// id. The list is replaced only if either source has rows, so when both are empty the
		// current rows and the progress bar stay as they are.
		List<QuestionListResult.Question> tempList = UIDB.homeworklistTable.readQuesion(Datastore.Homework.remind.id, 2);
		List<QuestionListResult.Question> result = UIDB.homeworkQuestionTable.read(Datastore.Homework.remind.id);
		if ((result != null && !result.isEmpty())||tempList.size()!=0){
			items.clear();
			items.addAll(tempList);
			if (result != null) {
				items.addAll(result);
			}
			adapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(listView);
			vProbar.setVisibility(View.GONE);
		}
	}
	/**
	 * 从网络下载数据
	 */
	public void loadDataFromNet() {
		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		params.put("remind", Datastore.Homework.remind.id);
		HttpClientUtils.post(Urls.questionlist(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Bytes are decoded with the platform default charset before Gson parses them into
				// QuestionListResult.
				String s = new String(responseBody);
				QuestionListResult result = GsonUtils.getInstance().fromJson(s, QuestionListResult.class);
				if(result != null && result.question_list != null) {
					// The response is saved and then reread through loadDataFromCache, so the
					// shown list again merges the readQuesion rows with the fresh server rows.
					UIDB.homeworkQuestionTable.save(Datastore.Homework.remind.id,result.question_list);
					loadDataFromCache();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				toastLong("网络异常");
				if(error != null) {
					error.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				// Runs after either success or failure, so the progress bar is hidden whichever
				// way the request ends.
				vProbar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onQuestionComplete() {
		loadDataFromNet();
	}

	@Override
	public void notice() {
		loadDataFromCache();
	}
	
	/**
	 * ListView嵌套listview问题
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row is built by the adapter without a recycled view, measured with unconstrained
		// specs, and given an extra grid allowance of 100dp per row of three images counted from
		// imgid. With 4 images, (int)(3.9/3)+1 = 2 rows, giving 200*density px; with 3 images,
		// (int)(2.9/3)+1 = 1 row.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			List<QuestionListResult.Reply> reply = items.get(i).reply;
			int pictheight=0;
			if(items.get(i).imgid!=null&&items.get(i).imgid.size()>0){
				int imgsize=items.get(i).imgid.size();
				
				pictheight+=(int) (100*ScreenPxdpUtils.density*((int)(((double)imgsize-0.1)/3)+1));
			}
			
			if(reply!=null){
				reply.size();
				View v = LayoutInflater.from(mParent.getContext()).inflate(R.layout.zjj_homework_question_list_reply_item, null);
				ScreenPxdpUtils.getViewHeight(v);
			}
			//这里两个item之间应有1px的dividline
			totalHeight +=listItem.getMeasuredHeight()+pictheight;
			System.out.println("measure height is "+(listItem.getMeasuredHeight()+pictheight));
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		// The height adds one divider between each pair of rows, so 3 rows get 2 dividers. The
		// cast requires the ListView's parent to be a RelativeLayout.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
}
