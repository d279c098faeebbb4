package com.nordevik.example;

import android.app.Activity;
import android.os.Bundle;

import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.utils.HYGameImp;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: it does the game's part and no more. It starts the SDK, prints every callback
 * (and keeps them, in order), logs in once init has succeeded, and forwards permission results.
 */
public class ExampleGameActivity extends Activity {

	public final List<String> callbacks = new ArrayList<String>();
	private HYGameImp imp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imp = new HYGameImp();
		imp.impInit(this, new HYGameCallBack() {
			@Override
			public void onInitSuccess(String msg) {
				print("onInitSuccess " + msg);
				imp.impLogin();
			}

			@Override
			public void onInitFailed(String code, String errorCode, String msg) {
				print("onInitFailed " + code + " " + errorCode + " " + msg);
			}

			@Override
			public void onLoginSuccess(String userId, String accessToken, String username) {
				print("onLoginSuccess " + userId + " " + accessToken + " " + username);
			}

			@Override
			public void onLogoutSuccess() {
				print("onLogoutSuccess");
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		imp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void print(String callback) {
		System.out.println("[example game] " + callback);
		callbacks.add(callback);
	}
}
