/* Stand-in for the PullToRefresh library (com.handmark.pulltorefresh): the refreshable list. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with one empty, unselectable header row (so item positions run one ahead of the
 * adapter's). A scroll that comes to rest with the last row shown pulls from the end.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private final ListView list;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, new ListView(context));
	}

	private PullToRefreshListView(Context context, AttributeSet attrs, ListView list) {
		super(context, attrs, list);
		this.list = list;
		list.addHeaderView(new View(context), null, false);
		// This refreshes whenever a scroll stops with the last row shown, even without a drag. The
		// library itself refreshes only on a pull past the end.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					setRefreshing();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		list.setOnItemLongClickListener(listener);
	}
}
