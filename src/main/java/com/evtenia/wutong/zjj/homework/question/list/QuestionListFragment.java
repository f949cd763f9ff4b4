/*
 * Shows the questions for the homework whose remind id is stored in Datastore.Homework.remind. The
 * list is filled from a local cache table first, and then a request is posted to the server. A
 * non-empty response is written to that cache and read back, so the screen is always refreshed
 * through the cache path. The progress view stays up until the cache has data or the request
 * finishes. After each cache load, the ListView is sized to the sum of its rows so every row shows
 * at full height.
 */
package com.evtenia.wutong.zjj.homework.question.list;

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
import com.evtenia.wutong.zjj.homework.list.detail.HomeworkListDetailActivity;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class QuestionListFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The host activity is set by the second constructor or fetched lazily by getParent.
	 */
	private HomeworkListDetailActivity mParent;
	/**
	 * This is the list object the adapter holds; it is refilled in place and never replaced.
	 */
	private List<QuestionListResult.Question> items;
	private QuestionListAdapter adapter;
	private ListView listView;
	private View vProbar;

	/**
	 * When mParent was not passed in, getActivity() is cast, so the fragment must be attached to a
	 * HomeworkListDetailActivity.
	 */
	public HomeworkListDetailActivity getParent() {
		if (mParent == null) {
			mParent = (HomeworkListDetailActivity) getActivity();
		}
		return mParent;
	}

	/**
	 * Android recreates fragments through a no-argument constructor; mParent is then found through
	 * getParent().
	 */
	public QuestionListFragment() {
	}

	public QuestionListFragment(HomeworkListDetailActivity parent) {
		this.mParent = parent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zjj_student_homework_question_list_fragment, container, false);
		return v;
	}
	
	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		vProbar = findViewById(R.id.vProbar_editBox);
	}
	
	@Override
	public void registerEvents() {
	}
	
	@Override
	public void init() {
		// listView is used right away, so findViews must have run before this.
		items = new ArrayList<QuestionListResult.Question>();
		adapter = new QuestionListAdapter(this, items);
		listView.setAdapter(adapter);
		requestDataList();
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	private void requestDataList() {
		// The cache is read before the network call so stored questions show at once; the network
		// result replaces them later.
		vProbar.setVisibility(View.VISIBLE);
		loadDataFromCache();
		loadDataFromNet();
	}

	private void loadDataFromCache() {
		// The cache is keyed by remind id. A null or empty result leaves both the current list and
		// the progress view unchanged.
		List<QuestionListResult.Question> result = UIDB.homeworkQuestionTable.read(Datastore.Homework.remind.id);
		if (result != null && !result.isEmpty()) {
			items.clear();
			items.addAll(result);
			adapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(listView);
			vProbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds every row through the adapter's getView, sums their measured heights plus the
	 * dividers, and makes that the ListView height so the list never scrolls internally. The
	 * layout params must be RelativeLayout.LayoutParams, or the cast fails.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
			listItem.measure(0, 0);
			int pictureHeight = 0;
			// extra height for the picture grid: 100dp per row of three images
			if (items.get(i).imgid != null && items.get(i).imgid.size() > 0) {
				int imgsize = items.get(i).imgid.size();
				// Rows are (imgsize - 0.1) / 3 truncated, plus one. Three images give 2.9 / 3 = 0
				// + 1 = 1 row, four give 1 + 1 = 2, and six give 5.9 / 3 = 1 + 1 = 2. Each row
				// adds 100dp, converted to pixels by the density. The count comes from imgid, not
				// imgsmallurl.
				pictureHeight = (int) (pictureHeight + 100 * ScreenPxdpUtils.density * ((int) ((imgsize - 0.1) / 3) + 1));
			}
			totalHeight += listItem.getMeasuredHeight() + pictureHeight;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		// Dividers sit only between rows, so there are count - 1 of them.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
	/**
	 * This is public because the adapters' reply callback calls it to reload after a reply is
	 * sent.
	 */
	public void loadDataFromNet() {
		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		params.put("remind", Datastore.Homework.remind.id);
		// Login, password and remind id are sent as POST form parameters.
		HttpClientUtils.post(Urls.questionlist(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				QuestionListResult result = GsonUtils.getInstance().fromJson(json, QuestionListResult.class);
				// A failed parse or an empty question list returns early, so the cache and the
				// screen keep their previous contents.
				if (result == null || result.question_list == null || result.question_list.isEmpty())
					return;
				// The response is saved before the reload, so the display always comes from the
				// cache table.
				UIDB.homeworkQuestionTable.save(Datastore.Homework.remind.id, result.question_list);
				loadDataFromCache();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure shows a long toast and keeps whatever the cache already loaded.
				toastLong("网络异常");
				if (error != null)
					error.printStackTrace();
			}

			@Override
			public void onFinish() {
				vProbar.setVisibility(View.GONE);
			}
		});
	}

}
