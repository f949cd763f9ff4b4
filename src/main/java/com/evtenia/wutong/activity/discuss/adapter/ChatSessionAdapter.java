/*
 * Renders a conversation's messages as chat bubbles for SessionDetailActivity. The current user's
 * messages (writer equal to Constant.getId()) go on the right and everyone else's on the left.
 * getView picks text, image or voice content by message type and shows a spinner or resend button
 * for messages without a server id. notifyDataSetChanged rebuilds two parallel URL lists,
 * full-size and small, which image clicks hand to the activity together with the tapped image's
 * index. Clicks on avatars, failed messages and images call back into the activity, while voice
 * playback goes through a shared MediaPlayerUtils.
 */
package com.evtenia.wutong.activity.discuss.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.common.util.DownLoadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.discuss.Chats;
import com.evtenia.wutong.activity.discuss.SessionDetailActivity;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.util.MediaPlayerUtils;
import com.evtenia.wutong.util.ScreenPxdpUtils;
import com.evtenia.wutong.views.MaskImage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ChatSessionAdapter extends BaseAdapter {
	private SessionDetailActivity context;
	private List<Chats> data;
	private LayoutInflater inflater;
	/**
	 * Current user's id, compared with each message's writer to choose the bubble side.
	 */
	public int writerid;
	/**
	 * Full-size image URLs in message order; index i pairs with the small URL at index i of
	 * smallImgsList.
	 */
	public List<String> imgsList;
	public List<String> smallImgsList;
	private ListView session_listview;
    private DownLoadUtil downloadutil = new DownLoadUtil();
    private MediaPlayerUtils playerUtils;
	public ChatSessionAdapter(SessionDetailActivity context,
			List<Chats> data,ListView session_listview) {
		this.context = context;
		// All other fields are set only when data is non-null.
		if (data != null) {
			this.data = data;
			inflater = context.getLayoutInflater();
			writerid = Constant.getId();
			imgsList = new ArrayList<String>();
			smallImgsList = new ArrayList<String>();
			this.session_listview=session_listview;
			playerUtils=MediaPlayerUtils.getInstace(context);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Chats entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Rebuilds the image URL lists after every data change; they are read only inside image
		// click listeners, so each tap sees the current lists.
		initImagelist();
	}

	/** 根据最新获取的列表在程序中获取图片地址列表 */
	private void initImagelist() {
		// Clearing first keeps repeated rebuilds from adding the same URLs twice.
		if (imgsList.size() > 0) {
			imgsList.clear();
			smallImgsList.clear();
		}
		for (int i = 0; i < data.size(); i++) {
			try {
				String url = data.get(i).getImgurl();
				String smallurl = data.get(i).getImgsmallurl();
				// Entries without a full-size URL are skipped, so list positions count only image
				// messages. For example, image URLs [null, "a%2Fb", "c"] give ["a/b", "c"].
				// Decoding runs only when a "%" is present. Both lists are appended together after
				// both decodes succeed, and an exception for one entry, such as a null small URL,
				// skips that entry without stopping the loop, which keeps the two lists aligned.
				if (url == null || "".equals(url)) {
					continue;
				}
				if (url.contains("%")) {
					url = URLDecoder.decode(url, "UTF-8");
				}
				if (smallurl.contains("%")) {
					smallurl = URLDecoder.decode(smallurl, "UTF-8");
				}
				imgsList.add(url);
				smallImgsList.add(smallurl);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

    /**
     * Holds a row's child views; stored as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private class VH{
    	ImageView headimg;
    	TextView  nickname;
    	TextView  time;
    	TextView  msg;
    	ImageView record;
    	MaskImage img;
    	TextView  record_len;
    	View heading_panel;
    	View msg_panel;
    	ProgressBar circle_progress;
    	ImageButton send_fail; 
    	
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VH vh ;
		if(convertView==null){
			vh = new VH();
			convertView = inflater.inflate(R.layout.adapter_session_simp, parent,false);
			vh.headimg = (ImageView)convertView.findViewById(R.id.session_headimg);
			vh.nickname = (TextView)convertView.findViewById(R.id.session_nickname);
			vh.msg = (TextView)convertView.findViewById(R.id.session_msg);
			vh.record_len=(TextView)convertView.findViewById(R.id.session_record_len);
			vh.record = (ImageView)convertView.findViewById(R.id.session_record);
			vh.img = (MaskImage)convertView.findViewById(R.id.session_img);
			vh.time = (TextView)convertView.findViewById(R.id.session_time);
			vh.heading_panel = convertView.findViewById(R.id.session_headimg_panel);
			vh.msg_panel = convertView.findViewById(R.id.session_msg_panel);
			vh.circle_progress = (ProgressBar)convertView.findViewById(R.id.circle_progress);
			vh.send_fail = (ImageButton)convertView.findViewById(R.id.send_fail);
			convertView.setTag(vh);
		}else{
			vh = (VH)convertView.getTag();
		}
		// Layout params are built new on every call because addRule only adds rules. A recycled
		// row that was right-aligned would otherwise keep its LEFT_OF rules when reused for a
		// left-aligned message.
		LinearLayout.LayoutParams params_msg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The spinner is 36dp square and the resend button 24dp square, converted to pixels with
		// the screen density; for example 36 × 2.0 = 72px.
		RelativeLayout.LayoutParams params_progress = new RelativeLayout.LayoutParams((int)(36*ScreenPxdpUtils.density),(int)(36*ScreenPxdpUtils.density));
		RelativeLayout.LayoutParams params_resend = new RelativeLayout.LayoutParams((int)(24*ScreenPxdpUtils.density),(int)(24*ScreenPxdpUtils.density));
		RelativeLayout.LayoutParams lp_headimg_panel =new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_msg_panel = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_nickname =new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		final Chats msg = data.get(position);
		final int id = msg.getWriter();
		int type = msg.getType();
        // An id of 0 marks a message the server has not accepted yet. While isSending is true a
        // spinner shows; otherwise the resend button appears and passes this message back to the
        // activity.
        if(msg.getId()==0){//未发送成功
        	if(msg.isSending()){//表示正在发送
        		vh.circle_progress.setVisibility(View.VISIBLE);
            	vh.send_fail.setVisibility(View.GONE);
        	}else{//发送失败，点击重新发送
        		vh.circle_progress.setVisibility(View.GONE);
            	vh.send_fail.setVisibility(View.VISIBLE);
            	vh.send_fail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						context.reSendMessage(msg);
					}
				});
    		
        	}
        }else{
        	vh.send_fail.setVisibility(View.GONE);
        	vh.circle_progress.setVisibility(View.GONE);
        }
        // Bubble drawable for the chosen side; for images it is passed to MaskImage so the picture
        // is clipped to the same bubble shape.
        final int idd;
		if (writerid == id) {// 我发的消息在右边
			if(type==2){
				// Image messages get a transparent panel because the image is masked with the
				// bubble drawable instead.
				vh.msg_panel.setBackgroundResource(R.color.transparent);
			}else{
				vh.msg_panel.setBackgroundResource(R.drawable.img_session_simp_right);
			}
			idd = R.drawable.img_session_simp_right;
			// A -1 in addRule is RelativeLayout.TRUE, used for rules that take no anchor view.
			lp_headimg_panel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			lp_headimg_panel.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			lp_nickname.addRule(RelativeLayout.LEFT_OF, R.id.session_headimg_panel);
			lp_msg_panel.addRule(RelativeLayout.LEFT_OF, R.id.session_headimg_panel);
			lp_msg_panel.addRule(RelativeLayout.BELOW, R.id.session_nickname);
			
			// The spinner and resend button sit on the side of the bubble away from the avatar.
			params_progress.addRule(RelativeLayout.LEFT_OF,R.id.session_msg_panel);
			params_progress.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			params_resend.addRule(RelativeLayout.LEFT_OF,R.id.session_msg_panel);
			params_resend.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			lp_msg_panel.setMargins(0, 0, 0, 0);
			params_msg.setMargins(5, 0, 14, 0);
			vh.record.setImageResource(R.drawable.anim_voice_right);
			vh.msg.setTextColor(Color.parseColor("#28241E"));
			vh.record_len.setTextColor(Color.parseColor("#28241E"));
			vh.circle_progress.setPadding((int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density));
			vh.send_fail.setPadding((int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density));
			vh.msg.setPadding(10, 0, 5, 0);
			vh.time.setGravity(Gravity.RIGHT);
			// The timestamp is aligned to the sender's side and inset 70dp from that edge. This
			// value is converted from dp, unlike the raw-pixel message padding above.
			vh.time.setPadding(4, 4, CommonUtil.dip2px(context, 70), 4);
		} else {// 来自别人发的消息
			if(type==2){
				vh.msg_panel.setBackgroundResource(R.color.transparent);
			}else{
				vh.msg_panel.setBackgroundResource(R.drawable.img_session_simp_left);
			}
			idd = R.drawable.img_session_simp_left;
			lp_headimg_panel.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			lp_headimg_panel.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			lp_msg_panel.addRule(RelativeLayout.RIGHT_OF, R.id.session_headimg_panel);
			lp_msg_panel.setMargins(0, 0, 0, 0);
			
			
			lp_nickname.addRule(RelativeLayout.RIGHT_OF, R.id.session_headimg_panel);
			lp_msg_panel.addRule(RelativeLayout.BELOW, R.id.session_nickname);
			
			params_progress.addRule(RelativeLayout.RIGHT_OF,R.id.session_msg_panel);
			params_progress.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			params_resend.addRule(RelativeLayout.RIGHT_OF,R.id.session_msg_panel);
			params_resend.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			vh.msg.setTextColor(Color.parseColor("#28241E"));
			vh.record_len.setTextColor(Color.parseColor("#28241E"));
			params_msg.setMargins(14, 0, 5, 0);
			vh.record.setImageResource(R.drawable.anim_voice_left);
			vh.time.setGravity(Gravity.LEFT);
			vh.time.setPadding( CommonUtil.dip2px(context, 70), 4, 4, 4);
			
			vh.circle_progress.setPadding((int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density));
			vh.send_fail.setPadding((int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density),(int)(10*ScreenPxdpUtils.density));
		}
		vh.heading_panel.setLayoutParams(lp_headimg_panel);
		vh.msg_panel.setLayoutParams(lp_msg_panel);
		vh.nickname.setLayoutParams(lp_nickname);
		vh.msg.setLayoutParams(params_msg);
		vh.circle_progress.setLayoutParams(params_progress);
		vh.send_fail.setLayoutParams(params_resend);
		String headimgUrl = msg.getHeadsmallurl();
		
		// A null avatar URL is passed on undecoded.
		try {
			if (headimgUrl != null) {
				headimgUrl = URLDecoder.decode(headimgUrl,"utf-8");
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ImageLoader.getInstance().displayImage(headimgUrl,vh.headimg,
				ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 160));
		
		// Tapping the avatar asks the activity to fetch that writer's details and open the info
		// screen.
		final int writerId = msg.getWriter();
		vh.headimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	
		    	context.getUserInfoAndGoInfoActivity(writerId);
			}
		});
		vh.nickname.setText(msg.getWritername());
		vh.time.setText(com.evtenia.wutong.util.DateUtils.getIntervals(msg.getCreatetime(),false));
		if(type==1){//1文本类型
			vh.msg.setText(""+msg.getMessage());
			vh.msg.setVisibility(View.VISIBLE);
			vh.img.setVisibility(View.GONE);
			vh.record.setVisibility(View.GONE);
			vh.record_len.setVisibility(View.GONE);
		}else if(type==2){//2图片类型
			String imgUrl = msg.getImgsmallurl();
			try {
				// A missing small URL becomes empty. Loading below runs only for a non-empty URL
				// containing "/", so such messages are left unloaded.
				if(imgUrl==null){
					imgUrl = "";
				}
				imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			vh.msg.setVisibility(View.GONE);
			vh.img.setVisibility(View.VISIBLE);
			vh.record.setVisibility(View.GONE);
			vh.record_len.setVisibility(View.GONE);
			final int ids = idd;
			if(!imgUrl.equals("")&& imgUrl.contains("/")){
				ImageLoader.getInstance().displayImage(imgUrl,vh.img,
						ImageLoaderUtil.getDisplayImageOptions(),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {	
							}
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								
							}
							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap loadedImage) {
								// Once loaded, the bitmap is masked with the side's bubble
								// drawable captured in ids.
								if(loadedImage!=null){
									MaskImage m = (MaskImage)arg1;
									m.setCornerImageBitmap(loadedImage,ids);
								}
							}
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								
							}
						});
				// The click looks up the tapped image by its decoded full URL in imgsList, where
				// indexOf gives -1 when the URL is not present. The list's last visible position
				// is passed to the activity along with both lists.
				String imgUrl_ = msg.getImgurl();
				if (imgUrl_ != null) {
					try {
						imgUrl_ = URLDecoder.decode(imgUrl_, "UTF-8");
						final String s = imgUrl_;
						vh.img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos = imgsList.indexOf(s);
								int last_position = session_listview
										.getLastVisiblePosition();
								context.onSimpImgClick(smallImgsList,
										imgsList, pos, last_position);
							}
						});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}else if(type==3){//3语音类型
			long len = msg.getAudiolen();
			final String voice = msg.getAudiourl();
			vh.msg.setVisibility(View.GONE);
			vh.img.setVisibility(View.GONE);
			vh.record.setVisibility(View.VISIBLE);
			vh.record_len.setVisibility(View.VISIBLE);
			// Audio length is shown with a trailing quote mark, so 5 is shown as 5".
			vh.record_len.setText(len+"\"");
			
			// The drawable set earlier from anim_voice_right or anim_voice_left must be an
			// AnimationDrawable. Stopping it resets any animation left running on a recycled row.
			final AnimationDrawable anim_voice = (AnimationDrawable)vh.record.getDrawable();
			
			if(anim_voice!=null){//用于初始化
				anim_voice.stop();
			}
			try {
				// If decoding fails, for instance on a null audio URL, the exception is caught and
				// this call sets no play listener.
				final String url = URLDecoder.decode(voice,"UTF-8");
				vh.record.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playerUtils.playUrlAudio(url,msg.getId(),anim_voice);
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Any type other than 1, 2 or 3 falls back to showing the message text.
			vh.msg.setText(""+msg.getMessage());
			vh.msg.setVisibility(View.VISIBLE);
			vh.img.setVisibility(View.GONE);
		}
		return convertView;
	}

}
