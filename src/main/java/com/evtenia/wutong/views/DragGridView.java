/*
 * Long-press reordering for a GridView. The long-click listener records the pressed position and
 * view and dims the view, which switches onTouchEvent into drag mode. On release, the finger's
 * position is mapped to a cell and reported together with the start position. The grid itself
 * moves nothing.
 */
package com.evtenia.wutong.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView whose cells can be moved: a long press picks a cell up, and letting go over another
 * cell reports the move through OnChanageListener.onChange(from, to). The adapter's owner
 * reorders its items.
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	private OnChanageListener onChangeListener;
	/**
	 * INVALID_POSITION means no drag is in progress.
	 */
	private int dragPosition = INVALID_POSITION;
	private View dragView;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				dragView = view;
				view.setAlpha(0.5f);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChanageListener listener) {
		onChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Outside a drag, every touch keeps the normal grid behaviour such as scrolling and
		// clicks.
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// pointToPosition gives INVALID_POSITION over empty space, and such a drop is not
			// reported. A drop on the starting cell is not reported either.
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			int from = dragPosition;
			// The drag state is cleared before the listener runs, so it is already reset when
			// onChange reorders the data.
			endDrag();
			if (to != INVALID_POSITION && to != from && onChangeListener != null) {
				onChangeListener.onChange(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		default:
			break;
		}
		// During a drag every event is consumed, so the grid does not scroll under the finger.
		return true;
	}

	private void endDrag() {
		if (dragView != null) {
			dragView.setAlpha(1f);
		}
		dragView = null;
		dragPosition = INVALID_POSITION;
	}
}
