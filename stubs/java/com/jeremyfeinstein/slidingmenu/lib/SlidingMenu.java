// Stand-in for the SlidingMenu library, which can't be had here: a menu behind the content, shown
// by sliding the content right until only the behind offset of it stays visible; no dragging.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private float fadeDegree;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean open;
	private OnOpenListener onOpenListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The width of content left visible while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams params = (LayoutParams) behind.getLayoutParams();
		params.rightMargin = behindOffset;
		behind.setLayoutParams(params);
		placeContent();
	}

	public void setFadeDegree(float fadeDegree) {
		// Stored but never applied, while in SlidingMenu the menu fades as it opens.
		this.fadeDegree = fadeDegree;
	}

	public void setMode(int mode) {
		// Stored only: the content always slides right, while SlidingMenu can also put the menu on
		// the right.
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void toggle() {
		if (open)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		if (open)
			return;
		open = true;
		behind.setVisibility(VISIBLE);
		// Moves the content at once, where the library slides it over with an animation.
		placeContent();
		if (onOpenListener != null)
			onOpenListener.onOpen();
	}

	public void showContent() {
		if (!open)
			return;
		open = false;
		behind.setVisibility(INVISIBLE);
		placeContent();
	}

	private void placeContent() {
		above.setTranslationX(open ? Math.max(0, getWidth() - behindOffset) : 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeContent();
	}

	/** A tap on the strip of content left visible closes the open menu. */
	private boolean onStrip(MotionEvent ev) {
		return open && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onStrip(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!onStrip(ev))
			return super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP)
			showContent();
		return true;
	}
}
