/*
 * Flow layout whose measure and layout passes run the same wrapping walk over the visible
 * children. A child starts a new line when it would pass the available width. Lines and
 * neighbouring children are separated by a fixed 5 dp gap. onLayout places children at the
 * positions onMeasure counted, and gone children take no space.
 */
package com.evtenia.wutong.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout: places its children left to right and starts a new line when the next one does
 * not fit, e.g. the chips of the chosen receivers.
 */
public class FixGridLayout extends ViewGroup {

	private final int spacing;

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 5 dp converted to pixels, for example 10 px at density 2.
		spacing = (int) (5 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit, everything stays on one line.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// x > 0 means the first child of a line never wraps, so a child wider than the whole
			// line still gets placed on a line of its own.
			if (x > 0 && x + cw > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += cw;
			// widest is taken before the gap is added, so the spacing after a line's last child is
			// not counted. Example with a 100 px width, 5 px gap and three 40 px children: the
			// first line ends at 85, the third child would reach 130 and wraps, and widest is 85.
			widest = Math.max(widest, x);
			x += spacing;
			lineHeight = Math.max(lineHeight, ch);
		}
		int width = widest + getPaddingLeft() + getPaddingRight();
		// The last line's height is added here, because no wrap ever added it to y.
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every line end counted in onMeasure is at most widest, so wrapping against the laid-out
		// width breaks lines at the same children.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > 0 && x + cw > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + cw, top + ch);
			x += cw + spacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
