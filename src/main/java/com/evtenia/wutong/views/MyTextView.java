/*
 * TextView subclass that adds no behaviour; the two constructors pass creation from code and from
 * XML inflation straight through to TextView.
 */
package com.evtenia.wutong.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for homework and reply texts in list rows.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
