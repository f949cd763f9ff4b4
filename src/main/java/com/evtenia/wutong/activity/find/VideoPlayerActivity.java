/*
 * Plays the video whose address arrives in the url extra, using a Vitamio VideoView with a
 * MediaController for playback controls. If the Vitamio library check fails or there are no
 * extras, onCreate returns without setting a layout, and mVideoView stays null.
 */
package com.evtenia.wutong.activity.find;

import android.content.res.Configuration;
import android.os.Bundle;

import com.common.base.BaseBActivity;
import com.evtenia.wutong.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayerActivity extends BaseBActivity {

	private String path;
	private VideoView mVideoView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (!LibsChecker.checkVitamioLibs(this))
			return;

		if (getIntent().getExtras() != null) {
			path = getIntent().getExtras().getString("url");
			setContentView(R.layout.video_player_activity);
			mVideoView = (VideoView) findViewById(R.id.surface_view);

			mVideoView.setVideoPath(path);
			// high video quality
			mVideoView.setVideoQuality(16);
			mVideoView.setSoundEffectsEnabled(true);

			MediaController controller = new MediaController(this);
			mVideoView.setMediaController(controller);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This null check covers the cases where onCreate returned early.
		if (mVideoView != null)
			// layout mode 1, default aspect ratio
			mVideoView.setVideoLayout(1, 0);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public int getId() {
		return 0;
	}
}
