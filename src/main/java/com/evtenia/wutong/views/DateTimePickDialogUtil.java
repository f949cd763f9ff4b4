/*
 * Builds an alert dialog from a layout holding a DatePicker and a TimePicker, both seeded from one
 * Calendar. That Calendar starts at now and is moved to initDateTime when that string parses. The
 * positive button reads both pickers into a fresh Calendar and formats it with the same pattern
 * for the listener, so the value goes out in the form it came in.
 */
package com.evtenia.wutong.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evtenia.wutong.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog. It opens on the given "yyyy-MM-dd HH:mm" value, or on now when that
 * is empty, and "确定" reports the chosen value in the same form to DataTimeListener.onSetting.
 */
public class DateTimePickDialogUtil {

	/**
	 * Used both to parse the start value and to format the result, which keeps input and output in
	 * one form.
	 */
	private static final String PATTERN = "yyyy-MM-dd HH:mm";

	private final Activity activity;
	private final String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final DataTimeListener listener) {
		Calendar calendar = Calendar.getInstance();
		if (initDateTime != null && initDateTime.length() > 0) {
			try {
				calendar.setTime(new SimpleDateFormat(PATTERN, Locale.CHINA).parse(initDateTime));
			} catch (ParseException e) {
				// An unparsable value, such as one missing the time part, is only printed, and the
				// dialog opens on now.
				e.printStackTrace();
			}
		}
		View view = activity.getLayoutInflater().inflate(
				R.layout.views_date_time_pick, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.views_date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.views_time_picker);
		// Calendar.MONTH is zero-based like DatePicker's month, so it passes through unchanged.
		// The null listener means the pickers are read only when the button is pressed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		new AlertDialog.Builder(activity)
				.setTitle("设置时间")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar c = Calendar.getInstance();
						// Seconds and milliseconds keep the current time's values, but the pattern
						// drops them.
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						// With a null listener the button only closes the dialog.
						if (listener != null) {
							listener.onSetting(new SimpleDateFormat(PATTERN, Locale.CHINA).format(c.getTime()));
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
