package com.evtenia.wutong.zjj.student.homework.question.list;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.BitmapUtils;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.views.MyGridView;
import com.evtenia.wutong.views.MyTextView;
import com.evtenia.wutong.views.VoicePlayingDialog;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.WriterBrief;
import com.evtenia.wutong.zjj.entities.results.QuestionListResult;
import com.evtenia.wutong.zjj.student.homework.list.detail.EditBoxOfSubmitActivity;
import com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter{

	private QuestionListFragment mParent;
	/**
	 * This is the fragment's own list, which the fragment clears and refills itself, so
	 * notifyDataSetChanged must follow every change made there.
	 */
	private List<QuestionListResult.Question> items;
	
	public QuestionListAdapter(QuestionListFragment mParent, List<QuestionListResult.Question> items) {
		this.mParent = mParent;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QuestionListResult.Question item = items.get(position);
		Holder h = null;
		
		// Views are inflated and looked up once per row view and cached in its tag; a recycled
		// convertView reuses the same Holder and only has its contents rebound.
		if(convertView == null) {
			h = new Holder();
			convertView = LayoutInflater.from(mParent.getActivity()).inflate(R.layout.zjj_homework_question_list_item, null);
			h.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
			h.tvContent = (MyTextView) convertView.findViewById(R.id.tvContent);
			h.iv_Image = (ImageView) convertView.findViewById(R.id.ivImage);
			h.video = (TextView) convertView.findViewById(R.id.video);
			h.tvUpdatetime = (TextView) convertView.findViewById(R.id.tvUpdatetime);
			h.replayLayout = (LinearLayout) convertView.findViewById(R.id.replayLayout);
			h.btReply = convertView.findViewById(R.id.btReply);
			h.pictgrid=(MyGridView) convertView.findViewById(R.id.pictgrid);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// Both branches below fill this by URL-decoding the writer's small head URL, and the
		// avatar loader further down receives the result.
		String headimgUrl = "";
		
//		临时,判断是否正在发送
		if (item.id == null || "".equals(item.id)){
			// A missing writer brief is created from the current user's name and photo and kept on
			// the item, so the name and avatar lines after the branch always have a writer to read
			// for sending rows.
			if (item.writerbrief == null){
				item.writerbrief = new WriterBrief();
				item.writerbrief.name = Constant.getName();
				item.writerbrief.headsmallurl = Constant.getPhoto();
			}
			h.tvUpdatetime.setText("正在发送...");
			// 音频
			final String audiourl = item.audiourl;
			try {
				 headimgUrl = URLDecoder.decode(item.writerbrief.headsmallurl,"UTF-8");
				if (audiourl == null || "".equals(audiourl)) {
					h.video.setVisibility(View.GONE);
				} else {
					h.video.setVisibility(View.VISIBLE);

					// An audio URL containing a percent sign is decoded once, so a%20b.mp3 becomes
					// "a b.mp3"; a URL without % is used as is.
					final String url = audiourl.contains("%") ? URLDecoder
							.decode(item.audiourl, "UTF-8") : audiourl;
					h.video.setVisibility(View.VISIBLE);
					h.video.setText(item.audiolen + "秒");
					h.video.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// A new dialog is built on every tap, using the URL and length
							// captured when the row was bound.
							VoicePlayingDialog dialog = new VoicePlayingDialog(
									mParent.getActivity());
							dialog.setUrl(url);
							dialog.setLen(item.audiolen);
							dialog.show();
							dialog.inValidate();
						}
					});
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
//		图片，
			if(item.imagePaths != null&&item.imagePaths.size()>0){
				for(int i=0;i<item.imagePaths.size();i++){
		 			if(!item.imagePaths.get(i).contains("file://")){
		 				item.imagePaths.set(i, "file://"+item.imagePaths.get(i));
		 			}
		 		}
				MyAdapter adapter=new MyAdapter(item.imagePaths);
				h.pictgrid.setAdapter(adapter);
				h.pictgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 			@Override
		 			public void onItemClick(AdapterView<?> parent, View view,
		 					int position, long id) {
		 				// Only local paths exist on a sending row, so the same list is passed as
		 				// both image lists.
		 				BitmapUtils.displayBigImage(mParent.getContext(), position,
		 						item.imagePaths, item.imagePaths);
		 			}
		 		});
			}
				
		}	else{
			// The relative time is taken from createtime, or from updatetime when createtime is
			// null.
			h.tvUpdatetime.setText(DateUtils.getIntervals(item.createtime == null ? item.updatetime : item.createtime, false));
			final String audiourl = item.audiourl;
			try {
				headimgUrl = URLDecoder.decode(item.writerbrief.headsmallurl,"UTF-8");
				if (audiourl == null || "".equals(audiourl)) {
					h.video.setVisibility(View.GONE);
				} else {
					h.video.setVisibility(View.VISIBLE);

					final String url = audiourl.contains("%") ? URLDecoder
							.decode(item.audiourl, "UTF-8") : audiourl;
					h.video.setVisibility(View.VISIBLE);
					h.video.setText(item.audiolen + "秒");
					h.video.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							VoicePlayingDialog dialog = new VoicePlayingDialog(
									mParent.getActivity());
							dialog.setUrl(url);
							dialog.setLen(item.audiolen);
							dialog.show();
							dialog.inValidate();
						}
					});
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		// For sent rows writerbrief is used as loaded; only sending rows had one filled in above.
		h.tvUsername.setText(item.writerbrief.name);
		h.tvContent.setText(item.message);

		//头像改为显示图片
		ImageLoader.getInstance().displayImage(headimgUrl, h.iv_Image, ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 100));

		// The listener is replaced on every bind, so a recycled row view always acts on the item
		// currently shown.
		h.btReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replies are refused until the question has a server id.
				if (item.id == null || "".equals(item.id)){
					Toast.makeText(mParent.getActivity(), "请等待作业发送完成", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mParent.getActivity(), "提问的Id为：" + item.id , Toast.LENGTH_SHORT).show();
					// The question id reaches the editor through shared Datastore state, not the
					// intent. The callback is set before the editor starts, so completing a reply
					// calls loadDataFromNet. The result is requested on the activity with code
					// 300.
					Datastore.Homework.questionId=item.id;
					mParent.getParent().setReplyCallback(new HomeworkListDetailActivity.ReplyCallback() {
						@Override
						public void onReplyComplete() {
							mParent.loadDataFromNet();
						}
					});
					Intent intent = new Intent(mParent.getActivity(), EditBoxOfSubmitActivity.class);
					intent.putExtra("Title_Value", 3);
					mParent.getActivity().startActivityForResult(intent, 300);
				}
			}
		});
		// Called on every bind so reply lines follow the current item rather than the recycled
		// view.
		tryAdapterReplyViews(item, h.replayLayout);
		
		// Grid visibility is decided only here, from imgsmallurl, or from imagePaths for rows
		// still sending. A recycled row without images hides the grid.
		if(item.imgsmallurl!=null&&item.imgsmallurl.size()>0){//显示图片
			// A fresh grid adapter is built per bind over the thumbnail list, while taps open the
			// full-size list imgurl at the tapped position.
			MyAdapter adapter=new MyAdapter(item.imgsmallurl);
			h.pictgrid.setAdapter(adapter);
			h.pictgrid.setVisibility(View.VISIBLE);
			h.pictgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 			@Override
	 			public void onItemClick(AdapterView<?> parent, View view,
	 					int position, long id) {
	 				BitmapUtils.displayBigImage(mParent.getContext(), position,
	 						item.imgurl, item.imgsmallurl);
	 			}
	 		});
		}else if((item.id == null || "".equals(item.id)) && item.imagePaths != null && item.imagePaths.size()>0){
			// The grid adapter for a sending row was already set in the sending branch above, so
			// only visibility is needed here.
			h.pictgrid.setVisibility(View.VISIBLE);
		}else{
			h.pictgrid.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The layout is cleared in both branches, so a recycled row never keeps another question's
	 * replies, and then one line is inflated per reply. Each line is an HTML template whose
	 * placeholders get the writer name, the message and the relative createtime, coloured by font
	 * tags. For example, writer A and message ok yield "A：ok" followed by the interval in light
	 * grey.
	 */
	private void tryAdapterReplyViews(QuestionListResult.Question item, LinearLayout layout) {
		if(item.reply != null) {
			layout.removeAllViews();
			for(QuestionListResult.Reply r : item.reply) {
				View v = LayoutInflater.from(mParent.getContext()).inflate(R.layout.zjj_homework_question_list_reply_item, null);
				MyTextView tvContent = (MyTextView) v.findViewById(R.id.tvContent);
				
				String text = "<font color=#3399ff>{writername}：</font><font color=#666666>{message}</font>&nbsp;&nbsp;<font color=#cccccc>{updatetime}</font>";
				text = text.replace("{writername}", r.writername)
						.replace("{message}", r.message)
						.replace("{updatetime}", DateUtils.getIntervals(r.createtime, false));
				tvContent.setText(Html.fromHtml(text));
				
				layout.addView(v);
			}
		} else {
			layout.removeAllViews();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	/**
	 * Cached child views of one question row, stored as that row view's tag.
	 */
	class Holder {
		TextView video;
		TextView tvUpdatetime;
		TextView tvUsername;
		MyTextView tvContent;
		ImageView iv_Image;
		MyGridView pictgrid;
		
		LinearLayout replayLayout;
		View btReply;
	}
	
	
	
	class MyAdapter extends BaseAdapter
 	{
 		private List<String> imgsmallurl;
 		
 		public MyAdapter(List<String> imgsmallurl)
 		{
 			this.imgsmallurl=imgsmallurl;
 		}
 		@Override
 		public int getCount() 
 		{
 			return imgsmallurl.size();
 		}

 		@Override
 		public Object getItem(int position)
 		{
 			return imgsmallurl.get(position);
 		}

 		@Override
 		public long getItemId(int position) 
 		{
 			return position;
 		}

 		@Override
 		public View getView(int position, View convertView, ViewGroup parent) 
 		{
 			Holder holder;
 			if(convertView == null)
 			{
 				// Inflated against the grid parent with attachToRoot false, so the cell's layout
 				// params apply without adding it twice; the context is the fragment's parent
 				// activity.
 				convertView = LayoutInflater.from(QuestionListAdapter.this.mParent.getParent()).inflate(R.layout.picts_item, parent,false);
 				holder = new Holder();
 				holder.image = (ImageView) convertView.findViewById(R.id.image);
 				
 				convertView.setTag(holder);
 			}
 			else
 			{
 				holder = (Holder)convertView.getTag();
 			}

 			String url = imgsmallurl.get(position);
	 		// The same percent-decoding rule as for audio: only strings containing % are decoded,
	 		// and a failure leaves the URL unchanged.
	 		if(url.contains("%")) {
				try {
					url = URLDecoder.decode(url,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			ImageLoader.getInstance().displayImage(url, holder.image, ImageLoaderUtil.getDisplayImageOptions(R.drawable.picts_default));
 			
 			return convertView;
 		}    	

 		class Holder
 		{
 			ImageView image;
 		}
 	}
	
}
