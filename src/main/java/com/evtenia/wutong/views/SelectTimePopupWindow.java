/*
 * Fills three NumberPicker wheels from string arrays built once in the constructor: thirty dates
 * from today, hours 00 to 23 and minutes 00 to 59. The hour and minute wheels start on the current
 * time and the day wheel on today. Any wheel change reads all three wheel positions as array
 * indexes and reports the three strings to the scroll listener, which may be set after
 * construction. Both buttons share one handler that closes the popup and tells them apart by id.
 */
package com.evtenia.wutong.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.evtenia.wutong.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Popup with three wheels (day, hour, minute) for choosing when a homework is sent. Each turn of
 * a wheel reports the chosen day ("yyyy-MM-dd"), hour ("HH") and minute ("mm") through
 * OnWheelViewScrollListener. "取消定时" reports type 0 and "确定" type 1 to OnBtnClickListener;
 * both close the popup.
 */
public class SelectTimePopupWindow extends PopupWindow {

	public interface OnBtnClickListener {
		void onClick(View v, int type);
	}

	public interface OnWheelViewScrollListener {
		void dayHourMinute(String day, String hourAtDay, String minute);
	}

	/** Days offered, starting today. */
	private static final int DAYS = 30;

	private OnWheelViewScrollListener scrollListener;
	private final NumberPicker dayWheel;
	private final NumberPicker hourWheel;
	private final NumberPicker minuteWheel;
	/**
	 * Filled in the constructor: index 0 is today and index i is i days later.
	 */
	private final String[] days = new String[DAYS];
	/**
	 * Index equals value, for example hours[9] is "09", so a wheel position maps straight to its
	 * text.
	 */
	private final String[] hours = twoDigits(24);
	private final String[] minutes = twoDigits(60);

	/**
	 * @param type the kind of picker; 0, the only one, picks day, hour and minute
	 */
	public SelectTimePopupWindow(Activity context, int type, final OnBtnClickListener listener) {
		// The last argument makes the popup focusable, so it takes touches and the back key.
		super(context.getLayoutInflater().inflate(R.layout.views_select_time_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		// PopupWindow needs a background drawable to close on an outside touch or the back key;
		// this one is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.ZJJ_PopupAnim);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		// Hour and minute are read before the loop below moves calendar forward by one day per
		// step.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		for (int i = 0; i < DAYS; i++) {
			days[i] = format.format(calendar.getTime());
			// Adding to DAY_OF_MONTH rolls over month and year ends.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// All three wheels are read, not just the one that changed, so each report carries
				// a full choice. Nothing is reported for the starting values until a wheel moves.
				if (scrollListener != null) {
					scrollListener.dayHourMinute(days[dayWheel.getValue()],
							hours[hourWheel.getValue()], minutes[minuteWheel.getValue()]);
				}
			}
		};
		// The three wheel fields are assigned here, before any user change can fire the shared
		// listener that reads them.
		dayWheel = setUp(view, R.id.select_time_day, days, 0, onChange);
		hourWheel = setUp(view, R.id.select_time_hour, hours, hour, onChange);
		minuteWheel = setUp(view, R.id.select_time_minute, minutes, minute, onChange);

		View.OnClickListener buttons = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					// Only the OK button's id gives 1; the cancel button gives 0.
					listener.onClick(v, v.getId() == R.id.select_time_ok ? 1 : 0);
				}
			}
		};
		view.findViewById(R.id.select_time_cancel).setOnClickListener(buttons);
		view.findViewById(R.id.select_time_ok).setOnClickListener(buttons);
	}

	public void setOnWheelViewScrollListener(OnWheelViewScrollListener listener) {
		scrollListener = listener;
	}

	private static NumberPicker setUp(View parent, int id, String[] values, int value,
			NumberPicker.OnValueChangeListener onChange) {
		NumberPicker wheel = (NumberPicker) parent.findViewById(id);
		wheel.setMinValue(0);
		// Values run from 0 to length-1, so the wheel value is an index into the displayed
		// strings.
		wheel.setMaxValue(values.length - 1);
		// The displayed array must have at least max - min + 1 entries, so it is set after the
		// range.
		wheel.setDisplayedValues(values);
		wheel.setValue(value);
		// Blocking descendant focus stops the wheel's inner text field from opening the keyboard
		// on tap.
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		wheel.setOnValueChangedListener(onChange);
		return wheel;
	}

	private static String[] twoDigits(int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			// %02d pads single digits with a zero, so 5 becomes "05".
			values[i] = String.format(Locale.CHINA, "%02d", i);
		}
		return values;
	}
}
