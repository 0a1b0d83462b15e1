/* Stand-in for the PullToRefresh library (com.handmark.pulltorefresh): the refreshable container. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a refreshable view above a loading label. {@link #setRefreshing()} shows the label and
 * calls the refresh listener once, unless the mode is DISABLED or a refresh is still running;
 * {@link #onRefreshComplete()} hides the label again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView label;
	private Mode mode = Mode.DISABLED;
	private OnRefreshListener<T> listener;
	private boolean refreshing;

	PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		label = new TextView(context);
		label.setVisibility(GONE);
		addView(label);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return label::setText;
	}

	public void setRefreshing() {
		if (mode != Mode.DISABLED && !refreshing && listener != null) {
			refreshing = true;
			label.setVisibility(VISIBLE);
			listener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		label.setVisibility(GONE);
	}
}
