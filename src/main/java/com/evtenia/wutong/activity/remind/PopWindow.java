/*
 * Shows a drop-down popup under a given view with four choices. Each choice starts a
 * RemindRemarkHandler with the given remind id, the choice's number from 1 to 4 and the caller's
 * IRemarkListener, then closes the popup.
 */
package com.evtenia.wutong.activity.remind;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evtenia.wutong.R;

public class PopWindow {

	@SuppressLint("NewApi")
	public static void pop(final View view, final int remind,
			final IRemarkListener callUI) {
		View v = LayoutInflater.from(view.getContext()).inflate(
				R.layout.view_remind_remark, null);

		// Wrap-content sizing makes the popup take the size of the inflated layout.
		final PopupWindow popwin = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The four listeners differ only in the number passed: hwo1 gives 1, through hwo4 giving
		// 4. The handler is started before the popup is dismissed.
		v.findViewById(R.id.hwo1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				new RemindRemarkHandler(remind, 1, callUI)
						.execute1();
				popwin.dismiss();
			}
		});

		v.findViewById(R.id.hwo2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				new RemindRemarkHandler(remind, 2, callUI)
						.execute1();
				popwin.dismiss();
			}
		});

		v.findViewById(R.id.hwo3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				new RemindRemarkHandler(remind, 3, callUI)
						.execute1();
				popwin.dismiss();
			}
		});

		v.findViewById(R.id.hwo4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				new RemindRemarkHandler(remind, 4, callUI)
						.execute1();
				popwin.dismiss();
			}
		});
		
		// Focusable plus outside-touchable lets a back press or an outside touch close the popup.
		// A background drawable is set because PopupWindow's outside-touch dismissal depends on
		// one on older platform versions.
		popwin.setFocusable(true);
		popwin.setOutsideTouchable(true);
		popwin.setBackgroundDrawable(new BitmapDrawable());
		int[] loc = new int[]{popwin.getContentView().getHeight()};
		// Shown directly below the anchor view, left-aligned, with no extra offset.
		popwin.showAsDropDown(view, 0, 0);

	}
}
