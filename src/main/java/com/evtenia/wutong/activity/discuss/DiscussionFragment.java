/*
 * Shows the user's discussion groups in a list, preferring a local SessionDao cache keyed by the
 * user id. On each resume the cached sessions are shown and the server is asked only for a change
 * flag; a reply of "1", or an empty cache, triggers a fetch of the full session list. A successful
 * fetch is posted to the handler, which refills the shared list and rebuilds the adapter, while a
 * background thread rewrites the cache. Tapping a row opens the session detail and marks the
 * session read in the cache off the main thread.
 */
package com.evtenia.wutong.activity.discuss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.base.BaseFragment;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.discuss.DiscussionInfo;
import com.evtenia.wutong.activity.bean.discuss.LastChatBrief;
import com.evtenia.wutong.activity.bean.discuss.SessionList;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.dao.SessionDao;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.AsyncBitmapLoader;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment") public class DiscussionFragment extends BaseFragment implements INetWorkCallBack, View.OnClickListener, AdapterView.OnItemClickListener {
		
	/**
	 * Holds the last parsed full session list; it is set in onNetWorkResponse and read by both the
	 * handler and the cache-writing thread.
	 */
	private DiscussionInfo info;
	private ListView discussion_listview;
	/**
	 * Every MyAdapter here is built on this list, and it is refilled in place rather than
	 * replaced, so onItemClick positions match the rows shown.
	 */
	private List<SessionList> list;
	private MyAdapter adapter;
	private View mainView;
	private TextView tv_titlebar;
	private TextView text_nodata;

	private SessionDao cacheDao;
	private List<SessionList> cacheList;
	private int userid;

	/**
	 * The handler is created with the fragment, so message 0 sent from onNetWorkResponse updates
	 * the views on the thread that built the fragment.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The server's sessions are copied into list, which the current adapter holds, and
				// the adapter is told of the change. onResume later clears and refills the same list.
				list.clear();
				if (info.getSession() != null) {
					list.addAll(info.getSession());
				}
				adapter.notifyDataSetChanged();
				if (list == null || list.size() == 0) {
					text_nodata.setText("暂无讨论组");
					text_nodata.setVisibility(View.VISIBLE);

				} else {
					text_nodata.setVisibility(View.GONE);
					// Whenever there is data, a fresh adapter over the same list is attached,
					// replacing the one notified above.
					adapter = new MyAdapter(list);
					discussion_listview.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
		};
	};

	private int tag;

	public DiscussionFragment() {
	}

	/**
	 * setRetainInstance keeps this instance across activity recreation. The tag is also written to
	 * the saved state and read back in onCreateView, which covers an instance built through the
	 * empty constructor.
	 */
	public DiscussionFragment(int tag) {
		this.tag = tag;
		setRetainInstance(true);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tag", this.tag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<SessionList>();
		cacheDao = new SessionDao(getActivity());
		userid = Constant.getId();
		// Loaded here so that onResume has a list to clear before it queries the cache again.
		cacheList = cacheDao.queryAll(userid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			tag = savedInstanceState.getInt("tag");
		}
		mainView = inflater.inflate(R.layout.discussion_act, container, false);
		initView(mainView);

		return mainView;
	}

	private void initView(View view) {
		tv_titlebar = (TextView) view.findViewById(R.id.tv_titlebar);
		tv_titlebar.setText("讨论组");
		discussion_listview = (ListView) view.findViewById(R.id.discussion_listview);

		adapter = new MyAdapter(list);
		discussion_listview.setAdapter(adapter);
		discussion_listview.setOnItemClickListener(this);

		text_nodata = (TextView) view.findViewById(R.id.text_nodata);
		
		// only role "1" may create a discussion group
		ImageButton addPerson = (ImageButton) view.findViewById(R.id.add_group);
		// The click listener is set only in the visible branch, so the add_group case in onClick
		// is reached only for role "1".
		if (!Constant.getRole().equals("1")) {
			addPerson.setVisibility(View.GONE);
		} else {
			addPerson.setVisibility(View.VISIBLE);
			addPerson.setOnClickListener(this);
		}
		
		ImageButton go_menu = (ImageButton) view.findViewById(R.id.go_menu);
		go_menu.setOnClickListener(this);
	}

	/**
	 * Fetches the full session list; the reply is handled in the DISCUSSION case of
	 * onNetWorkResponse.
	 */
	private void getSessionList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		new NetWorkTask(this, getActivity()).execute(UrlIds.DISCUSSION, map, 1);
	}
	
	/**
	 * Asks only whether the list changed; onNetWorkResponse refetches the full list when the reply
	 * is exactly "1".
	 */
	private void requestFlag() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		new NetWorkTask(this, getActivity()).execute(UrlIds.SESSIONLIST_FLAG, map, 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		cacheList.clear();
		cacheList = cacheDao.queryAll(userid);
		// With cache entries, rows come from the cache at once and the server is only checked for
		// changes. With none, the full list is requested, and the list stays empty until the reply
		// arrives.
		if(cacheList != null && cacheList.size() > 0) {
			list.clear();
			list.addAll(cacheList);
			adapter = new MyAdapter(list);
			discussion_listview.setAdapter(adapter);
			requestFlag();
		} else {
			getSessionList();
		}
	}

	/**
	 * Renders one row per session from the list it is given. It holds that reference, so changes
	 * to the list appear after notifyDataSetChanged or a new setAdapter.
	 */
	class MyAdapter extends BaseAdapter {

		List<SessionList> list;
		com.evtenia.wutong.util.AsyncBitmapLoader loader;

		public MyAdapter(List<SessionList> list) {
			this.list = list;
			loader = new com.evtenia.wutong.util.AsyncBitmapLoader();// 创建一个异步加载图片的类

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

		class Holder {
			public ImageView img, isnew;
			public TextView title, desc, create_time;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Views are found once per inflated row, kept in a Holder on the view's tag, and
			// reused when the ListView recycles the row.
			if (convertView == null) {
				holder = new Holder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.adapter_jiazhanghui_main, null);
				holder.img = (ImageView) convertView.findViewById(R.id.adapter_img);
				holder.title = (TextView) convertView.findViewById(R.id.adapter_title);
				holder.desc = (TextView) convertView.findViewById(R.id.adapter_desc);
				holder.isnew = (ImageView) convertView.findViewById(R.id.adapter_isnew);
				holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			SessionList sessions = list.get(position);
			// A null entry in the list yields a null row view.
			if (sessions == null) {
				convertView = null;
			} else {

				// A non-empty small image URL is URL-decoded as UTF-8 before loading, and if
				// decoding throws, the undecoded URL is used. A null or empty URL falls back to a
				// fixed logo URL, and both paths use the same display options.
				String imgUrl = sessions.getImgsmallurl();

				if (imgUrl != null && !imgUrl.equals("")) {
					try {
						
						imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					ImageLoader.getInstance().displayImage(imgUrl, holder.img, ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 160));

				} else {
					ImageLoader.getInstance().displayImage("http://cdn.example/sysheadimg/logo.png", holder.img, ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 160));
				}

				String title = sessions.getName();
				int id = sessions.getId();
				int newmsgflag = sessions.getNewmsgflag();
				LastChatBrief lastcharbrief = sessions.getLastchatbrief();
				// A newmsgflag of 0 means read and hides the new-message mark; any other value
				// shows it.
				boolean isread = newmsgflag == 0 ? true : false;

				if (isread == false) {
					holder.isnew.setVisibility(View.VISIBLE);
				} else {
					holder.isnew.setVisibility(View.GONE);
				}
				String last_chat = "";
				CharSequence last_time = "";
				int userid = Constant.getId();
				// The preview is the writer's name plus a full-width colon, followed by the text
				// for type 1 or a bracketed tag for types 2 and 3; other types leave just the
				// name. For example, writer "A" with a type 2 message shows "A：[图片]".
				if (lastcharbrief != null) {
					String name = lastcharbrief.getWritername();
					lastcharbrief.getWriter();
					if (name != null && !name.equals("")) {
						last_chat += name + "：";
					}

					String time = lastcharbrief.getCreatetime();

					// The time is formatted only when it is not null, empty or the literal string
					// "null"; otherwise the time field stays blank.
					if (time != null && !time.equals("") && !time.equals("null")) {
						last_time = DateUtils.getIntervals(new StringBuilder().append(lastcharbrief.getCreatetime()).toString(), false);
					}

					switch (lastcharbrief.getType()) {
					case 1:
						last_chat += lastcharbrief.getMessage();
						break;
					case 2:
						last_chat += "[图片]";
						break;
					case 3:
						last_chat += "[语音]";
						break;
					default:
						break;
					}

				}

				// A null title is shown as the text "null", because StringBuilder.append writes it
				// that way.
				holder.title.setText(new StringBuilder().append(title).toString());
				holder.desc.setText(new StringBuilder().append(last_chat).toString());
				holder.create_time.setText(new StringBuilder().append(last_time).toString());
			}

			return convertView;
		}

	}

	@Override
	public void onNetWorkResponse(int requestId, Object response) {

		if (response != null) {
			switch (requestId) {
			case UrlIds.DISCUSSION:
				try {
					info = ModelParser.getObjectfromJson(response.toString(), DiscussionInfo.class);

					int code = Integer.valueOf(info.getCode());
					switch (code) {

					case 0:

						// The handler does the UI update, and the cache rewrite below runs on its
						// own thread so database work stays off this callback.
						handler.sendEmptyMessage(0);
						
						// replace the cached sessions, keeping each session's previous cache entry
						new Thread(new Runnable(){
							@Override
							public void run() {
								// The old cache is read before deleteAll so each new session can
								// be inserted with its previous entry; this local list hides the
								// field of the same name.
								List<SessionList> list = cacheDao.queryAll(userid);
								if(list != null && list.size() > 0) {
									cacheDao.deleteAll(userid);
								}
								List<SessionList> sessionlist = info.getSession();
								for(SessionList s : sessionlist) {
									int sessionid = s.getId();
									SessionList l = null;
									// There is no break, so if several cached entries share an id,
									// the last one is passed; a session not yet in the cache gets
									// null.
									for(SessionList ss : list) {
										if(ss.getId() == sessionid) {
											l = ss;
										}
									}
									cacheDao.insert(s, userid, l);
								}
							}
						}).start();
						break;
					// Non-zero codes show the server's error message and leave both the list and
					// the cache as they are.
					default:
						String error_msg = info.getError_msg();
						showToast(error_msg);
						break;
					}

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (CommonException e) {
					e.printStackTrace();
				}
				
				break;
			case UrlIds.SESSIONLIST_FLAG:
				// Any reply other than exactly "1" keeps the cached list on screen.
				String result = response.toString();
				System.out.println("session list flag is " + result);
				if(result.equals("1")) {
					getSessionList();
				}
				break;
			}
		} else {
			// A null response shows a failure toast for either request.
			showToast("请求失败");
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.go_menu:
			Activity activity = getActivity();
			// Toggles the menu of whichever of the three main activity types hosts the fragment;
			// any other host does nothing.
			if (activity instanceof MainActivity_T) {
				((MainActivity_T) activity).toggle();
			} else if (activity instanceof MainActivity_P) {
				((MainActivity_P) activity).toggle();
			} else if (activity instanceof MainActivity_C) {
				((MainActivity_C) activity).toggle();
			}
			break;
		case R.id.add_group:
			ActivityTools.goNextActivity(getActivity(), CreateDiscussionActivity.class);
			break;		
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same list the adapter renders, because that list is filled in
		// place.
		SessionList session = list.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("session", session);
		ActivityTools.goNextActivity(getActivity(), SessionDetailActivity.class, bundle);
		
		final int sessionid = session.getId();
		// Marks the session read in the cache on a background thread. The in-memory session keeps
		// its newmsgflag, and rows are rebuilt from the cache in the next onResume.
		new Thread(new Runnable(){
			@Override
			public void run() {
				cacheDao.setRead(sessionid, userid);
			}
		}).start();
	}

}
