/*
 * A spinner dialog with a title, built in code, that back cannot close.
 */
package com.nordevik.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a title, shown while a request runs.
 */
public class HYGameLoadingDialog extends Dialog {

	private final Activity activity;

	public HYGameLoadingDialog(Activity activity, String title) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);

		LinearLayout layout = new LinearLayout(activity);
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(activity));
		TextView text = new TextView(activity);
		text.setText(title);
		text.setPadding(30, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}

	@Override
	public void show() {
		// Not shown once the activity is finishing, since a dialog cannot attach to a window that
		// is going away.
		if (!activity.isFinishing()) {
			super.show();
		}
	}
}
