/*
 * Full-screen picture viewer that reads the "image_urls" array and the "image_index" extra (0 if
 * absent) from its intent, passes them to BitmapUtils.showPager on the content view with itself as
 * the click listener, and finishes on any click it receives.
 */
package com.evtenia.wutong.views.imagepager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evtenia.wutong.R;
import com.evtenia.wutong.util.BitmapUtils;

import java.util.Arrays;

/**
 * 图片浏览：左右翻看 "image_urls" 中的图片，从 "image_index" 开始，点击图片关闭。
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_big_image);
		String[] urls = getIntent().getStringArrayExtra("image_urls");
		BitmapUtils.showPager(findViewById(android.R.id.content), getIntent().getIntExtra("image_index", 0),
				Arrays.asList(urls), null, this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
