package com.welledor.alerter.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for an AlertAdapter: a pinned header drawn over its top shows the section of the
 * first visible row, and a loading view ends the list while more pages may come.
 */
public class AlertListView extends ListView {
	private AlertAdapter adapter;
	private View headerView;
	private boolean headerVisible;
	private View loadingView;
	private boolean loadingShown;

	public AlertListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		requestLayout();
	}

	public void setLoadingView(View view) {
		loadingView = view;
	}

	@Override
	public void setAdapter(ListAdapter listAdapter) {
		super.setAdapter(listAdapter);
		adapter = (AlertAdapter) listAdapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				showLoadingView(adapter.mayHaveMorePages());
			}
		});
	}

	private void showLoadingView(boolean show) {
		if (loadingView == null || show == loadingShown) {
			return;
		}
		loadingShown = show;
		if (show) {
			addFooterView(loadingView, null, false);
		} else {
			removeFooterView(loadingView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configurePinnedHeader();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		configurePinnedHeader();
	}

	private void configurePinnedHeader() {
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		headerVisible = headerView != null && adapter != null && position >= 0
				&& position < adapter.getCount();
		if (!headerVisible) {
			return;
		}
		int height = headerView.getMeasuredHeight();
		int y = 0;
		int alpha = 255;
		View first = getChildAt(0);
		int next = adapter.getPositionForSection(adapter.getSectionForPosition(position) + 1);
		if (next == position + 1 && first != null && first.getBottom() < height) {
			y = first.getBottom() - height;
			alpha = 255 * first.getBottom() / height;
		}
		adapter.configurePinnedHeader(headerView, position, alpha);
		headerView.layout(0, y, headerView.getMeasuredWidth(), y + height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
