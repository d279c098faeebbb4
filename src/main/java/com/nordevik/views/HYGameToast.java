package com.nordevik.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The SDK's message box. It closes itself after the seconds, or stays until dismiss() when they
 * are 0. Touches pass through it to the screen below; a cancelable one also closes on a touch
 * outside it.
 */
public class HYGameToast extends Dialog {

	private final int seconds;

	public HYGameToast(Context context, String text, int position, int seconds, boolean cancelable) {
		super(context);
		this.seconds = seconds;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(15);
		view.setPadding(40, 24, 40, 24);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xE0333333);
		background.setCornerRadius(16);
		view.setBackground(background);
		setContentView(view);
		setCanceledOnTouchOutside(cancelable);

		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		if (!cancelable) {
			window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}
		window.setGravity(position == 1 ? Gravity.TOP : position == 2 ? Gravity.CENTER : Gravity.BOTTOM);
	}

	@Override
	public void show() {
		super.show();
		if (seconds > 0) {
			getWindow().getDecorView().postDelayed(new Runnable() {
				public void run() {
					if (isShowing()) {
						dismiss();
					}
				}
			}, seconds * 1000L);
		}
	}
}
