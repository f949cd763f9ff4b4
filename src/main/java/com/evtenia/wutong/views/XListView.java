/*
 * Turns a ListView into a list with a pull-to-refresh header and a load-more footer. onTouchEvent
 * resizes the header's content view while the first row is on screen and, on release, either
 * closes it or calls startRefresh; the footer's click and onScroll reaching the end both go
 * through startLoadMore. The refreshing and loading flags keep each request single until the owner
 * calls stopRefresh or stopLoadMore, and a data change in the adapter also ends loading through
 * the registered DataSetObserver.
 */
package com.evtenia.wutong.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenia.wutong.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-down refresh header and a load-more footer. Pulling the header past its
 * full height and letting go calls onRefresh; tapping the footer, or scrolling to it, calls
 * onLoadMore. The header is always header view 0, so item positions start at 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** A finger move of 1.8 px opens the header by 1 px. */
	private static final float PULL_RATIO = 1.8f;

	/**
	 * Receives onRefresh and onLoadMore; while it is null the states and texts still change but
	 * nobody is told.
	 */
	private IXListViewListener listener;

	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Full height of the header content, taken from its layout before the constructor collapses
	 * it; a pull must go past it to refresh, and startRefresh opens the header to exactly this
	 * height.
	 */
	private int headerHeight;

	private View footer;
	private TextView footerHint;

	private boolean enablePullRefresh = true;
	private boolean refreshing;
	private boolean enablePullLoad;
	private boolean loading;

	/**
	 * -1 means no gesture in progress: set on down, reset by up or cancel, so a move that arrives
	 * without a down starts measuring from its own position.
	 */
	private float lastY = -1;
	private int scrollState = SCROLL_STATE_IDLE;

	private ListAdapter adapter;
	/** New rows mean the load in progress has answered, so the footer is offered again. */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (loading) {
				stopLoadMore();
			}
		}
	};

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.views_xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Must be read before setVisibleHeight(0), which overwrites the same layout height.
		headerHeight = headerContent.getLayoutParams().height;
		setVisibleHeight(0);
		// Added before the footer and any adapter, so it is header position 0; passing false keeps
		// it from being selected.
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.views_xlistview_footer, this, false);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden and not clickable until the owner enables loading.
		setPullLoadEnable(false);

		// Listens to itself so scrollState is known in onScroll.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer is moved from the old adapter to the new one, so only the adapter in use
		// can end a load.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setText("查看更多");
		} else {
			// Disabling also ends a load in progress, so a later enable starts from the idle
			// state.
			loading = false;
			footerHint.setVisibility(View.GONE);
		}
		footer.setClickable(enable);
	}

	/** Opens the header in its refreshing state and calls onRefresh, as a full pull would. */
	public void showRefresh() {
		if (!refreshing) {
			// Scrolls to the top so the opened header is in view.
			setSelection(0);
			startRefresh();
		}
	}

	public void stopRefresh() {
		// The time is stamped only when a refresh was running; the hint and the closed header are
		// set in any case.
		if (refreshing) {
			refreshing = false;
			setRefreshTime(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
		}
		headerHint.setText("下拉刷新");
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		if (enablePullLoad) {
			footerHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最近更新：" + time);
	}

	private void startRefresh() {
		refreshing = true;
		headerHint.setText("正在刷新…");
		setVisibleHeight(headerHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Both the footer click and onScroll, which fires many times while the footer stays in
		// view, come here; loading blocks repeats until stopLoadMore or a data change.
		if (!enablePullLoad || loading) {
			return;
		}
		loading = true;
		footerHint.setText("正在加载…");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	/** ListView measures a header of height 0 at its own height, so the content inside it shrinks. */
	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Clamped at 0, so dragging upward past closed can't give a negative height.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With no down seen, dy becomes 0 for this move.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulling works only at the top; once the header is open, moves in both directions
			// resize it, so dragging back up closes it. Example: 90 px of finger travel adds
			// (int)(90 / 1.8) = 50 px.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || dy > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (dy / PULL_RATIO));
				headerHint.setText(getVisibleHeight() > headerHeight ? "松开刷新" : "下拉刷新");
				// Keeps the list at the top and consumes the event, so the drag opens the header
				// instead of scrolling rows.
				setSelection(0);
				return true;
			}
			break;
		default:
			// Up, cancel and any other action end the gesture: past full height the header
			// refreshes, short of it the header closes.
			lastY = -1;
			if (enablePullRefresh && !refreshing && getVisibleHeight() > 0) {
				if (getVisibleHeight() > headerHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only a user scroll that brings the footer into view loads more; a layout pass of a
		// short list does not.
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		// With one header and one footer, totalItemCount 2 means no rows, so hasRows is false and
		// nothing loads.
		if (scrollState != SCROLL_STATE_IDLE && hasRows
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
