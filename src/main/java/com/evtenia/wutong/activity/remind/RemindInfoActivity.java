/*
 * Shows one reminder's details. A background task fetches it by RemindContent.remindId with the
 * stored credentials, then fills in the title, message, remark icon, counters, thumbnails, voice
 * row and the list of viewers who left a remark. Tapping the voice row streams audioUrl through a
 * new MediaPlayer while a Runnable on the main-thread Handler counts the seconds down. Tapping the
 * option icon opens a remark popup, and its success callback updates the counters and list locally
 * without reloading.
 */
package com.evtenia.wutong.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.base.GlobalApplication;
import com.common.util.CommonUtil;
import com.common.util.DownLoadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.adapter.hw.HwVisitAdapter;
import com.evtenia.wutong.http.HomeworkManager;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.model.remind.RemindInfo;
import com.evtenia.wutong.model.remind.RemindUser;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.views.MyListView;
import com.evtenia.wutong.views.imagepager.ImagePagerActivity;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看提醒消息
 */
public class RemindInfoActivity  extends BaseActivity implements View.OnClickListener{	
	public static int length;
	private TextView hw_time;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView hw_title, message, audio;  
	private TextView acceptedCount, rejectedCount, questionCount, starCount;
	private TextView readCount;
	private LinearLayout media_img, audio_view;
	private String audioUrl;
	private String audioID;
	private long audioLen;
	private DownLoadUtil downloadutil = new DownLoadUtil();
	private Handler handler;
	private File audioFile;
	private boolean isPlaying;
	private MyListView visitedList;
	private BaseAdapter adapter;
	private List<RemindUser> visitedUsers = new ArrayList<RemindUser>();
	private ImageView option;
	private MediaPlayer mediaPlayer;
	/**
	 * Local copies of the counters: x accepted, d rejected, xx question mark, w star. The load
	 * sets them and the remark callback moves them up and down, so the TextViews change without a
	 * refetch.
	 */
	private int x = 0, xx = 0, d = 0, w = 0;
	/**
	 * Viewed count as loaded; the remark callback shows r + 1 but never changes r.
	 */
	private int r = 0;
	/**
	 * Thumbnail height in pixels, a third of the display width after 40 px is taken off. For
	 * example, a 1080 px wide screen gives (1080-40)/3 = 346.
	 */
	private int height ;
	/**
	 * Set by RemindLoad.execute1, so the load starts at most once per activity instance.
	 */
	boolean loadcreate = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hw_info);
		findUI();
		initUI();
		height = (((WindowManager)getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getWidth() - 40)
					/ 3;
		// Made on the main thread, so the countdown Runnable posted to it runs there and can touch
		// the views.
		handler = new Handler();
		new RemindLoad().execute1();
	}
	private void findUI(){
		 hw_time = (TextView) findViewById(R.id.hw_time);
		 hw_title = (TextView) findViewById(R.id.hw_title);
		 media_img = (LinearLayout) findViewById(R.id.media_img);
		 message = (TextView) findViewById(R.id.message);
		 audio = (TextView) findViewById(R.id.audio);
		 acceptedCount=(TextView) findViewById(R.id.xc);
		 audio_view = (LinearLayout) findViewById(R.id.media_audio);
		 rejectedCount=(TextView) findViewById(R.id.dc);
		 questionCount=(TextView) findViewById(R.id.xxc);
		 starCount=(TextView) findViewById(R.id.wc);
		 readCount=(TextView) findViewById(R.id.readcount);
		 visitedList = (MyListView) findViewById(R.id.visited_list);
	}
    private void initUI(){
    	adapter = new HwVisitAdapter(getLayoutInflater(), visitedUsers);
    	visitedList.setAdapter(adapter);
    	findViewById(R.id.back).setOnClickListener(this);
    	option = (ImageView) findViewById(R.id.option);
    	option.setOnClickListener(this);
    	audio_view.setOnClickListener(this);
    }
    @Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.back:
				back(this);
				break;
			case R.id.media_audio:
				try {
					// A new player is made only when a tap is accepted. isPlaying drops taps until the countdown
					// task clears it, so only one playback runs at a time.
					String data = audioUrl;
					if(!isPlaying){
						MediaPlayer player = new MediaPlayer();
						mediaPlayer = player;
						player.reset();
						isPlaying = true;
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.setDataSource(data);
						// prepareAsync returns at once; playback and the one-second countdown
						// start only in onPrepared.
						player.prepareAsync();
						player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
								handler.postDelayed(task, 1000);
							}
						});
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The player is released when the clip ends, and the activity drops
								// its reference to it.
								mp.release();
								if (mp == mediaPlayer) {
									mediaPlayer = null;
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If setup throws, the half-built player is released and dropped.
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
				}
				break;
			case R.id.option:
				// The popup gets the current reminder id and a listener. The listener maps remark
				// 1 to 4 onto accepted, rejected, question mark and star, and treats code "0" as
				// success.
				PopWindow.pop(view, RemindContent.remindId, new IRemarkListener() {
					@Override
					public void ui(int remark, String code, String mes) {
						// 修改本地UI
						if ("0".equals(code)) {
							// 统计用户操作
				    		String role = Constant.getRole();
				    		// The analytics event name comes from the role; any role other than 1,
				    		// 2 or 3 is sent unchanged as the event id.
				    		if(role.equals("1")){
				    			role = "teacherremark";
				    		}else if(role.equals("2")){
				    			role = "parentremark";
				    		}else if(role.equals("3")){
				    			role = "studentremark";
				    		}
				    		MobclickAgent.onEvent(RemindInfoActivity.this, role);
							RemindUser user = new RemindUser();
							user.setId(Constant.getId());
							user.setName(Constant.getName());
							switch (remark) {
							case 1:
								user.setAccepted(1);
								option.setImageResource(R.drawable.hwo1);
								break;
							case 2:
								user.setRejected(1);
								option.setImageResource(R.drawable.hwo2);
								break;
							case 3:
								user.setQuestionmark(1);
								option.setImageResource(R.drawable.hwo3);
								break;
							case 4:
								user.setStar(1);
								option.setImageResource(R.drawable.hwo4);
								break;
							}
							// 若有 已有
							int idx = visitedUsers.indexOf(user);
							if (idx >= 0) {
								RemindUser u = visitedUsers.remove(idx);
								if(u.getAccepted()==1){
									acceptedCount.setText(String.valueOf(--x));
								}else if(u.getRejected() ==1){
									rejectedCount.setText(String.valueOf(--d));
								}else if(u.getQuestionmark() ==1){
									questionCount.setText(String.valueOf(--xx));
								}else if(u.getStar()==1){
									starCount.setText(String.valueOf(--w));
								}
							}else{
								readCount.setText(String.valueOf(r + 1));
							}
							visitedUsers.add(user);
							if(user.getAccepted()==1){
								acceptedCount.setText(String.valueOf(++x));
							}else if(user.getRejected() ==1){
								rejectedCount.setText(String.valueOf(++d));
							}else if(user.getQuestionmark() ==1){
								questionCount.setText(String.valueOf(++xx));
							}else if(user.getStar()==1){
								starCount.setText(String.valueOf(++w));
							}
							adapter.notifyDataSetChanged();
						} else {
							CommonUtil.alert(mes);
						}
					}
				});
				break;
		}
    }
	
	/**
	 * Counts the clip down once a second. t starts at 0 because audioLen is still 0 when this
	 * field is built, so the first run uses audioLen. With audioLen 75, it shows 1分14秒 and reposts
	 * itself. When t reaches 0, it resets to audioLen, shows 1分15秒 and clears isPlaying so the
	 * next tap starts playback.
	 */
	private Runnable task = new Runnable() {
		private long t = audioLen;
		@Override
		public void run() {
			t = (t > 0 ? t : audioLen) - 1;
			if (t > 0) {
				handler.postDelayed(this, 1000);
			} else {
				t = audioLen;
				isPlaying = false;
			}
			String vt = "";
			if (t > 59) {
				vt += t / 60 + "分";
			} 
			vt += t % 60 + "秒";
			audio.setText(vt);
		}
	};

	
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	/**
	 * Percent-decodes each URL before opening the pager at position; it is called with the
	 * thumbnail URL list.
	 */
	private void imageBrower(int position, List<String> list){
    	Intent intent = new Intent(this, ImagePagerActivity.class);
    	String[] urls = new String[list.size()] ;
  		for (int i = 0; i < list.size(); i++) {
  			urls[i] = URLDecoder.decode(list.get(i));
  		}
  		intent.putExtra("image_urls", urls);
  		intent.putExtra("image_index", position);
    	startActivity(intent);	
 	}
    
    /**
     * Detaches the ImageView from its inflated LinearLayout, because a view that still has a
     * parent cannot be added to media_img. It keeps its inflated layout params, which the caller
     * resizes.
     */
    private ImageView getSmallImg(){
    	View imgView = getLayoutInflater().inflate(R.layout.hw_image, null);
    	ImageView img = (ImageView) imgView.findViewById(R.id.image);
    	((LinearLayout)imgView).removeView(img);
    	return img;
    }
    
	class RemindLoad extends AsyncTask<Void, Void, RemindInfo> {

		public void execute1() {
			// Shows a wait dialog, which onPostExecute closes whether or not the load succeeded.
			if (!loadcreate) {
				showWaitDialog("使劲加载中.....", false);
				loadcreate = true;
				execute();
			}
		}

		@Override
		protected RemindInfo doInBackground(Void... arg0) {
			RemindInfo info;
			// Any failure is logged and becomes null, so onPostExecute skips filling the screen.
			try {
				info = HomeworkManager.get(Constant.getUsername(), Constant.getLoginPasswd(), RemindContent.remindId);
				return info;
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()));
			}
			return null;
		}
       
		@Override
		protected void onPostExecute(RemindInfo result) {
			super.onPostExecute(result);
			// Only a response with code 0 is shown; otherwise only the dialog is closed.
			if (result != null && result.getCode() == 0) {
				// 班级
				String titleText = "";
				// Joins the known class names with 、 and skips ids that ClassData lacks. When
				// other users are present, 其他N人 follows the last 、; otherwise the trailing 、 is
				// cut, e.g. 一班、二班.
				if (result.getRemind().getClasslist() != null ) {
					for (int cid : result.getRemind().getClasslist()) {
						ClassBean c =ClassData.instance().get(cid);
						if (c!=null) 
							titleText += c.getName() + "、"; 
					}
				}
				// 用户
				if(result.getRemind().getUserlist() != null 
							&& result.getRemind().getUserlist().size() > 0)
					titleText += "其他" +  result.getRemind().getUserlist().size() + "人";
				else if(titleText.length()>0)
					titleText = titleText.substring(0, titleText.length()-1);
				hw_title.setText(titleText);
				// 消息
				message.setText(result.getRemind().getMessage());
				
				int myremark = result.getRemind().getMyremark();
				switch (myremark) {
				case 1:
					option.setImageResource(R.drawable.hwo1);
					break;
				case 2:
					option.setImageResource(R.drawable.hwo2);
					break;
				case 3:
					option.setImageResource(R.drawable.hwo3);
					break;
				case 4:
					option.setImageResource(R.drawable.hwo4);
					break;
				}
				acceptedCount.setText(String.valueOf(x = result.getRemind().getAccepted()));
		    	rejectedCount.setText(String.valueOf(d = result.getRemind().getRejected()));
		    	questionCount.setText(String.valueOf(xx = result.getRemind().getQuestionmark() ));
		    	starCount.setText(String.valueOf(w = result.getRemind().getStar()));
				readCount.setText(String.valueOf(r = result.getRemind().getViewed()));
				
				hw_time.setText(result.getRemind().getUpdatetime());
				
				// 图片
				  final List<String> list = result.getRemind().getImgsmallurl();
				  // Adds one thumbnail per small-image URL, each set to height. pos is copied per
				  // iteration, so each tap opens the pager at its own index.
				  if(list !=null){
					  for(int i=0;i<list.size();i++){
						 ImageView view = getSmallImg();
						 final int pos = i;
						 ViewGroup.LayoutParams pa = view.getLayoutParams();
						 pa.height = height;
						 view.setLayoutParams(pa);
						 String urlShow = URLDecoder.decode(result.getRemind().getImgurl().get(i));
						 view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								imageBrower(pos, list);
							}
						 });
						 media_img.addView(view);
						 imageLoader.displayImage(URLDecoder.decode(result.getRemind().getImgsmallurl().get(i)), 
								 view, ImageLoaderUtil.getDisplayImageOptions(R.drawable.img_defaultlist));
					  }
				  }
					

				// 语音
				audioID = result.getRemind().getAudioid();
				audioLen = result.getRemind().getAudiolen();
				audioUrl = result.getRemind().getAudiourl();
				// The row is hidden unless there is both an id and a URL. Otherwise it shows the
				// length (75 becomes 1分15秒, 45 becomes 45秒) and downloads the clip on a thread to
				// DIR_SPX + audio_remind_ + id unless that file exists.
				if (audioID == null || audioUrl == null) {
					audio_view.setVisibility(View.GONE);
				} else {
					String vt = "";
					if (audioLen > 59) {
						vt += audioLen / 60 + "分";
					} 
					vt += audioLen % 60 + "秒";
					audio.setText(vt);
					audio_view.setVisibility(View.VISIBLE);
					String SaveFile = GlobalApplication.DIR_SPX + "audio_remind_" + audioID;
					audioFile = new File(SaveFile);  
					if (!audioFile.exists()) {
						new Thread(new Runnable(){
							public void run() {
								downloadutil.download_newFile(audioUrl, audioFile.getAbsolutePath());	
							}
						}).start();
					}
				}
				
				// 已读树立
				if (result.getRemind().getViewers() != null) {
					// Rebuilds the list, keeping only viewers who set at least one remark flag.
					visitedUsers.clear();
					for (RemindUser u : result.getRemind().getViewers()) {
						if (u.getAccepted() != 0 || u.getRejected() != 0 ||
									u.getStar() != 0 || u.getQuestionmark() != 0)
							visitedUsers.add(u);
					}
					adapter.notifyDataSetChanged();
				}
			}
			closeWaitDialog();
		}
	}
	@Override
	protected void onDestroy() {
		// Releases a player still held, e.g. when the screen closes mid-clip.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
