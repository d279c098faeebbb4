package com.nordevik.interfaces;

/**
 * The result of the real-name check, handed in by the game with showShiMingRenZhengView.
 */
public interface HYGameSmrzResult {
	void onSuccess(String msg);

	void onFailed(String msg);
}
