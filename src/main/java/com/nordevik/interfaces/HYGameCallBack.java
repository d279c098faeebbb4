package com.nordevik.interfaces;

/**
 * The game's callbacks, handed in with HYGameImp.impInit.
 */
public interface HYGameCallBack {
	void onInitSuccess(String msg);

	void onInitFailed(String code, String errorCode, String msg);

	void onLoginSuccess(String userId, String accessToken, String username);

	void onLogoutSuccess();
}
