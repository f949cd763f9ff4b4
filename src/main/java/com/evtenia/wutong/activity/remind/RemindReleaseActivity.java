/*
 * Screen for composing a reminder. It resets the shared RemindContent draft, seeds it with an
 * optional classId from the launching intent, and shows ConstactFragment in remind_content. The
 * left button closes the activity, and the left title swaps in the fragment; it is clicked once
 * from code so the fragment appears at start.
 */
package com.evtenia.wutong.activity.remind;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.views.TitleBarView;

public class RemindReleaseActivity extends FragmentActivity {

	protected static final String TAG = "RemindReleaseActivity";
	private TitleBarView mTitleBarView;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hw_release);
		findView();
		initTitleView();
		init();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calling super lets FragmentActivity pass results on to the fragments that requested
		// them.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void findView() {
		mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
	}

	/**
	 * titlebar 点击事件
	 */
	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setBtnLeft(R.string.control);
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RemindReleaseActivity.this.finish();
			}
		});
		mTitleBarView.setTitleLeft(R.string.group);
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The enabled flag stops the fragment from being replaced again while it is shown;
				// the right title is enabled instead.
				if (mTitleBarView.getTitleLeft().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(false);
					mTitleBarView.getTitleRight().setEnabled(true);
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ConstactFragment constactFatherFragment = ConstactFragment.instance(false);
					ft.replace(R.id.remind_content, constactFatherFragment, TAG);
					ft.commit();
				}
			}
		});

		mTitleBarView.getTitleLeft().performClick();
	}

	private void init() {
		// RemindContent is used through static calls, so the previous draft is wiped before
		// seeding.
		RemindContent.clear();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object classId = bundle.get("classId");
			if (classId != null) {
				// The extra must be stored as an Integer, or this cast throws.
				RemindContent.getRemind().getClasslist().add((Integer) classId);
			}
		}
	}

}
