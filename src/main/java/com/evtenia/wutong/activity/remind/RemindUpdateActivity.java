/*
 * Shows a screen for deleting one homework reminder, with a title bar of back and delete buttons
 * and two tabs. The left tab fills the `remind_content` container with a `ConstactFragment`, and
 * it is clicked once during setup. The delete button opens a confirmation popup. Confirming starts
 * a `RemindLoad` task that calls `HomeworkManager.cancelRemind` off the UI thread with the stored
 * username, password and `RemindContent.remindId`. When the server answers with code 0, the task
 * copies that id into `HomeworkListFragment.tmp` and closes the activity.
 */
package com.evtenia.wutong.activity.remind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtenia.wutong.R;
import com.evtenia.wutong.http.HomeworkManager;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.views.TitleBarView;
import com.evtenia.wutong.zjj.homework.list.HomeworkListFragment;

public class RemindUpdateActivity extends FragmentActivity {
	protected static final String TAG = "RemindReleaseActivity";
	private TitleBarView mTitleBarView;
	/**
	 * Shared with `RemindLoad.execute1` so that the cancel request starts at most once per
	 * activity instance; this class never sets it back to false.
	 */
	boolean loadcreate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hw_release);

		// 1,findview
		findView();
		// 2,title部分
		initTitleView();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
	}

	/** 布局上面的组分 */
	private void initTitleView() {
		mTitleBarView.setCommonTitle(0, 0, 0, 0);
		mTitleBarView.setBtnLeft(R.string.control);
		mTitleBarView.setBtnRight(R.string.delete_r);
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Hides the soft keyboard first so it does not cover the centred confirmation
				// popup.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				View view = getLayoutInflater().inflate(R.layout.class_view_pop_confirm, null);

				final PopupWindow popwin = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView pop_titile = (TextView) view.findViewById(R.id.pop_title);
				Button pop_submit = (Button) view.findViewById(R.id.submit_class_tips);
				Button cancel = (Button) view.findViewById(R.id.cancel);

				pop_titile.setText("是否确认删除这条作业"  + "，删除后将不能恢复");
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popwin.dismiss();
					}
				});

				pop_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popwin.dismiss();
						// Goes through `execute1` rather than `execute`, so confirming a second
						// time does not send a second cancel request.
						new RemindLoad().execute1();

					}
				});

				// Focusable plus a non-null background drawable lets outside touches and the back
				// key dismiss the popup.
				popwin.setFocusable(true);
				// 点击外部消失
				popwin.setOutsideTouchable(true);
				// 设置可以点击
				popwin.setBackgroundDrawable(new BitmapDrawable());
				popwin.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);

			}
		});
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				finish();
			}
		});
		mTitleBarView.setTitleLeft(R.string.group);
		mTitleBarView.setTitleRight(R.string.all);
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// 设置按下，不可点击
				if (mTitleBarView.getTitleLeft().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(false);
					mTitleBarView.getTitleRight().setEnabled(true);
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ConstactFragment constactFatherFragment = ConstactFragment.instance(true);
					// Replaces whatever fragment is in `remind_content`, so re-selecting after
					// switching tabs creates a fresh `ConstactFragment`.
					ft.replace(R.id.remind_content, constactFatherFragment, TAG);
					ft.commit();
				}
			}
		});
		mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// 设置按下，不可点击
				if (mTitleBarView.getTitleRight().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(true);
					// Only swaps the two enabled states; this tab loads no fragment of its own.
					mTitleBarView.getTitleRight().setEnabled(false);
				}
			}
		});

		// Selects the left tab at startup, so the fragment is loaded as soon as the title bar is
		// set up.
		mTitleBarView.getTitleLeft().performClick();
	}

	private void init() {

	}

	class RemindLoad extends AsyncTask<Void, Void, Resp> {

		public RemindLoad() {
		}

		/**
		 * Sets the flag before calling `execute`, so a second call on any `RemindLoad` instance of
		 * this activity returns without doing anything.
		 */
		public void execute1() {
			if (!loadcreate) {
				loadcreate = true;
				execute();
			}
		}

		@Override
		protected Resp doInBackground(Void... params) {
			Resp resp = null;
			try {
				// Any exception is logged and swallowed, which leaves `resp` null for
				// `onPostExecute`.
				resp = HomeworkManager.cancelRemind(Constant.getUsername(), Constant.getLoginPasswd(),
						RemindContent.remindId);
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()), e);
			}
			return resp;
		}

		@Override
		protected void onPostExecute(Resp result) {
			super.onPostExecute(result);
			// Only a non-null response with code 0 counts as success; otherwise the screen stays
			// open and `loadcreate` stays true.
			if (result != null && result.getCode() == 0) {
				HomeworkListFragment.tmp = RemindContent.remindId;
				RemindUpdateActivity.this.finish();
			}
		}
	}

}
