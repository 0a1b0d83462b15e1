/*
 * Callback pair reporting a result or failure, each with a tag.
 */
package com.bigdata.medical.i;

@Deprecated
public interface AsyncResult<T> {
	void onSuccess(T result, int tag);
	
	void onFail(String MessageReason, Throwable e, int tag);
}
