/*
 * Carrier one-tap login runs in three steps. initPnsSDK records in HYGameSettings whether this
 * device supports it. showPnsLogin builds a dialog on the game's activity. A tap then runs a chain
 * of three server requests: the carrier token is checked for a code, the code is traded for an
 * access token, and that token fetches the profile. The answers of all three are combined and
 * handed to HYGameLoginCtrl.dealLoginResult. A failure at any step goes through parse to the
 * callback's onFailed, which leaves the dialog open with a toast.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import standin.CarrierSignIn;

/**
 * One-tap login through the carrier: the carrier's token for this device's number is posted to
 * the server, which answers a login code for that number.
 */
public class HYGamePnsLoginCtrl {

	/**
	 * Made on the first instance() call; later calls return the same object.
	 */
	private static HYGamePnsLoginCtrl ctrl;

	public static HYGamePnsLoginCtrl instance() {
		if (ctrl == null) {
			ctrl = new HYGamePnsLoginCtrl();
		}
		return ctrl;
	}

	/**
	 * The check reads gameActivity from HYGameSettings, so that must be set first; cb is called
	 * straight after, whether carrier login is available or not.
	 */
	public void initPnsSDK(HYGameCb cb) {
		HYGameSettings.instance().isSupportPnsLogin = CarrierSignIn.checkEnvAvailable(HYGameSettings.instance().gameActivity);
		cb.complete();
	}

	/**
	 * The one-tap page: the masked number, one-tap login, and other ways, which opens phone login.
	 */
	public void showPnsLogin() {
		// The dialog sits on the game's own activity, not on an SDK screen.
		final Activity activity = HYGameSettings.instance().gameActivity;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back does not close it; only "other ways" or a successful login does.
		dialog.setCancelable(false);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		TextView number = new TextView(activity);
		number.setText(CarrierSignIn.getMaskedNumber(activity));
		number.setTextSize(22);
		layout.addView(number);
		Button login = new Button(activity);
		login.setText(HYGameRes.instance().getString(activity, "nordevik_pns_login"));
		layout.addView(login);
		Button other = new Button(activity);
		other.setText(HYGameRes.instance().getString(activity, "nordevik_pns_other"));
		layout.addView(other);
		dialog.setContentView(layout);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oneTapLogin(activity, new HYGameUserCb() {
					@Override
					public void onSuccess(String username, String password, String userid, String token,
							String isBindPhone, String isIdentity) {
						// Only success closes the dialog; on failure it stays open so the player
						// can try again or pick another way.
						dialog.dismiss();
					}

					@Override
					public void onFailed(String msg) {
						// Position 2 puts the toast in the middle of the screen for 3 seconds.
						HYGameUtils.showToastAtSDK(activity, msg, 2, 3);
					}
				});
			}
		});
		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(activity, ContainerActivity.class);
				intent.putExtra(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_PHONE_LOGIN);
				// Started with startActivity, not for a result, so the phone-login screen has no
				// calling activity and sends its messages to the game.
				activity.startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * The sign is the upper-case MD5 of the private key followed by each field's name and value in
	 * name order; e.g. channel "c", client_id "k", imei "i", token "t" sign key +
	 * "channelcclient_idkimeiitokent".
	 */
	private void oneTapLogin(final Activity activity, final HYGameUserCb cb) {
		String clientId = HYGameImp.instance().getAppKey();
		String channel = HYGameImp.instance().getAppChannel();
		String imei = HYGameImp.instance().getImei();
		String token = CarrierSignIn.getLoginToken(activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", clientId);
		params.put("channel", channel);
		params.put("imei", imei);
		params.put("token", token);
		params.put("sign", HYGameMD5.upperCaseMd5(HYGameImp.instance().getAppPrivateKey() + "channel" + channel
				+ "client_id" + clientId + "imei" + imei + "token" + token));
		// Each request starts inside the previous one's result, because it needs a value from that
		// answer.
		HYGameWebApi.getInstance().verifyCarrierToken(activity, params, new HYGameWebResult() {
			@Override
			public void result(String res) {
				final JSONObject json = parse(activity, res, cb);
				if (json == null) {
					return;
				}
				// The code comes from the carrier check's answer.
				HYGameWebApi.getInstance().nordevikLoginToken(activity, HYGameImp.instance().getAppKey(),
						json.optString("code"), new HYGameWebResult() {
							@Override
							public void result(String res1) {
								final JSONObject json1 = parse(activity, res1, cb);
								if (json1 == null) {
									return;
								}
								HYGameWebApi.getInstance().nordevikUserMe(activity, json1.optString("access_token"),
										new HYGameWebResult() {
											@Override
											public void result(String res2) {
												JSONObject json2 = parse(activity, res2, cb);
												if (json2 != null) {
													// Phone and password come from the first answer, id
													// and the two flags from the profile, and the access
													// token from the second answer.
													HYGameLoginCtrl.instance().dealLoginResult(activity,
															json.optString("phone"), json.optString("password"),
															json2.optString("id"), json1.optString("access_token"),
															json2.optString("isbindphone"), json2.optString("isidentity"), "1", cb);
												}
											}
										});
							}
						});
			}
		});
	}

	/**
	 * The answer as JSON, or null after telling cb why it failed.
	 */
	private JSONObject parse(Activity activity, String res, HYGameUserCb cb) {
		// Null means the server could not be reached, so the host-error string is shown.
		if (res == null) {
			cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
			return null;
		}
		try {
			JSONObject json = new JSONObject(res);
			// An answer that parses but has an "error" key still counts as a failure, with that
			// text as the message.
			if (json.has("error")) {
				cb.onFailed(json.optString("error"));
				return null;
			}
			return json;
		} catch (JSONException e) {
			cb.onFailed("PnsLogin JSONException");
			return null;
		}
	}
}
