/* Stand-in for the xUtils3 SDK (org.xutils): the request callback types. */
package org.xutils.common;

/** Callback types of a request. */
public interface Callback {

	/** Exactly one of onSuccess, onError, onCancelled, then onFinished; all on the main thread. */
	interface CommonCallback<ResultType> extends Callback {
		void onSuccess(ResultType result);

		void onError(Throwable ex, boolean isOnCallback);

		void onCancelled(CancelledException cex);

		void onFinished();
	}

	interface Cancelable {
		void cancel();

		boolean isCancelled();
	}

	class CancelledException extends RuntimeException {
		public CancelledException(String message) {
			super(message);
		}
	}
}
