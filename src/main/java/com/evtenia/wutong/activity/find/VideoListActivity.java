/*
 * Shows a paged list of video courses that can be filtered by grade and subject, and opens a
 * chosen video in VideoPlayerActivity. onCreate first asks for the keyword lists. When they
 * arrive, a header with grade and subject grids is added (only if a subject list came back) and
 * page 1 is requested. Each list request carries the current grade and subject ids, leaving out
 * any that is 0. A reply replaces the list when the server reports page 1 and appends to it
 * otherwise. Scrolling to the end raises the page counter, and loadMoreFailed rolls it back if
 * that request fails.
 */
package com.evtenia.wutong.activity.find;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.find.adapter.SimpleAdapter;
import com.evtenia.wutong.activity.find.bean.Item;
import com.evtenia.wutong.activity.find.bean.Keywords;
import com.evtenia.wutong.activity.find.bean.VideoBean;
import com.evtenia.wutong.activity.find.bean.VideoCourse;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.views.MyGridView;
import com.evtenia.wutong.views.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoListActivity extends BaseBActivity implements
		INetWorkCallBack, AdapterView.OnItemClickListener, XListView.IXListViewListener,
		View.OnClickListener {

	private MyGridView subject, grade;
	private SimpleAdapter subjectAdapter, gradeAdapter;
	private ArrayList<Item> subjectList, gradeList;
	private TextView allGrade, allSubject;
	private MyAdapter adapter;

	private XListView xList;
	private ImageButton right_btn;

	/**
	 * These are ids taken from Item.getId, not grid positions. A value of 0 means all, and the
	 * filter is then left out of the request.
	 */
	private int subjectPosition = 0;
	private int gradePosition = 0;
	/**
	 * The last page asked for by load-more. It is reset to 1 only when a reply reports page number
	 * 1.
	 */
	private int page = 1;

	/**
	 * Blocks overlapping load-more requests and tells loadMoreFailed whether there is a page
	 * increment to undo. Filter changes call getVideoList without setting it.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Shared with MyAdapter by reference, so clearing or adding here followed by
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<VideoCourse> list = new ArrayList<VideoCourse>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list_activity);

		right_btn = (ImageButton) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(this);

		xList = (XListView) findViewById(R.id.videoListView);
		// Only load-more is enabled; onRefresh is empty.
		xList.setPullLoadEnable(true);
		xList.setPullRefreshEnable(false);
		xList.setXListViewListener(this);
		xList.setOnItemClickListener(this);

		adapter = new MyAdapter(list);
		xList.setAdapter(adapter);

		// The list is not requested here. The keywords callback requests page 1, so the header is
		// in place before the first rows arrive.
		getVideoKeywords();
	}

	private void getVideoKeywords() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());

		new NetWorkTask(this, this).execute(UrlIds.GETVIDEO_KEYWORDS,
				params, 1);
	}

	private void getVideoList(int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		// Example: grade id 3, subject 0 and page 2 send login, passwd, grade=3 and page=2, with
		// no subject key.
		if (gradePosition != 0) {
			params.put("grade", "" + gradePosition);
		}
		if (subjectPosition != 0) {
			params.put("subject", "" + subjectPosition);
		}
		params.put("page", "" + page);

		new NetWorkTask(this, this).execute(UrlIds.GETVIDEO_LIST,
				params, 1);
	}

	protected void onPause() {
		super.onPause();

	};

	protected void onResume() {
		titleManager.init(this);
		super.onResume();
	};

	/**
	 * subjectList and gradeList must already be set, since both grid adapters are built from them.
	 * It is called only from the keywords callback.
	 */
	public View getHeadView() {
		View head = getLayoutInflater().inflate(R.layout.grade_view, null);
		allGrade = (TextView) head.findViewById(R.id.allgrade);
		allSubject = (TextView) head.findViewById(R.id.allsubject);
		allGrade.setOnClickListener(this);
		allSubject.setOnClickListener(this);
		grade = (MyGridView) head.findViewById(R.id.grade);
		subject = (MyGridView) head.findViewById(R.id.subject);

		subjectAdapter = new SimpleAdapter(this, subjectList);
		gradeAdapter = new SimpleAdapter(this, gradeList);

		subject.setAdapter(subjectAdapter);
		grade.setAdapter(gradeAdapter);

		subject.setOnItemClickListener(this);
		grade.setOnItemClickListener(this);

		return head;
	}

	@Override
	public int getId() {
		return 10014;
	}

	@Override
	public void onNetWorkResponse(int requestId, Object result) {
		if (result != null) {
			String content = "";
			switch (requestId) {
			case UrlIds.GETVIDEO_KEYWORDS:
				content = (String) result;
				try {
					Keywords keywords = ModelParser.getObjectfromJson(content,
							Keywords.class);
					subjectList = keywords.getSubject();
					gradeList = keywords.getGrade();
					// Without a subject list no header is added, so the grids and the all buttons
					// are never created, but page 1 is still requested.
					if (subjectList != null) {
						View head = getHeadView();
						xList.addHeaderView(head);
					}
					getVideoList(1);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (CommonException e) {
					e.printStackTrace();
				}
				break;
			case UrlIds.GETVIDEO_LIST:
				content = (String) result;
				try {
					VideoBean videoBean = ModelParser.getObjectfromJson(
							content, VideoBean.class);
					ArrayList<VideoCourse> tempList = videoBean.getVideo_list();
					// The server's page number decides between replacing and appending. Page 1
					// clears the old items, for example after a filter change, and any other page
					// is added to the end.
					if (videoBean.getPage_number() == 1) {
						page = 1;
						list.clear();
					}
					isLoadingMore = false;
					if (tempList != null)
						list.addAll(tempList);
					else
						xList.stopLoadMore();
					adapter.notifyDataSetChanged();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					loadMoreFailed();
				} catch (CommonException e) {
					e.printStackTrace();
					loadMoreFailed();
				}
				break;
			default:
				break;
			}
		} else if (requestId == UrlIds.GETVIDEO_LIST) {
			loadMoreFailed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long arg3) {
		if (adapterview.getId() == R.id.grade) {
			// The item's id, not its grid position, becomes the filter and is also handed to
			// setCurrentPosition.
			gradePosition = gradeList.get(position).getId();
			gradeAdapter.setCurrentPosition(gradePosition);
			gradeAdapter.notifyDataSetChanged();
			// Drops the all button's highlight colour, which onClick sets again when all is
			// chosen.
			allGrade.setTextColor(Color.BLACK);
			getVideoList(1);
		} else if (adapterview.getId() == R.id.subject) {
			subjectPosition = subjectList.get(position).getId();
			subjectAdapter.setCurrentPosition(subjectPosition);
			subjectAdapter.notifyDataSetChanged();
			allSubject.setTextColor(Color.BLACK);
			getVideoList(1);
		} else if (adapterview.getId() == R.id.videoListView) {
			// positions include the list's header views
			int index = position - xList.getHeaderViewsCount();
			// Example: with one header view, position 1 maps to index 0. Rows outside the data,
			// such as the header, are ignored.
			if (index < 0 || index >= list.size()) {
				return;
			}
			String url = list.get(index).getUrl();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			ActivityTools.goNextActivity(this, VideoPlayerActivity.class,
					bundle);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (!isLoadingMore) {
			// The counter moves before the request is sent. loadMoreFailed moves it back by one if
			// the request fails.
			page++;
			isLoadingMore = true;
			getVideoList(page);
		}
	}

	/**
	 * Does nothing unless a load-more is pending, so a failed filter request leaves page
	 * unchanged.
	 */
	private void loadMoreFailed() {
		if (isLoadingMore) {
			page--;
			isLoadingMore = false;
			xList.stopLoadMore();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.allgrade:
			// Tapping all when it is already selected sends no request.
			if (gradePosition != 0) {
				gradePosition = 0;
				allGrade.setTextColor(getResources().getColor(
						R.color.all_bg_color));
				gradeAdapter.setCurrentPosition(gradePosition);
				gradeAdapter.notifyDataSetChanged();
				getVideoList(1);
			}

			break;
		case R.id.allsubject:
			if (subjectPosition != 0) {
				subjectPosition = 0;
				allSubject.setTextColor(getResources().getColor(
						R.color.all_bg_color));
				subjectAdapter.setCurrentPosition(subjectPosition);
				subjectAdapter.notifyDataSetChanged();
				getVideoList(1);
			}

			break;
		case R.id.right_btn:
			ActivityTools.goNextActivity(this, VideoSearchActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the activity's list by reference, so it shows whatever the activity has put in that
	 * list.
	 */
	class MyAdapter extends BaseAdapter {

		private ArrayList<VideoCourse> list;

		public MyAdapter(ArrayList<VideoCourse> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {

			// Rows are recycled. A new row is inflated only when convertView is null, and its
			// views are cached in a Holder stored as the tag.
			Holder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.video_item,
						group, false);
				holder = new Holder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.brief = (TextView) convertView.findViewById(R.id.brief);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			VideoCourse course = list.get(position);

			holder.title.setText(course.getTitle());
			holder.brief.setText(course.getBrief());

			String imgUrl = course.getCover();

			// Cover URLs that contain a percent sign are decoded once as UTF-8 before loading. If
			// decoding throws, the raw URL is used.
			if (imgUrl.contains("%")) {
				try {
					imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// Loading goes through the shared ImageLoader singleton, which sets the result on the
			// recycled row's ImageView.
			ImageLoader.getInstance().displayImage(imgUrl, holder.image,
					ImageLoaderUtil.getDisplayImageOptions(R.drawable.icon));

			return convertView;
		}

		class Holder {
			ImageView image;
			TextView title;
			TextView brief;

		}
	}

}
