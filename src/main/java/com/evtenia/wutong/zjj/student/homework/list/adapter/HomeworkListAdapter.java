/*
 * Binds each Remind to a row showing the writer's avatar and name, a relative update time, the
 * message, a voice marker and up to three thumbnails. The constructor keeps the caller's list
 * itself, so callers update rows by changing that list and calling notifyDataSetChanged. getView
 * reuses recycled rows through a Holder stored as the view's tag. For that reason every call sets
 * each row's visibility states again, so a recycled row never keeps the previous item's markers or
 * thumbnails.
 */
package com.evtenia.wutong.zjj.student.homework.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.zjj.entities.Remind;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class HomeworkListAdapter extends BaseAdapter {

	private Context context;
	private List<Remind> items;

	public HomeworkListAdapter(Context context, List<Remind> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The view lookups run once per inflated row; recycled rows take them from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zjj_student_homework_list_item, parent, false);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.tvTeacher = (TextView) convertView.findViewById(R.id.tvTeacher);
			holder.tvUpdateTime = (TextView) convertView.findViewById(R.id.tvUpdateTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.ivHasVoice = convertView.findViewById(R.id.ivHasVoice);
			holder.imgContainer0 = convertView.findViewById(R.id.imgContainer0);
			holder.imgs[0] = (ImageView) convertView.findViewById(R.id.img0);
			holder.imgs[1] = (ImageView) convertView.findViewById(R.id.img1);
			holder.imgs[2] = (ImageView) convertView.findViewById(R.id.img2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Remind item = items.get(position);
		String headImageUrl = "";
		try {
			// headsmallurl is URL-decoded as UTF-8 before loading, and head_default is used as the
			// avatar placeholder.
			headImageUrl = URLDecoder.decode(item.writerbrief.headsmallurl.replace("https://app.schoolapp.example/", "https://app.schoolapp.example/"), "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		ImageLoader.getInstance().displayImage(headImageUrl, holder.ivImage,
				ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 140));

		holder.tvTeacher.setText(item.writerbrief.name);
		holder.tvUpdateTime.setText(DateUtils.getIntervals(item.updatetime, false));
		holder.tvContent.setText(item.message);

		// TextUtils.isEmpty treats null and "" alike, so either one hides the voice marker.
		holder.ivHasVoice.setVisibility(TextUtils.isEmpty(item.audiourl) ? View.GONE : View.VISIBLE);

		if (item.imgsmallurl != null && item.imgsmallurl.length > 0) {
			// Capped at the three image slots; 5 urls give 3 thumbnails, 2 urls give 2.
			int picLength = 0;
			if (item.imgsmallurl.length >= 3) {
				picLength = 3;
			} else {
				picLength = item.imgsmallurl.length;
			}
			for (int i = 0; i < picLength; i++) {
				String imgUrl = item.imgsmallurl[i];
				try {
					imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
					// A decoded url that is null or empty hides its slot with GONE.
					if (imgUrl != null && !"".equals(imgUrl)) {
						holder.imgs[i].setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imgUrl, holder.imgs[i],
								ImageLoaderUtil.getDisplayImageOptions(R.drawable.picts_default));
					} else {
						holder.imgs[i].setVisibility(View.GONE);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Unused slots become INVISIBLE, which keeps their layout space. With 2 urls, slot 2
			// is hidden but still takes room.
			if (picLength < 3) {
				for (int i = picLength; i < 3; i++) {
					holder.imgs[i].setVisibility(View.INVISIBLE);
				}
			}
			holder.imgContainer0.setVisibility(item.imgsmallurl.length > 0 ? View.VISIBLE : View.GONE);
		} else {
			// A null or empty array hides the whole container. A recycled row may have shown it,
			// so it must be hidden here.
			holder.imgContainer0.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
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

	class Holder {
		ImageView ivImage;
		TextView tvTeacher;
		TextView tvUpdateTime;
		TextView tvContent;
		View ivHasVoice;

		View imgContainer0;
		/**
		 * Three slots, matching img0 to img2 and the cap of three applied in getView.
		 */
		final ImageView[] imgs = new ImageView[3];
	}
}
