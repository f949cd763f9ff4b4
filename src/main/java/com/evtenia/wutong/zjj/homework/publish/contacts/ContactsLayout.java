/*
 * Vertical panel, built in code around one TextView, that names the receiver of what the homework
 * screen sends. It starts GONE; each toggleVisiblity call either hides it or reads
 * Datastore.Homework.remind again and fills in the writer's name, so the text is current each time
 * it opens.
 */
package com.evtenia.wutong.zjj.homework.publish.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.Remind;

/**
 * Panel under the contacts button that shows who receives what is sent from the screen: the
 * teacher who set the homework in Datastore.Homework.remind. It starts hidden.
 */
public class ContactsLayout extends LinearLayout {

	private final TextView tvReceiver;

	public ContactsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 10 dp in pixels: at density 2.0 this is 20 px, used on all four sides.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		tvReceiver = new TextView(context);
		tvReceiver.setPadding(pad, pad, pad, pad);
		tvReceiver.setTextColor(0xFF333333);
		addView(tvReceiver);
		setVisibility(GONE);
	}

	/** Shows the panel with the current receiver, or hides it if it is shown. */
	public void toggleVisiblity() {
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
			return;
		}
		Remind remind = Datastore.Homework.remind;
		// Either a missing remind or a missing writerbrief gives a null name, which falls back to
		// the generic label below.
		String name = remind != null && remind.writerbrief != null ? remind.writerbrief.name : null;
		tvReceiver.setText("接收人：" + (name != null ? name : "布置作业的老师"));
		setVisibility(VISIBLE);
	}
}
