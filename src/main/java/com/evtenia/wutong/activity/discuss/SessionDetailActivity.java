/*
 * Shows one discussion session as a chat list and lets the user send text, press-and-hold audio
 * and pictures. Rows first come from the local ChatMessageDao cache through cacheChatList. A Timer
 * started in onResume then posts what 1 to the handler every 10 seconds, which asks the server for
 * messages after the_newest_msg_id. Replies come back in onNetWorkResponse, are appended to list
 * (shared with ChatSessionAdapter) and are written to the dao on a worker thread. Scrolling to the
 * top fetches older messages before the_oldest_msg_id and prepends them. Text is shown at once as
 * a pending local row that the send reply replaces by cache time, while audio and images are
 * uploaded to OSS with server-signed tokens and then announced to the server.
 */
package com.evtenia.wutong.activity.discuss;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.common.base.BaseBActivity;
import com.common.base.GlobalApplication;
import com.common.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.ImageActivity;
import com.evtenia.wutong.activity.ImageListActivity;
import com.evtenia.wutong.activity.bean.discuss.ChatSuccessResp;
import com.evtenia.wutong.activity.bean.discuss.Chats;
import com.evtenia.wutong.activity.bean.discuss.ChatsMsgInfo;
import com.evtenia.wutong.activity.bean.discuss.MembersInDiscussion;
import com.evtenia.wutong.activity.bean.discuss.SessionDetailInfo;
import com.evtenia.wutong.activity.bean.discuss.SessionList;
import com.evtenia.wutong.activity.discuss.adapter.ChatSessionAdapter;
import com.evtenia.wutong.dao.ChatMessageDao;
import com.evtenia.wutong.http.CustomFileEntity;
import com.evtenia.wutong.http.HomeworkManager;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.model.UploadUtils;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkConnector;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.net.UrlStrings;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.AppUtils;
import com.evtenia.wutong.util.BitmapUtils;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.InputUtils;
import com.evtenia.wutong.util.RecMicToMp3;
import com.evtenia.wutong.views.MyRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SessionDetailActivity extends BaseBActivity implements
		View.OnClickListener, INetWorkCallBack {

	/**
	 * Assigned to this in onCreate before initView, which registers it as the click listener; if
	 * initView ran first, those listeners would be set to null.
	 */
	private SessionDetailActivity instance;
	private ListView session_listview;
	private EditText send_Edit;
	private Button session_sendclick;
	private ImageButton send_voice_or_pict, start_records;
	private TextView choose_pictures, take_pictures, quxiao_btn_send,
			prompt, titleView;
	private RelativeLayout record_layout;
	private LinearLayout send_layout;
	private MyRelativeLayout listview_container, root_layout;
	private GifImageView gif;
	private GifDrawable drawable;
	/**
	 * Records into the fixed audioPath, the same file that Task_sendAudio uploads once a recording
	 * is accepted.
	 */
	private RecMicToMp3 mp3 = new RecMicToMp3(audioPath, 8000);
	private ImageButton start_record,ic_group;

	private View view_loading;

	// 是否有重复调用历史消息接口的情况
	private boolean isLoadMessageList_ing;

	// 选择照片后上传照片
	private int sum = 0, success_num = 0;

	private View view_session_img_panel;
	private ImageView view_session_img;

	private String title;
	/**
	 * Taken from the session extra in onResume; every request and every dao query is keyed by it.
	 */
	private int session_id = 0;
	/**
	 * Backing rows of ChatSessionAdapter, oldest first: history replies are inserted at index 0
	 * and new messages are appended at the end.
	 */
	private List<Chats> list = new ArrayList<Chats>();
	/**
	 * Sent as msgid by the history request; read from the first row just before the request and
	 * reset to 0 whenever new messages arrive.
	 */
	private int the_oldest_msg_id = 0;
	/**
	 * Polling cursor sent as msgid; 0 when the cache is empty, and never set from a local pending
	 * row, since those rows carry id 0.
	 */
	private int the_newest_msg_id = 0;
	/**
	 * -1 means the list has not been positioned yet; onSimpImgClick stores a row here so
	 * cacheChatList can restore it.
	 */
	private int current_scroll_position = -1;

	private SharedPreferences sp;
	private ChatSessionAdapter adapter;

	// 消息更新程序
	private Timer timer;

	/**
	 * Codes used as handler what values or activity request codes; the handler ignores
	 * UPDATE_RECORD_PROGRESS, and UPDATE_UPLOAD_IMGS has an empty branch.
	 */
	public static final int SEND_PICTS_FINISH = 110;
	public static final int CHOOSE_PHOTO = 201;
	public static final int UPDATE_RECORD_PROGRESS = 101;
	public static final int START_SEND_PICTS = 111;
	public static final int UPDATE_UPLOAD_IMGS = 112;
	public static final String audioPath = Environment
			.getExternalStorageDirectory() + "/wutong/recording.mp3";

	/**
	 * curY holds the finger's Y at ACTION_DOWN on the record button and is compared on ACTION_UP
	 * to detect a swipe-up cancel.
	 */
	float curX, curY;
	private int userid;
	private SessionList session;
	/**
	 * Start of the current recording in milliseconds, set on ACTION_DOWN.
	 */
	private Long time;
	private ChatMessageDao dao;
	/**
	 * Routes every message to the thread that owns the handler: 1 (timer tick) and
	 * SEND_PICTS_FINISH start a poll, 2 and 3 scroll to the last row only when arg1 reports a
	 * shrink (99 or 199), 333 reloads from the cache, and START_SEND_PICTS refreshes the adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what != UPDATE_RECORD_PROGRESS) {
				if (msg.what == SEND_PICTS_FINISH) {
					send_layout.setVisibility(View.GONE);
					getNewSessionList();
				} else if (msg.what == 1) {
					getNewSessionList();
				} else if (msg.what == START_SEND_PICTS) {
					adapter.notifyDataSetChanged();
				} else if (msg.what == UPDATE_UPLOAD_IMGS) {
				} else if (msg.what == 2) {
					if (msg.arg1 == 99) {
					
						session_listview.setSelection(list.size() - 1);
					}
				} else if (msg.what == 3) {
					if (msg.arg1 == 199) {
					
						session_listview.setSelection(list.size() - 1);
					}
				}else if(msg.what==333){
					cacheChatList();
				}
			}
		}
	};
	/**
	 * Registered in onResume for the action com.evtenia.wutong.finish; closes this screen only
	 * when the int extra "action" is 101, and any other value is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("action", 0) == 101) {
				
				finish();
				
			}
		}
	};

	/**
	 * Filled by the DISCUSS_DETAIL reply; while it is still null, every successful poll requests
	 * the detail again.
	 */
	private SessionDetailInfo info;
	/**
	 * Members of the discussion from that reply; null until it arrives, in which case tapping a
	 * user only shows an error toast.
	 */
	private List<MembersInDiscussion> list_members;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// cacheChatList needs dao and userid before onResume runs, so both are set here in
		// onCreate.
		dao = new ChatMessageDao(instance);
		sp = getSharedPreferences("wutong", MODE_PRIVATE);
		userid = Constant.getId();
		setContentView(R.layout.session_detail_act);
		initView();
		listview_container = (MyRelativeLayout) findViewById(R.id.listview_container);
		root_layout = (MyRelativeLayout) findViewById(R.id.root_layout);

		// A shorter container, for example 1200 to 700 pixels when the soft keyboard opens, sends
		// arg1 99 and the handler jumps to the last row; growing sends 100, which the handler
		// ignores. Posting the message instead of calling setSelection directly delays the jump
		// until after this resize callback returns.
		listview_container.setOnResizeListener(new MyRelativeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = 100;
				if (h < oldh) {
					change = 99;

				}
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = change;
				handler.sendMessage(msg);
			}
		});

		// Same shrink test for the root layout, using what 3 and the values 199 and 200.
		root_layout.setOnResizeListener(new MyRelativeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = 200;
				if (h < oldh) {
					change = 199;

				}
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = change;
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Has two modes. With an empty list it loads every cached row for this session and user, takes
	 * the last id as the polling cursor and positions the list. Otherwise it passes the last row's
	 * createtime to queryAllByCreatetime and appends what comes back. This is how locally inserted
	 * pending messages and rows confirmed by the server reach the screen.
	 */
	private void cacheChatList() {
		if (list.size() == 0) {
			List<Chats> tempList = dao.queryAll(session_id, userid);
			list.addAll(tempList);
			if (list.size() > 0) {
				the_newest_msg_id = list.get(list.size() - 1).getId();
				adapter.notifyDataSetChanged();
				// On first fill, for example 25 cached rows, the list jumps to row 24 and
				// remembers that position; later empty-list reloads reuse the stored position.
				if (current_scroll_position == -1) {
					current_scroll_position = list.size() - 1;
					session_listview.setSelection(current_scroll_position);
				} else if (current_scroll_position >= 0) {
					session_listview.setSelection(current_scroll_position);
				}
				
				
			} else {
				the_newest_msg_id = 0;
			}
		} else {
			String creattime=list.get(list.size() - 1).getCreatetime();
			List<Chats> newMsgList = dao.queryAllByCreatetime(session_id,userid,creattime);
			list.addAll(newMsgList);
			adapter.notifyDataSetChanged();
			// Advances the cursor only when the newest returned row has a real server id, so a
			// pending row with id 0 never becomes the polling cursor.
			if(newMsgList.size()>0&&newMsgList.get(newMsgList.size() - 1).getId()!=0){
				the_newest_msg_id = newMsgList.get(newMsgList.size() - 1).getId();
			}
			
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		titleView = (TextView) findViewById(R.id.tv_titlebar);

		findViewById(R.id.ib_finish).setOnClickListener(instance);
	
		// 聊天成员
		ic_group=(ImageButton)findViewById(R.id.ic_group);
		ic_group.setOnClickListener(instance);

	
		view_loading = findViewById(R.id.view_loading);
		// 消息列表及适配器
		session_listview = (ListView) findViewById(R.id.session_listview);
		adapter = new ChatSessionAdapter(SessionDetailActivity.this, list,session_listview);
		session_listview.setAdapter(adapter);
		// list is still empty here, so the real positioning is done by cacheChatList once rows
		// have been loaded.
		session_listview.setSelection(list.size() - 1);
		// 消息列表滑到最顶部时加载历史消息
		session_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once, when scrolling stops with row 0 showing, rather than on every
				// onScroll callback; it is blocked while a history request is in flight. With an
				// empty list the previous the_oldest_msg_id is sent unchanged.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getFirstVisiblePosition() == 0) {
					if (!isLastPage && !isLoadMessageList_ing) {
						if (!list.isEmpty()) {
							the_oldest_msg_id = list.get(0).getId();
						}
						getHistyorySessionList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		send_Edit = (EditText) findViewById(R.id.send_Edit);
		session_sendclick = (Button) findViewById(R.id.session_sendclick);
		send_voice_or_pict = (ImageButton) findViewById(R.id.send_voice_or_pict);
		choose_pictures = (TextView) findViewById(R.id.choose_pictures);
		take_pictures = (TextView) findViewById(R.id.take_pictures);
		quxiao_btn_send = (TextView) findViewById(R.id.quxiao_btn_send);
		send_layout = (LinearLayout) findViewById(R.id.send_layout);
		session_sendclick.setOnClickListener(this);
		send_voice_or_pict.setOnClickListener(this);
		quxiao_btn_send.setOnClickListener(this);
		choose_pictures.setOnClickListener(this);
		take_pictures.setOnClickListener(this);

		record_layout = (RelativeLayout) findViewById(R.id.record_layout);
		start_records = (ImageButton) findViewById(R.id.start_records);
		start_record = (ImageButton) findViewById(R.id.start_record);
		start_records.setOnClickListener(this);

		gif = (GifImageView) findViewById(R.id.gif);
		prompt = (TextView) findViewById(R.id.prompt);
		try {
			// Loaded and stopped at once so the animation runs only while the record button is
			// held; if loading fails, drawable stays null, and the touch handler checks for that.
			drawable = new GifDrawable(getResources(), R.drawable.recording);
			gif.setImageDrawable(drawable);
			drawable.stop();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Press and hold to record. ACTION_DOWN stores the Y position and start time and starts
		// the recorder. ACTION_UP stops it, collapses the record panel and then picks an outcome:
		// a move upward of more than 10 pixels cancels, less than 1000 ms is rejected as too
		// short, and anything else is sent.
		start_record.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					curY = event.getY();
					choose_pictures.setAlpha(50);
					take_pictures.setAlpha(50);
					try {
						time = System
								.currentTimeMillis();

						if (drawable != null) {
							drawable.start();
						}
						mp3.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case MotionEvent.ACTION_UP:

					try {
						if (drawable != null) {
							drawable.stop();
						}
						mp3.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}

					choose_pictures.setAlpha(255);
					take_pictures.setAlpha(255);

					if (record_layout.getVisibility() == View.VISIBLE) {
						if (send_layout.getVisibility() == View.GONE) {
							send_layout.setVisibility(View.VISIBLE);
						}
						record_layout.setVisibility(View.GONE);
						gif.setVisibility(View.GONE);
						prompt.setVisibility(View.GONE);
						start_record.setVisibility(View.GONE);
					}

					// Y grows downward, so a negative difference below -10 means the finger slid
					// up before release.
					if (event.getY() - curY < -10) {
						showToast("您取消了发送该次录音");
					} else {
						Long curTime = System
								.currentTimeMillis();
						if (curTime - time < 1000) {
							Toast.makeText(getApplicationContext(),
									"录音时间太短", Toast.LENGTH_SHORT).show();
						} else {
							// Integer division truncates, so a hold of 3700 ms is sent as a length
							// of "3" seconds.
							long record_time = (curTime - time) / 1000;
							sendAudio(audioPath, "" + record_time);
						}
					}
				}
				return false;
			}
		});

		//查看大图
		view_session_img_panel = findViewById(R.id.session_img_panel);
		view_session_img = (ImageView) findViewById(R.id.session_img);
		view_session_img.setOnClickListener(this);
		view_session_img_panel.setOnClickListener(this);

		// 点击编辑框，录音功能收拢

		
		send_Edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (record_layout.getVisibility() == View.VISIBLE) {
					if (send_layout.getVisibility() == View.VISIBLE) {
						send_layout.setVisibility(View.GONE);
					}

					record_layout.setVisibility(View.GONE);
					gif.setVisibility(View.GONE);
					prompt.setVisibility(View.GONE);
					start_record.setVisibility(View.GONE);
				}

				return false;
			}
		});
	}

	/**
	 * Uploading runs in Task_sendAudio; the session announced to the server is read from
	 * session_id when the upload succeeds, so session must already be set by onResume.
	 */
	protected void sendAudio(String path, String time_len) {
		new Task_sendAudio(path, session.getId() + "", time_len).execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads the session from getIntent, so without this a reused instance would keep
		// showing the session it was first opened with.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("聊天会话窗口页面");
		MobclickAgent.onResume(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evtenia.wutong.finish");
		registerReceiver(receiver, filter);

		Intent intent1 = getIntent();
		if (intent1 != null) {
			// session_id has to come from this extra before cacheChatList queries the dao and
			// before setTimerTask starts polling, which is why those two calls come last.
			session = (SessionList) intent1.getExtras().getSerializable(
					"session");
		}		
		ic_group.setVisibility(View.VISIBLE);
		title = session.getName();
		session_id = session.getId();
		titleView.setText(title);
		cacheChatList();
		setTimerTask();

	}

	/******************* 获取最新消息与会话的列表 ***************************/
	private void getNewSessionList() {

		// 更新消息与会话列表
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		map.put("session", session_id + "");
		// The server is asked for messages relative to the newest known id; the reply is handled
		// under GET_NEW_CHAT_SESSIONLIST.
		map.put("msgid", the_newest_msg_id + "");
		new NetWorkTask(instance, instance).execute(UrlIds.GET_NEW_CHAT_SESSIONLIST,
				map, 1);
	}

	/******************* 获取指定会话人员对象信息 ***************************/
	private void getSessionUserInfo() {

		// 更新会话用户信息
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		map.put("session", session_id + "");
		// The reply fills info and list_members in onNetWorkResponse.
		new NetWorkTask(instance, instance).execute(UrlIds.DISCUSS_DETAIL,
				map, 1);
	}

	/******************* 获取指定会话历史消息与会话的列表 ***************************/
	private void getHistyorySessionList() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		map.put("session", session_id + "");
		map.put("msgid", the_oldest_msg_id + "");

		new NetWorkTask(instance, instance).execute(
				100122, map,
				1);
		// The flag and spinner are set after the request is queued and are cleared only in the
		// history branch of onNetWorkResponse.
		isLoadMessageList_ing = true;
		view_loading.setVisibility(View.VISIBLE);
	}

	/******************* 更新会话与消息列表的相关业务 ***************************/
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}

	}

	/**
	 * The null check stops repeated onResume calls from stacking timers: the first tick comes
	 * after 1 s and then one every 10 s. onPause cancels the timer and nulls it, because a
	 * cancelled Timer cannot schedule again.
	 */
	private void setTimerTask() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new MyTimerTask(),
					1000, 10000);
		}
	}

	/******************* 点击发过消息的用户头像，显示用户信息 ***************************/
	public void getUserInfoAndGoInfoActivity(int id) {
		if (list_members==null) {
			showToast("获取用户信息失败");
		} else {
			for (int i = 0; i < list_members.size(); i++) {
				int m_id = list_members.get(i).getId();
				if (m_id == id) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("u_info", list_members.get(i));
					ActivityTools.goNextActivity(instance,
							UserInfoActivity.class, bundle);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("聊天会话窗口页面");
		MobclickAgent.onPause(this);
		
		// Polling stops whenever the screen is not in the foreground, and setTimerTask starts it
		// again on the next resume.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Gates the top-of-list history load; while false, reaching row 0 always asks for older
	 * messages.
	 */
	private boolean isLastPage = false;

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_finish:
			instance.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
			
		// Tapping either the enlarged image or its panel closes the preview, but only while the
		// panel is visible.
		case R.id.session_img:
			if ((view_session_img_panel.getVisibility() == View.VISIBLE)) {
				popWindow_simp_img();
			}
			break;
		// Toggles only the record container, showing the send row again when closing it, and
		// always hides the keyboard.
		case R.id.send_voice_or_pict:
			if (record_layout.getVisibility() == View.GONE) {
				record_layout.setVisibility(View.VISIBLE);
			} else {
				record_layout.setVisibility(View.GONE);
				gif.setVisibility(View.GONE);
				prompt.setVisibility(View.GONE);
				start_record.setVisibility(View.GONE);
				if (send_layout.getVisibility() == View.GONE) {
					send_layout.setVisibility(View.VISIBLE);
				}
			}
			InputUtils.HideKeyBroad(instance);
			break;

		// Swaps the full recording panel (gif, prompt, hold button) with the picture row, so only
		// one of the two shows at a time.
		case R.id.start_records:
			if (record_layout.getVisibility() == View.GONE) {
				if (send_layout.getVisibility() == View.VISIBLE) {
					send_layout.setVisibility(View.GONE);
				}
				record_layout.setVisibility(View.VISIBLE);
				gif.setVisibility(View.VISIBLE);
				prompt.setVisibility(View.VISIBLE);
				start_record.setVisibility(View.VISIBLE);
			} else if(record_layout.getVisibility() == View.VISIBLE){
				if (send_layout.getVisibility() == View.GONE) {
					send_layout.setVisibility(View.VISIBLE);
				}
				record_layout.setVisibility(View.GONE);
				gif.setVisibility(View.GONE);
				prompt.setVisibility(View.GONE);
				start_record.setVisibility(View.GONE);
			}
			InputUtils.HideKeyBroad(instance);
			break;
		case R.id.session_sendclick:
			
			// A message made of only whitespace trims to empty and is rejected with a toast.
			String msg =send_Edit.getText().toString().trim();
			if(msg.equals("")){
				showToast("消息不可为空");
			}else{
			// This timestamp goes out as cachetime; the SEND_TEXT_MSG reply returns it so the
			// pending row with the same createtime can be found and removed.
			String time = DateUtils.getTodayYearMonthDayHourMinuteSecond();
			Map<String, String> map = new HashMap<String, String>();
			map.put("login", Constant.getUsername());
			map.put("passwd", Constant.getLoginPasswd());
			map.put("session", session_id + "");
			map.put("message", msg + "");
			map.put("cachetime", time);
			new NetWorkTask(SessionDetailActivity.this,this).execute(
					100023, map,
					1);
			InputUtils.HideKeyBroad(instance);

			// The pending row has id 0 and sending set to true; it goes into the dao and
			// cacheChatList reads it back from there, instead of being added to list directly.
			Chats chats = new Chats();
			chats.setId(0);
			chats.setMessage(msg);
			chats.setType(1);
			chats.setSending(true);
			chats.setCreatetime(DateUtils.getTodayYearMonthDayHourMinuteSecond());
			chats.setWriter(Constant.getId());
			chats.setWritername(Constant.getName());
			chats.setHeadsmallurl(Constant.getPhoto());
			dao.insert(chats, session_id, userid);
			cacheChatList();
			send_Edit.setText("");
			}
			break;
		case R.id.choose_pictures:
			Intent intent_imgselect = new Intent(instance,
					ImageListActivity.class);
			// The picked pictures come back in onActivityResult under CHOOSE_PHOTO.
			startActivityForResult(intent_imgselect, CHOOSE_PHOTO);
			break;

		case R.id.take_pictures:
			take_pictures();
			break;
		case R.id.quxiao_btn_send:
			record_layout.setVisibility(View.GONE);
			break;

		case R.id.session_img_panel:
			if ((view_session_img_panel.getVisibility() == View.VISIBLE)) {
				popWindow_simp_img();
			}
			break;
		case R.id.ic_group:
			// The session id and title reach DiscussionSettingActivity through the "wutong"
			// preferences, not through intent extras.
			sp.edit().putInt("s_id", session_id )
						.putString("s_title", title)
						.commit();
			ActivityTools.goNextActivity(instance,
					DiscussionSettingActivity.class);
			break;

		}
	}

	/******************* 单张图片预览功能 ***************************/
	private void popWindow_simp_img() {
		if ((view_session_img_panel.getVisibility() == View.VISIBLE)) {
			// 隐藏动画
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.anim_null);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view_session_img_panel.setVisibility(View.GONE);
					view_session_img_panel.clearAnimation();
					view_session_img.setImageResource(R.drawable.img_imgloading2);
					Bitmap bm = (Bitmap) view_session_img
							.getTag(R.string.ids_icon);
					// The bitmap is recycled only after the placeholder has replaced it in the
					// ImageView, so the view never draws a recycled bitmap.
					if (bm != null)
						bm.recycle();
					view_session_img.setTag(R.string.ids_img, "");
				}
			});
			view_session_img_panel.startAnimation(anim);
		} else {

			// 显示动画
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.anim_null);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view_session_img_panel.clearAnimation();
				}
			});
			view_session_img_panel.setVisibility(View.VISIBLE);
			view_session_img_panel.startAnimation(anim);
		}
	}

	/******************* adapter 监听事件 ***************************/

	public void onSimpImgClick(String imgUrl) {
		// Opens ImageActivity with a single URL under the "url" extra.
		Intent intent = new Intent(this, ImageActivity.class);
		intent.putExtra("url", imgUrl);
		startActivity(intent);

	}

	public void onSimpImgClick(List<String> smallImgsList,
			List<String> imgsList, int pos, int position) {
		// Stores the tapped row as the position cacheChatList restores when it next reloads an
		// empty list.
		current_scroll_position = (int) adapter.getItemId(position);
		BitmapUtils.displayBigImage(this, pos, imgsList, smallImgsList);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 101 picks up a photo at a fixed cache path and sends it with id "0", so a
		// compressed copy is named xiangce_0, which the upload success callback deletes.
		case 101:
		
			if (resultCode == RESULT_OK) {
				String path = AppUtils.getMyDefaultCacheDir("") + "TestImage/img_head.jpg";
				if (new File(path).exists()) {
					sendImgFromSelect("0", path);
				}
			}
			break;
		case CHOOSE_PHOTO:
			if (resultCode == RESULT_OK) {
				HashMap<String, String> imgs_checked = (HashMap<String, String>) data
						.getSerializableExtra("data");
				if (imgs_checked.size() > 0) {
					// sum is set before the uploads start so that success_num can be checked
					// against it; each chosen key becomes the id in that picture's compressed file
					// name.
					sum = imgs_checked.size();
					for (String s : imgs_checked.keySet()) {
						sendImgFromSelect(s, imgs_checked.get(s));
					}
				}
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	private void sendImgFromSelect(String id, String path) {
		TaskSendSessionImgs task_sendimg = new TaskSendSessionImgs(id, path);
		// The thread pool lets several chosen pictures upload in parallel instead of queuing on
		// the default serial executor.
		task_sendimg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** 录音时间显示获取00：00的格式 **/
	public String timeShow(long time) {
		long secondnd = time / 1000 / 60;
		long million = time / 1000 % 60;
		String f = String.valueOf(secondnd);
		String s = "";
		if (million >= 10) {
			s = String.valueOf(million);
		} else {
			s = "0" + String.valueOf(million);
		}
		return f + ":" + s;
	}

	@Override
	public void onNetWorkResponse(int requestId, Object response) {
		// A null response is ignored for every request, so the history flag and spinner stay set
		// if that request returns nothing.
		if (response != null) {
			switch (requestId) {
			case UrlIds.GET_NEW_CHAT_SESSIONLIST:
				
				try {
					

					ChatsMsgInfo info = ModelParser.getObjectfromJson(
							response.toString(), ChatsMsgInfo.class);
					if (info != null) {
						// The code is parsed from a string; a value that is not a number throws
						// and ends up in the catch.
						int code = Integer.valueOf(info.getCode());
						switch (code) {
						case 0:

							final List<Chats> newlist = info.getChats();
								if (newlist != null && newlist.size() > 0) {
									System.out.println("is list contains all "+list.containsAll(newlist));
									for(int i=0;i<newlist.size();i++){
										System.out.println("list item is "+newlist.get(i).getMessage());
									}
									// When every returned chat is already listed, this break
									// leaves the code switch early, which skips the dao write and
									// the detail request for that poll.
									if(list.containsAll(newlist)){
										break;
									}else{
										// The cursor moves to the last returned id before
										// duplicates are removed, and the history cursor is reset
										// to 0.
										the_newest_msg_id = newlist.get(newlist.size() - 1)
												.getId();
										newlist.removeAll(list); // a page asked for while a send was answered can repeat it
										list.addAll(newlist);
										adapter.notifyDataSetChanged();
										session_listview.setSelection(list.size() - 1);
										the_oldest_msg_id = 0;
									}									
								} else {
									list.size();
								}
								
								// Only chats not already in list remain in newlist here, and these
								// are written to the cache off the main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (newlist != null) {
											for (Chats chat : newlist) {
												dao.insert(chat, session_id, userid);
											}	
										}		
									}									
								}).start();
							
							// Member details are requested once; the field info, not the local
							// reply, decides when to stop.
							if (this.info == null) {
								getSessionUserInfo();
							}

							break;

						default:
							String error_msg = info.getError_msg();
							showToast(error_msg);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case UrlIds.GET_HISTYORY_CHAT_SESSIONLIST:
				
				try {
					
					// Cleared before parsing, so a reply that fails to parse still ends the
					// in-flight state.
					isLoadMessageList_ing = false;
					view_loading.setVisibility(View.GONE);
					ChatsMsgInfo info = ModelParser.getObjectfromJson(
							response.toString(), ChatsMsgInfo.class);
					int code = Integer.valueOf(info.getCode());
					switch (code) {
					case 0:

						List<Chats> old_list = info.getChats();
						if (old_list != null && old_list.size() > 0) {
							int old_size = old_list.size();
							if (list != null) {
								// The older page goes in front, and selecting index old_size keeps
								// the row that was on top in view: with 20 older rows, row 20 is
								// the former first row. These rows are not written to the dao.
								list.addAll(0, old_list);

								adapter.notifyDataSetChanged();
								session_listview.setSelection(old_size);
							
							}
						}

						break;

					default:
						String error_msg = info.getError_msg();
						showToast(error_msg);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UrlIds.SEND_TEXT_MSG:
				try {
					ChatSuccessResp info = ModelParser.getObjectfromJson(
							response.toString(), ChatSuccessResp.class);					
					if (info != null) {
						if(info.getCode()==0){						
							
								// On success the server's chat replaces the cached row with the
								// dao update on a worker thread; back on the main thread, the
								// pending row whose createtime equals the returned cachetime is
								// removed and cacheChatList pulls in the confirmed row.
								final Chats chat = info.getChat();
								new Thread(new Runnable() {
									@Override
									public void run() {
											dao.update(chat, session_id,Constant.getId());											
										runOnUiThread(new Runnable() { // list is the adapter's: it changes on the main thread only
											public void run() {
											for(int i=0;i<list.size();i++){
												Chats cc=list.get(i);
												if (cc.getCreatetime()
														.equals(chat.getCachetime())) {
													list.remove(i);
													break;
												}
											}
											cacheChatList();
										}});
									}									
								}).start();
								
						}else if(info.getCode()==100){
							String cachetime = info.getTime();
							System.out.println("error time is "+cachetime);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UrlIds.DISCUSS_DETAIL:
				try {
					
					// Assigned to the field, which stops later polls from asking for the detail
					// again; members are kept for avatar taps.
					info = ModelParser.getObjectfromJson(
							response.toString(), SessionDetailInfo.class);
					int code = info.getCode();
					switch (code) {
					case 0:
						list_members = info.getSession().getMembers();
						break;

					default:
						String error_msg = info.getError_msg();
						showToast(error_msg);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Asks the app server for an upload slot of type "chataudio" off the main thread, then uploads
	 * audioPath to that slot with OSS and, on success, reports the audio id and length to the
	 * session. Exceptions give a null result, which is only logged; upload failures are not acted
	 * on.
	 */
	private class Task_sendAudio extends AsyncTask<Void, Void, UploadUtils> {
		private String path;
		private String timelong;

		public Task_sendAudio(String path, String sessionid, String timelong) {
			this.path = path;
			this.timelong = timelong;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showToast("正在发送语音");
		}

		@Override
		protected UploadUtils doInBackground(Void... params) {
			UploadUtils utils = null;
			try {
				// Returns the bucket, object key, content type and id used by the upload and by
				// the final announce request.
				utils = HomeworkManager.post_image(path,
						Constant.getUsername(), Constant.getLoginPasswd(),
						"chataudio");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return utils;
		}

		@Override
		protected void onPostExecute(final UploadUtils result) {
			super.onPostExecute(result);
			if (result != null && result.getCode() == 0) {
				OSSBucket bucket = new OSSBucket(result.getBucket());
				bucket.setBucketACL(AccessControlList.PRIVATE);
				bucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
				// The OSS client calls this for each request it signs; it makes a blocking call to
				// the app server through NetWorkConnector and returns the token only when code is
				// 0, and the empty string for any other outcome.
				bucket.setBucketTokenGen(new TokenGenerator() {

					@Override
					public String generateToken(String httpMethod, String md5,
							String type, String date, String ossHeaders,
							String resource) {
						NetWorkConnector connector = NetWorkConnector
								.getNetWorkConnector();
						Map<String, String> map = new HashMap<String, String>();
						map.put("method", httpMethod);
						map.put("date", date);
						map.put("type", type);
						map.put("resource", resource);
						// 获取一个网络连接器，直接发送并获取结果
						Object response = connector.sendRequest(
								100501, 1,
								UrlStrings.getUrl(UrlIds.FILE_GETTOKEN), map);
						try {
							// 对数据进行解析
							JSONObject anaJson = new JSONObject(
									(String) response);
							// 获取json数据中返回码
							if (anaJson.getInt("code") == 0) {
								return anaJson.getString("token");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return "";
					}
				});
				OSSFile ossFile = new OSSFile(bucket, result.getObject());
				// Uploads from the fixed audioPath with the content type the server gave, with MD5
				// checking enabled.
				ossFile.setUploadFilePath(audioPath, result.getContenttype());

				ossFile.enableUploadCheckMd5sum();
				ossFile.uploadInBackground(new SaveCallback() {

					@Override
					public void onSuccess(String objectKey) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("login", Constant.getUsername());
						map.put("passwd", Constant.getLoginPasswd());
						map.put("session", session_id + "");
						String audioid = result.getId();
						map.put("audioid", audioid);
						// timelong is the whole number of seconds worked out in the touch handler.
						map.put("audiolen", timelong);
						new NetWorkTask(SessionDetailActivity.this, SessionDetailActivity.this)
								.execute(UrlIds.DISCUSS_NEW_SENDADUIO, map,
										1);
					}

					@Override
					public void onProgress(String objectKey, int byteCount,
							int totalSize) {
					}

					@Override
					public void onFailure(String objectKey,
							OSSException ossException) {
					}
				});

			} else {
				CommonUtil.log("语音发送失败....");
			}
		}
	}

	/**
	 * Resends with the row's own createtime as cachetime, so the SEND_TEXT_MSG reply removes this
	 * same pending row; no new local row is inserted.
	 */
	public void reSendMessage(Chats msg) {
		String time = msg.getCreatetime();
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		map.put("session", session_id + "");
		map.put("message", msg.getMessage() + "");
		map.put("cachetime", time);
		new NetWorkTask(SessionDetailActivity.this,this).execute(
				100023, map,
				1);
	}

	/**
	 * Uploads one picture: optional compression, an upload slot of type "chatimg" from the app
	 * server, an OSS upload, and then an announce request to the session; the batch counters are
	 * updated in the success callback.
	 */
	public class TaskSendSessionImgs extends
			AsyncTask<Void, String, UploadUtils> implements
			CustomFileEntity.ProgressListener {
		private String path;
		private HashMap<String, String> imgs_checked;
		private String id = "";
		private String savePath = "";

		public TaskSendSessionImgs(String id, String path) {
			this.path = path;
			this.id = id;
		}

		public TaskSendSessionImgs(HashMap<String, String> imgs_checked) {
			this.imgs_checked = imgs_checked;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showToast("正在发送图片");

		}

		@Override
		protected UploadUtils doInBackground(Void... params) {
			UploadUtils utils = null;
			try {

				if (path != null && !path.equals("")) {
					// Files over 307200 bytes (300 KiB) are recompressed to DIR_img/xiangce_<id>:
					// a 500 KB picture picked with key "7" is sent from xiangce_7, while a 200 KB
					// picture is sent from its own path.
					if (new File(path).length() > 307200L) {

						savePath = GlobalApplication.DIR_img + "xiangce_" + id;
						BitmapUtils.compressImage(path, savePath);
					} else {
						savePath = path;
					}
					utils = HomeworkManager.post_image(savePath,
							Constant.getUsername(), Constant.getLoginPasswd(),
							"chatimg");

				} else if (imgs_checked != null
						&& imgs_checked.size() == 0) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return utils;
		}

		@Override
		protected void onPostExecute(final UploadUtils result) {
			super.onPostExecute(result);
			// With no upload slot, for example after an exception in doInBackground, nothing is
			// uploaded and the user gets no message.
			if (result == null) {
				return;
			}
			OSSBucket bucket = new OSSBucket(result.getBucket());
			bucket.setBucketACL(AccessControlList.PRIVATE);
			bucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
			bucket.setBucketTokenGen(new TokenGenerator() {

				@Override
				public String generateToken(String httpMethod, String md5,
						String type, String date, String ossHeaders,
						String resource) {
					NetWorkConnector connector = NetWorkConnector
							.getNetWorkConnector();
					Map<String, String> map = new HashMap<String, String>();
					map.put("method", httpMethod);
					map.put("date", date);
					map.put("type", type);
					map.put("resource", resource);
					// 获取一个网络连接器，直接发送并获取结果
					Object response = connector.sendRequest(
							100501, 1,
							UrlStrings.getUrl(UrlIds.FILE_GETTOKEN), map);
					try {
						// 对数据进行解析
						JSONObject anaJson = new JSONObject((String) response);
						// 获取json数据中返回码
						if (anaJson.getInt("code") == 0) {
							return anaJson.getString("token");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return "";
				}
			});
			OSSFile ossFile = new OSSFile(bucket, result.getObject());
			// savePath is whichever file doInBackground chose, the compressed copy or the
			// original.
			ossFile.setUploadFilePath(savePath, result.getContenttype());
			ossFile.enableUploadCheckMd5sum();

			ossFile.uploadInBackground(new SaveCallback() {

				@Override
				public void onSuccess(String objectKey) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("login", Constant.getUsername());
					map.put("passwd", Constant.getLoginPasswd());
					map.put("session", session_id + "");
					String imgid = result.getId();
					map.put("imgid", imgid);
					new NetWorkTask(SessionDetailActivity.this, SessionDetailActivity.this)
							.execute(UrlIds.DISCUSS_NEW_SENDIMG, map,
									1);
					// Each success counts toward the batch; with sum 3, the third success resets
					// both counters to 0 for the next batch.
					success_num++;
					
					// Removes the compressed copy made for the id "0" photo whenever it exists;
					// copies for other ids are kept.
					if (new File(GlobalApplication.DIR_img + "xiangce_0")
							.exists()) {
						new File(GlobalApplication.DIR_img + "xiangce_0")
								.delete();
					}
					if (success_num == sum) {
						success_num = 0;
						sum = 0;
					}

				}

				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
				}
			});

		}

		@Override
		public void transferred(String imgid, long num, long end) {
		}
	}
}
