/*
 * Records mono microphone audio at the given sample rate into one file. start and stop bracket a
 * single MediaRecorder held in a field. start is ignored while a recording runs, and stop is
 * ignored when none does.
 */
package com.evtenia.wutong.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录制聊天语音到调用者给定的文件。用系统的MediaRecorder录成AAC(MPEG-4容器)，
 * 文件名保持调用者的（MediaPlayer按内容识别格式，可以直接播放）。
 */
public class RecMicToMp3 {

	private final String filePath;
	private final int sampleRate;
	private MediaRecorder recorder;

	public RecMicToMp3(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	/** 开始录音，覆盖已有的文件 */
	public void start() throws IOException {
		if (recorder != null) {
			return;
		}
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, then output format, then encoder and its
			// settings, then output file, prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioSamplingRate(sampleRate);
			recorder.setAudioChannels(1);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// On failure the recorder is released and cleared before the exception is rethrown, so
			// a later start can try again.
			recorder.release();
			recorder = null;
			throw e;
		}
	}

	/** 停止录音，文件写完整 */
	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			// stop throws a RuntimeException when nothing valid was recorded, for example when it
			// is called right after start. finally still releases the recorder, and the exception
			// reaches the caller.
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
	}
}
