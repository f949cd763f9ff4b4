/*
 * An editor screen for submitting homework, asking a question or replying to one, chosen by the
 * "Title_Value" intent extra. Text, up to nine picked images and one recorded voice clip are kept
 * in pictsItem and shown in a grid. An observer on the grid adapter reacts to every change by
 * toggling the picture and voice buttons and by adding or removing the add-more ButtonItem.
 * Submitting or asking copies the content into the static remind, hands it to PublishManager,
 * resets it and finishes with a "mode" result. Replying posts only the text over HTTP and finishes
 * with result code 302.
 */
package com.evtenia.wutong.zjj.student.homework.list.detail;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.ImageListActivity1;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.views.DragGridView;
import com.evtenia.wutong.zjj.base.BaseActivity;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.homework.publish.grid.adapter.PictureGridAdapter;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.PictureGridItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ButtonItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ImageItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.VoiceItem;
import com.evtenia.wutong.zjj.homework.publish.voice.dialog.VoiceRecordDialog;
import com.evtenia.wutong.zjj.homework.services.PublishManager;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;
import com.evtenia.wutong.zjj.utils.MyDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class EditBoxOfSubmitActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_titlebar__editBox;

	private View btBack_editBox;
	private TextView btPublish_editBox;
	private EditText etContent;
	private DragGridView gridView;
	private View btPicture;
	private View btVoice;

	private List<PictureGridItem> pictsItem;
	private PictureGridAdapter gridAdapter;

	/**
	 * Read once in init; it picks the title, the hint and which publish method onClick runs. A
	 * value outside 1 to 3 keeps the layout defaults, and the publish button then only hides the
	 * keyboard.
	 */
	private int origin;
	private VoiceRecordDialog dialog;

	private String content;
	/**
	 * These flags are only ever set to true here, by onActivityResult and by the voice callback.
	 * They let empty text pass the empty-content check in submitHomework and newQuestion.
	 */
	private boolean isPic = false;
	private boolean isSound = false;

	/**
	 * Static, so it is shared by every instance of this screen. It is filled at publish time and
	 * then replaced with a fresh Remind.
	 */
	public static Remind remind = new Remind();

	@Override
	protected void findViews() {
		setContentView(R.layout.layout_editboxofsubmit);

		tv_titlebar__editBox = (TextView) findViewById(R.id.tv_titlebar__editBox);
		btBack_editBox = findViewById(R.id.btBack_editBox);
		btPublish_editBox = (TextView) findViewById(R.id.btPublish_editBox);
		etContent = (EditText) findViewById(R.id.etContent_editBox);
		gridView = (DragGridView) findViewById(R.id.gridView_editBox);
		btPicture = findViewById(R.id.btPicture_editBoxs);
		btVoice = findViewById(R.id.btVoice_editBoxs);
	}

	@Override
	protected void registerEvents() {
		btBack_editBox.setOnClickListener(this);
		btPublish_editBox.setOnClickListener(this);
		btPicture.setOnClickListener(this);
		btVoice.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// 1: submit, 2: question, 3: reply
		origin = getIntent().getIntExtra("Title_Value", 1);

		if (origin == 1) {
			tv_titlebar__editBox.setText("提交");
			etContent.setHint("请输入提交的内容...");
		} else if (origin == 2) {
			tv_titlebar__editBox.setText("疑问");
			etContent.setHint("请输入你的疑问...");
		} else if (origin == 3) {
			tv_titlebar__editBox.setText("回复");
			etContent.setHint("请输入回复内容...");
			btPicture.setVisibility(View.GONE);
			btVoice.setVisibility(View.GONE);
		}

		pictsItem = new ArrayList<PictureGridItem>();
		gridAdapter = new PictureGridAdapter(this, pictsItem);
		// Runs after each notifyDataSetChanged and rebuilds the button and grid state from
		// pictsItem alone. The notify calls made inside it cause it to run again, and that second
		// pass finds nothing left to change.
		gridAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				boolean pictVisible = false;
				boolean voiceVisible = false;
				boolean btnVisible = false;

				int picturesCount = 0;

				if (pictsItem != null && !pictsItem.isEmpty()) {
					for (PictureGridItem pictureGridItem : pictsItem) {
						if (pictureGridItem instanceof ImageItem) {
							picturesCount++;
							pictVisible = true;
						} else if (pictureGridItem instanceof VoiceItem) {
							voiceVisible = true;
						} else if (pictureGridItem instanceof ButtonItem) {
							btnVisible = true;
						}
					}
				}

				// Each toolbar button is hidden once an attachment of its kind is in the grid.
				btPicture.setVisibility(pictVisible ? View.GONE : View.VISIBLE);
				btVoice.setVisibility(voiceVisible ? View.GONE : View.VISIBLE);

				if (!pictVisible && !voiceVisible) {
					gridView.setVisibility(View.GONE);
				} else {
					gridView.setVisibility(View.VISIBLE);

					// With only a voice clip present, the add-more button item is removed so the
					// grid shows just the voice item.
					if (!pictVisible) {
						Iterator<PictureGridItem> iterator = pictsItem.iterator();
						while (iterator.hasNext()) {
							if (iterator.next() instanceof ButtonItem) {
								iterator.remove();
								gridAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						// Nine images is the limit, so the add-more item is dropped once nine
						// images are present.
						if (picturesCount >= 9) {
							// do not show button
							Iterator<PictureGridItem> iterator = pictsItem.iterator();
							while (iterator.hasNext()) {
								if (iterator.next() instanceof ButtonItem) {
									iterator.remove();
									gridAdapter.notifyDataSetChanged();
									break;
								}
							}
						} else if (picturesCount < 9 && !btnVisible) {
							// show button
							ButtonItem buttonItem = new ButtonItem();

							// The voice item is appended last and images are inserted at index 0,
							// so the button goes just before the voice item. For example, [img,
							// img, voice] becomes [img, img, button, voice].
							if (voiceVisible) {
								pictsItem.add(pictsItem.size() - 1, buttonItem);
							} else {
								pictsItem.add(buttonItem);
							}
						}
					}
				}
			}
		});
		gridView.setAdapter(gridAdapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btBack_editBox:
			finish();
			break;
		case R.id.btPublish_editBox:
			// submit/question/reply
			switch (origin) {
			case 1:
				// 提交
				submitHomework();
				break;
			case 2:
				// 疑问
				newQuestion();
				break;
			case 3:
				// 回复
				replyQuestion();
				break;
			}

			// The keyboard is hidden after every publish attempt, including one rejected for empty
			// content.
			CommonUtil.hideCurrActivitySoftInput(this);
			break;
		case R.id.btPicture_editBoxs:
			selectPictures();
			break;

		case R.id.btVoice_editBoxs:

			dialog = new VoiceRecordDialog(this);
			dialog.setRecordCallback(new VoiceRecordDialog.RecordCallback() {

				@Override
				public void onComplete(String recordfilePath, long len) {
					// remove the previous voice item
					Iterator<PictureGridItem> iterator = pictsItem.iterator();
					while (iterator.hasNext()) {
						if (iterator.next() instanceof VoiceItem) {
							iterator.remove();
						}
					}

					// Only one voice clip is kept, and it is appended at the end, which the
					// observer relies on when placing the button.
					pictsItem.add(new VoiceItem(recordfilePath, len));
					gridAdapter.notifyDataSetChanged();
					isSound = true;
				}

				@Override
				public void onCancel() {
					// Only cancel dismisses the dialog here; onComplete leaves the dialog to close
					// itself.
					dialog.dismiss();
				}
			});
			dialog.show();

			break;
		}
	}

	public void selectPictures() {
		int count = 0;
		Iterator<PictureGridItem> iterator = pictsItem.iterator();
		while (iterator.hasNext())
			if (iterator.next() instanceof ImageItem)
				count++;

		// A count above 8 means nine images are already in the grid. Otherwise the picker may
		// return the remaining room, for example 3 existing images allow 6 more.
		if (count > 8) {
			CommonUtil.alert("最多可添加9张图片");
		} else {
			ImageListActivity1.ZJJ_MAXCOUNT = 9 - count;
			Intent intent = new Intent(this, ImageListActivity1.class);
			// onActivityResult checks only resultCode, not this request code.
			startActivityForResult(intent, 202);

		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 选择了图片上传
			HashMap<String, String> imgs_checked = (HashMap<String, String>) data.getSerializableExtra("data");

			// Picked images are added only while RemindContent's image id list holds at most two
			// entries; otherwise the result is ignored.
			if (RemindContent.getRemind().getImgid().size() <= 2) {
				// 加载图片到网格的最前面
				for (String key : imgs_checked.keySet()) {
					String imagePath = imgs_checked.get(key);

					ImageItem item = new ImageItem();
					item.filePath = imagePath;
					// Each image is inserted at the front, so the images stay ahead of the button
					// and voice items. Within one batch they end up in reverse HashMap iteration
					// order.
					pictsItem.add(0, item);
				}
				gridAdapter.notifyDataSetChanged();

				isPic = true;
			}
		}
	}
	
	/* 录音界面 */
	public void showDialog() {
		dialog.show();
	}

	public void newQuestion() {
		content = etContent.getText().toString();

		// Only an exact "" or a single space counts as empty, and any image or voice attachment
		// lets empty text through.
		if ((content.equals("") || content.equals(" ")) && !isSound && !isPic) {
			toastShort("内容不能为空.");

		} else {

			toastLong("正在提交...");

			remind.message = content;
			remind.updatetime = MyDateUtils.format("yyyy-MM-dd HH:mm:ss", new Date());
			// The publish token is the timestamp, so it only has one-second resolution.
			remind.publishToken = remind.updatetime;
			remind.remind = Datastore.Homework.remind.id;

			// Every image path is collected into imagePaths, and the voice item, if present,
			// supplies audioPath and its length cut to int.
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

			remind.publishType = 2;

			PublishManager.add(remind, 0, 2, 0);

			// Local state is cleared and the static remind is replaced, so the next publish starts
			// empty.
			remind.imagePaths.clear();
			pictsItem.clear();
			remind.audioPath = null;
			etContent.setText("");
			remind = null;
			remind = new Remind();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The mode value tells the calling screen which kind of publish happened: 2 here, 1 in
			// submitHomework.
			bundle.putInt("mode", 2);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void submitHomework() {
		content = etContent.getText().toString();

		if ((content.equals("") || content.equals(" ")) && !isSound && !isPic) {

			toastShort("内容不能为空.");

		} else {

			toastLong("正在提交...");

			remind.message = content;
			remind.updatetime = MyDateUtils.format("yyyy-MM-dd HH:mm:ss", new Date());
			remind.publishToken = remind.updatetime;
			remind.remind = Datastore.Homework.remind.id;
			// Only submissions set viewer, using the current user's id as a string.
			remind.viewer = Constant.getId() + "";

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

			remind.publishType = 1;
			PublishManager.add(remind, 0, 1, 0);

			remind.imagePaths.clear();
			pictsItem.clear();
			remind.audioPath = null;
			etContent.setText("");
			remind = null;
			remind = new Remind();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("mode", 1);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void replyQuestion() {
		content = etContent.getText().toString();
		// Replies send text only, since the attachment buttons are hidden when origin is 3.
		if (content.equals("") || content.equals(" ")) {
			toastShort("内容不能为空.");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("login", Constant.getUsername());
		params.put("passwd", Constant.getLoginPasswd());
		params.put("question", Datastore.Homework.questionId);
		params.put("message", content);

		// The request is asynchronous, so the screen stays open until a response arrives. On
		// success the text is cleared and the screen finishes with result code 302.
		HttpClientUtils.post(Urls.replyQuestion(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int stateCode, Header[] headers, byte[] data) {
				// replyCallback is set from outside this class and may be null, hence the check.
				if (replyCallback != null)
					replyCallback.onReplyComplete();
				etContent.setText("");
				setResult(302);
				finish();
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int failStateCode, Header[] headeres, byte[] data, Throwable error) {
				toastShort("网络异常");
				if (error != null)
					error.printStackTrace();
			}
		});

	}

	public boolean isRequest = false;
	/**
	 * This callback is notified after a reply is posted successfully.
	 */
	public HomeworkListDetailActivity.ReplyCallback replyCallback;
}
