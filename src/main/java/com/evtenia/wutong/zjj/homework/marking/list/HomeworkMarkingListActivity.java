/*
 * Shows one submitter's submissions for the current homework remind and lets the teacher grade
 * them and reply. init fills the list from two local tables, then requestDataList posts to the
 * server, saves the returned submissions, reloads the cache and copies any score into
 * Datastore.Homework. Grading goes through MarkingDialog, which writes score and score_type into
 * Datastore.Homework; markingScore then posts those fields. A reply is composed from text, up to
 * nine images and one voice recording in a grid that a data-set observer keeps consistent.
 * sendReply queues the reply on PublishManager, whose onMarkingComplete callback triggers a fresh
 * server fetch.
 */
package com.evtenia.wutong.zjj.homework.marking.list;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.ImageListActivity1;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.base.BaseActivity;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.database.UIDB;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.entities.results.HomeworkMarkingListResult;
import com.evtenia.wutong.zjj.entities.results.HomeworkMarkingListResult.Submission;
import com.evtenia.wutong.zjj.entities.results.HomeworkScoreResult;
import com.evtenia.wutong.zjj.homework.marking.dialog.MarkingDialog;
import com.evtenia.wutong.zjj.homework.marking.list.adapter.MarkingListAdapter;
import com.evtenia.wutong.zjj.homework.publish.grid.adapter.PictureGridAdapter;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.PictureGridItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ButtonItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ImageItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.VoiceItem;
import com.evtenia.wutong.zjj.homework.publish.voice.dialog.VoiceRecordDialog;
import com.evtenia.wutong.zjj.homework.publish.voice.dialog.VoiceRecordDialog.RecordCallback;
import com.evtenia.wutong.zjj.homework.services.PublishManager;
import com.evtenia.wutong.zjj.homework.services.PublishManager.MarkingCallback;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;
import com.evtenia.wutong.zjj.utils.MyDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

public class HomeworkMarkingListActivity extends BaseActivity implements
		OnClickListener, MarkingCallback {

	/**
	 * Static reply being composed. sendReply fills it, hands it to PublishManager, then replaces
	 * it with a new instance so the next reply starts empty.
	 */
	public static Remind remind = new Remind();

	private View btBack;
	private TextView tvUsername;
	private ListView listView;
	private View vProbar;
	private TextView btMarking;
	private View btPiyue;

	private MarkingListAdapter adapter;
	private List<Submission> items = new ArrayList<Submission>();

	// 批阅列表
	private View btConfirm;
	private View contentLayout;
	private EditText etContent;
	private View btPicture;// 已知图片数量不能再添加图片
	private View btVoice;// 已知语音数量不能再添加语音
	private GridView gridView;
	private PictureGridAdapter gridAdapter;
	/**
	 * Grid contents are ImageItems first, then an optional ButtonItem, then at most one VoiceItem
	 * at the end; the observer set up in init keeps this shape.
	 */
	private List<PictureGridItem> pictsItem;
	private String content;// 内容
	private VoiceRecordDialog dialog;

	@Override
	protected void findViews() {
		setContentView(R.layout.zjj_homework_marking_activity);

		btBack = findViewById(R.id.btBack);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		listView = (ListView) findViewById(R.id.listView);
		vProbar = findViewById(R.id.vProbar_editBox);
		btMarking = (TextView) findViewById(R.id.btMarking);
		btPiyue = findViewById(R.id.btPiyue);

		btConfirm = findViewById(R.id.btPublish);
		contentLayout = findViewById(R.id.contentLayout);
		etContent = (EditText) findViewById(R.id.etContent_editBox);
		btPicture = findViewById(R.id.btPicture_editBox);
		btVoice = findViewById(R.id.btVoice_editBox);
		gridView = (GridView) findViewById(R.id.gridView_editBox);
	}

	@Override
	protected void registerEvents() {
		btBack.setOnClickListener(this);
		btMarking.setOnClickListener(this);
		btPiyue.setOnClickListener(this);

		btConfirm.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		btPicture.setOnClickListener(this);
		btVoice.setOnClickListener(this);
		// Registers this activity so PublishManager can call onMarkingComplete, which re-fetches
		// the list.
		PublishManager.setMarkingCallback(this);
	}

	public void showDialog() {
		dialog.show();
	}

	@Override
	protected void init() {
		tvUsername.setText(Datastore.Homework.submitter.name);

		pictsItem = new ArrayList<PictureGridItem>();
		gridAdapter = new PictureGridAdapter(this, pictsItem);
		// Runs after every notifyDataSetChanged on the grid adapter and repairs the grid's items
		// and the toolbar buttons.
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
							pictureCount++;
							hasPicture = true;
						} else if (gridItem instanceof VoiceItem) {
							hasVoice = true;
						} else if (gridItem instanceof ButtonItem) {
							hasButton = true;
						}
					}
				}
				// A toolbar button is hidden once its kind of item is in the grid, so it is shown
				// only while the grid has none of that kind.
				btPicture.setVisibility(hasPicture ? View.GONE : View.VISIBLE);
				btVoice.setVisibility(hasVoice ? View.GONE : View.VISIBLE);
				if (hasPicture || hasVoice) {
					gridView.setVisibility(View.VISIBLE);
					// With only a voice and no images, the ButtonItem is dropped. Each pass
					// removes at most one item and returns, because notifyDataSetChanged re-enters
					// this observer, which then sees the updated list.
					if (!hasPicture) {
						Iterator<PictureGridItem> iterator = pictsItem
								.iterator();
						while (iterator.hasNext()) {
							PictureGridItem gridItem = iterator.next();
							if (gridItem instanceof ButtonItem) {
								iterator.remove();
								gridAdapter.notifyDataSetChanged();
								return;
							}
						}
						return;
					}
					// Nine images is the cap, so the ButtonItem is removed the same way.
					if (pictureCount >= 9) {
						Iterator<PictureGridItem> iterator = pictsItem
								.iterator();
						while (iterator.hasNext()) {
							PictureGridItem gridItem = iterator.next();
							if (gridItem instanceof ButtonItem) {
								iterator.remove();
								gridAdapter.notifyDataSetChanged();
								return;
							}
						}
						return;
					}
					// Example: two images and a voice with no button. The button goes in at
					// size()-1, between the images and the voice, because onComplete appends the
					// voice last. The re-entrant call then sees hasButton and adds nothing more.
					if (pictureCount < 9 && !hasButton) {
						ButtonItem buttonItem = new ButtonItem();
						if (hasVoice) {
							pictsItem.add(pictsItem.size() - 1, buttonItem);
						} else {
							pictsItem.add(buttonItem);
						}
						gridAdapter.notifyDataSetChanged();
					}
				} else {
					gridView.setVisibility(View.GONE);
				}
			}
		});
		gridView.setAdapter(gridAdapter);

		RemindContent.clear();
		adapter = new MarkingListAdapter(this, items);
		listView.setAdapter(adapter);

		// Cached rows show at once; requestDataList then refreshes from the server and reloads the
		// cache.
		loadDataFromCache();
		requestDataList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btPicture_editBox:
			selectPictures();
			break;
		case R.id.btVoice_editBox:
			dialog = new VoiceRecordDialog(HomeworkMarkingListActivity.this);
			dialog.setRecordCallback(new RecordCallback() {

				@Override
				public void onComplete(String recordfilePath, long len) {
					// Removes any earlier recording so the grid holds a single voice, then appends
					// the new one at the end.
					Iterator<PictureGridItem> iterator = pictsItem.iterator();
					while (iterator.hasNext()) {
						PictureGridItem gridItem = iterator.next();
						if (gridItem instanceof VoiceItem) {
							iterator.remove();
						}
					}
					pictsItem.add(new VoiceItem(recordfilePath, len));
					gridAdapter.notifyDataSetChanged();
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.contentLayout:
			// Tapping the content area closes the compose panel without sending.
			btConfirm.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			break;
		case R.id.btBack:
			finish();
			break;
		case R.id.btPublish:
			btConfirm.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			sendReply();
			break;
		case R.id.btMarking:
			// MarkingDialog writes score and score_type into Datastore.Homework before its confirm
			// listener runs, so markingScore posts the values just picked.
			new MarkingDialog(this, new OnClickListener() {

				@Override
				public void onClick(View v) {
					markingScore();
				}
			}).show();
			break;
		case R.id.btPiyue:
			etContent.setText("");
			// Each time the panel opens, it starts with empty text.
			etContent.setHint("请输入批阅内容...");

			btConfirm.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is handled the same way whatever the requestCode, and is read as a map of
		// selected images stored under the extra "data".
		if (resultCode != RESULT_OK) {
			return;
		}
		HashMap<String, String> imgs_checked = (HashMap<String, String>) data
				.getSerializableExtra("data");
		// Adds nothing when the shared RemindContent remind already lists more than two image ids;
		// init clears that remind on start.
		if (RemindContent.getRemind().getImgid().size() > 2) {
			return;
		}

		String imagePath;
		Set<String> keys = imgs_checked.keySet();
		for (String key : keys) {
			imagePath = imgs_checked.get(key);
			ImageItem item = new ImageItem();
			item.filePath = imagePath;
			// Each image is inserted at index 0, which keeps images ahead of the button and voice
			// items.
			pictsItem.add(0, item);
		}
		gridAdapter.notifyDataSetChanged();
	}

	public void selectPictures() {
		int count = 0;
		Iterator<PictureGridItem> iterator = pictsItem.iterator();
		while (iterator.hasNext()) {
			PictureGridItem gridItem = iterator.next();
			if (gridItem instanceof ImageItem) {
				count++;
			}
		}
		// More than eight images means the nine-image cap is already reached.
		if (count > 8) {
			CommonUtil.alert("最多可添加9张图片");
			return;
		}
		// The picker's limit is the room left: with 4 images it may return 5 more.
		ImageListActivity1.ZJJ_MAXCOUNT = 9 - count;
		startActivityForResult(new Intent(this, ImageListActivity1.class), 202);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 请求数据
	private void requestDataList() {
		// Fetches the current submitter's submissions for the current remind, with the logged-in
		// user's credentials.
		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		params.put("remind", Datastore.Homework.remind.id);
		params.put("viewer", Datastore.Homework.submitter.id);

		HttpClientUtils.post(Urls.submitList(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						vProbar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 先获取服务器返回的json
						String json = new String(responseBody);
						// 服务器返回的结果实体
						HomeworkMarkingListResult result = GsonUtils
								.getInstance().fromJson(json,
										HomeworkMarkingListResult.class);
						// 存储到数据库
						try {
							UIDB.homeworkMarkingTable.save(
									result.submission,
									Datastore.Homework.remind.id,
									Datastore.Homework.submitter.id);

							// Reloads after saving so the list shows both local tables, including
							// what was just stored.
							loadDataFromCache();

							// A missing score becomes -1, which refreshScoreUI shows as not yet
							// scored.
							if (result.score != null) {
								Datastore.Homework.score = result.score.score;
								Datastore.Homework.score_type = result.score.score_type;
							} else {
								Datastore.Homework.score = -1;
							}
							refreshScoreUI();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any HTTP failure shows a generic network error toast.
						toastLong("网络异常");
						if (error != null) {
							error.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						// Hides the progress bar after both success and failure.
						vProbar.setVisibility(View.GONE);
					}
				});
	}

	protected void loadDataFromCache() {
		// Rebuilt from scratch each time. Entries from homeworklistTable come first, then those
		// from homeworkMarkingTable, both filtered by the current remind and submitter.
		items.clear();
		List<Submission> cache = UIDB.homeworklistTable.readSubmission(
				Datastore.Homework.remind.id,
				4,
				Datastore.Homework.submitter.id);
		items.addAll(cache);
		List<Submission> tmpList = UIDB.homeworkMarkingTable.read(
				Datastore.Homework.remind.id, Datastore.Homework.submitter.id);
		items.addAll(tmpList);
		adapter.notifyDataSetChanged();
	}

	private void refreshScoreUI() {
		if (Datastore.Homework.score == -1) {
			btMarking.setText("未评（点击评分）");
		} else {
			// Type 1 shows the number. Type 2 uses score as an index from 0 to 3 into the grade
			// names, so score 1 shows 良. Any other type leaves the label unchanged.
			switch (Datastore.Homework.score_type) {
			case 1:
				btMarking.setText("已评分：" + Datastore.Homework.score);
				break;
			case 2:
				String[] yous = new String[] { "优", "良", "中", "差" };
				btMarking.setText("已评分：" + yous[Datastore.Homework.score]);
				break;
			default:
				break;
			}
		}
	}

	private void sendReply() {
		content = etContent.getText().toString();
		remind.message = content;
		remind.updatetime = MyDateUtils.format(
				"yyyy-MM-dd HH:mm:ss", new Date());
		// The publish token is the same timestamp string as updatetime.
		remind.publishToken = remind.updatetime;

		remind.remind = Datastore.Homework.remind.id;
		remind.viewer = Datastore.Homework.submitter.id;

		// Images are added in grid order, and a VoiceItem supplies the audio path and its length,
		// narrowed to int. ButtonItems are skipped.
		if (pictsItem != null && pictsItem.size() > 0) {
			for (PictureGridItem item : pictsItem) {
				if (item instanceof ImageItem) {
					remind.imagePaths.add(item.filePath);
				} else if (item instanceof VoiceItem) {
					remind.audioPath = item.filePath;
					remind.audiolen = (int) ((VoiceItem) item).audiolen;
				}
			}
		}
		remind.publishType = 4;
		// After the hand-off the compose state is reset: a new Remind, an empty grid and a reload
		// from the cache.
		PublishManager.add(remind, 0, 4, 0);
		remind = null;
		remind = new Remind();
		pictsItem.clear();
		gridAdapter.notifyDataSetChanged();

		loadDataFromCache();
	}

	private void markingScore() {
		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		params.put("remind", Datastore.Homework.remind.id);
		params.put("viewer", Datastore.Homework.submitter.id);
		// score and score_type hold whatever MarkingDialog last stored.
		params.put("score", Datastore.Homework.score);
		params.put("score_type", Datastore.Homework.score_type);

		HttpClientUtils.post(Urls.score(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						vProbar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 先获取服务器返回的json
						String json = new String(responseBody);

						// The label is rebuilt from the Datastore values set by the dialog, not
						// from the response body.
						refreshScoreUI();

						// 服务器返回的结果实体
						@SuppressWarnings("unused")
						HomeworkScoreResult result = GsonUtils.getInstance()
								.fromJson(json, HomeworkScoreResult.class);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						toastLong("网络异常");
						if (error != null) {
							error.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						vProbar.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onMarkingComplete() {
		// Re-fetches from the server once PublishManager reports that marking is complete.
		requestDataList();
	}
}
