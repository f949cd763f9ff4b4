/*
 * Plays chat voice messages one at a time from a single shared instance. Each play request first
 * stops whatever is playing and resets its speaker animation. It then prepares a new MediaPlayer
 * asynchronously, and the player's prepared, completion and error callbacks start or end the
 * animation. Tapping the message that is already playing only stops it.
 */
package com.evtenia.wutong.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

/**
 * 聊天语音播放：同一时间只播放一条，播放时喇叭图标动画，再次点击正在播放的语音则停止。
 */
public class MediaPlayerUtils {

	private static MediaPlayerUtils instance;

	private MediaPlayer player;
	private AnimationDrawable playingAnim;
	/**
	 * Id of the message now playing, or -1 when nothing is.
	 */
	private int playingId = -1;

	public static synchronized MediaPlayerUtils getInstace(Context context) {
		if (instance == null) {
			instance = new MediaPlayerUtils();
		}
		return instance;
	}

	/**
	 * 播放url的语音，id为消息id，anim为该条消息的喇叭动画(可为null)。
	 */
	public void playUrlAudio(String url, int id, AnimationDrawable anim) {
		// Must be read before stop(), which clears player and playingId. For example, tapping
		// message 7 twice: the second tap finds same true, stops playback and returns.
		boolean same = player != null && playingId == id;
		stop();
		if (same) {
			return;
		}
		playingId = id;
		playingAnim = anim;
		player = new MediaPlayer();
		try {
			player.setDataSource(url);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					if (playingAnim != null) {
						playingAnim.start();
					}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stop();
					return true;
				}
			});
			// Preparation runs in the background; playback and the animation start in onPrepared.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	/**
	 * Resets all three fields, and selectDrawable(0) puts the speaker icon back on its first
	 * frame.
	 */
	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (playingAnim != null) {
			playingAnim.stop();
			playingAnim.selectDrawable(0);
			playingAnim = null;
		}
		playingId = -1;
	}
}
