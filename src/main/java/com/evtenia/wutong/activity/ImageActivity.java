/*
 * Passes the "url" extra to BitmapUtils.showPager as a one-item list opened at index 0, with this
 * activity as its click listener.
 */
package com.evtenia.wutong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evtenia.wutong.R;
import com.evtenia.wutong.util.BitmapUtils;

import java.util.Arrays;

/**
 * 聊天图片：全屏显示 "url" 指向的一张图片，点击关闭。
 */
public class ImageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_big_image);
		// A missing extra yields a list with one null entry, not an empty list.
		BitmapUtils.showPager(findViewById(android.R.id.content), 0,
				Arrays.asList(getIntent().getStringExtra("url")), null, this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
