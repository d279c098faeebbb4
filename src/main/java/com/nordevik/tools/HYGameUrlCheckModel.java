package com.nordevik.tools;

import android.app.Activity;

import com.nordevik.interfaces.HYGameCommonResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HYGameUrlCheckModel {

	private static HYGameUrlCheckModel model;

	public static HYGameUrlCheckModel getInstance() {
		if (model == null) {
			model = new HYGameUrlCheckModel();
		}
		return model;
	}

	/**
	 * Off the UI thread, asks each address in order. The first that answers is handed to
	 * onSuccess; when none does, onFailed is called.
	 */
	public void checkUrlEnable(Activity activity, final List<String> urls, final HYGameCommonResult result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : urls) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						int code = conn.getResponseCode();
						conn.disconnect();
						if (code == HttpURLConnection.HTTP_OK) {
							result.onSuccess(url);
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				result.onFailed("");
			}
		}).start();
	}
}
