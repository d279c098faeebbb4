/*
 * A small transparent dialog that holds one icon over the game without blocking it: it never takes
 * focus, and touches outside it reach the game. refreshFloat stores the access token and asks the
 * server for the phone-bind state. A later tap passes that stored token to the user-centre screen.
 * Icons are read as files from the SDK folder under the app's files directory.
 */
package com.nordevik.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user-centre ball. x is the side of the screen (0 left, else right), y the height as a
 * fraction of the screen. Its icon tells whether the account has a bound phone; a tap opens the
 * user centre.
 */
public class HYGameFloatDialog extends Dialog {

	private final Activity activity;
	private final ImageView ball;
	/**
	 * Set by refreshFloat; null until then, and a tap before it opens the user centre with no
	 * token.
	 */
	private String accessToken;

	public HYGameFloatDialog(final Activity activity, int x, float y) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 48 dp in pixels; density 2 gives 96.
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		ball = new ImageView(activity);
		setIcon(HYGameConstants.FLOAT_NAME_NORMAL);
		ball.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ContainerActivity.class);
				intent.putExtra(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_USERCENTER);
				intent.putExtra(HYGameConstants.HYGame_AccessToken, accessToken);
				activity.startActivity(intent);
			}
		});
		setContentView(ball);

		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// NOT_TOUCH_MODAL lets touches outside the ball reach the game; NOT_FOCUSABLE leaves keys
		// and focus with the game.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = (x == 0 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
		params.width = size;
		params.height = size;
		// y scales the free height: heightPixels 1920, size 96, y 0.5 gives 912; 0 is the top
		// edge, 1 the bottom.
		params.y = (int) (y * (activity.getResources().getDisplayMetrics().heightPixels - size));
		window.setAttributes(params);
	}

	public void setAccessToken(String token) {
		refreshFloat(token);
	}

	/**
	 * Asks the server whether the account has a bound phone and shows the matching icon.
	 */
	public void refreshFloat(String token) {
		accessToken = token;
		HYGameWebApi.getInstance().nordevikCheckPhone(activity, token, new HYGameWebResult() {
			@Override
			public void result(String res) {
				// When the server cannot be reached, the current icon stays.
				if (res == null) {
					return;
				}
				try {
					// Only "1" counts as bound; any other value or a missing key shows the unbound
					// icon.
					boolean bound = new JSONObject(res).optString("isbindphone").equals("1");
					setIcon(bound ? HYGameConstants.FLOAT_NAME_NORMAL : HYGameConstants.FLOAT_NAME_UNBIND);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setIcon(String name) {
		// decodeFile gives null when the file is missing, so the ball then shows no image.
		ball.setImageBitmap(BitmapFactory.decodeFile(activity.getFilesDir() + "/" + HYGameConstants.DIR_NAME + "/" + name));
	}
}
