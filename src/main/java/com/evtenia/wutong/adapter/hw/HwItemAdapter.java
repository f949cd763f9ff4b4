/*
 * Binds a list of Remind items to rows of R.layout.hw_item, and shows an empty placeholder for
 * null entries. The constructor reads the screen width once; getView later uses it to size up to
 * three thumbnail images. Each bound row fills the mark counters, the message, the audio area, the
 * thumbnails, a time label and a title built from class names and recipients. The option icon
 * opens PopWindow, and a successful mark updates the Remind's counters in place and redraws the
 * list. A row click stores the remind id in the static RemindContent before opening the info or
 * update screen.
 */
package com.evtenia.wutong.adapter.hw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.remind.IRemarkListener;
import com.evtenia.wutong.activity.remind.PopWindow;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.activity.remind.RemindInfoActivity;
import com.evtenia.wutong.activity.remind.RemindUpdateActivity;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.model.remind.Remind;
import com.evtenia.wutong.model.remind.RemindUser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.AsyncBitmapLoader;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class HwItemAdapter extends BaseAdapter implements INetWorkCallBack {

	private List<Remind> data;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Screen width in pixels, taken from the default display at construction.
	 */
	private int width;

	public HwItemAdapter(LayoutInflater inflater, List<Remind> list) {
		WindowManager windowManager = (WindowManager) inflater.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		width = display.getWidth();
		this.data = list;
		this.inflater = inflater;
		// Only fills the field; getView loads thumbnails through imageLoader.
		loader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Recycled rows are fully rebound here: visibility, listeners and texts are set on every call,
	 * so no state from a previous position remains.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final Remind remind = data.get(position);
		// Holder caches the findViewById lookups and is kept as the row's tag.
		VH vh;
		if (convertView == null) {
			vh = new VH();
			convertView = inflater.inflate(R.layout.hw_item, arg2, false);
			vh.hwTitle = (TextView) convertView.findViewById(R.id.hw_title);
			vh.hwTime = (TextView) convertView.findViewById(R.id.hw_time);
			vh.textMess = (TextView) convertView.findViewById(R.id.message);
			vh.audio = (LinearLayout) convertView.findViewById(R.id.audio);
			vh.image1 = (ImageView) convertView.findViewById(R.id.image1);
			vh.image2 = (ImageView) convertView.findViewById(R.id.image2);
			vh.image3 = (ImageView) convertView.findViewById(R.id.image3);
			vh.acceptedCount = (TextView) convertView.findViewById(R.id.xc);
			vh.rejectedCount = (TextView) convertView.findViewById(R.id.dc);
			vh.questionCount = (TextView) convertView.findViewById(R.id.xxc);
			vh.starCount = (TextView) convertView.findViewById(R.id.wc);
			vh.option = (ImageView) convertView.findViewById(R.id.option);
			vh.emptyView = (RelativeLayout) convertView
					.findViewById(R.id.st_rel);
			vh.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.hwcont);
			vh.titleLayout = (LinearLayout) convertView
					.findViewById(R.id.hwtitle);
			vh.footer = (RelativeLayout) convertView.findViewById(R.id.footer);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}
		// A null entry shows only the empty placeholder view.
		if (remind != null) {
			vh.emptyView.setVisibility(View.GONE);
			vh.contentLayout.setVisibility(View.VISIBLE);
			vh.titleLayout.setVisibility(View.VISIBLE);
			if (remind.getSchedule() != null
					&& "0".equals(remind.getSchedule())) {

			}
			// Marks 1–4 pick icons hwo1–hwo4; any other value, such as 0, keeps hwr4.
			int remark = remind.getMyremark();
			int resid = R.drawable.hwr4;
			switch (remark) {
			case 1:
				resid = R.drawable.hwo1;
				break;
			case 2:
				resid = R.drawable.hwo2;
				break;
			case 3:
				resid = R.drawable.hwo3;
				break;
			case 4:
				resid = R.drawable.hwo4;
				break;
			}
			vh.option.setImageResource(resid);
			vh.option.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PopWindow.pop(arg0, remind.getId(), new IRemarkListener() {

						@Override
						public void ui(int remark, String code,
								String errorMes) {
							// A non-"0" code shows errorMes and leaves the counters unchanged.
							if (!code.equals("0")) {
								CommonUtil.alert(errorMes);
								return;
							}
							// Role "1", "2" or "3" is mapped to a Umeng event name; any other role
							// is sent as the raw value.
							String role = Constant.getRole();
							if (role.equals("1"))
								role = "teacherremark";
							else if (role.equals("2"))
								role = "parentremark";
							else if (role.equals("3"))
								role = "studentremark";
							MobclickAgent
									.onEvent(inflater.getContext(), role);
							int accepted = remind.getAccepted();
							int rejected = remind.getRejected();
							int questionmark = remind.getQuestionmark();
							int star = remind.getStar();
							int myremark = remind.getMyremark();
							// Moves one count from the previous mark to the new one. For example,
							// previous 2 and new 1 gives rejected−1 and accepted+1. A previous
							// mark outside 1–4 decrements nothing, and choosing the same mark
							// again nets zero.
							switch (myremark) {
							case 1:
								accepted--;
								break;
							case 2:
								rejected--;
								break;
							case 3:
								questionmark--;
								break;
							case 4:
								star--;
								break;
							}
							switch (remark) {
							case 1:
								accepted++;
								break;
							case 2:
								rejected++;
								break;
							case 3:
								questionmark++;
								break;
							case 4:
								star++;
								break;
							}
							remind.setMyremark(remark);
							remind.setAccepted(accepted);
							remind.setRejected(rejected);
							remind.setQuestionmark(questionmark);
							remind.setStar(star);
							// Rebinds the visible rows so the icon and counters show the new
							// values.
							notifyDataSetChanged();
						}

					});
				}
			});
			// Sent items show the footer and open RemindInfoActivity. Other items hide the footer
			// and open RemindUpdateActivity, which also receives the whole Remind through
			// RemindContent.setRemind.
			if (remind.getSent() == 1) {
				vh.footer.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						RemindContent.remindId = remind.getId();
						ActivityTools.goNextActivity(inflater.getContext(),
								RemindInfoActivity.class);
					}
				});
			} else {
				vh.footer.setVisibility(View.GONE);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						RemindContent.remindId = remind.getId();
						RemindContent.setRemind(remind);
						ActivityTools.goNextActivity(inflater.getContext(),
								RemindUpdateActivity.class);
					}
				});
			}
			vh.acceptedCount.setText(String.valueOf(remind.getAccepted()));
			vh.rejectedCount.setText(remind.getRejected() + "");
			vh.questionCount.setText(remind.getQuestionmark() + "");
			vh.starCount.setText(remind.getStar() + "");
			vh.textMess.setText(remind.getMessage());

			if (remind.getAudiourl() != null
					&& !"".equals(remind.getAudiourl())) {
				vh.audio.setVisibility(View.VISIBLE);


			} else {
				vh.audio.setVisibility(View.GONE);
			}
			// All three slots are hidden first so a recycled row does not keep thumbnails from an
			// earlier item.
			vh.image1.setVisibility(View.GONE);
			vh.image2.setVisibility(View.GONE);
			vh.image3.setVisibility(View.GONE);
			int size = 0;
			if (remind.getImgsmallurl() != null)
				size = remind.getImgsmallurl().size();
			// At most three images are shown, because get only maps indexes 0–2.
			for (int i = 0; i < size && i < 3; i++) {
				ImageView iv = get(i, vh);
				iv.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams pa = iv.getLayoutParams();
				// Each slot height is a third of the screen width less 20. For example, width 1080
				// gives (1080−20)/3 = 353.
				pa.height = (width - 20) / 3;
				iv.setLayoutParams(pa);
				String imgurl = remind.getImgsmallurl().get(i);
				if (imgurl != null) {
					// The stored URL is percent-decoded before being passed to ImageLoader.
					String url = URLDecoder.decode(imgurl);
					imageLoader.displayImage(url, iv, ImageLoaderUtil
							.getDisplayImageOptions(R.drawable.img_defaultlist));
				}
			}
			// Without a schedule, the label uses updatetime with the flag false; otherwise it uses
			// the schedule with true.
			if (remind.getSchedule() == null) {
				vh.hwTime.setText(DateUtils.getIntervals(remind.getUpdatetime(),
						false));
			} else {
				vh.hwTime.setText(DateUtils.getIntervals(remind.getSchedule(), true));
			}

			String title = "";
			String role = Constant.getRole();
			if (remind.getClasslist() != null) {
				ClassData.instance().getJoinClass();
				ClassData.instance().getOwnerClass();
				// Each class name is followed by "、". An unknown id adds a placeholder only for
				// role "1" and is skipped for other roles.
				for (int cid : remind.getClasslist()) {
					ClassBean c = ClassData.instance().get(cid);
					if (c != null) {
						title = title + c.getName() + "、";
					} else if (role.equals("1")) {
						title = title + "未知班级(已退出)、";
					}
				}
			}
			// With recipients, role "1" appends a count such as "其他3人". Other roles append "我"
			// only if their own id is in the list.
			if (remind.getUserlist() != null
					&& remind.getUserlist().size() > 0) {
				int user_id = Constant.getId();
				if (!role.equals("1")) {
					if (remind.getUserlist().contains(user_id)) {
						title = title + "我";
					}
				} else {
					title = title + "其他" + remind.getUserlist().size() + "人";
				}
			} else {
				// With no recipients the trailing "、" is trimmed, so "A、B、" becomes "A、B".
				if (title.length() > 0)
					title = title.substring(0, title.length() - 1);
			}
			vh.hwTitle.setText(title);
		} else {
			vh.emptyView.setVisibility(View.VISIBLE);
			vh.contentLayout.setVisibility(View.GONE);
			vh.titleLayout.setVisibility(View.GONE);
		}
		return convertView;
	}


	private AsyncBitmapLoader loader;

	private class VH {
		TextView hwTitle;
		TextView hwTime;
		TextView textMess;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView option;
		LinearLayout audio;
		TextView acceptedCount;
		TextView rejectedCount;
		TextView questionCount;
		TextView starCount;
		RelativeLayout emptyView, contentLayout, footer;
		LinearLayout titleLayout;
	}

	/**
	 * Maps slot index 0–2 to the holder's image views and returns null for any other index.
	 */
	private ImageView get(int i, VH vh) {
		switch (i) {
		case 0:
			return vh.image1;
		case 1:
			return vh.image2;
		case 2:
			return vh.image3;
		}
		return null;
	}

	private int update_remark;

	@Override
	public void onNetWorkResponse(int whatCode, Object response) {
		try {
			if (response != null) {
				JSONObject json = new JSONObject((String) response);
				switch (whatCode) {
				case UrlIds.REMART_TASK:
					int code = json.getInt("code");
					if (code == 0) {
						RemindUser user = new RemindUser();
						user.setId(Constant.getId());
						user.setName(Constant.getName());
						switch (update_remark) {
						case 1:
							user.setStar(1);
							break;
						case 2:
							user.setRejected(1);
							break;
						case 3:
							user.setQuestionmark(1);
							break;
						case 4:
							user.setAccepted(1);
							break;
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
