/*
 * Records from the microphone with MediaRecorder into a .amr file named by the current time in the
 * cache's records folder. The one button toggles: with no recorder it calls start, with one it
 * calls finish, while the tick runnable redraws the elapsed mm:ss each second. finish marks
 * completed before dismissing, so the dismiss listener leaves the clip alone; every other way out
 * goes through that listener, which stops the recorder, deletes the file and calls onCancel.
 */
package com.evtenia.wutong.zjj.homework.publish.voice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenia.wutong.R;

import java.io.File;

/**
 * Dialog that records a voice clip from the microphone into an AMR file. "完成" hands the file
 * and its length in whole seconds to RecordCallback.onComplete; "取消" or closing the dialog
 * drops the file and calls onCancel.
 */
public class VoiceRecordDialog extends Dialog {

	public interface RecordCallback {
		void onComplete(String recordfilePath, long len);

		void onCancel();
	}

	private RecordCallback callback;
	private MediaRecorder recorder;
	private File file;
	private long startTime;
	private boolean completed;
	private final Handler handler = new Handler();
	private final TextView tvTime;
	private final TextView tvState;
	private final Button btRecord;

	/**
	 * Reposts itself every second; only the removeCallbacks in stopRecorder ends the loop.
	 * Example: 75 s elapsed shows 01:15.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long s = (System.currentTimeMillis() - startTime) / 1000;
			tvTime.setText(String.format("%02d:%02d", s / 60, s % 60));
			handler.postDelayed(this, 1000);
		}
	};

	public VoiceRecordDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.views_voice_record_dialog);
		tvTime = (TextView) findViewById(R.id.voice_record_time);
		tvState = (TextView) findViewById(R.id.voice_record_state);
		btRecord = (Button) findViewById(R.id.voice_record_button);
		btRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// recorder is non-null exactly while recording, so it serves as the state flag.
				if (recorder == null) {
					start();
				} else {
					finish();
				}
			}
		});
		findViewById(R.id.voice_record_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closed without "完成": whatever was recorded is dropped.
				if (completed) {
					return;
				}
				stopRecorder();
				if (file != null) {
					file.delete();
					file = null;
				}
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}

	public void setRecordCallback(RecordCallback callback) {
		this.callback = callback;
	}

	private void start() {
		File dir = new File(getContext().getCacheDir(), "records");
		dir.mkdirs();
		file = new File(dir, System.currentTimeMillis() + ".amr");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopRecorder();
			file.delete();
			file = null;
			Toast.makeText(getContext(), "无法录音，请检查麦克风", Toast.LENGTH_SHORT).show();
			return;
		}
		startTime = System.currentTimeMillis();
		tvState.setText("正在录音…");
		tvTime.setText("00:00");
		btRecord.setText("完成");
		handler.postDelayed(tick, 1000);
	}

	private void finish() {
		// Whole seconds, truncated: 999 ms gives 0 and is rejected as too short, 1999 ms gives 1.
		long len = (System.currentTimeMillis() - startTime) / 1000;
		stopRecorder();
		if (len < 1) {
			Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			file.delete();
			file = null;
			tvState.setText("点击开始录音");
			tvTime.setText("00:00");
			btRecord.setText("开始录音");
			return;
		}
		String path = file.getAbsolutePath();
		// file is cleared and completed set before dismiss(), because the dismiss listener would
		// otherwise delete the clip and call onCancel.
		file = null;
		completed = true;
		dismiss();
		if (callback != null) {
			callback.onComplete(path, len);
		}
	}

	/**
	 * Also runs when nothing is recording: it then only removes the tick.
	 */
	private void stopRecorder() {
		handler.removeCallbacks(tick);
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				// stop() throws when nothing valid was recorded; the file is dropped then anyway.
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}
}
