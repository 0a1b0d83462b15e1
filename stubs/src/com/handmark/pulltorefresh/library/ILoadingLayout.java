/* Stand-in for the PullToRefresh library (com.handmark.pulltorefresh), which no registry serves. */
package com.handmark.pulltorefresh.library;

/** The loading indicator's text. */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
