/*
 * Lets a user compose a reminder: they pick recipients from a class and student list, type text,
 * and can attach images, one recorded audio clip and a scheduled time before sending. The draft
 * lives in the shared RemindContent remind object, which views and background tasks read and
 * write; in update mode init() rebuilds the screen from that draft. Images and audio upload in two
 * steps: HomeworkManager.post_image asks the server for a bucket and object, then an OSSFile
 * uploads the bytes, posting progress and completion to handlerMessage. The counters uploadSum and
 * finishUploadImg and the loadSound flag hold back the send button until uploads finish, and
 * loadTake lets only one ReleaseRemind run at a time. Contacts come from ConstactsDao, or from a
 * network request whose reply is stored and then reloaded through message 291.
 */
package com.evtenia.wutong.activity.remind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.callback.DeleteCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.common.base.GlobalApplication;
import com.common.util.CommonUtil;
import com.common.util.DownLoadUtil;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.ImageListActivity1;
import com.evtenia.wutong.activity.bean.Classes;
import com.evtenia.wutong.activity.bean.ConstactsInfo;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.activity.remind.adapter.ExpandAdapter;
import com.evtenia.wutong.adapter.hw.ExpAdapter;
import com.evtenia.wutong.dao.ConstactsDao;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.http.CustomFileEntity;
import com.evtenia.wutong.http.HomeworkManager;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.model.UploadUtils;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.model.classes.ClassInfo;
import com.evtenia.wutong.model.classes.User;
import com.evtenia.wutong.model.remind.Remind;
import com.evtenia.wutong.model.remind.RemindInfo;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkConnector;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.net.UrlStrings;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.AppUtils;
import com.evtenia.wutong.util.BitmapUtils;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.FileUtil;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.views.DataTimeListener;
import com.evtenia.wutong.views.DateTimePickDialogUtil;
import com.evtenia.wutong.views.FixGridLayout;
import com.evtenia.wutong.views.NumberCircleProgressBar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Lint's ValidFragment check is suppressed. The fragment still has a public no-arg constructor and
 * is created through instance(), which puts its flag in the arguments bundle so the flag survives
 * re-creation.
 */
@SuppressLint("ValidFragment")
public class ConstactFragment extends Fragment implements OnClickListener, INetWorkCallBack {
	
	/**
	 * Message codes handled by handlerMessage. The CANCEL_* codes hide a finished progress ring,
	 * the ADD_* codes insert a thumbnail and the UPDATE_* codes set a ring's progress. The values
	 * only need to differ from each other and from the 291 code sent after a contact download.
	 */
	private static final int CANCEL_PROGRESS = 10085;
	private static final int CANCEL_PROGRESS_AUDIO = 10084;
	private static final int ADD_SMALL_VIEW = 10086;
	private static final int ADD_AUDIO_VIEW = 10088;
	
	private static final int UPDATE_NUMBERPROGRESSBAR = 10087;
	private static final int UPDATE_NUMBERPROGRESSBAR_AUDIO = 10089;
	
	private ExpandableListView expandableListView;
	/**
	 * Backing list for ExpandAdapter. It is cleared and refilled in place rather than replaced.
	 */
	private List<Classes> classList = new ArrayList<Classes>();
	private ExpandAdapter adapter;
	private ConstactsDao dao;
	private View mBaseView;
	private Context mContext;
	private EditText input;
	private ImageButton startPhoto,startschedule,startSound,startSound1;
	/**
	 * Grid of chosen recipient chips. Each chip's view id is the class id or user id it stands
	 * for, and ExpandAdapter is given this same grid.
	 */
	private FixGridLayout receved;

	private View empty_view;
	private TextView schTime;
	private LinearLayout remind_content,remind_target;
	private RelativeLayout bottomPanel;
	
	private ImageButton expandMedia;
	private LinearLayout mediaSP;
	private ImageButton expand_revice,delSch;
	private Button sendclick;
	
	/**
	 * True when editing an existing remind. onCreateView reads it from the arguments, and it
	 * decides whether init() restores the draft's text, schedule, recipients, audio and images.
	 */
	private boolean isUpdate;
	
	private LinearLayout media_view;
	private LinearLayout recodingView;
	private LinearLayout schView;
	
	private ImageButton startPlay,startUpload;
	private GifImageView recoding;
	private GifDrawable recodingDrawable;
	private TextView recodingHint,countdown;
	
	/**
	 * Created in init() on the main thread; drives the once-per-second recording and playback
	 * timers task and task1.
	 */
	private Handler handler;
	
	/**
	 * Shared by recording, playback and upload. It holds the recording start time in ms while
	 * recording, then the clip length in seconds after ACTION_UP or after a saved remind's
	 * audiolen is loaded.
	 */
	private long time = 0;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DownLoadUtil downloadutil = new DownLoadUtil();
	
	/**
	 * Builds the fragment with the update flag in its arguments; onCreateView reads it back under
	 * the key isupdate.
	 */
	public static ConstactFragment instance(boolean isUpdate){
		ConstactFragment fragment = new ConstactFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isupdate", isUpdate);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * The public no-arg constructor lets the system re-create the fragment from saved state.
	 */
	public ConstactFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across activity re-creation, so fields such as the upload counters
		// and the recording file name outlive a rotation even though the views are rebuilt.
		setRetainInstance(true);
		dao = new ConstactsDao(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Arguments are absent when the no-arg constructor is used directly; isUpdate then stays
		// false.
		if(getArguments()!=null){
			isUpdate = getArguments().getBoolean("isupdate");
		} 
		// hw_remind holds both the contact picker and the compose area, and the code throughout
		// toggles which of the two is visible.
		mBaseView = inflater.inflate(R.layout.hw_remind, container, false);
		findView();
		// findView must run before init, because init reads and wires every view that findView
		// looks up.
		init();
		
		return mBaseView;
	}

	private void findView() {
		expandableListView = (ExpandableListView) mBaseView.findViewById(R.id.expand_listview);
		empty_view = mBaseView.findViewById(R.id.empty_view);
		remind_content = (LinearLayout)mBaseView.findViewById(R.id.remind_content);
		remind_target = (LinearLayout) mBaseView.findViewById(R.id.remind_target);
		bottomPanel = (RelativeLayout) mBaseView.findViewById(R.id.bottom_panel);
		
		expandMedia = (ImageButton) mBaseView.findViewById(R.id.expand_media);
		mediaSP = (LinearLayout) mBaseView.findViewById(R.id.send_type_panel);
		input = (EditText) mBaseView.findViewById(R.id.send_Edit);
		// init() later sets another focus listener on the same field, which replaces this one.
		input.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					remind_target.setVisibility(View.GONE);
				}else{
					remind_target.setVisibility(View.VISIBLE);
				}
			}
		});
		startPhoto = (ImageButton) mBaseView.findViewById(R.id.start_photo);
		startschedule  = (ImageButton) mBaseView.findViewById(R.id.start_schedule);
		startSound = (ImageButton) mBaseView.findViewById(R.id.start_radio);
		startSound1 = (ImageButton) mBaseView.findViewById(R.id.start_radio1);
		expand_revice = (ImageButton) mBaseView.findViewById(R.id.expand_revice);
		receved = (FixGridLayout) mBaseView.findViewById(R.id.receceds);
		
		recodingView  = (LinearLayout) mBaseView.findViewById(R.id.recoding_view);
		schView  = (LinearLayout) mBaseView.findViewById(R.id.sch_view);
		schTime  = (TextView) mBaseView.findViewById(R.id.sch_time);
		delSch = (ImageButton) mBaseView.findViewById(R.id.delsch_btn);

		
		sendclick = (Button) mBaseView.findViewById(R.id.sendclick);
		
		media_view = (LinearLayout) mBaseView.findViewById(R.id.media_view);
		
		startPlay = (ImageButton) mBaseView.findViewById(R.id.start_play);
		startUpload = (ImageButton) mBaseView.findViewById(R.id.start_upload);
		recoding = (GifImageView) mBaseView.findViewById(R.id.recoding);
		recodingHint = (TextView) mBaseView.findViewById(R.id.recoding_hint);
		
		countdown = (TextView) mBaseView.findViewById(R.id.countdown);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Requests the full contact list with the stored login and password. The reply comes back
	 * through onNetWorkResponse under CONSTACTS_LIST.
	 */
	private void getConstactsList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		new NetWorkTask(this, getActivity()).execute(UrlIds.CONSTACTS_LIST,map,1);
	}
	
	/**
	 * Sends a CONSTACTSLIST_FLAG request with the same credentials as getConstactsList.
	 */
	private void getRequestFlag(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		new NetWorkTask(this, getActivity()).execute(UrlIds.CONSTACTSLIST_FLAG,map,1);
	}
	
	// 初始化数据
	private void init() {
		// Cached contacts are used when the DAO holds rows for the current user. An empty result
		// starts a network fetch, after which message 291 reloads from the DAO and swaps in a new
		// adapter.
		expandableListView.setGroupIndicator(null);
		
		List<Classes> list = dao.queryAllClassStudents(Constant.getId());
		if(list.size() == 0){
			getConstactsList();
		}else{
			classList.clear();
			classList.addAll(list);
		}
		// The adapter is attached even when classList is still empty, so the list exists at once
		// and is filled when data arrives.
		adapter = new ExpandAdapter(getActivity(), classList,receved);
		expandableListView.setAdapter(adapter);
		
		
		// media_view holds the attachment thumbnails. It is hidden while empty and shown whenever
		// a thumbnail is added.
		if(media_view.getChildCount() == 0){
			media_view.setVisibility(View.GONE);
		}
		
		// Class recipients in the draft become chips with the class icon, and each chip's view id
		// is the class id. Ids that ClassData cannot resolve are skipped.
		if(RemindContent.getRemind().getClasslist()!=null){
			for(int cid:RemindContent.getRemind().getClasslist()){
				ClassBean cb = ClassData.instance().getClassBean(cid);
				if(cb!=null){
					View tv = LayoutInflater.from(mContext).inflate(R.layout.hw_remind_target, null);
					((TextView)tv.findViewById(R.id.hwt_name)).setText(cb.getName());
					((ImageView)tv.findViewById(R.id.hwt_img)).setImageResource(R.drawable.cn);
					tv.setId(cid);
					receved.addView(tv);
				}
			}
		}
		
		// Edit mode hides the picker, shows the compose area and restores each part of the draft.
		if(isUpdate){
			expandableListView.setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
			remind_content.setVisibility(View.VISIBLE);
			((EditText)mBaseView.findViewById(R.id.send_Edit)).setText(RemindContent.getRemind().getMessage());
			if(RemindContent.getRemind().getSchedule()!=null){
				schView.setVisibility(View.VISIBLE);
				schTime.setText(RemindContent.getRemind().getSchedule());
			}
			
			// User names are not held locally, so LoadClassInfo loads every class's members in the
			// background and only then adds the user chips.
			if(RemindContent.getRemind().getUserlist()!=null){
				LoadClassInfo lc = new LoadClassInfo(RemindContent.getRemind().getUserlist());
				lc.execute();
			}

			// An existing audio attachment gets a thumbnail at index 0, and the recording controls
			// are enabled with its stored length. Removing the thumbnail clears audioid, so a new
			// recording can be made.
			if(RemindContent.getRemind().getAudioid()!=null){//有录音文件
				final View imgView = getActivity().getLayoutInflater().inflate(R.layout.remind_media, null);
				
				imgView.findViewById(R.id.adapter_x).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
							media_view.removeView(imgView);
							RemindContent.getRemind().setAudioid(null);
					}
				});
				media_view.setVisibility(View.VISIBLE);
				media_view.addView(imgView,0);
				
				//下载录音文件
				final String SaveFile = GlobalApplication.DIR_SPX + "audio_remind_"
						+ RemindContent.getRemind().getAudioid();
				// Clips are cached under DIR_SPX by audio id, the same name UploadAudio copies a
				// fresh recording to. The file is downloaded on a plain thread only when missing,
				// and until it exists start_play shows a loading alert.
				final File audioFile = new File(SaveFile);
				if (!audioFile.exists()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							downloadutil.download_newFile(RemindContent
									.getRemind().getAudiourl(),
									audioFile.getAbsolutePath());
						}
					}).start();
				}
				
				startSound.setVisibility(View.VISIBLE);
				startSound1.setVisibility(View.GONE);
				startPhoto.setImageResource(R.drawable.photo_btn);
				startSound.setImageResource(R.drawable.recording_btn);
				startschedule.setImageResource(R.drawable.schedule_btn);
				
				recodingView.setVisibility(View.VISIBLE);
				startPlay.setClickable(true);
				startPlay.setImageResource(R.drawable.play);
				startUpload.setClickable(true);
				startUpload.setImageResource(R.drawable.upload);
				
				// audiolen is in seconds; for example 75 is shown as 01:15 by timeformat.
				time = RemindContent.getRemind().getAudiolen();
				countdown.setText(timeformat(time));
				
			}
			
			// Image ids and small-image urls are parallel lists read with the same index i.
			// Removing a thumbnail drops its id from imgid by value.
			List<String> imgs = RemindContent.getRemind().getImgid();
			if(imgs!=null){
				for(int i=0;i<imgs.size();i++){
					final String imgId = RemindContent.getRemind().getImgid().get(i);
					String imgUrl = RemindContent.getRemind().getImgsmallurl().get(i);
					
					final View imgView = getSmallImg(imgUrl);
					// Restored images are already uploaded, so their progress ring is hidden.
					imgView.findViewById(R.id.numbercircleprogress_bar).setVisibility(View.GONE);
					
					imgView.findViewById(R.id.adapter_x).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
								media_view.removeView(imgView);
								RemindContent.getRemind().getImgid().remove(imgId);
						}
					});
					
					media_view.setVisibility(View.VISIBLE);
					media_view.addView(imgView);
					
				}
			}
			
		}else{
			expandableListView.setVisibility(View.VISIBLE);
			empty_view.setVisibility(View.GONE);
		}
		
		expandMedia.setOnClickListener(this);
		bottomPanel.setOnClickListener(this);
		input.setOnClickListener(this);
		startPhoto.setOnClickListener(this);
		startschedule.setOnClickListener(this);
		delSch.setOnClickListener(this);
		sendclick.setOnClickListener(this);
		
		startPlay.setOnClickListener(this);
		startUpload.setOnClickListener(this);
		
		// The recording animation is loaded from a GIF resource each time the view is built, then
		// started and stopped by recording and playback.
		try {
			recodingDrawable = new GifDrawable(getResources(),R.drawable.recording);
			recoding.setImageDrawable(recodingDrawable);
			recodingDrawable.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		handler = new Handler();
		
		// Push-to-talk. Pressing starts a MediaRecorder that writes 3GP/AMR-NB to
		// records/<uid>/<timestamp> in the cache directory; lifting or cancelling stops it and
		// measures the length.
		startSound.setOnTouchListener(new OnTouchListener(){
			private MediaRecorder recorder;


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						//开始录音
						if(RemindContent.getRemind().getAudioid()!=null){
							CommonUtil.alert("已上传音频");
							return true;
						}
						
						recodingDrawable.start();
						startSound.setImageResource(R.drawable.radio_selector);
						
							try {
								// name is the file name that playback, upload and the local copy
								// all rebuild their path from, so each new recording changes the
								// file those steps use.
								name = System.currentTimeMillis() + "";
								File file = new File(AppUtils.getMyDefaultCacheDir("records/"+Constant.getUid()+"/")
										+name);
								recorder = new MediaRecorder();
								recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
								recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
								recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
								recorder.setOutputFile(file.getAbsolutePath());
								// prepare must come before start. A failure here is only logged,
								// isRecording is not set, and ACTION_UP then finds recorder null.
								recorder.prepare();
								recorder.start(); 
								
								isRecording = true;
								// time holds the start instant in milliseconds until ACTION_UP
								// turns it into a duration.
								time = System.currentTimeMillis();
								
								// Starts the one-second tick of task, which reschedules itself
								// while isRecording is true.
								handler.postDelayed(task, 1000);
							} catch (Exception e) {
								e.printStackTrace();
							}

						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						recodingDrawable.stop();
						startSound.setVisibility(View.VISIBLE);
						startSound1.setVisibility(View.GONE);
						
						recodingView.setVisibility(View.VISIBLE);
					
						// stop can throw, for example when it is called right after start, so
						// release and the reset to null sit in finally and the recorder is always
						// freed.
						if(recorder !=null){
							try {
								recorder.stop();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								recorder.release();
								recorder = null;
							}
						}
						
						isRecording = false;
						
						// Whole seconds by integer division. A press of 800 ms gives 0 and takes
						// the too-short branch; 2,500 ms gives 2.
						time = (System.currentTimeMillis() - time) / 1000;
						
						// A clip under one second leaves play and upload disabled; longer clips
						// enable both.
						if(time < 1){
							Toast.makeText(getActivity().getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
							countdown.setText("00:00");
							startPlay.setClickable(false);
							startPlay.setImageResource(R.drawable.playdisable);
							startSound.setImageResource(R.drawable.radio_selector);
							startUpload.setClickable(false);
							startUpload.setImageResource(R.drawable.uploaddisable);
							
							recodingDrawable.stop();
							
						}else{
							startSound.setImageResource(R.drawable.radio2_btn);
							startPlay.setClickable(true);
							startPlay.setImageResource(R.drawable.play);
							startUpload.setClickable(true);
							startUpload.setImageResource(R.drawable.upload);
							
							// file_upload keeps the File of the finished recording; upload and
							// playback rebuild the same path from name.
							file_upload = new File(AppUtils.getMyDefaultCacheDir("records/"+Constant.getUid()+"/")
									+name);
							
							String path = AppUtils.getMyDefaultCacheDir("records/"+Constant.getUid()+"/")
									+name;
							
						}
						
						

						break;
					default:
						break;
				}
				// Returning false hands the event to the button's own touch handling. As a
				// clickable view it keeps receiving the rest of the gesture, including ACTION_UP.
				return false;
			}
			
		});
		

		expand_revice.setOnClickListener(this);
		// Replaces the listener from findView. Focusing the text field hides the media panel and
		// the contact list and shows the compose area.
		input.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mediaSP.setVisibility(View.GONE);
					expandableListView.setVisibility(View.GONE);
					empty_view.setVisibility(View.VISIBLE);
					remind_content.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}
	
	/**
	 * Recording timer. Each tick adds one to its own counter and reschedules while recording. On
	 * the first tick after recording stops it shows the measured length in time instead, then
	 * resets its counter to 0 for the next recording.
	 */
	private Runnable task = new Runnable() {
		private long t;
		
		public void run() {
			t = t + 1;
			if (isRecording) {
				handler.postDelayed(this, 1000);
			}else{
				t = time;
			}
			String vt = timeformat(t);
			countdown.setText(vt);
			
			if(!isRecording){
				t = 0;
			}
		}
	};
	
	/**
	 * Both flags are read by the timers. The touch listener sets isRecording, start_play sets
	 * isPlaying and task1 clears it.
	 */
	private boolean isRecording = false;
	private boolean isPlaying = false;
	
	/**
	 * Playback countdown from the clip length in time, shown in whole seconds. For example, with
	 * time 3 the ticks show 00:02 and 00:01; the third tick reaches 0, reloads 3, clears
	 * isPlaying, stops the animation and shows 00:03 again.
	 */
	private Runnable task1 = new Runnable() {
		private long t;
		{
			t = time;
		}
		public void run() {
			// The instance initializer runs while time is still 0, so the first tick loads the
			// current length here.
			if (t <= 0) {
				t = time;
			}
			t = t - 1;
			if (t > 0) {
				handler.postDelayed(this, 1000);
			}else{
				t = time;
				isPlaying = false;
				recodingDrawable.stop();
			}
			// The same mm:ss formatting as timeformat, written inline.
			String vt = "";
			long m = t / 60;
			if(m<10){
				vt+="0";
			}
			vt += m+":";
			m = t % 60;
			if(m<10){
				vt+="0";
			}
			vt+=m;
			countdown.setText(vt);
			if(!isPlaying){
				t = 0;
			}
		}
	};
	
	/**
	 * Builds a remind_media thumbnail for a server image url, decoding the url once before
	 * ImageLoader loads it. The caller attaches the remove handler.
	 */
	private View getSmallImg(final String url){
		String s = URLDecoder.decode(url);
		View imgView = getActivity().getLayoutInflater().inflate(R.layout.remind_media, null);
		imageLoader.displayImage(s,
				(ImageView) imgView.findViewById(R.id.member_head),
				ImageLoaderUtil.getDisplayImageOptions());
		return imgView;
	}

	/**
	 * Loads the member lists of every class in ClassData and stores only the non-teacher members
	 * in ExpAdapter.childs, keyed by class code. It then adds a named chip for each user id in the
	 * draft.
	 */
	class LoadClassInfo extends AsyncTask<Void, Void, ClassInfo> {

		private List<Integer> users;

		private LoadClassInfo(List<Integer> users) {
			this.users = users;
		}

		@Override
		protected ClassInfo doInBackground(Void... params) {
			try {

				ClassData.instance().addAllToAllClassList();
				// One ClassManager.get call per class, made in sequence off the main thread. A
				// class whose reply is null, or has no member list, leaves its childs entry
				// unchanged.
				for (int i = 0; i < ClassData.instance().getAllClassList()
						.size(); i++) {
					ClassInfo info = ClassManager.get(Constant.getUsername(),
							Constant.getLoginPasswd(), ClassData.instance()
									.getAllClassList().get(i).getCode());
					if (info != null) {
						if ("0".equals(info.getCode())
								|| info.getCode() == 0) {

							if (info.getClasses().getMembers() == null) {
								continue;
							}
							List<User> list = info.getClasses().getMembers(); // 获取该班级的成员
							List<User> listtemp = new ArrayList<User>();
							// Role "1" marks the members who are dropped (the teachers, per the
							// existing comment). They are collected first and removed afterwards,
							// because removing during the for-each would throw
							// ConcurrentModificationException.
							for (User u : list) { // 去除该班级的老师
								if (u.getRole().equals("1")) {
									listtemp.add(u);
								}
							}
							for (User u : listtemp) {
								list.remove(u);
							}
							info.getClasses().setMembers(list);
							ExpAdapter.childs.put(ClassData.instance()
									.getAllClassList().get(i).getCode(),
									info.getClasses().getMembers());
						}
					}
				}
				// The empty ClassInfo only signals success. Any exception returns null, and
				// onPostExecute then adds no user chips.
				return new ClassInfo();
			} catch (Exception e) {
				Log.i("test", "LoadClassInfo failed", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ClassInfo result) {
			super.onPostExecute(result);
			if (result == null) {

			} else {
				
				// Runs on the main thread once all member lists are loaded. Each chip's view id is
				// the user id, and it uses the person icon instead of the class icon.
				for (int id:RemindContent.getRemind().getUserlist()) {
					View tv = LayoutInflater.from(mContext).inflate(R.layout.hw_remind_target, null);
					((TextView)tv.findViewById(R.id.hwt_name)).setText(getName(id));
					((ImageView)tv.findViewById(R.id.hwt_img)).setImageResource(R.drawable.pn);
					tv.setId(id);
					receved.addView(tv);
				}
				
			}
		}

		/**
		 * Searches the owner's classes in ClassData order and returns the name of the first member
		 * whose id matches. If none matches, the chip reads "error".
		 */
		private String getName(int id) {
			String name = "error";
			for(ClassBean c:ClassData.instance().getOwnerClass()){
				List<User> us = ExpAdapter.childs.get(c.getCode());
				if(us==null){
					continue;
				}else{
					for(User u:us){
						if(u.getId()==id){
							name = u.getName();
							return name;
						}
					}
				}
			}
			return name;
		}

	}
	
	/**
	 * Uploads one picked image: it compresses the file if large, asks the server for an object,
	 * then uploads to OSS in the background while posting thumbnail and progress messages. One
	 * task runs per image in parallel, and all of them share the same imgs_checked map.
	 */
	class TaskRemindImgs extends AsyncTask<Void, String, UploadUtils> implements CustomFileEntity.ProgressListener{
		
		private String id;
		private String path;
		private Map<String,String> imgs_checked;
		
		public TaskRemindImgs(){
			
		}
		
		public TaskRemindImgs(String id, String path,Map<String,String> imgs_checked) {
			this.id = id;
			this.path = path;
			this.imgs_checked = imgs_checked;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(getActivity(), "正在上传图片", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected UploadUtils doInBackground(Void... params) {
			try {
				
				String p = path;
				
				// 大于300KB的图片先压缩
				if(new File(p).length()>300*1024){
					p = GlobalApplication.DIR_img+"xiangce_"+id+".jpg";
					BitmapUtils.compressImage(path, p);
				}
				
				// Points the picker id's entry at the file actually uploaded, so later lookups get
				// the compressed copy.
				imgs_checked.put(id, p);
				UploadUtils utils = HomeworkManager.post_image(p,Constant.getUsername(),
						Constant.getLoginPasswd(),"remindimg");
				return utils;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final UploadUtils result) {
			super.onPostExecute(result);
			// A failure before the OSS step takes this image out of the pending count, so sending
			// does not wait for it.
			if (result == null || result.getCode() != 0) {
				uploadSum--;
			}
			if (result == null) {
				
			} else {
				if(result.getCode()==0){
					
					// Also stores the local path under the server's image id, which onProgress
					// uses for its lookup.
					imgs_checked.put(result.getId(),imgs_checked.get(id));
					
					// The bucket and object come from the server reply. The token generator below
					// sends method, date, content type and resource to FILE_GETTOKEN for each OSS
					// request.
					OSSBucket bucket = new OSSBucket(result.getBucket());
					bucket.setBucketACL(AccessControlList.PRIVATE);
					bucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
					bucket.setBucketTokenGen(new TokenGenerator() {
						
						@Override
						public String generateToken(String arg0, String arg1, String arg2,
								String arg3, String arg4, String arg5) {
							StringBuilder sb = new StringBuilder();
							sb.append(arg0).append("\n").append(arg1).append("\n").append(arg2).append("\n");
							sb.append(arg3).append("\n").append(arg4).append(arg5);
							
							NetWorkConnector nc = NetWorkConnector.getNetWorkConnector();
							Map<String,String> map = new HashMap<String,String>();
							map.put("method", arg0);
							map.put("date", arg3);
							map.put("type", arg2);
							map.put("resource", arg5);
							Object obj = nc.sendRequest(UrlIds.FILE_GETTOKEN, 1, UrlStrings.getUrl(UrlIds.FILE_GETTOKEN), map);
							String token = "";
							try {
								// The reply is parsed as JSON. A nonzero code or a parse error
								// leaves the token as an empty string.
								JSONObject anaJson = new JSONObject((String)obj);
								if(anaJson.getInt("code")==0){
									token = anaJson.getString("token");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return token;
						}
					});
					OSSFile ossFile = new OSSFile(bucket,result.getObject());
					ossFile.setUploadFilePath(imgs_checked.get(id),result.getContenttype());
					ossFile.enableUploadCheckMd5sum();
					// uploadInBackground returns at once, and the callbacks report through
					// handlerMessage, which was created with the main looper and so changes views
					// on the main thread.
					ossFile.uploadInBackground(new SaveCallback() {
						@Override
						public void onSuccess(String objectKey) {
							// Success records the server id in the draft and counts the image as
							// finished. Sending waits until finishUploadImg equals uploadSum.
							RemindContent.addImage(result.getId());
							finishUploadImg ++;
							
							Message msg = new Message();
							msg.what = CANCEL_PROGRESS;
							msg.obj = result.getId();
							handlerMessage.sendMessage(msg);
							
						}

						@Override
						public void onFailure(String objectKey,
								OSSException ossException) {
						}
						
						@Override
						public void onProgress(String objectKey, int byteCount,
								int totalSize) {
							// Integer percentage of bytes sent; for example 51,200 of 204,800
							// gives 25.
							int progress = (int)((byteCount/Double.parseDouble(new StringBuilder().append(totalSize).toString()))*100);
							
							Message msg = new Message();
							msg.what = UPDATE_NUMBERPROGRESSBAR;
							Bundle date = new Bundle();
							date.putString("imgid", result.getId());
							date.putInt("progress", progress);
							date.putString("imgurl", imgs_checked.get(result.getId()));
							msg.setData(date);
							handlerMessage.sendMessage(msg);
						}
					});
					
					// Sent right after the upload starts. The thumbnail is tagged with the server
					// id so that later progress and cancel messages can find it; progress that
					// arrives before the thumbnail exists finds no view and is dropped.
					Message msg = new Message();
					msg.what = ADD_SMALL_VIEW;
					msg.obj = ossFile;
					
					Bundle date = new Bundle();
					date.putString("imgid", result.getId());
					date.putString("imgurl", imgs_checked.get(id));
					msg.setData(date);
					
					handlerMessage.sendMessage(msg);
					
				}
			}
		}
		
		@SuppressWarnings("unused")
		private View getSmallImg(final String id){
			final View imgView = media_view.findViewWithTag(id);
			imgView.findViewById(R.id.adapter_x).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
						
						if(RemindContent.getRemind().getImgid().contains(id)){//上传成功
							uploadSum--;
							finishUploadImg--;
						}else{
							uploadSum--;
						}
						
						media_view.removeView(imgView);
						RemindContent.removeImage(id);
				}
			});
			return imgView;
		}

		@Override
		public void transferred(String imgid, long num, long end) {
			
		}
	}
	
	/**
	 * uploadSum counts images expected to finish: it rises per picked image and falls on an early
	 * failure or a removal. finishUploadImg counts successful OSS uploads, and sending is allowed
	 * when the two are equal.
	 */
	private int finishUploadImg = 0;
	private int uploadSum = 0;
	
	/**
	 * True while an audio upload is in flight; both the send button and UploadAudio.execute1 check
	 * it.
	 */
	private boolean loadSound = false;
	
	/**
	 * Handles every upload and contact-list message on the main thread. Image thumbnails in
	 * media_view are found by a String tag, the server id, and their progress ring by the Integer
	 * tag 2; the audio thumbnail uses tag "99" and its ring uses 98.
	 */
	private Handler handlerMessage = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == CANCEL_PROGRESS){
				String id = (String)msg.obj;
				View imgView = media_view.findViewWithTag(id);
				if(imgView!=null){
					NumberCircleProgressBar nb = (NumberCircleProgressBar) imgView.findViewWithTag(2);
					if(nb!=null){
						// The ring is hidden only once it reports itself finished.
						if(nb.isFinished()){
							nb.setVisibility(View.GONE);
						}
					}
				}
				
			}else if(msg.what == CANCEL_PROGRESS_AUDIO){
				String id = (String)msg.obj;
				View imgView = media_view.findViewWithTag(id);
				if(imgView!=null){
					NumberCircleProgressBar nb = (NumberCircleProgressBar) imgView.findViewWithTag(99);
					if(nb!=null){
						if(nb.isFinished()){
							nb.setVisibility(View.GONE);
						}
					}
				}
				
			}else if(msg.what == ADD_SMALL_VIEW){
				Bundle date = msg.getData();
				String imgid = "";
				String imgurl = "";
				if(date!=null){
					imgid = date.getString("imgid");
					imgurl = date.getString("imgurl");
				}
				
				final View imgView = getActivity().getLayoutInflater().inflate(R.layout.remind_media, null);
				// The thumbnail's tag is the server image id; it stays an empty string if the
				// message carries no bundle.
				imgView.setTag(imgid);
				
				final String imgid2 = imgid;
				String uri = Uri.fromFile(new File(imgurl)).toString();
				if(uri.contains("%")){
					try {
						uri = URLDecoder.decode(uri,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				imageLoader.displayImage(uri,
						(ImageView) imgView.findViewById(R.id.member_head), ImageLoaderUtil.getDisplayImageOptions());
				
				
				NumberCircleProgressBar nb = (NumberCircleProgressBar)imgView.findViewById(R.id.numbercircleprogress_bar);
				// Integer tag 2 marks the image progress ring for later findViewWithTag lookups.
				nb.setTag(2);
				
				media_view.setVisibility(View.VISIBLE);
				media_view.addView(imgView);
				
				// The OSSFile of this upload, kept so that removing an unfinished image can delete
				// the remote object.
				final OSSFile task = (OSSFile) msg.obj;
				imgView.findViewById(R.id.adapter_x).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						// An image already in the draft's imgid has finished, so both counters
						// drop. Otherwise only the pending count drops and the remote object is
						// deleted in the background, with the result ignored. For example,
						// uploadSum 2 and finishUploadImg 1 become 1 and 1 after removing the
						// unfinished image, and sending is allowed.
						if(RemindContent.getRemind().getImgid().contains(imgid2)){//上传成功
							uploadSum--;
							finishUploadImg--;
						}else{
							uploadSum--;
							if(task!=null){
								task.deleteInBackground(new DeleteCallback() {
									@Override
									public void onSuccess(String arg0) {
									}
									@Override
									public void onFailure(String arg0,
											OSSException arg1) {
									}
								});
							}
						}
						
						media_view.removeView(imgView);
						RemindContent.removeImage(imgid2);
					}
				});
				
			}else if(msg.what == UPDATE_NUMBERPROGRESSBAR){
				Bundle date = msg.getData();
				String imgid = "0";
				int progress = 0;
				if(date!=null){
					imgid = date.getString("imgid");
					progress = date.getInt("progress");
				}
				View imgView = media_view.findViewWithTag(imgid);
				if(imgView!=null){
					NumberCircleProgressBar nb = (NumberCircleProgressBar) imgView.findViewWithTag(2);
					if(nb!=null){
						nb.setProgress(progress);
					}
				}
				
			}else if(msg.what == UPDATE_NUMBERPROGRESSBAR_AUDIO){
				Bundle date = msg.getData();
				int progress = 0;
				if(date!=null){
					progress = date.getInt("progress");
				}
				// Only one audio thumbnail exists, tagged "99", so the progress goes to its ring
				// (tag 98) whatever id the bundle carries.
				View imgView = media_view.findViewWithTag("99");
				if(imgView!=null){
					NumberCircleProgressBar nb = (NumberCircleProgressBar) imgView.findViewWithTag(98);
					if(nb!=null){
						nb.setProgress(progress);
					}
				}
				
			}else if(msg.what == ADD_AUDIO_VIEW){
				
				final View imgView = getActivity().getLayoutInflater().inflate(R.layout.remind_media, null);
				imgView.setTag("99");//录音的Tag
				
				imgView.findViewById(R.id.adapter_x).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
							media_view.removeView(imgView);
							RemindContent.getRemind().setAudioid(null);
					}
				});
				
				NumberCircleProgressBar nb = (NumberCircleProgressBar)imgView.findViewById(R.id.numbercircleprogress_bar);
				nb.setTag(98);
				
				if(media_view.getVisibility()==View.GONE){
					media_view.setVisibility(View.VISIBLE);
				}
				// Inserted at index 0 so the audio thumbnail sits before the image thumbnails.
				media_view.addView(imgView,0);
				
			}else if(msg.what == 291){
				List<Classes> list = dao.queryAllClassStudents(Constant.getId());
				if(list.size() == 0){
					classList.clear();
				}else{
					classList.clear();
					classList.addAll(list);
					
					adapter = new ExpandAdapter(getActivity(), classList,receved);
					expandableListView.setAdapter(adapter);
					expandableListView.setVisibility(View.VISIBLE);
					empty_view.setVisibility(View.GONE);
				}
			}
		};
	};
	
	/**
	 * Uploads the current recording. The server grants an object and OSS uploads the file; on
	 * success the draft gets the audio id and length, and the file is copied into the DIR_SPX
	 * cache under that id for later playback.
	 */
	class UploadAudio extends AsyncTask<Void, Void, UploadUtils> implements CustomFileEntity.ProgressListener{
		
		public void execute1(){
			// loadSound blocks a second upload while one is running. It is cleared when the server
			// refuses the upload or when the OSS upload ends.
			if(!loadSound){
				loadSound = true;
				this.execute(new Void[]{});
			}
		}
		
		@Override
		protected UploadUtils doInBackground(Void... params) {
			try {
				
				String filePath = AppUtils.getMyDefaultCacheDir("records/"+Constant.getUid()+"/")
						+ name;
				
				UploadUtils utils = HomeworkManager.post_image(filePath,Constant.getUsername(),
						Constant.getLoginPasswd(),"remindaudio");
				
				return utils;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final UploadUtils result) {
			super.onPostExecute(result);
			// A null result, from an exception in doInBackground, also clears the flag. Only code
			// 0 keeps it set while OSS runs.
			loadSound = result != null && result.getCode() == 0;
			if (result == null) {
				
			} else {
				if(result.getCode()==0){
					
					// The audio thumbnail is added before the OSS upload starts, so progress
					// messages have a ring to update.
					Message msg = new Message();
					msg.what = ADD_AUDIO_VIEW;
					handlerMessage.sendMessage(msg);
					
					String filePath = AppUtils.getMyDefaultCacheDir("records/"+Constant.getUid()+"/")
							+ name;
					
					OSSBucket bucket = new OSSBucket(result.getBucket());
					bucket.setBucketACL(AccessControlList.PRIVATE);
					bucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
					bucket.setBucketTokenGen(new TokenGenerator() {
						
						@Override
						public String generateToken(String arg0, String arg1, String arg2,
								String arg3, String arg4, String arg5) {
							StringBuilder sb = new StringBuilder();
							sb.append(arg0).append("\n").append(arg1).append("\n").append(arg2).append("\n");
							sb.append(arg3).append("\n").append(arg4).append(arg5);
							
							NetWorkConnector nc = NetWorkConnector.getNetWorkConnector();
							Map<String,String> map = new HashMap<String,String>();
							map.put("method", arg0);
							map.put("date", arg3);
							map.put("type", arg2);
							map.put("resource", arg5);
							Object obj = nc.sendRequest(UrlIds.FILE_GETTOKEN, 1, UrlStrings.getUrl(UrlIds.FILE_GETTOKEN), map);
							String token = "";
							try {
								JSONObject anaJson = new JSONObject((String)obj);
								if(anaJson.getInt("code")==0){
									token = anaJson.getString("token");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return token;
						}
					});
					OSSFile ossFile = new OSSFile(bucket,result.getObject());
					ossFile.setUploadFilePath(filePath,result.getContenttype());
					ossFile.enableUploadCheckMd5sum();
					ossFile.uploadInBackground(new SaveCallback() {
						@Override
						public void onSuccess(String objectKey) {
							loadSound = false;
							
							RemindContent.getRemind().setAudioid(result.getId());
							// time is the clip length in seconds set at the last recording's
							// ACTION_UP.
							RemindContent.getRemind().setAudiolen(time);
							
							//本地保存spx语音
							String SaveFile = GlobalApplication.DIR_SPX + "audio_remind_"
									+ result.getId();
							String filePath = AppUtils.getMyDefaultCacheDir("records/"+Constant.getUid()+"/")
									+ name;
							// Copying to audio_remind_ plus the id under DIR_SPX lets start_play
							// and edit mode find the clip by its audio id.
							FileUtil.CopyAndRenameFile(filePath, SaveFile);
							
							Message msg = new Message();
							msg.what = CANCEL_PROGRESS_AUDIO;
							msg.obj = result.getId();
							handlerMessage.sendMessage(msg);
							
						}

						@Override
						public void onFailure(String objectKey,
								OSSException ossException) {
							loadSound = false;
						}
						
						@Override
						public void onProgress(String objectKey, int byteCount,
								int totalSize) {
							int progress = (int)((byteCount/Double.parseDouble(new StringBuilder().append(totalSize).toString()))*100);
							
							Message msg = new Message();
							msg.what = UPDATE_NUMBERPROGRESSBAR_AUDIO;
							Bundle date = new Bundle();
							date.putString("imgid", result.getId());
							date.putInt("progress", progress);
							msg.setData(date);
							handlerMessage.sendMessage(msg);
						}
					});
				
				}
			}
		}
		
		
		@Override
		public void transferred(String id, long num, long end) {
			
		}
	}
	
	/**
	 * Set while ReleaseRemind runs, so repeated taps on send start only one request.
	 */
	private boolean loadTake = false;
	
	/**
	 * Sends the whole draft through HomeworkManager.updateRemind. On code 0 it opens
	 * MainActivity_T and logs an analytics event: newscheduleremind when the saved remind has a
	 * schedule, newremind otherwise.
	 */
	class ReleaseRemind extends AsyncTask<Void, Void, RemindInfo> {
		
		public void execute1(){
			if(!loadTake){
				loadTake = true;
				this.execute(new Void[]{});
			}
		}
		
		@Override
		protected RemindInfo doInBackground(Void... params) {
			try {

				RemindInfo info = HomeworkManager.updateRemind(
						Constant.getUsername(), Constant.getLoginPasswd(),RemindContent.getRemind());

				return info;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(RemindInfo result) {
			super.onPostExecute(result);
			// Cleared on every outcome, so a failed send can be retried.
			loadTake = false;
			if (result == null) {
			} else {
				if (result.getCode() == 0) {
					ActivityTools.goNextActivity(getActivity(), MainActivity_T.class);
					
					if(result.getRemind().getSchedule()!=null){
						MobclickAgent.onEvent(getActivity(), "newscheduleremind");
					}else{
						MobclickAgent.onEvent(getActivity(), "newremind");
					}
					
					
				}
			}
		}

	}

	/**
	 * Receives the picker's result as a map from picker id to local path. It starts one
	 * TaskRemindImgs per entry on the thread pool so the images upload in parallel; the default
	 * serial executor would run them one after another.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK){
			HashMap<String, String> imgs_checked = (HashMap<String, String>) data.getSerializableExtra("data");
			
			// New picks are taken only while the draft holds at most two uploaded images.
			// uploadSum grows by the number picked before any task runs, so sending stays blocked
			// until each one finishes or fails.
			if(RemindContent.getRemind().getImgid().size()<=2){
				uploadSum+=imgs_checked.size();
				Set<String> keys = imgs_checked.keySet();
				for(String id:keys){
					String path = imgs_checked.get(id);
					
					TaskRemindImgs task =  new TaskRemindImgs(id,path,imgs_checked);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
				}
			}
			
			
		}
	}

	@Override
	public void onClick(View view) {
		// Fetched once for the branches below that hide the soft keyboard.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		switch (view.getId()) {
		case R.id.expand_revice:
			if(expandableListView.getVisibility() == View.VISIBLE){
				expandableListView.setVisibility(View.GONE);
				empty_view.setVisibility(View.VISIBLE);
			}else{
				expandableListView.setVisibility(View.VISIBLE);
				empty_view.setVisibility(View.GONE);
			}
			
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.delsch_btn:
			schView.setVisibility(View.GONE);
			RemindContent.getRemind().setSchedule(null);
			break;
		case R.id.bottom_panel:
			expandableListView.setVisibility(View.VISIBLE);
			remind_content.setVisibility(View.VISIBLE);
			break;
		case R.id.expand_media:
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			remind_content.setVisibility(View.VISIBLE);
			expandableListView.setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
			if (mediaSP.getVisibility() == View.GONE) {
				mediaSP.setVisibility(View.VISIBLE);
			} else {
				mediaSP.setVisibility(View.GONE);
			}
			recodingDrawable.stop();
			break;
		case R.id.sendclick:
			
			// At least one user or class recipient is required, then text that is not blank after
			// trim. If either check fails, an alert is shown and nothing is sent.
			if(RemindContent.getRemind().getUserlist() != null && RemindContent.getRemind().getUserlist().size() != 0
					|| RemindContent.getRemind().getClasslist() != null && RemindContent.getRemind().getClasslist().size() != 0){
				
				String sendMessage = ((EditText) mBaseView.findViewById(R.id.send_Edit)).getText().toString().trim();
				if(sendMessage.equals("")){
					CommonUtil.alert("提醒内容不能为空");
					break;
				}else{
					RemindContent.getRemind().setMessage(sendMessage);
				}
			}else{
				CommonUtil.alert("接收人列表不能为空");
				break;
			}

			// For example, three picked and two finished blocks sending. With nothing picked,
			// uploadSum is 0 and the check passes.
			if(uploadSum>0 && finishUploadImg != uploadSum){//图片尚未全部上传完成
				CommonUtil.alert("正在上传图片，请稍候再提交");
				break;
			}
			
			if(loadSound){
				CommonUtil.alert("正在上传语音，请稍候再提交");
				break;
			}else{
				if(uploadSum == finishUploadImg){
					//上传完成，重置
					uploadSum = 0;
					finishUploadImg = 0;
				}
			}
			
			ReleaseRemind rr = new ReleaseRemind();
			rr.execute1();
			break;
		case R.id.send_Edit:
			mediaSP.setVisibility(View.GONE);
			expandableListView.setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
			break;
		case R.id.start_play://试听按钮
			// Taps are ignored while a clip plays; task1 clears isPlaying when its countdown ends.
			if(!isPlaying){
				try {
					String path;
					// A recording not yet uploaded plays from the cache path built from name. An
					// uploaded or restored clip plays from its DIR_SPX copy, which may still be
					// downloading.
					if(RemindContent.getRemind().getAudioid() == null){
						path = AppUtils.getMyDefaultCacheDir("records/"+Constant.getUid()+"/")
								+ name;
						if(!new File(path).exists()){
							CommonUtil.alert("努力加载中");
							return;
						}
					}else{
						path = GlobalApplication.DIR_SPX
								+ "audio_remind_" + RemindContent.getRemind().getAudioid();
						if(!new File(path).exists()){
							CommonUtil.alert("努力加载中");
							return;
						}
					}
					
					
					// Each play creates a new MediaPlayer that releases itself on completion.
					MediaPlayer player = new MediaPlayer();
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					player.setDataSource(path);
					player.prepare();
					player.start();
					isPlaying = true;
					
					// task1 counts down from time in step with playback.
					handler.postDelayed(task1, 1000);
					
					recodingDrawable.start();
				} catch (Exception e) {
					
				}
			}
			
			break;
		case R.id.start_upload://上传录音
			UploadAudio ua = new UploadAudio();
			ua.execute1();
			break;
		case R.id.start_photo:
			
			Remind remind = RemindContent.getRemind();
			if(remind!=null){
				if(remind.getImgid()!=null){
					// Three or more attached images refuse another pick. onActivityResult handles
					// the picker's reply by its result code.
					if(remind.getImgid().size()>2){
						CommonUtil.alert("最多3张图片");
						return;
					}
				}
			}
			
			Intent intent_imgselect = new Intent(getActivity(), ImageListActivity1.class);
			startActivityForResult(intent_imgselect,202);
			break;
		case R.id.start_schedule:
			// The picked date-time gets ":00" appended as seconds before it is shown and stored as
			// the schedule. A null or empty pick is ignored.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), "");
			dateTimePicKDialog.dateTimePicKDialog(new DataTimeListener() {
				@Override
				public void onSetting(String dataTime) {
					if(dataTime != null && !dataTime.equals("")){
						String data = dataTime+":00";
						schView.setVisibility(View.VISIBLE);
						schTime.setText(data);
						RemindContent.getRemind().setSchedule(data);
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	private File file_upload;
	
	private String name;
	
	/**
	 * Formats seconds as mm:ss with zero padding: 75 gives 01:15 and 5 gives 00:05. Minutes are
	 * not capped, so 6000 gives 100:00.
	 */
	private String timeformat(long t){
		String vt = "";
		long m = t / 60;
		if(m<10){
			vt+="0";
		}
		vt += m+":";
		m = t % 60;
		if(m<10){
			vt+="0";
		}
		vt+=m;
		return vt;
	}

	@Override
	public void onNetWorkResponse(int requestId, Object response) {
		// A null response is dropped, and only CONSTACTS_LIST replies are handled.
		if (response == null) {
			return;
		}
		switch (requestId) {
		case UrlIds.CONSTACTS_LIST:
			try {
				final ConstactsInfo info = ModelParser.getObjectfromJson(response.toString(), ConstactsInfo.class);
				// Code 0 means success; other codes leave the stored contacts unchanged.
				int i = Integer.valueOf(info.getCode());
				switch (i) {
				case 0:
					//---入库---
					new Thread(
					new Runnable() {
						@Override
						public void run() {
							// Runs on a new thread. It deletes this user's stored contacts,
							// inserts the new ones, then sends 291 so the list reloads on the main
							// thread. The message must follow the insert, or the reload would read
							// the old rows.
							if(dao.queryAll(Constant.getId()) != null){
								dao.deleteAll(Constant.getId());//清空本地库
							}
							dao.insert(info, Constant.getId());
							handlerMessage.sendEmptyMessage(291);	
						}
					}).start();
					
					break;
				default:
					info.getError_msg();
					break;
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (CommonException e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
