package com.welledor.alerter.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * An adapter whose rows fall into sections, each shown under its header, that asks for its next
 * page when its last row is shown and more pages may come.
 */
public abstract class AlertAdapter extends BaseAdapter implements SectionIndexer {
	private boolean mayHaveMorePages = false;
	// the row count at which the next page was last asked for
	private int requestedAt = -1;

	public void notifyMayHaveMorePages() {
		mayHaveMorePages = true;
		notifyDataSetChanged();
	}

	public void notifyNoMorePages() {
		mayHaveMorePages = false;
		notifyDataSetChanged();
	}

	boolean mayHaveMorePages() {
		return mayHaveMorePages;
	}

	// Pages are asked for again from the first one.
	public void resetPage() {
		requestedAt = -1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		if (position == getCount() - 1 && mayHaveMorePages && requestedAt != getCount()) {
			requestedAt = getCount();
			onNextPageRequested();
		}
		int section = getSectionForPosition(position);
		bindSectionHeader(res, position, getPositionForSection(section) == position);
		return res;
	}

	protected abstract void onNextPageRequested();

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Fills the pinned header for the first visible row; alpha falls from 255 as the next
	 * section's header pushes it up.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
