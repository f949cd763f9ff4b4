/*
 * Binds a list of Remind entries to homework list rows, reusing each row's views through a Holder
 * stored in the view's tag. A null entry shows only the s_t block and hides the rest of the row.
 * An entry with a non-empty id is treated as posted: up to three thumbnails load from decoded
 * URLs, and the row shows either a schedule interval or the comment and submission counts, plus a
 * class and recipient label. An entry without an id is treated as still sending: thumbnails come
 * from local paths, a click shows a toast, and the label comes from class_name_string.
 */
package com.evtenia.wutong.zjj.homework.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.dao.ConstactsDao;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.zjj.entities.Remind;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * getView assumes that every entry in items is either null or a Remind, and it depends on the
 * three image slots declared in Holder.
 */
public class HomeworkListAdapter extends BaseAdapter {
	/**
	 * This is the caller's list reference, not a copy, so changes made to it show up after
	 * notifyDataSetChanged. Null entries are allowed and render as the s_t row.
	 */
	private List<Remind> items;
	private Context context;

	public HomeworkListAdapter(Context context, List<Remind> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This can be null, and the null case gets its own layout below.
		final Remind item = items.get(position);
		Holder holder;
		// Views are looked up only when a row is first inflated. A recycled row reuses the Holder
		// kept in its tag, so every branch below must reset each view it shows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zjj_homework_list_item, null);
			holder = new Holder();
			holder.lin_sending_Invalid = (LinearLayout) convertView
					.findViewById(R.id.lin_sending_Invalid);
			holder.tvUpdateTime = (TextView) convertView
					.findViewById(R.id.tvUpdateTime);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.tvClassName = (TextView) convertView
					.findViewById(R.id.tvClassName);
			holder.tvPiyue = (TextView) convertView.findViewById(R.id.tvPiyue);
			holder.tvTijiao = (TextView) convertView
					.findViewById(R.id.tvTijiao);
			holder.tvWeiTijiao = (TextView) convertView
					.findViewById(R.id.tvWeitijiao);
			holder.ivHasVoice = convertView.findViewById(R.id.ivHasVoice);

			holder.imgContainer0 = convertView.findViewById(R.id.imgContainer0);

			holder.imgs[0] = (ImageView) convertView.findViewById(R.id.img0);
			holder.imgs[1] = (ImageView) convertView.findViewById(R.id.img1);
			holder.imgs[2] = (ImageView) convertView.findViewById(R.id.img2);

			holder.piyue_layout = (LinearLayout)convertView.findViewById(R.id.piyue_layout);
			holder.layout_top = (RelativeLayout)convertView.findViewById(R.id.layout_top);
			holder.layout_content = (LinearLayout)convertView.findViewById(R.id.layout_content);
			holder.s_line = convertView.findViewById(R.id.s_line);
			holder.s_t = (RelativeLayout)convertView.findViewById(R.id.st_rel);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled row may still carry the toast listener from an earlier sending row, so the
		// listener is cleared before binding.
		convertView.setOnClickListener(null);
		convertView.setClickable(false);
		if(item == null) {
			holder.s_line.setVisibility(View.GONE);
			holder.s_t.setVisibility(View.VISIBLE);
			holder.piyue_layout.setVisibility(View.GONE);
			holder.layout_top.setVisibility(View.GONE);
			holder.layout_content.setVisibility(View.GONE);
		}else{
			// These visibilities are reset because a recycled row may come from the null branch,
			// which hid these sections.
			holder.s_line.setVisibility(View.GONE);
			holder.s_t.setVisibility(View.GONE);
			holder.piyue_layout.setVisibility(View.VISIBLE);
			holder.layout_top.setVisibility(View.VISIBLE);
			holder.layout_content.setVisibility(View.VISIBLE);
			// 赋值
			if (!TextUtils.isEmpty(item.id)) {
				// 如果是正常状态,则要加载图片
				if (item.imgsmallurl != null && item.imgsmallurl.length > 0) {
					// 渐进显示图片
					int picLen = item.imgsmallurl.length >= 3 ? 3
							: item.imgsmallurl.length;
					// picLen caps the count at three, matching imgs. For example, 5 URLs load into
					// 3 slots, while 2 URLs fill slots 0 and 1 and leave slot 2 hidden below.
					for (int i = 0; i < picLen; i++) {
						String imgUrl = item.imgsmallurl[i];
						final int pos = i;
						try {
							// The stored small-image URLs are percent-encoded and are decoded
							// before loading. UTF-8 is always supported, so the catch below is not
							// reached for this charset.
							final String url = URLDecoder.decode(imgUrl, "UTF-8");
							if (url != null && !"".equals(url)) {
								holder.imgs[i].setVisibility(View.VISIBLE);
								// Loading waits until the view is about to draw. The listener
								// removes itself first so it runs once per registration, and
								// returning true lets the draw proceed.
								holder.imgs[i].getViewTreeObserver()
										.addOnPreDrawListener(
												new ViewTreeObserver.OnPreDrawListener() {
													@Override
													public boolean onPreDraw() {
														holder.imgs[pos]
																.getViewTreeObserver()
																.removeOnPreDrawListener(
																		this);
														try{
															ImageLoader.getInstance()
																	.displayImage(
																			url,
																			holder.imgs[pos],
																			ImageLoaderUtil
																			.getDisplayImageOptions());
														}catch (Exception e){
															e.printStackTrace();
														}


														return true;
													}
												});
							} else {
								holder.imgs[i].setVisibility(View.GONE);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					// Unused slots are set INVISIBLE rather than GONE, so the filled thumbnails
					// keep their positions in the row.
					if (picLen < 3) {
						for (int i = picLen; i < 3; i++) {
							holder.imgs[i].setVisibility(View.INVISIBLE);
						}
					}

					holder.imgContainer0
							.setVisibility(item.imgsmallurl.length > 0 ? View.VISIBLE
									: View.GONE);
				} else {
					holder.imgContainer0.setVisibility(View.GONE);
				}

				// A non-empty schedule shows DateUtils.getIntervals with true and hides the
				// counts. Otherwise updatetime is used with false and the commented, submitted and
				// unsubmitted counts are shown.
				if (item.schedule != null && !item.schedule.equals("")) {
					holder.piyue_layout.setVisibility(View.GONE);
					String content = DateUtils.getIntervals(item.schedule, true);
					holder.tvUpdateTime.setText(content);
				} else {
					String content = DateUtils.getIntervals(item.updatetime,
							false);
					// 添加发送时间
					holder.tvUpdateTime.setText(content);

					holder.piyue_layout.setVisibility(View.VISIBLE);
					holder.tvPiyue.setText("已批阅：" + String.valueOf(item.commented));
					holder.tvTijiao.setText("已提交："
							+ String.valueOf(item.submitted));
					holder.tvWeiTijiao.setText("未提交："
							+ String.valueOf(item.unsubmitted));
				}

				CharSequence text = "";
				// The label is chosen as follows. With classes [A] and 30 userids it reads
				// "A(共30人)". With only the userids it reads "(共30人)". With only classes it reads
				// "A". With neither it shows the "数据有误" text.
				if (item.classes != null && item.classes.size() > 0
						&& item.userids != null && item.userids.size() > 0) {
					text = item.classes.get(0).name + "(共"
							+ item.userids.size() + "人)";
				} else if (item.userids != null && item.userids.size() > 0) {
					text = "(共" + item.userids.size() + "人)";
				} else if (item.classes != null && item.classes.size() > 0) {
					text = item.classes.get(0).name;
				} else {
					text = "数据有误";
				}

				holder.tvClassName.setText(text);

				// Posted rows make lin_sending_Invalid non-focusable. Sending rows set it
				// focusable further down.
				holder.lin_sending_Invalid.setFocusable(false);
				holder.lin_sending_Invalid.setFocusableInTouchMode(false);

				holder.ivHasVoice.setVisibility(TextUtils.isEmpty(item.audiourl)
						? View.GONE : View.VISIBLE);
			} else {// 发送中
				// Only sending rows get a click listener, and the reset at the top of getView
				// removes it when the view is reused.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(context, "该提醒正在发送,稍后查看", 1000).show();
					}
				});
				if (item.imagePaths != null && item.imagePaths.size() > 0) {
					int picLen = item.imagePaths.size() >= 3 ? 3 : item.imagePaths
							.size();
					for (int i = 0; i < picLen; i++) {
						if (!item.imagePaths.get(i).contains("file://")) {
							item.imagePaths.set(i,
									"file://" + item.imagePaths.get(i));
						}
						final String imagePath = item.imagePaths.get(i);

						if (imagePath != null && !"".equals(imagePath)) {
							holder.imgs[i].setVisibility(View.VISIBLE);
							final int pos = i;
							holder.imgs[i].getViewTreeObserver()
									.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
										@Override
										public boolean onPreDraw() {
											holder.imgs[pos].getViewTreeObserver()
													.removeOnPreDrawListener(this);
											try {
												// Unlike the posted branch, no display options are
												// passed here, so the loader's defaults apply.
												ImageLoader.getInstance()
														.displayImage(imagePath,
																holder.imgs[pos]);
											}catch (Exception e){
												e.printStackTrace();
											}
											return true;
										}
									});
						} else {
							holder.imgs[i].setVisibility(View.INVISIBLE);
						}

					}

					// Slots past picLen are hidden the same way as in the posted branch.
					if (picLen < 3) {
						for (int i = picLen; i < 3; i++) {
							holder.imgs[i].setVisibility(View.INVISIBLE);
						}
					}

					holder.imgContainer0
							.setVisibility(item.imagePaths.size() > 0 ? View.VISIBLE
									: View.GONE);
				} else {
					holder.imgContainer0.setVisibility(View.GONE);
				}

				// Counts are never shown for sending rows, because the update-time text is fixed.
				holder.piyue_layout.setVisibility(View.GONE);
				holder.tvUpdateTime.setText("正在发送...");
				CharSequence text = "";
				if (item.class_name_string != null
						&& !"".equals(item.class_name_string)) {
					text = item.class_name_string;
				}
				holder.tvClassName.setText(text);
				holder.lin_sending_Invalid.setFocusable(true);
				holder.lin_sending_Invalid.setFocusableInTouchMode(true);

				// The voice icon here checks the local audioPath, while posted rows check
				// audiourl.
				holder.ivHasVoice.setVisibility(TextUtils.isEmpty(item.audioPath)
						? View.GONE : View.VISIBLE);
			}
			// The message text is set for both posted and sending rows, and is skipped only for
			// null entries.
			holder.tvContent.setText(item.message);
		}
		return convertView;
	}

	/**
	 * Builds a comma-joined string of class names, looking up each id through ConstactsDao with
	 * Constant.getId(), and then appends the user count. For example, ids [3,5] with two users
	 * give "n3,n5 共(2)人". A null userlist counts as 0.
	 */
	private CharSequence toClassNames(Context context, List<Integer> list,
			List<Integer> userlist) {
		StringBuffer classNames = new StringBuffer("");
		ConstactsDao dao = new ConstactsDao(context);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				int id = list.get(i);
				if (i > 0) {
					classNames.append(",");
				}
				classNames.append(dao.getClassName(id, Constant.getId()));
			}
		}
		int len = 0;
		if (userlist != null) {
			len = userlist.size();
		}
		classNames.append(" 共(" + len + ")人");
		return classNames.toString();
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not stay stable when the list is reordered.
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
		LinearLayout lin_sending_Invalid;
		TextView tvUpdateTime;
		TextView tvContent;
		TextView tvClassName;
		TextView tvPiyue;
		TextView tvTijiao;
		TextView tvWeiTijiao;
		View ivHasVoice;
		
		RelativeLayout layout_top;
		LinearLayout layout_content;

		/**
		 * This is sized three to match the thumbnail cap in getView.
		 */
		final ImageView[] imgs = new ImageView[3];
		View imgContainer0;
		
		View s_line;
		RelativeLayout s_t;
		
		LinearLayout piyue_layout;
	}

}
