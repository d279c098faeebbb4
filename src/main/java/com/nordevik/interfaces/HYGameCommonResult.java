/*
 * Reports a request's outcome as one result string, or a failure message.
 */
package com.nordevik.interfaces;

public interface HYGameCommonResult {
	void onSuccess(String result);

	void onFailed(String msg);
}
