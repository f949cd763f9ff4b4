/*
 * Shows one homework notice and hosts three tabbed fragments: submissions, teacher questions and
 * scores. The notice comes from Datastore.Homework.remind, and adapterItemView fills the header
 * with its text, counts, up to nine thumbnails and an audio clip. The tabs all live in one
 * container and are switched by hiding every fragment but the chosen one, while onPageSelected
 * keeps the tab buttons' selected state in step. A bottom edit box holds a draft grid of pictures
 * and one voice clip, and a DataSetObserver on the grid adapter sets the add buttons after every
 * change. In reply mode the edit box posts text to the reply endpoint, and a registered
 * ReplyCallback is told when the post succeeds.
 */
package com.evtenia.wutong.zjj.homework.list.detail;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.ImageListActivity1;
import com.evtenia.wutong.activity.bean.Classes;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.callback.DialogDismissListener;
import com.evtenia.wutong.util.BitmapUtils;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.views.MyGridView;
import com.evtenia.wutong.views.VoicePlayingDialog;
import com.evtenia.wutong.zjj.base.BaseFragmentActivity;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.entities.Student;
import com.evtenia.wutong.zjj.homework.publish.grid.adapter.PictureGridAdapter;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.PictureGridItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ButtonItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ImageItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.VoiceItem;
import com.evtenia.wutong.zjj.homework.publish.voice.dialog.VoiceRecordDialog;
import com.evtenia.wutong.zjj.homework.question.list.QuestionListFragment;
import com.evtenia.wutong.zjj.homework.score.list.ScoreListFragment;
import com.evtenia.wutong.zjj.homework.submission.list.SubmissionFragment;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class HomeworkListDetailActivity extends BaseFragmentActivity implements OnClickListener, ViewPager.OnPageChangeListener, DialogDismissListener {

	private View btBack;
	// 底部切换标签按钮
	private View btSubmission;
	private View btProblem;

	// 编辑框
	private View vProbar;
	private View btConfirm;
	private View contentLayout;
	private EditText etContent;
	private TextView video;
	private View btPicture;
	private View btVoice;
	private MyGridView gridView;

	private int mode = 3;
	public static Remind remind = new Remind();
	private String content;
	private String videoPath;
	private int videoLen;

	private PictureGridAdapter gridAdapter;
	private List<PictureGridItem> pictsItem;
	private VoiceRecordDialog dialog;

	private List<Fragment> pages;
	private QuestionListFragment questionFragment;

	/**
	 * Set by setReplyCallback and called only from the success handler of replyQuestion; if it is
	 * null, a successful reply notifies nobody.
	 */
	public ReplyCallback replyCallback;

	public void setReplyCallback(ReplyCallback replyCallback) {
		this.replyCallback = replyCallback;
	}
	
	public static interface ReplyCallback {
		void onReplyComplete();
	}

	/**
	 * Keeps a reference to the question list fragment when it attaches, so that onActivityResult
	 * can ask it to reload after result code 302.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			if (fragment instanceof QuestionListFragment) {
				this.questionFragment = (QuestionListFragment) fragment;
			}
		} catch (Exception e) {

		}
		super.onAttachFragment(fragment);
	}

	/**
	 * Holds the tab buttons in the same order as pages, so one index selects both a fragment and
	 * its button.
	 */
	private View[] tabButtons;
	/**
	 * setContentView happens only here, so the findViewById calls in adapterItemView and
	 * initTabPages need this to have run first.
	 */
	@Override
	protected void findViews() {
		setContentView(R.layout.zjj_homework_list_detail_activity);
		btBack = findViewById(R.id.btBack);

		btSubmission = findViewById(R.id.btState);
		btProblem = findViewById(R.id.btProblem);

		vProbar = findViewById(R.id.vProbar_editBox);
		btConfirm = findViewById(R.id.btPublish);
		contentLayout = findViewById(R.id.contentLayout);
		etContent = (EditText) findViewById(R.id.etContent_editBox);
		video = (TextView) findViewById(R.id.video);
		btPicture = findViewById(R.id.btPicture_editBox);
		btVoice = findViewById(R.id.btVoice_editBox);
		gridView = (MyGridView) findViewById(R.id.gridView_editBox);
	}

	@Override
	protected void registerEvents() {
		btBack.setOnClickListener(this);

		btSubmission.setOnClickListener(this);
		btProblem.setOnClickListener(this);
		findViewById(R.id.btScore).setOnClickListener(this);

		contentLayout.setOnClickListener(this);
		video.setOnClickListener(this);
		btPicture.setOnClickListener(this);
		btVoice.setOnClickListener(this);
	}

	@Override
	protected void init() {
		adapterItemView();
		initTabPages();
	}

	/**
	 * Index 0 is submissions, 1 is questions and 2 is scores, and onClick and showFragment rely on
	 * that order.
	 */
	private void initTabPages() {
		tabButtons = new View[] { btSubmission, btProblem, findViewById(R.id.btScore) };

		pages = new ArrayList<Fragment>();
		pages.add(new SubmissionFragment());
		pages.add(new QuestionListFragment(this));
		pages.add(new ScoreListFragment());

		// The fragments are added once and then toggled with show/hide, so each keeps its state; the
		// scores are made anew at each tap of their tab, so they show as they stand.
		// onPageSelected(0) then marks the first tab button as selected.
		getSupportFragmentManager().beginTransaction().add(R.id.container, pages.get(0)).add(R.id.container, pages.get(1)).add(R.id.container, pages.get(2)).commit();
		showFragment(0);
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btBack:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		case R.id.btState:// 作业状态按钮点击
			showFragment(0);
			onPageSelected(0);
			break;
		case R.id.btProblem:// 老师问题按钮点击
			showFragment(1);
			onPageSelected(1);
			break;
		case R.id.btScore:// 成绩列表
			// pages.set puts a new ScoreListFragment at index 2 and returns the old one, which
			// this transaction removes before it adds the new one.
			getSupportFragmentManager().beginTransaction().remove(pages.set(2, new ScoreListFragment())).add(R.id.container, pages.get(2)).commit();
			showFragment(2);
			onPageSelected(2);
			break;

		case R.id.btPicture_editBox:
			selectPictures();
			break;

		case R.id.btVoice_editBox:
			// Each click builds a new recording dialog and keeps it in the dialog field, which
			// showDialog and onCancel then use.
			this.dialog = new VoiceRecordDialog(HomeworkListDetailActivity.this);
			this.dialog.setRecordCallback(new VoiceRecordDialog.RecordCallback() {
				@Override
				public void onComplete(String recordfilePath, long len) {
					// 删除已有的语音
					Iterator<PictureGridItem> iterator = pictsItem.iterator();
					while (iterator.hasNext()) {
						PictureGridItem item = iterator.next();
						if (item instanceof VoiceItem) {
							iterator.remove();
						}
					}

					// 增加语音
					pictsItem.add(new VoiceItem(recordfilePath, len));
					// This notify runs the grid observer, which hides the voice button and places
					// the add button before the voice item.
					gridAdapter.notifyDataSetChanged();
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			});
			this.dialog.show();
			break;

		// A tap on the edit box backdrop closes it together with its confirm button, and nothing
		// is posted.
		case R.id.contentLayout:
			btConfirm.setVisibility(View.GONE);
			this.contentLayout.setVisibility(View.GONE);
			break;

		case R.id.video: // 老师列表Item中的音频
			// videoPath and videoLen are set in adapterItemView only when the notice has an audio
			// URL, and the video view is shown only then.
			VoicePlayingDialog dialog = new VoicePlayingDialog(this);
			dialog.setUrl(videoPath);
			dialog.setLen(videoLen);
			dialog.show();
			dialog.inValidate();
			break;
		default:
			break;
		}
	}

	/**
	 * Commits one transaction per page, showing the page at pos and hiding all others. A pos
	 * outside 0 to 2 hides all three.
	 */
	public void showFragment(int pos) {
		for (int i = 0; i < pages.size(); ++i) {
			if (i == pos) {
				getSupportFragmentManager().beginTransaction().show(pages.get(i)).commit();
			} else {
				getSupportFragmentManager().beginTransaction().hide(pages.get(i)).commit();
			}
		}
	}

	/**
	 * Shows the recording dialog that the voice button last created.
	 */
	public void showDialog() {
		dialog.show();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		for (int i = 0; i < tabButtons.length; ++i) {
			tabButtons[i].setSelected(i == arg0);
		}
	}

	/**
	 * Turns the edit box into a text-only reply form. The picture and voice buttons are hidden,
	 * and the previous text is cleared so each reply starts empty.
	 */
	public void showReplyMode() {
		this.btConfirm.setVisibility(View.VISIBLE);
		this.btVoice.setVisibility(View.GONE);
		this.btPicture.setVisibility(View.GONE);
		// The confirm listener hides the box before the request is sent, so the progress bar is
		// the only sign of a reply in progress.
		this.btConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btConfirm.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				replyQuestion();
			}
		});

		etContent.setHint("请输入回复内容...");
		etContent.setText("");
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts the login, password, question id from Datastore.Homework.questionId and the typed
	 * message. The progress bar is shown in onStart and hidden in onFinish, so it clears on both
	 * success and failure. The response body is not read.
	 */
	private void replyQuestion() {
		this.content = etContent.getText().toString();

		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		params.put("question", Datastore.Homework.questionId);
		params.put("message", content);

		HttpClientUtils.post(Urls.replyQuestion(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				vProbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				new String(responseBody);
				if (replyCallback!=null) {
					replyCallback.onReplyComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				toastShort("网络异常");
				if (error != null)
					error.printStackTrace();
			}

			@Override
			public void onFinish() {
				vProbar.setVisibility(View.GONE);
			}
		});
	}

	private void adapterItemView() {

		TextView tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
		TextView tvContent = (TextView) findViewById(R.id.tvContent);
		TextView tvClassName = (TextView) findViewById(R.id.tvClassName);
		TextView tvPiyue = (TextView) findViewById(R.id.tvPiyue);
		TextView tvTijiao = (TextView) findViewById(R.id.tvTijiao);
		TextView tvWeitijiao = (TextView) findViewById(R.id.tvWeitijiao);
		View imgContainer0 = findViewById(R.id.imgContainer0);
		View imgContainer1 = findViewById(R.id.imgContainer1);
		View imgContainer2 = findViewById(R.id.imgContainer2);
		ImageView[] imgs = new ImageView[] { (ImageView) findViewById(R.id.img0), (ImageView) findViewById(R.id.img1),
				(ImageView) findViewById(R.id.img2), (ImageView) findViewById(R.id.img3), (ImageView) findViewById(R.id.img4),
				(ImageView) findViewById(R.id.img5), (ImageView) findViewById(R.id.img6), (ImageView) findViewById(R.id.img7),
				(ImageView) findViewById(R.id.img8) };

		// A null notice clears RemindContent and skips the rest, so neither pictsItem nor
		// gridAdapter is created.
		final Remind item = Datastore.Homework.remind;
		if (item == null) {
			RemindContent.clear();
		} else {
			if (item.imgsmallurl != null) {
				// At most nine thumbnails are bound, one for each of the nine ImageViews; extra
				// URLs are ignored.
				int length = item.imgsmallurl.length >= 9 ? 9 : item.imgsmallurl.length;
				for (int i = 0; i < length; ++i) {
					// pos is copied into a final local so that each click listener opens the large
					// image at its own index.
					final int pos = i;
					try {
						ImageLoader.getInstance().displayImage(URLDecoder.decode(item.imgsmallurl[i], "UTF-8"), imgs[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					imgs[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							BitmapUtils.displayBigImage(HomeworkListDetailActivity.this, pos, item.imgurl, item.imgsmallurl);
						}
					});
				}

				// Thumbnails sit in rows of three, and a row is shown once the count passes its
				// first slot. For example, five URLs show rows 0 and 1 and hide row 2.
				imgContainer0.setVisibility(item.imgsmallurl.length > 0 ? View.VISIBLE : View.GONE);
				imgContainer1.setVisibility(item.imgsmallurl.length > 3 ? View.VISIBLE : View.GONE);
				imgContainer2.setVisibility(item.imgsmallurl.length > 6 ? View.VISIBLE : View.GONE);
			}

			tvUpdateTime.setText(DateUtils.getIntervals(item.updatetime, false));
			tvClassName.setText(toClassNames(item.classes, item.single_viewers));
			tvContent.setText(item.message);
			tvPiyue.setText("已批阅：" + String.valueOf(item.commented));
			tvTijiao.setText("已提交：" + String.valueOf(item.submitted));
			tvWeitijiao.setText("未提交：" + String.valueOf(item.unsubmitted));

			// A null audio URL hides the clip button; otherwise the button shows the length
			// followed by the seconds suffix.
			if (item.audiourl == null || "".equals(item.audiolen)) {
				video.setVisibility(View.GONE);
			} else {
				video.setVisibility(View.VISIBLE);
				this.videoPath = item.audiourl;
				this.videoLen = item.audiolen;
				video.setText(new StringBuilder(String.valueOf(item.audiolen)).append("秒").toString());
			}

			pictsItem = new ArrayList<PictureGridItem>();
			gridAdapter = new PictureGridAdapter(HomeworkListDetailActivity.this, pictsItem);
			// Recomputes the edit box controls after every change to the draft list. btPicture is
			// hidden once any picture exists, because an add-button item inside the grid takes its
			// place.
			gridAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					boolean hasPicture = false;
					boolean hasVoice = false;
					boolean hasButton = false;
					int pictureCount = 0;
					if (pictsItem != null && !pictsItem.isEmpty()) {
						for (PictureGridItem gridItem : pictsItem) {
							if (gridItem instanceof ImageItem) {
								hasPicture = true;
								pictureCount++;
							} else if (gridItem instanceof VoiceItem) {
								hasVoice = true;
							} else if (gridItem instanceof ButtonItem) {
								hasButton = true;
							}
						}
					}
					btPicture.setVisibility(hasPicture ? View.GONE : View.VISIBLE);
					// With mode at its starting value of 3, the else branch runs and the voice
					// button stays hidden.
					if (mode == 1) {
						btVoice.setVisibility(hasVoice ? View.GONE : View.VISIBLE);
					}
					else {
						btVoice.setVisibility(View.GONE);
					}

					if (!hasPicture && !hasVoice) {
						gridView.setVisibility(View.GONE);
						return;
					}

					gridView.setVisibility(View.VISIBLE);
					// When there is no picture, or six or more, the grid's add button is removed.
					// The loop breaks right after notifyDataSetChanged because that call runs this
					// observer again on the same list.
					if (!hasPicture) {
						Iterator<PictureGridItem> iterator = pictsItem.iterator();
						while (iterator.hasNext()) {
							PictureGridItem gridItem = iterator.next();
							if (gridItem instanceof ButtonItem) {
								iterator.remove();
								gridAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else if (pictureCount >= 6) {
						Iterator<PictureGridItem> iterator = pictsItem.iterator();
						while (iterator.hasNext()) {
							PictureGridItem gridItem = iterator.next();
							if (gridItem instanceof ButtonItem) {
								iterator.remove();
								gridAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						// The add button goes before a voice item, which is kept last. For
						// example, [image, image, voice] has size 3, so the button is inserted at
						// index 2, giving [image, image, button, voice].
						if (pictureCount < 6 && !hasButton) {
							ButtonItem buttonItem = new ButtonItem();
							if (hasVoice) {
								pictsItem.add(pictsItem.size() - 1, buttonItem);
							} else {
								pictsItem.add(buttonItem);
							}
						}
					}
				}
			});
			gridView.setAdapter(gridAdapter);

			RemindContent.clear();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("data");
			if(RemindContent.getRemind().getImgid().size() <= 2){
				for(String key : map.keySet()){
					String imgUrl = map.get(key);
					ImageItem item = new ImageItem();
					item.filePath = imgUrl;
					pictsItem.add(0, item);
				}
				gridAdapter.notifyDataSetChanged();
				return;
			}
		}
		else if(resultCode == 302){
			questionFragment.loadDataFromNet();
		}
	}
	
	/**
	 * Joins the class names with commas and then appends only the first single viewer's name along
	 * with the total viewer count. For example, classes One and Two with three viewers whose first
	 * name is N give "One,Two(N 等3人)".
	 */
	private String toClassNames(List<Classes> classesList, List<Student> single_viewers) {
		StringBuffer classNames = new StringBuffer("");
		if (classesList != null && classesList.size() > 0) {
			for (int i = 0; i < classesList.size(); i++) {
				if (i > 0) {
					classNames.append(",");
				}

				classNames.append(classesList.get(i).name);
			}
		}

		// 只显示第一人及总人数
		if (single_viewers != null && single_viewers.size() > 0) {
			for (int i = 0; i < 1; i++) {
				classNames.append("(" + single_viewers.get(i).getName() + " 等" + single_viewers.size() + "人)");
			}
		}

		return classNames.toString();
	}
	
	/**
	 * Counts the ImageItems already in the draft and lets the picker choose only what remains of
	 * nine. For example, four images give ZJJ_MAXCOUNT = 5, and nine or more show an alert
	 * instead. The result comes back through onActivityResult with request code 202.
	 */
	public void selectPictures() {
		int count = 0;
		Iterator<PictureGridItem> iterator = pictsItem.iterator();
		while (iterator.hasNext()) {
			PictureGridItem item = iterator.next();
			if (item instanceof ImageItem) {
				count++;
			}
		}

		if (count > 8) {
			CommonUtil.alert("最多可添加9张图片");
			return;
		}
		ImageListActivity1.ZJJ_MAXCOUNT = 9-count;
		startActivityForResult(new Intent(this,ImageListActivity1.class),202);
		
	}

	@Override
	public void onDialogDismiss(int position) {
		
	}
}
