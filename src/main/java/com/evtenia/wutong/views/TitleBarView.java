/*
 * Inflates a bar of four buttons into itself and keeps them in fields: an outer button at each
 * side and two inner title buttons. One call sets the visibility of all four, and texts come from
 * string resource ids. Click listeners can be attached through this class only to the outer
 * buttons. The two inner titles are handed out so the screen can style them or listen to them
 * itself.
 */
package com.evtenia.wutong.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evtenia.wutong.R;

/**
 * Title bar with a button at each end and two tab titles in the middle. The screen shows the
 * parts it needs with setCommonTitle and labels them with string resources.
 */
public class TitleBarView extends RelativeLayout {

	private Button btnLeft;
	private Button titleLeft;
	private Button titleRight;
	private Button btnRight;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true puts the layout's views inside this RelativeLayout, which the
		// findViewById calls below rely on.
		LayoutInflater.from(context).inflate(R.layout.views_title_bar, this, true);
		btnLeft = (Button) findViewById(R.id.title_btn_left);
		titleLeft = (Button) findViewById(R.id.title_left);
		titleRight = (Button) findViewById(R.id.title_right);
		btnRight = (Button) findViewById(R.id.title_btn_right);
	}

	/** Each argument is View.VISIBLE, View.INVISIBLE or View.GONE. */
	public void setCommonTitle(int leftBtnVisibility, int leftTitleVisibility,
			int rightTitleVisibility, int rightBtnVisibility) {
		// Arguments map in screen order: outer left, inner left, inner right, outer right.
		btnLeft.setVisibility(leftBtnVisibility);
		titleLeft.setVisibility(leftTitleVisibility);
		titleRight.setVisibility(rightTitleVisibility);
		btnRight.setVisibility(rightBtnVisibility);
	}

	/**
	 * Takes a string resource id, not the text itself.
	 */
	public void setBtnLeft(int resId) {
		btnLeft.setText(resId);
	}

	public void setBtnRight(int resId) {
		btnRight.setText(resId);
	}

	public void setTitleLeft(int resId) {
		titleLeft.setText(resId);
	}

	public void setTitleRight(int resId) {
		titleRight.setText(resId);
	}

	public void setBtnLeftOnclickListener(View.OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setBtnRightOnclickListener(View.OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	/**
	 * Exposes the inner title buttons so the screen can set their state or click listeners, which
	 * this class does not do for them.
	 */
	public Button getTitleLeft() {
		return titleLeft;
	}

	public Button getTitleRight() {
		return titleRight;
	}
}
