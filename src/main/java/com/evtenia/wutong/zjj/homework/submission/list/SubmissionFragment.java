/*
 * Shows, for the homework reminder in Datastore.Homework.remind, one list of students who have
 * submitted and another of those who have not. On every resume it first draws from the copy stored
 * in UIDB, then fetches the list from the server, saves it and draws again from storage, so the
 * screen is always built from the stored result. Each submitted row shows a score, a grade or a
 * not-graded mark, and tapping it puts the submitter in Datastore and opens the marking list.
 * Unsubmitted rows leave out the logged-in user.
 */
package com.evtenia.wutong.zjj.homework.submission.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.zjj.base.BaseFragment;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.database.UIDB;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.results.HomeworkSubmissionResult;
import com.evtenia.wutong.zjj.entities.results.HomeworkSubmissionResult.Submitter;
import com.evtenia.wutong.zjj.entities.results.HomeworkSubmissionResult.Unsubmitter;
import com.evtenia.wutong.zjj.homework.marking.list.HomeworkMarkingListActivity;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

import org.apache.http.Header;

public class SubmissionFragment extends BaseFragment {

	public SubmissionFragment() {
	}

	private View vProbar;
	private LinearLayout yitijiaoLayout;
	private LinearLayout weitijiaoLayout;

	/**
	 * Last result read from UIDB for the current reminder; refreshViews draws only from this
	 * field.
	 */
	private HomeworkSubmissionResult result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.zjj_homework_state_list_fragment, container, false);
	}

	@Override
	public void findViews() {
		vProbar = findViewById(R.id.vProbar_editBox);
		yitijiaoLayout = (LinearLayout) findViewById(R.id.yitijiaoLayout);
		weitijiaoLayout = (LinearLayout) findViewById(R.id.weitijiaoLayout);
	}

	@Override
	public void registerEvents() {
	}

	@Override
	public void init() {
		// The progress bar stays up until the cache returns a result or the network request
		// finishes, whichever comes first.
		vProbar.setVisibility(View.VISIBLE);
	}

	private void requestDataList() {
		loadDataFromCache();
		loadDataFromNet();
	}

	private void loadDataFromNet() {
		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		// The server list is keyed by the same reminder id that loadDataFromCache reads with, so
		// the saved result is found again by the reload below.
		params.put("remind", Datastore.Homework.remind.id);
		HttpClientUtils.post(Urls.submissionlist(), params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						System.out.println("submission is " + str);
						HomeworkSubmissionResult tmpResult = GsonUtils.getInstance()
								.fromJson(str, HomeworkSubmissionResult.class);
						if (tmpResult != null) {
							UIDB.homeworkSubmissionTable.save(tmpResult);
							// Redraws from storage rather than from tmpResult, so both paths draw
							// the same saved data.
							loadDataFromCache();
						} else {
							toastLong("result is null.");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						toastLong("网络异常");
					}

					@Override
					public void onFinish() {
						// Runs on success and on failure, so the bar is hidden even when nothing
						// could be loaded.
						vProbar.setVisibility(View.GONE);
					}
				});
	}

	private void loadDataFromCache() {
		result = UIDB.homeworkSubmissionTable.readHomeworkSubmissionResult(Datastore.Homework.remind.id);
		if (result != null) {
			refreshViews();
			// A cached hit hides the bar before the network reply arrives; a miss leaves it
			// visible.
			vProbar.setVisibility(View.GONE);
		}
	}

	private void refreshViews() {
		if (result == null){
			return;
		}
		// The submitted list is cleared completely before each redraw so rows are not duplicated
		// when the data comes from cache and then from the network.
		yitijiaoLayout.removeAllViews();
		if (result.submitters != null) {
			Iterator<Submitter> it = result.submitters.iterator();
			while (it.hasNext()) {
				addtoYitiJiaoLayout(it.next());
			}
		}
		try {
			// Keeps the first child of the unsubmitted layout and removes the rest; with 4
			// children, views 1 to 3 are removed. Any exception, such as on an empty layout, is
			// caught so the redraw goes on.
			weitijiaoLayout.removeViews(1, weitijiaoLayout.getChildCount() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result.unsubmitters != null) {
			weitijiaoLayout.setVisibility(View.VISIBLE);
			Iterator<Unsubmitter> it = result.unsubmitters.iterator();
			while (it.hasNext()) {
				Unsubmitter item = it.next();
				addtoWeitiJiaoLayout(item);
			}
		} else {
			// A null unsubmitters list hides the whole section, its first child included.
			weitijiaoLayout.setVisibility(View.GONE);
		}
	}

	private void addtoYitiJiaoLayout(Object itemObj) {
		View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zjj_homework_state_list_item_submited,
				null);
		TextView tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
		TextView tvScore = (TextView) convertView.findViewById(R.id.tvScore);
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
		
		View scoreLayout = convertView.findViewById(R.id.scoreLayout);
		TextView youLayout = (TextView) convertView.findViewById(R.id.youLayout);
		TextView submit_time = (TextView) convertView.findViewById(R.id.submit_time);
		View weipingLayout = convertView.findViewById(R.id.weipingLayout);
		
		
		
		
		final Submitter submitter = (Submitter) itemObj;
		tvUsername.setText(submitter.name);
		
		String headImageUrl = "";
		try {
			// The avatar URL is stored percent-encoded and is decoded as UTF-8; if decoding fails
			// the empty string is passed to the image loader, which shows head_default.
			headImageUrl = URLDecoder.decode(submitter.headsmallurl.replace("https://app.example/",
					"https://app.example/"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Prefers createtime and falls back to submit_time only when createtime is null.
		if(submitter.createtime == null){
			submit_time.setText(DateUtils.getIntervals(submitter.submit_time, false));
		}else{
			submit_time.setText(DateUtils.getIntervals(submitter.createtime, false));
		}
		
		ImageLoader.getInstance().displayImage(headImageUrl, ivImage,
				ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 160));

		// A score of 0 means not yet graded, whatever score_type says, and shows only the
		// not-graded view.
		if(submitter.score == 0){
			weipingLayout.setVisibility(View.VISIBLE);
			youLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.GONE);
		}else{
			switch(submitter.score_type){
			case 1:
				scoreLayout.setVisibility(View.VISIBLE);
				youLayout.setVisibility(View.GONE);
				weipingLayout.setVisibility(View.GONE);
				tvScore.setText(String.valueOf(submitter.score));
				break;
			case 2:
				// For score type 2 the score is an index into these labels, so score 2 shows
				// yous[2].
				final String[] yous = {"优","良","中","差"};
				youLayout.setVisibility(View.VISIBLE);
				scoreLayout.setVisibility(View.GONE);
				weipingLayout.setVisibility(View.GONE);
				youLayout.setText(yous[submitter.score]);
				break;
			// Any other score type leaves the three views as inflated, with no visibility change.
			default:
				break;
			}
		}
		
		yitijiaoLayout.addView(convertView);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen submitter is handed over through the static Datastore field, not
				// through the Intent, so it must be set before the activity starts.
				Datastore.Homework.submitter = submitter;
				startActivity(new Intent(getActivity(), HomeworkMarkingListActivity.class));
			}
		});
	}

	private void addtoWeitiJiaoLayout(Object itemObj) {
		View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zjj_homework_state_list_item_unsubmited,
				null);
		TextView tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
		TextView notice = (TextView) convertView.findViewById(R.id.notice);

		final Unsubmitter unsubmitter = (Unsubmitter) itemObj;
		// Compares the row's id, parsed from a string, with the logged-in user's id; a match adds
		// no row, so users never see themselves in the list.
		if (Integer.valueOf(unsubmitter.id).intValue() == Constant.getId()) {
			//自己不能催
		} else {
			tvUsername.setText(unsubmitter.name);

			String headImageUrl = "";
			try {
				headImageUrl = URLDecoder.decode(unsubmitter.headsmallurl.replace("https://app.example/",
						"https://app.example/"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			ImageLoader.getInstance().displayImage(headImageUrl, ivImage,
					ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 160));
			
			notice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			weitijiaoLayout.addView(convertView);
		}
	}

	@SuppressWarnings("unused")
	private void showPopupLayout() {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.zjj_homework_state_list_popup_layout, null);
		PopupWindow popupWindow = new PopupWindow();
		popupWindow.setContentView(v);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.ZJJ_PopupAnim);
	}

	@Override
	public void onResume() {
		super.onResume();
		requestDataList();
	}
}
