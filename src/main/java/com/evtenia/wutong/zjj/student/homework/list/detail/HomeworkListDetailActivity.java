/*
 * Shows one homework notice read from Datastore.Homework.remind, with its text, author, time, up
 * to nine thumbnails and an optional audio clip, above three tab fragments (submissions,
 * questions, scores) that share one container. init fills the header before it builds the tabs, so
 * it needs the views that findViews looks up, such as video and btQuery. On first use it places
 * three guide overlays, and taps on them step through status, then question, then submit, after
 * which a preference flag records that the guide is done. PublishManager callbacks and
 * onActivityResult reload the submit or question list through the fragment references that
 * onAttachFragment captures. A separate reply guide appears through showMyGuide and keeps its own
 * flag.
 */
package com.evtenia.wutong.zjj.student.homework.list.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.common.util.WidgetController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.ImageListActivity1;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.callback.DialogDismissListener;
import com.evtenia.wutong.util.BitmapUtils;
import com.evtenia.wutong.util.DateUtils;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.views.VoicePlayingDialog;
import com.evtenia.wutong.zjj.base.BaseFragmentActivity;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.homework.publish.grid.adapter.PictureGridAdapter;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.PictureGridItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ImageItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.VoiceItem;
import com.evtenia.wutong.zjj.homework.publish.voice.dialog.VoiceRecordDialog;
import com.evtenia.wutong.zjj.homework.services.PublishManager;
import com.evtenia.wutong.zjj.student.homework.question.list.QuestionListFragment;
import com.evtenia.wutong.zjj.student.homework.question.list.ShowMyGuide;
import com.evtenia.wutong.zjj.student.homework.score.list.ScoreListFragment;
import com.evtenia.wutong.zjj.student.homework.submit.list.SubmitListFragment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class HomeworkListDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, PublishManager.SubmitCallback, ShowMyGuide, DialogDismissListener,PublishManager.QuestionCallback {
	
	/**
	 * Preference file for the three-step guide; its "isFirstIn" flag is read in init and cleared
	 * by setGuided.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_stu_homewk_pref";
	/**
	 * Separate preference file for the reply guide, so the two guides are dismissed independently
	 * even though both use the key "isFirstIn".
	 */
	private static final String SHAREDPREFERENCES__HF_NAME = "first_stu_hf_homewk_pref";
	public static Remind remind = new Remind();

	/**
	 * Looked up only in showMyGuide; its click case in onClick can fire only after that, because
	 * the listeners are set there.
	 */
	private RelativeLayout stu_homewk_hf_rel;
	private View btBack, btState, btProblem, btScore, vProbar, contentLayout;
	/**
	 * The three guide overlays are looked up only while the guide is still pending in init, so
	 * they stay null once the guide is done.
	 */
	private RelativeLayout stu_homewk_zt_rel;
	private RelativeLayout stu_homewk_yw_rel;
	private RelativeLayout stu_homewk_tj_rel;

	private ImageView stu_homewk_hf_img;
	private ImageView stu_homewk_zt_img;
	private ImageView stu_homewk_yw_img;
	private ImageView stu_homewk_tj_img;

	private TextView btQuery, video;
	private EditText etContent;
	/**
	 * Assigned only when the voice button is tapped, so showDialog needs that tap to have happened
	 * first.
	 */
	private VoiceRecordDialog dialog;

	/* 图片数据 */
	private PictureGridAdapter gridAdapter;
	/**
	 * Pending picture and voice items: onActivityResult puts picked images at the front, the
	 * record callback keeps at most one VoiceItem, and selectPictures counts the ImageItems
	 * against the nine-picture cap.
	 */
	private List<PictureGridItem> pictsItem;

	public ReplyCallback replyCallback;

	public void setReplyCallback(ReplyCallback replyCallback) {
		this.replyCallback = replyCallback;
	}

	public interface ReplyCallback {

		public void onReplyComplete();
	}

	/**
	 * 状态变更触发器
	 * 
	 */
	public interface FragmentNoticeListener {
		public void notice();
	}

	public void setOnFragmentNoticeListener(FragmentNoticeListener listener) {
		this.listener = listener;
	}

	private FragmentNoticeListener listener;

	public interface UpDateCallListener {
		public void transfermsg();
	}

	/**
	 * 查看Remind的图片信息
	 */
	View imgContainer0, imgContainer1, imgContainer2;

	/**
	 * Audio url and length copied from the notice in adapterItemView and handed to
	 * VoicePlayingDialog when video is tapped.
	 */
	private String videoPath;
	private int videoLen;

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Keeps typed references as the fragment manager attaches the tab fragments, so the
		// publish callbacks and activity results can reload them; ScoreListFragment matches
		// neither branch and is not kept.
		try {
			if (fragment instanceof SubmitListFragment) {
				submitFragment = (SubmitListFragment) fragment;
			} else if (fragment instanceof QuestionListFragment) {
				questionFragment = (QuestionListFragment) fragment;
			}
		} catch (Exception e) {

		}
		super.onAttachFragment(fragment);
	}

	@Override
	protected void findViews() {
		// The layout must be set before any findViewById call, or each lookup returns null.
		setContentView(R.layout.zjj_student_homework_list_detail_activity);
		btBack = findViewById(R.id.btBack);
		btState = findViewById(R.id.btState);
		btProblem = findViewById(R.id.btProblem);
		btScore = findViewById(R.id.btScore);
		vProbar = findViewById(R.id.vProbar_editBox);
		contentLayout = findViewById(R.id.contentLayout);
		etContent = (EditText) findViewById(R.id.etContent_editBox);
		btQuery = (TextView) findViewById(R.id.btQuery);
		video = (TextView) findViewById(R.id.video);

		// Registers this activity so that a finished submit or question publish reloads the
		// matching list from the network.
		PublishManager.setQuestionCallback(this);
		PublishManager.setSubmitCallback(this);

	}

	@Override
	protected void registerEvents() {
		btBack.setOnClickListener(this);
		btState.setOnClickListener(this);
		btProblem.setOnClickListener(this);
		btScore.setOnClickListener(this);
		btQuery.setOnClickListener(this);
		video.setOnClickListener(this);
	}

	public void showDialog() {
		dialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void init() {
		adapterItemView();
		initTabPages();

		// The guides run until setGuided stores false under "isFirstIn"; a missing key reads as true.
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			return;
		} else {

			LinearLayout celiang_stu_homewk_lin = (LinearLayout) findViewById(R.id.celiang_stu_homewk_lin);
			RelativeLayout celiang_stu_homewk_rel = (RelativeLayout) findViewById(R.id.celiang_stu_homewk_rel);

			stu_homewk_zt_rel = (RelativeLayout) findViewById(R.id.stu_homewk_zt_rel);
			stu_homewk_yw_rel = (RelativeLayout) findViewById(R.id.stu_homewk_yw_rel);
			stu_homewk_tj_rel = (RelativeLayout) findViewById(R.id.stu_homewk_tj_rel);

			stu_homewk_zt_img = (ImageView) findViewById(R.id.stu_homewk_zt_img);
			stu_homewk_yw_img = (ImageView) findViewById(R.id.stu_homewk_yw_img);
			stu_homewk_tj_img = (ImageView) findViewById(R.id.stu_homewk_tj_img);

			stu_homewk_zt_rel.setOnClickListener(this);
			stu_homewk_yw_rel.setOnClickListener(this);
			stu_homewk_tj_rel.setOnClickListener(this);

			stu_homewk_zt_img.setOnClickListener(this);
			stu_homewk_yw_img.setOnClickListener(this);
			stu_homewk_tj_img.setOnClickListener(this);

			RelativeLayout.LayoutParams layoutParams = null;
			int w, h, top, left;
			/**
			 * 状态条
			 */
			Display d = getWindowManager().getDefaultDisplay();
			// The status guide image is 51.875% of the screen width and keeps a fixed aspect
			// ratio; on a 720px screen w = (int)373.5 = 373 and h = (int)212.3 = 212.
			w = (int) (d.getWidth() * 0.51875);
			h = (int) (w * 0.5692771084337349);

			Remind item = Datastore.Homework.remind;
			// Number of thumbnails; a null array counts as 0.
			int lengt = item.imgsmallurl == null ? 0 : item.imgsmallurl.length;
			// Height of one thumbnail row: screen width minus 90dp, split into three columns; if
			// dip2px(90) returns 180 on a 720px screen, imgH = (720 - 180) / 3 = 180.
			int imgH = (d.getWidth() - WidgetController.dip2px(this, 80 + 10)) / 3;

			// 按图片行数调整引导图的纵向偏移
			switch (lengt) {

			// No pictures means no thumbnail block; 1–3 add one row plus 10dp; 4–6 make two rows
			// minus 15dp; 7–9, and any count above 9, keep the single-row value.
			case 0:
				imgH = 0;
				break;
			case 1:
			case 2:
			case 3:
				imgH += WidgetController.dip2px(this, 10);
				break;
			case 4:
			case 5:
			case 6:
				imgH = imgH * 2 - WidgetController.dip2px(this, 15);
				break;
			case 7:
			case 8:
			case 9:
				break;

			}

			// The status guide sits 3.75% of the width from the left, with its bottom edge 20dp
			// below the total of the two measured layouts and the thumbnail block, since its own
			// height h is subtracted.
			layoutParams = new RelativeLayout.LayoutParams(w, h);

			left = (int) (d.getWidth() * 0.0375);
			layoutParams.leftMargin = left;

			top = WidgetController.getHeight(celiang_stu_homewk_lin) + imgH + WidgetController.getHeight(celiang_stu_homewk_rel) - h
					+ WidgetController.dip2px(this, 20);
			layoutParams.topMargin = top;

			stu_homewk_zt_img.setLayoutParams(layoutParams);

			// The question guide uses the same width with a shorter ratio (720px gives 373 by
			// 114), 9.375% from the left, and its top 55dp below the measured block.
			w = (int) (d.getWidth() * 0.51875);
			h = (int) (w * 0.3072289156626506);

			layoutParams = new RelativeLayout.LayoutParams(w, h);

			left = (int) (d.getWidth() * 0.09375);
			layoutParams.leftMargin = left;

			top = WidgetController.getHeight(celiang_stu_homewk_lin) + imgH + WidgetController.getHeight(celiang_stu_homewk_rel)
					+ WidgetController.dip2px(this, 55);

			layoutParams.topMargin = top;

			stu_homewk_yw_img.setLayoutParams(layoutParams);
			/**
			 * 提交条
			 */
			w = (int) (d.getWidth() * 0.51875);
			h = (int) (w * 0.3072289156626506);

			// The submit guide has the same size, is aligned to the right edge with an 11dp
			// margin, and has the same top as the question guide.
			layoutParams = new RelativeLayout.LayoutParams(w, h);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = WidgetController.dip2px(this, 11);

			top = WidgetController.getHeight(celiang_stu_homewk_lin) + imgH + WidgetController.getHeight(celiang_stu_homewk_rel)
					+ WidgetController.dip2px(this, 55);

			layoutParams.topMargin = top;

			stu_homewk_tj_img.setLayoutParams(layoutParams);

			// Only the first step is made visible here; taps in onClick move to the next step.
			stu_homewk_zt_rel.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Fills the header from Datastore.Homework.remind: thumbnails, time, author avatar and name,
	 * message and audio label.
	 */
	private void adapterItemView() {
		TextView tvUpdateTime, tvContent, tvTeacher;
		ImageView ivImage;

		ImageView[] imgs;

		tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
		tvContent = (TextView) findViewById(R.id.tvContent);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		tvTeacher = (TextView) findViewById(R.id.tvTeacher);

		imgContainer0 = findViewById(R.id.imgContainer0);
		imgContainer1 = findViewById(R.id.imgContainer1);
		imgContainer2 = findViewById(R.id.imgContainer2);

		ImageView img0 = (ImageView) findViewById(R.id.img0);
		ImageView img1 = (ImageView) findViewById(R.id.img1);
		ImageView img2 = (ImageView) findViewById(R.id.img2);
		ImageView img3 = (ImageView) findViewById(R.id.img3);
		ImageView img4 = (ImageView) findViewById(R.id.img4);
		ImageView img5 = (ImageView) findViewById(R.id.img5);
		ImageView img6 = (ImageView) findViewById(R.id.img6);
		ImageView img7 = (ImageView) findViewById(R.id.img7);
		ImageView img8 = (ImageView) findViewById(R.id.img8);
		imgs = new ImageView[]{img0,img1,img2,img3,img4,img5,img6,img7,img8};

		// 初始化数据
		final Remind item = Datastore.Homework.remind;

		/**
		 * 显示图片
		 */
		if (item.imgsmallurl != null) {
			// imgs has nine slots, so an index past 8 throws inside the try; the catch only logs
			// it, so at most nine thumbnails show.
			for (int i = 0; i < item.imgsmallurl.length; i++) {

				try {
					// The final copy of i lets each listener open the full viewer at the tapped
					// picture, passing both the large and the small url arrays.
					final int pos = i;
					// 查看图片
					String smallurl;
					// Urls containing '%' are percent-decoded as UTF-8 before loading; all others
					// are used unchanged.
					if (item.imgsmallurl[i].contains("%")) {
						smallurl = URLDecoder.decode(item.imgsmallurl[i], "UTF-8");
					} else {
						smallurl = item.imgsmallurl[i];
					}
					ImageLoader.getInstance().displayImage(smallurl, imgs[i], ImageLoaderUtil.getDisplayImageOptions(R.drawable.picts_default));
					imgs[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BitmapUtils.displayBigImage(HomeworkListDetailActivity.this, pos, item.imgurl, item.imgsmallurl);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Thumbnails are laid out in three rows of three, and row k is visible when the count
			// exceeds 3k; for example, 5 pictures show rows 0 and 1 and hide row 2. When the array
			// is null, the rows keep their layout visibility.
			imgContainer0.setVisibility(item.imgsmallurl.length > 0 ? View.VISIBLE : View.GONE);
			imgContainer1.setVisibility(item.imgsmallurl.length > 3 ? View.VISIBLE : View.GONE);
			imgContainer2.setVisibility(item.imgsmallurl.length > 6 ? View.VISIBLE : View.GONE);
		}
		tvUpdateTime.setText(DateUtils.getIntervals(item.updatetime, false));

		String headurl = item.writerbrief.headsmallurl;
		// If decoding fails, the exception is logged and the raw url is loaded.
		try {
			if (headurl.contains("%")) {
				headurl = URLDecoder.decode(item.writerbrief.headsmallurl, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageLoader.getInstance().displayImage(headurl, ivImage, ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 140));
		tvTeacher.setText(item.writerbrief.name);
		tvContent.setText(item.message);

		pictsItem = new ArrayList<PictureGridItem>();

		// When the notice has audio, its url and length are kept for playback and the label shows
		// the length followed by 秒.
		if (item.audiourl != null && !"".equals(item.audiolen)) {
			video.setVisibility(View.VISIBLE);

			videoPath = item.audiourl;
			videoLen = item.audiolen;

			video.setText(item.audiolen + "秒");
		} else {
			video.setVisibility(View.GONE);
		}

		RemindContent.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.e("DEBUG", "resultCode:" + resultCode);
		// Request 100 is the edit box opened by btQuery; its "mode" extra picks the list to reload
		// from cache, 1 for submissions and 2 for questions. This branch reads data.getExtras(),
		// so the result must carry extras.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100: {// 发表提问与评论成功

				int mode = data.getExtras().getInt("mode");
				if (mode == 1) {
					submitFragment.loadDataFromCache();
				} else if (mode == 2) {
					questionFragment.loadDataFromCache();
				}

			}
				break;
			default: {

				// Any other request code, such as 202 from selectPictures, is treated as a picker
				// result holding a map of checked image paths.
				HashMap<String, String> imgs_checked = (HashMap<String, String>) data.getSerializableExtra("data");

				// When RemindContent already holds more than two image ids, the picked paths are
				// dropped.
				if (RemindContent.getRemind().getImgid().size() > 2)
					break;
				for (String s : imgs_checked.keySet()) {
					String imagePath = imgs_checked.get(s);

					ImageItem item = new ImageItem();
					item.filePath = imagePath;

					// Each path goes to the front of pictsItem as an ImageItem, ahead of any voice
					// item.
					pictsItem.add(0, item);
				}
				isPic = true;
			}
				break;
			}

		} else if (resultCode == 302) {
			// Result code 302 reloads the question list from the network, whatever request code
			// produced it.
			questionFragment.loadDataFromNet();
		}
	}

	private List<Fragment> pages;
	private View[] tabButtons;

	SubmitListFragment submitFragment;
	QuestionListFragment questionFragment;

	private void initTabPages() {
		// Tab index i matches pages index i: 0 is submissions, 1 is questions and 2 is scores.
		tabButtons = new View[] { btState, btProblem, btScore };
		pages = new ArrayList<Fragment>();
		pages.add(new SubmitListFragment(this));
		pages.add(new QuestionListFragment(this));
		pages.add(new ScoreListFragment());
		// The fragments are added once to the same container and are afterwards only shown or
		// hidden, so none is recreated on a tab switch; but the scores are made anew at each tap of
		// their tab, so they show as they stand.
		getSupportFragmentManager().beginTransaction().add(R.id.container, pages.get(0)).add(R.id.container, pages.get(1)).add(R.id.container, pages.get(2)).commit();
		// The activity starts on the submissions tab, and btQuery shows 提交, the label onClick
		// reads to choose Title_Value 1.
		showFragment(0);
		tabButtons[0].setSelected(true);
		tabButtons[1].setSelected(false);
		btQuery.setText("提交");
	}

	/**
	 * Uses one transaction per page, showing the page at index and hiding all others; an index
	 * outside 0–2 hides every page.
	 */
	public void showFragment(int index) {
		for (int i = 0; i < pages.size(); i++) {
			if (i == index) {
				getSupportFragmentManager().beginTransaction().show(pages.get(i)).commit();
			} else {
				getSupportFragmentManager().beginTransaction().hide(pages.get(i)).commit();
			}
		}
	}
	
	/**
	 * Persists the finished-guide flag, so that init returns early on later launches.
	 */
	private void setGuided(){
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = preferences.edit();
		// 存入数据
		editor.putBoolean("isFirstIn", false);
		// 提交修改
		editor.commit();
	}
	

	@Override
	public void onClick(View v) {

		int cid = v.getId();
		switch (cid) {
		case R.id.btPicture_editBox:
			selectPictures();
			break;
		case R.id.btVoice_editBox: {// 语音

			// A new recorder dialog is built on each tap; its callback first removes any existing
			// VoiceItem and then appends the new one, so pictsItem holds at most one recording.
			dialog = new VoiceRecordDialog(this);
			dialog.setRecordCallback(new VoiceRecordDialog.RecordCallback() {

				@Override
				public void onComplete(String recordfilePath, long len) {
					Iterator<PictureGridItem> iterator = pictsItem.iterator();
					while (iterator.hasNext()) {
						if (!(iterator.next() instanceof VoiceItem))
							continue;
						iterator.remove();
					}
					pictsItem.add(new VoiceItem(recordfilePath, len));
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
			break;
		case R.id.contentLayout:

			contentLayout.setVisibility(View.GONE);
			btQuery.setVisibility(View.VISIBLE);

			break;

		case R.id.btBack: {

			finish();
		}
			break;
		case R.id.video: {
			VoicePlayingDialog dialog = new VoicePlayingDialog(this);
			dialog.setUrl(videoPath);
			dialog.setLen(videoLen);
			dialog.show();
			dialog.inValidate();
		}
			break;
		case R.id.btState: {
			showFragment(0);
			tabButtons[0].setSelected(true);
			tabButtons[1].setSelected(false);
			tabButtons[2].setSelected(false);
			btQuery.setText("提交");
			return;
		}
		case R.id.btProblem: {
			showFragment(1);
			tabButtons[0].setSelected(false);
			tabButtons[1].setSelected(true);
			tabButtons[2].setSelected(false);
			btQuery.setText("提问");
			questionFragment.setUserVisibleHint(true);
			return;
		}
		case R.id.btScore:
			// pages.set returns the old score fragment, which is removed in the same transaction
			// that adds the new one. onPageSelected(2) then updates the tab highlight but leaves
			// btQuery's label as it was, because only pages 0 and 1 set it.
			getSupportFragmentManager().beginTransaction().remove(pages.set(2, new ScoreListFragment())).add(R.id.container, pages.get(2)).commit();
			showFragment(2);
			onPageSelected(2);
			return;
		case R.id.btQuery: {
			Intent intent = new Intent(HomeworkListDetailActivity.this, EditBoxOfSubmitActivity.class);

			// The button label decides the edit mode, 1 for 提交 and 2 for anything else. Request
			// 100 sends the result back to the first case of onActivityResult.
			if (btQuery.getText().toString().equals("提交")) {
				intent.putExtra("Title_Value", 1);
			} else {
				intent.putExtra("Title_Value", 2);
			}
			startActivityForResult(intent, 100);
		}
			return;
		// Tapping the status step hides it and shows the question step.
		case R.id.stu_homewk_zt_rel:
		case R.id.stu_homewk_zt_img:
			stu_homewk_zt_rel.setVisibility(View.GONE);
			stu_homewk_yw_rel.setVisibility(View.VISIBLE);
			stu_homewk_tj_rel.setVisibility(View.GONE);

			break;

		// Tapping the question step moves on to the submit step.
		case R.id.stu_homewk_yw_rel:
		case R.id.stu_homewk_yw_img:
			stu_homewk_zt_rel.setVisibility(View.GONE);
			stu_homewk_yw_rel.setVisibility(View.GONE);
			stu_homewk_tj_rel.setVisibility(View.VISIBLE);
			break;

		// The last step hides every overlay and stores the guide as done.
		case R.id.stu_homewk_tj_rel:
		case R.id.stu_homewk_tj_img:
			stu_homewk_zt_rel.setVisibility(View.GONE);
			stu_homewk_yw_rel.setVisibility(View.GONE);
			stu_homewk_tj_rel.setVisibility(View.GONE);
			setGuided();
			break;

		case R.id.stu_homewk_hf_rel:
		case R.id.stu_homewk_hf_img:
			// Hides the reply guide and clears its own flag in the separate preference file, so it
			// is not offered again.
			stu_homewk_hf_rel.setVisibility(View.GONE);
			SharedPreferences pre = getSharedPreferences(SHAREDPREFERENCES__HF_NAME, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean("isFirstIn", false);
			// 提交修改
			editor.commit();
			
			break;


		}
	}
	
	@SuppressWarnings("deprecation")
	public void selectPictures() {

		int count = 0;
		Iterator<PictureGridItem> iterator = pictsItem.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() instanceof ImageItem) {
				count++;
			}
		}

		if (count > 8) {
			CommonUtil.alert("最多可添加9张图片");
		} else {

			ImageListActivity1.ZJJ_MAXCOUNT = 9 - count;
			Intent intent = new Intent(this, ImageListActivity1.class);
			startActivityForResult(intent, 202);
		}
	}

	@Override
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int page) {
		// Only the tab at page is marked selected. The label is set inside the loop, but it comes
		// out the same on each pass, and page 2 leaves it unchanged.
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setSelected(i == page);

			if (page == 0) {
				btQuery.setText("提交");
			} else if (page == 1) {
				btQuery.setText("提问");
			}
		}
	}

	@Override
	public void showMyGuide(boolean b) {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES__HF_NAME, Context.MODE_PRIVATE);
		boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
		// The reply guide shows only when the caller asks for it and its flag is true; the flag
		// defaults to true.
		if (b && isFirstIn) {
			
			// The reply guide has the same size and right alignment as the submit guide and reuses
			// the thumbnail row adjustment from init, but its top is a further 60dp lower.
			stu_homewk_hf_rel = (RelativeLayout) findViewById(R.id.stu_homewk_hf_rel);
			stu_homewk_hf_img = (ImageView) findViewById(R.id.stu_homewk_hf_img);
			stu_homewk_hf_rel.setVisibility(View.VISIBLE);


			Display d = getWindowManager().getDefaultDisplay();
			int w = (int) (d.getWidth() * 0.51875);
			int h = (int) (w * 0.3072289156626506);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = WidgetController.dip2px(this, 11);

			int top;
			Remind item = Datastore.Homework.remind;
			int lengt = item.imgsmallurl == null ? 0 : item.imgsmallurl.length;
			int imgH = (d.getWidth() - WidgetController.dip2px(this, 80 + 10)) / 3;
			switch (lengt) {

			case 0:
				imgH = 0;
				break;
			case 1:
			case 2:
			case 3:
				imgH += WidgetController.dip2px(this, 10);
				break;
			case 4:
			case 5:
			case 6:
				imgH = imgH * 2 - WidgetController.dip2px(this, 15);
				break;
			case 7:
			case 8:
			case 9:
				
				break;

			}

			LinearLayout celiang_stu_homewk_lin = (LinearLayout) findViewById(R.id.celiang_stu_homewk_lin);
			RelativeLayout celiang_stu_homewk_rel = (RelativeLayout) findViewById(R.id.celiang_stu_homewk_rel);
			top = WidgetController.getHeight(celiang_stu_homewk_lin) + imgH + WidgetController.getHeight(celiang_stu_homewk_rel)
					+ WidgetController.dip2px(this, 55) + WidgetController.dip2px(this, 60);

			layoutParams.topMargin = top;

			stu_homewk_hf_img.setLayoutParams(layoutParams);
			stu_homewk_hf_rel.setOnClickListener(this);
			stu_homewk_hf_img.setOnClickListener(this);
		}
	}

	@Override
	public void onDialogDismiss(int position) {
	}

	@Override
	public void onSubmitComplete() {
		// Needs submitFragment to have been captured by onAttachFragment; otherwise this call
		// fails.
		submitFragment.loadDataFromNet();
	}

	@Override
	public void onQuestionComplete() {
		questionFragment.loadDataFromNet();
	}
	
	/**
	 * Set to true once picked images are added in onActivityResult.
	 */
	boolean isPic=false;

}
