/*
 * Runs one streamed playback inside a dialog. inValidate releases any earlier player, shows the
 * full length and starts asynchronous preparation. Once the clip is prepared, playback starts
 * together with a once-per-second tick that counts the shown time down. Completion, the stop
 * button, errors and any other dismissal all go through dismiss, whose listener removes the tick
 * and releases the player, so closing the dialog always stops both.
 */
package com.evtenia.wutong.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenia.wutong.R;

/**
 * Dialog that plays a voice clip from its URL and counts its length down. Set the URL and the
 * length in seconds, show it, then call inValidate to start. Stopping or closing it ends the
 * playback.
 */
public class VoicePlayingDialog extends Dialog {

	private String url;
	private int len;
	/**
	 * Seconds still shown; counts down from len and stops at zero.
	 */
	private int remaining;
	private MediaPlayer player;
	private final Handler handler = new Handler();
	private final TextView tvTime;
	private final TextView tvState;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The count holds at zero rather than going negative, so a clip longer than len stays
			// on 00:00 until it completes.
			if (remaining > 0) {
				remaining--;
			}
			tvTime.setText(format(remaining));
			// Reposts itself every second until release removes it.
			handler.postDelayed(this, 1000);
		}
	};

	public VoicePlayingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.views_voice_playing_dialog);
		tvTime = (TextView) findViewById(R.id.voice_playing_time);
		tvState = (TextView) findViewById(R.id.voice_playing_state);
		findViewById(R.id.voice_playing_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every way of closing ends up here, which gives one cleanup path.
				release();
			}
		});
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Length of the clip in seconds. */
	public void setLen(int len) {
		this.len = len;
	}

	/** Shows the length and starts playing the clip. */
	public void inValidate() {
		// Starting again first drops the previous player and tick, so repeated calls do not play
		// two clips at once.
		release();
		remaining = len;
		tvTime.setText(format(remaining));
		tvState.setText("正在缓冲…");
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				tvState.setText("正在播放");
				// The countdown starts only after preparation, so buffering time is not counted.
				handler.postDelayed(tick, 1000);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				dismiss();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so no completion callback follows.
				fail();
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	private void fail() {
		Toast.makeText(getContext(), "语音播放失败", Toast.LENGTH_SHORT).show();
		dismiss();
	}

	/**
	 * Can run more than once; a second call finds nothing to remove or release.
	 */
	private void release() {
		handler.removeCallbacks(tick);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private static String format(int seconds) {
		// Formats minutes and seconds: 75 gives 01:15. Minutes are not capped at 59, so 3600 gives
		// 60:00.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
