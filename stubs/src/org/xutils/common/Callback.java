/* Stand-in for the xUtils3 SDK (org.xutils): the request callback types. */
package org.xutils.common;

/** Callback types of a request. */
public interface Callback {

	/** onSuccess or onError, then onFinished, on the main thread; nothing cancels a request. */
	interface CommonCallback<ResultType> extends Callback {
		void onSuccess(ResultType result);

		void onError(Throwable ex, boolean isOnCallback);

		void onCancelled(CancelledException cex);

		void onFinished();
	}

	class CancelledException extends RuntimeException {
	}
}
