/*
 * Binds a list of homework submissions to rows that show the writer's avatar, name, time, message
 * text, an optional audio button and an optional thumbnail grid. A row whose id is non-empty is
 * bound from server fields such as audiourl, imgsmallurl and createtime. Otherwise it is treated
 * as a local send still in progress, using audioPath and imagePaths and the label "正在发送...". The
 * nested MyAdapter feeds one submission's image URLs into the row's grid. Tapping a thumbnail
 * hands its position and URL lists to BitmapUtils.displayBigImage, and tapping the audio label
 * opens a VoicePlayingDialog.
 */
package com.evtenia.wutong.zjj.homework.marking.list.adapter;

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
import com.evtenia.wutong.views.VoicePlayingDialog;
import com.evtenia.wutong.zjj.entities.WriterBrief;
import com.evtenia.wutong.zjj.entities.results.HomeworkMarkingListResult.Submission;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class MarkingListAdapter extends BaseAdapter {

	public static final int ITEM_TYPE_SUBMIT = 1;
	public static final int ITEM_TYPE_MARKING = 2;


		
	private List<Submission> items;

	private Activity context;

	public MarkingListAdapter(Activity context, List<Submission> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class Holder {
		TextView audio;
		TextView tvUsername;
		TextView tvUpdateTime;
		TextView tvContent;
		ImageView ivImage;
		MyGridView pictgrid;
	}

	/**
	 * Reassigned each time a row with images is bound; each grid keeps its own instance through
	 * setAdapter.
	 */
	private MyAdapter adapter;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflated with a null parent, so the parent's layout params are not applied to the
			// root view.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zjj_homework_marking_list_item_student, null);
			
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tvUsername);
			holder.tvUpdateTime = (TextView) convertView
					.findViewById(R.id.tvUpdatetime);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.pictgrid = (MyGridView) convertView
					.findViewById(R.id.pictgrid);
			
			holder.audio = (TextView) convertView.findViewById(R.id.video);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Submission item = items.get(position);

		// An id that is neither null nor "" marks data returned by the server. Any other item was
		// created locally and is still sending.
		if (item.id != null && !"".equals(item.id)) {// 服务器返回的数据
			holder.tvUpdateTime
					.setText(DateUtils.getIntervals(item.createtime, false));

			String url = "";
			String url2 = item.audiourl;
			try {
				// The avatar URL is percent-decoded as UTF-8. If decoding throws, url stays "" and
				// the catch skips the audio setup for this bind.
				url = URLDecoder.decode(item.writerbrief.headsmallurl.replace(
						"https://app.example/", "https://app.example/"), "UTF-8");
				if (url2 != null && !"".equals(url2)) {
					url2 = URLDecoder.decode(item.audiourl, "UTF-8");
					// Copied into a final local so the click listener can capture the decoded URL.
					final String s = url2;
					holder.audio.setVisibility(View.VISIBLE);
					// Shows the length with the seconds suffix, e.g. audiolen 12 gives "12秒".
					holder.audio.setText(item.audiolen + "秒");
					holder.audio.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VoicePlayingDialog dialog = new VoicePlayingDialog(
									context);
							dialog.setUrl(s);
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

			// RoundedBitmapDisplayer(100) rounds the corners with a 100 px radius, which turns a
			// small avatar into a circle.
			DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(
					new RoundedBitmapDisplayer(100)).build();
			ImageLoader.getInstance().displayImage(url, holder.ivImage, options);

			// Both branches set the grid's visibility, so a recycled row never keeps another
			// item's thumbnails.
			if (item.imgsmallurl != null && item.imgsmallurl.size() > 0) {
				adapter = new MyAdapter(item.imgsmallurl);
				holder.pictgrid.setVisibility(View.VISIBLE);
				holder.pictgrid.setAdapter(adapter);
				holder.pictgrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				holder.pictgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped position indexes the full-size imgurl list alongside the
						// imgsmallurl thumbnails.
						BitmapUtils.displayBigImage(context, position,
								item.imgurl, item.imgsmallurl);
					}
				});
			} else {
				holder.pictgrid.setVisibility(View.GONE);
			}
		} else {// 新发送的

			// A pending item without a writer gets one built from Constant. Storing it on the item
			// means later binds reuse the same object.
			if (item.writerbrief == null) {
				item.writerbrief = new WriterBrief();
				item.writerbrief.name = Constant.getName();
				item.writerbrief.headsmallurl = Constant.getPhoto();
			}
			holder.tvUpdateTime.setText("正在发送...");

			String url = "";
			String url2 = item.audioPath; //本地音频文件
			try {
				url = URLDecoder.decode(item.writerbrief.headsmallurl.replace("https://app.example/", "https://app.example/"), "UTF-8");
				if (url2 != null && !"".equals(url2)) {
					// A local path is decoded only when it contains '%'.
					if(url2.contains("%")){
						url2 = URLDecoder.decode(url2, "UTF-8");
					}
					final String s = url2;
					holder.audio.setVisibility(View.VISIBLE);
					holder.audio.setText(item.audiolen + "秒");
					holder.audio.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VoicePlayingDialog dialog = new VoicePlayingDialog(
									context);
							dialog.setUrl(s);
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
			DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(
					new RoundedBitmapDisplayer(100)).build();
			ImageLoader.getInstance().displayImage(url, holder.ivImage, options);

			if (item.imagePaths != null && item.imagePaths.size() > 0) {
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
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Local items have no separate thumbnails, so the same list serves as both
						// the full-size and small image lists.
						BitmapUtils.displayBigImage(context, position,
								item.imagePaths, item.imagePaths);
					}
				});
			} else {
				holder.pictgrid.setVisibility(View.GONE);
			}
		}
		// Falls back to Constant.getName() when the writer has no name.
		holder.tvUsername.setText(item.writerbrief.name==null?Constant.getName():item.writerbrief.name);
		holder.tvContent.setText(item.message);
		
		return convertView;
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Holds the single ImageView of a thumbnail cell so recycled cells skip the lookup.
		 */
		class Holder {
			ImageView image;
		}

		private List<String> imgsmallurl;

		public MyAdapter(List<String> imgsmallurl) {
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
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.picts_item, parent, false);
				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String url = imgsmallurl.get(position);
			// Only strings containing '%' are decoded. A malformed escape throws
			// IllegalArgumentException, which is caught, and the raw string is then loaded.
			if(url.contains("%")){
				try {
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			ImageLoader.getInstance().displayImage(url, holder.image,
					ImageLoaderUtil.getDisplayImageOptions());
			return convertView;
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
	public int getItemViewType(int position) {
		// Returns the submission's own type field unchanged as the view type.
		return items.get(position).type;
	}

	@Override
	public int getCount() {
		return items.size();
	}

}
