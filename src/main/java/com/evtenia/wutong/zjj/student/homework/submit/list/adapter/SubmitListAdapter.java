package com.evtenia.wutong.zjj.student.homework.submit.list.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.BitmapUtils;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.views.MyGridView;
import com.evtenia.wutong.views.MyTextView;
import com.evtenia.wutong.views.VoicePlayingDialog;
import com.evtenia.wutong.zjj.entities.WriterBrief;
import com.evtenia.wutong.zjj.entities.results.HomeworkMarkingListResult.Submission;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class SubmitListAdapter  extends BaseAdapter {

	/**
	 * Compared against Submission.type; an item whose type is anything other than 2 is drawn as a
	 * submit row.
	 */
	public static final int ITEM_TYPE_SUBMIT = 1;
	public static final int ITEM_TYPE_MARKING = 2;
	
	/**
	 * Used to inflate every row and thumbnail, and as the host for the voice dialog and the
	 * big-image viewer.
	 */
	private Activity context;
	private List<Submission> items;
	
	/**
	 * Replaced on every bind that has thumbnails, so it ends up holding the grid adapter of the
	 * last bound row; each grid keeps its own adapter through setAdapter.
	 */
	private MyAdapter adapter;


	public SubmitListAdapter(Activity context, List<Submission> items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		View view = null;
		//调用不同的条目样式显示
		int type = getItemViewType(position);
		// ListView only passes back a convertView of the same view type, so each branch can cast
		// the tag to Holder and find the views of its own layout.
		switch (type) {
		case ITEM_TYPE_MARKING:
			view = adapterMarkingItem(position, convertView, parent);
			break;
		default:	
			view = adapterSubmitItem(position, convertView, parent);
			break;
		}	
		return view;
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
	public int getItemViewType(int position) {
		// Collapses every type value to 1 or 2, so only two layouts ever reach getView.
		return items.get(position).type == ITEM_TYPE_MARKING ? ITEM_TYPE_MARKING : ITEM_TYPE_SUBMIT;
	}

	@Override
	public int getViewTypeCount() {
		// Gives 2 + 1 = 3, so the returned types 1 and 2 lie within the required range 0 to 2;
		// slot 0 is never used.
		return ITEM_TYPE_MARKING + 1;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Both layouts expose the same six widgets, so one holder class serves both row types.
	 */
	class Holder{
		TextView tvUsername;
		TextView tvUpdateTime;
		MyTextView tvContent;
		ImageView ivImage;
		MyGridView pictgrid;
		TextView audio;
	}
	
	
	
	/**
	 * 我的提交界面，适配器
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View adapterSubmitItem(int position, View convertView,
			ViewGroup parent) {
		final Holder holder;

		if (null == convertView) {
			holder = new Holder();
			// Inflated with a null parent, so the root's XML layout params are not applied and the
			// ListView supplies its own.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zjj_student_homework_submit_list_item, null);

			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tvUsername);
			holder.tvUpdateTime = (TextView) convertView
					.findViewById(R.id.tvUpdatetime);
			holder.tvContent = (MyTextView) convertView
					.findViewById(R.id.tvContent);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.pictgrid = (MyGridView) convertView
					.findViewById(R.id.pictgrid);
			holder.audio = (TextView) convertView.findViewById(R.id.video);
			

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final Submission item = items.get(position);// 获取条目对象数据
		
		// Data is bound on every call, so a recycled row always shows the item at this position.
		{
			// A non-null, non-empty id marks an item already stored on the server; anything else
			// is a pending item still being sent.
			if (item.id != null && !"".equals(item.id)) {
				holder.tvUpdateTime.setText(DateUtils.getIntervals(
						items.get(position).createtime, false));

				String headImageUrl = "";
				String audiourl = item.audiourl;
				// 填充数据
				try {
					// writerbrief and headsmallurl must be non-null here; only
					// UnsupportedEncodingException is caught, so a NullPointerException would
					// escape getView.
					headImageUrl = URLDecoder.decode(item.writerbrief.headsmallurl.replace("https://app.example/","https://app.example/"),
							"UTF-8");
					if (null != audiourl && !"".equals(audiourl)) {
						// Server audio URLs are always URL-decoded, so for example "%2F" becomes
						// "/".
						audiourl = URLDecoder.decode(item.audiourl, "UTF-8");
						// The anonymous listener can only capture a final local, hence the copy.
						final String url = audiourl;
						holder.audio.setVisibility(View.VISIBLE);
						// Shows the length in seconds, for example audiolen 12 gives "12秒".
						holder.audio.setText(new StringBuilder().append(item.audiolen).append("秒").toString());
						holder.audio.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								VoicePlayingDialog dialog = new VoicePlayingDialog(
										context);
								dialog.setUrl(url);
								dialog.setLen(item.audiolen);
								dialog.show();
								dialog.inValidate();
							}
						});
					} else {
						holder.audio.setVisibility(View.GONE);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// *************图片的加载*****************************
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(100)).build();
				// The options are rebuilt on every bind and round the avatar's corners with a
				// 100-pixel radius.
				ImageLoader.getInstance().displayImage(headImageUrl,holder.ivImage, options);

				// 图片的点击事件
				if (item.imgsmallurl != null && item.imgsmallurl.size() > 0) {
					adapter = new MyAdapter(item.imgsmallurl);
					holder.pictgrid.setVisibility(View.VISIBLE);
					holder.pictgrid.setAdapter(adapter);
					holder.pictgrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
					holder.pictgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// This position is the index of the tapped thumbnail, not the row; it
							// shadows the row position and is passed with both the full-size and
							// the small URL lists.
							BitmapUtils.displayBigImage(context, position,
									item.imgurl, item.imgsmallurl);

						}
					});
				} else {
					holder.pictgrid.setVisibility(View.GONE);
				}

			}
			
			else{
				
			   //writerbrief 为空时，用当前用户的名字和头像填充
               if(item.writerbrief==null){
            	 // The brief is written onto the item itself, so later binds and the name set
            	 // after the branches find it already filled.
            	 item.writerbrief=new WriterBrief();
                 item.writerbrief.name=Constant.getName();
                 item.writerbrief.headsmallurl=Constant.getPhoto();
               }
               
            	   
            	// Pending items show this fixed label instead of a time.
            	holder.tvUpdateTime.setText("正在发送...");
            	
            	
            	String headImageUrl = "";
    			// Pending items play from the local recording path rather than a server URL.
    			String audiourl = item.audioPath;
    			// 填充数据
    			try {
					headImageUrl = URLDecoder.decode(item.writerbrief.headsmallurl.replace("https://app.example/","https://app.example/"),
							"UTF-8");
    				if (null != audiourl && !"".equals(audiourl)) {
    					// The path is decoded only if it contains '%', so a plain path such as
    					// "/sdcard/rec.amr" passes through unchanged.
    					if (audiourl.contains("%")) {
							audiourl = URLDecoder.decode(audiourl, "UTF-8");
						}
    					final String url = audiourl;
    					holder.audio.setVisibility(View.VISIBLE);
    					holder.audio.setText(new StringBuilder().append(item.audiolen).append("秒").toString());
    					holder.audio.setOnClickListener(new View.OnClickListener() {

    						@Override
    						public void onClick(View v) {
    							VoicePlayingDialog dialog = new VoicePlayingDialog(
    									context);
    							dialog.setUrl(url);
    							dialog.setLen(item.audiolen);
    							dialog.show();
    							dialog.inValidate();
    						}
    					});
    				} else {
    					holder.audio.setVisibility(View.GONE);
    				}
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
    			// *************图片的加载*****************************
    			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(100)).build();
            	ImageLoader.getInstance().displayImage(headImageUrl,holder.ivImage, options);
				// 图片的点击事件
    			if (null != item.imagePaths && item.imagePaths.size() > 0) {
					for (int i = 0; i < item.imagePaths.size(); i++) {
						if (!item.imagePaths.get(i).contains("file://")) {
							item.imagePaths.set(i, "file://" + item.imagePaths.get(i));
						}
					}
    				
    				adapter = new MyAdapter(item.imagePaths);
    				holder.pictgrid.setVisibility(View.VISIBLE);
    				holder.pictgrid.setAdapter(adapter);
    				holder.pictgrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
    				holder.pictgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    					@Override
    					public void onItemClick(AdapterView<?> parent,
    							View view, int position, long id) {
    						// Pending images have only local files, so the same list serves as
    						// both the large and the small list.
    						BitmapUtils.displayBigImage(context, position,
    								item.imagePaths, item.imagePaths);

    					}
    				});
    			} else {
    				holder.pictgrid.setVisibility(View.GONE);
    			}
                
               
			}
			// Runs for both branches; the pending branch has just ensured writerbrief exists,
			// while the server branch relies on the item already carrying one.
			holder.tvUsername.setText(item.writerbrief.name);
    		holder.tvContent.setText(item.message);
		}
		return convertView;
	}

	/**
	 * 授课老师角色的作业界面的数据适配
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View adapterMarkingItem(final int position, View convertView,
			ViewGroup parent) {
		final Holder holder;

		if (null == convertView) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zjj_homework_marking_list_item_teacher, null);

			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tvUsername);
			holder.tvUpdateTime = (TextView) convertView
					.findViewById(R.id.tvUpdatetime);
			holder.tvContent = (MyTextView) convertView
					.findViewById(R.id.tvContent);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.pictgrid = (MyGridView) convertView
					.findViewById(R.id.pictgrid);
			holder.audio = (TextView) convertView.findViewById(R.id.video);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 获取条目对象数据
		final Submission item = items.get(position);

		// Marking rows have no pending state, so writerbrief, createtime and the server URLs are
		// read directly and writerbrief must be non-null.
		holder.tvUsername.setText(item.writerbrief.name);
		holder.tvUpdateTime.setText(DateUtils.getIntervals(
				items.get(position).createtime, false));
		holder.tvContent.setText(item.message);
		String headImageUrl = "";
		String audiourl = item.audiourl;
		// 填充数据
		try {
			headImageUrl = URLDecoder.decode(item.writerbrief.headsmallurl.replace("https://app.example/","https://app.example/"),
					"UTF-8");

			if (null != audiourl && !"".equals(audiourl)) {
				audiourl = URLDecoder.decode(item.audiourl, "UTF-8");
				final String url = audiourl;
				holder.audio.setVisibility(View.VISIBLE);
				holder.audio.setText(new StringBuilder().append(item.audiolen)
						.append("秒").toString());
				holder.audio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VoicePlayingDialog dialog = new VoicePlayingDialog(
								context);
						dialog.setUrl(url);
						dialog.setLen(item.audiolen);
						dialog.show();
						dialog.inValidate();
					}
				});
			} else {
				holder.audio.setVisibility(View.GONE);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// *************图片的加载*****************************
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(100)).build();
		ImageLoader.getInstance().displayImage(headImageUrl, holder.ivImage,
				options);

		// 图片的点击事件
		if (null != item.imgsmallurl && item.imgsmallurl.size() > 0) {
			adapter = new MyAdapter(item.imgsmallurl);
			holder.pictgrid.setVisibility(View.VISIBLE);
			holder.pictgrid.setAdapter(adapter);
			holder.pictgrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.pictgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BitmapUtils.displayBigImage(context, position,
							item.imgurl, item.imgsmallurl);

				}
			});
		} else {
			holder.pictgrid.setVisibility(View.GONE);
		}

		return convertView;
	}
      
	
	class MyAdapter extends BaseAdapter {
		private List<String> imgsmallurl;

		public MyAdapter(List<String> imgsmallurl) {
			super();
			this.imgsmallurl = imgsmallurl;
		}

		@Override
		public int getCount() {
			return imgsmallurl.size();
		}

		@Override
		public Object getItem(int position) {
			return imgsmallurl.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inside MyAdapter, Holder resolves to the nested MyAdapter.Holder with its single
			// image field, not to the outer row holder.
			Holder holder = null;

			if (null == convertView) {
				// Inflating against the parent with attachToRoot false keeps the item's XML layout
				// params inside the grid.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.picts_item, parent, false);
				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			String url = imgsmallurl.get(position);
			if (url.contains("%")) {
				try {
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// Thumbnails use the shared options from ImageLoaderUtil, not the rounded avatar
			// options.
			ImageLoader.getInstance().displayImage(url, holder.image,
					ImageLoaderUtil.getDisplayImageOptions());

			return convertView;
		}

		class Holder {
			ImageView image;
		}
	}
}
