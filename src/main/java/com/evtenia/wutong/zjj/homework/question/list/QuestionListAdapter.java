/*
 * Binds a list of question entries to ListView rows for a QuestionListFragment. Each row shows the
 * writer's name, head image, message, elapsed time, an optional audio label, a thumbnail grid and
 * the replies below it. getView reuses row views through a Holder kept in the view tag, so every
 * bind must reset each part itself. Tapping reply stores the question id in Datastore, registers a
 * reload callback on the fragment's parent and starts the editor activity for a result. The inner
 * MyAdapter feeds one question's small image URLs into the row's grid.
 */
package com.evtenia.wutong.zjj.homework.question.list;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.BitmapUtils;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.views.MyGridView;
import com.evtenia.wutong.views.VoicePlayingDialog;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.WriterBrief;
import com.evtenia.wutong.zjj.entities.results.QuestionListResult;
import com.evtenia.wutong.zjj.homework.list.detail.HomeworkListDetailActivity;
import com.evtenia.wutong.zjj.student.homework.list.detail.EditBoxOfSubmitActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

	private QuestionListFragment mParent;
	/**
	 * Held by reference and read again on every count, item lookup and bind.
	 */
	private List<QuestionListResult.Question> items;

	public QuestionListAdapter(QuestionListFragment mParent, List<QuestionListResult.Question> items) {
		this.mParent = mParent;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QuestionListResult.Question item = items.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mParent.getContext()).inflate(R.layout.zjj_homework_question_list_item,
					parent, false);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
			holder.tvUpdatetime = (TextView) convertView.findViewById(R.id.tvUpdatetime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.replayLayout = (LinearLayout) convertView.findViewById(R.id.replayLayout);
			holder.btReply = convertView.findViewById(R.id.btReply);
			holder.pictgrid = (MyGridView) convertView.findViewById(R.id.pictgrid);
			holder.video = (TextView) convertView.findViewById(R.id.video);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		// A question with no writer info gets one built from Constant.getName() and
		// Constant.getPhoto(). The item itself is changed, so later binds of the same question
		// skip this, and the head URL below is read from a non-null writerbrief.
		if (item.writerbrief == null) {
			item.writerbrief = new WriterBrief();
			item.writerbrief.name = Constant.getName();
			item.writerbrief.headsmallurl = Constant.getPhoto();
		}
		holder.tvUsername.setText(item.writerbrief.name);
		holder.tvContent.setText(item.message);
		holder.tvUpdatetime.setText(DateUtils.getIntervals(item.updatetime, false));
		String audiourl = item.audiourl;
		// A null or empty URL hides the label. The else branch is needed because a recycled row
		// may still show the previous item's label and click listener.
		if (!(audiourl == null || "".equals(audiourl))) {
			holder.video.setVisibility(View.VISIBLE);
			// Only URLs containing a percent sign are decoded, e.g. "a%20b.mp3" becomes "a b.mp3".
			// If decoding throws, the raw URL is kept.
			if (audiourl.contains("%")) {
				try {
					audiourl = URLDecoder.decode(audiourl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Copied into a final local so the click listener can capture the decoded value.
			final String url = audiourl;
			holder.video.setVisibility(View.VISIBLE);
			// The length is shown with the 秒 suffix, e.g. audiolen 12 gives "12秒".
			holder.video.setText(item.audiolen + "秒");
			holder.video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VoicePlayingDialog dialog = new VoicePlayingDialog(mParent.getActivity());
					dialog.setUrl(url);
					dialog.setLen(item.audiolen);
					dialog.show();
					dialog.inValidate();
				}
			});
		} else
			holder.video.setVisibility(View.GONE);
		String headurl = item.writerbrief.headsmallurl;
		if (headurl.contains("%")) {
			try {
				headurl = URLDecoder.decode(headurl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Loads asynchronously into the row's ImageView, with options built from the head_default
		// drawable.
		ImageLoader.getInstance().displayImage(headurl, holder.ivImage,
				ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 120));
		// The listener is replaced on every bind so it captures the current item, not the item the
		// recycled row showed first.
		holder.btReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id goes into the shared static field and the callback is registered before
				// the editor starts, so both are in place when the reply is done. onReplyComplete
				// then refetches the whole list through the fragment.
				Datastore.Homework.questionId = item.id;
				mParent.getParent().setReplyCallback(new HomeworkListDetailActivity.ReplyCallback() {
					@Override
					public void onReplyComplete() {
						mParent.loadDataFromNet();
					}
				});
				Intent intent = new Intent(mParent.getActivity(), EditBoxOfSubmitActivity.class);
				intent.putExtra("Title_Value", 3);
				// Started from the fragment's activity with request code 300, so the result is
				// delivered to that activity.
				mParent.getActivity().startActivityForResult(intent, 300);
			}
		});
		tryAdapterReplyViews(item, holder.replayLayout);
		// The grid shows only for a non-empty small-URL list, and a fresh MyAdapter is built on
		// each bind. A tap hands the tapped position, with both the full and small URL lists, to
		// BitmapUtils.displayBigImage.
		if (item.imgsmallurl != null && item.imgsmallurl.size() > 0) {
			MyAdapter adapter = new MyAdapter(item.imgsmallurl);
			holder.pictgrid.setVisibility(View.VISIBLE);
			holder.pictgrid.setAdapter(adapter);
			holder.pictgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BitmapUtils.displayBigImage(mParent.getActivity(), position, item.imgurl, item.imgsmallurl);
				}
			});
		} else
			holder.pictgrid.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * The layout is always emptied first, because a recycled row still holds the previous item's
	 * replies. One inflated reply row is then added per Reply. Writer name and message are escaped
	 * with htmlEncode before being put into the template, so a message such as "<b>" shows as text
	 * rather than as markup.
	 */
	private void tryAdapterReplyViews(QuestionListResult.Question item, LinearLayout replyLayout) {
		if (item.reply != null) {
			replyLayout.removeAllViews();
			for (QuestionListResult.Reply reply : item.reply) {
				View replyView = LayoutInflater.from(mParent.getContext()).inflate(
						R.layout.zjj_homework_question_list_reply_item, replyLayout, false);
				TextView tvContent = (TextView) replyView.findViewById(R.id.tvContent);
				String contentHtml = "<font color=#3399ff>{writername}：</font><font color=#666666>{message}</font>&nbsp;&nbsp;<font color=#cccccc>{updatetime}</font>";
				contentHtml = contentHtml.replace("{writername}", TextUtils.htmlEncode(reply.writername))
						.replace("{message}", TextUtils.htmlEncode(reply.message))
						.replace("{updatetime}", DateUtils.getIntervals(item.updatetime, false));
				tvContent.setText(Html.fromHtml(contentHtml));
				replyLayout.addView(replyView);
			}
		} else
			replyLayout.removeAllViews();
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply the positions.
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
		TextView tvUsername;
		TextView tvUpdatetime;
		TextView video;
		TextView tvContent;
		ImageView ivImage;
		LinearLayout replayLayout;
		View btReply;
		MyGridView pictgrid;
	}

	/**
	 * Grid adapter for one question's small image URLs. Each cell is reused through its own Holder
	 * in the view tag.
	 */
	class MyAdapter extends BaseAdapter {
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
				convertView = LayoutInflater.from(mParent.getParent()).inflate(R.layout.picts_item, parent, false);
				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			// Decoded the same way as in the row, e.g. "x%2Fy.jpg" becomes "x/y.jpg", before being
			// loaded into the cell.
			String url = imgsmallurl.get(position);
			if (url.contains("%")) {
				try {
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			ImageLoader.getInstance().displayImage(url, holder.image, ImageLoaderUtil.getDisplayImageOptions());
			return convertView;
		}
	}
}
