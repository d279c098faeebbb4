/*
 * One activity class serves every SDK screen. onCreate reads FUNCTION_CODE, defaulting to login,
 * inflates that screen's layout by name and routes its named buttons to one onClick. onClick picks
 * the action by the clicked view's resource entry name. Screens open each other with
 * startActivityForResult, using the code as the request code. A child's RESULT_OK makes the parent
 * call done() too, so a chain of screens closes back to the game. A cancel carrying a message is
 * toasted on the parent. Server answers go through answer(), which toasts failures and returns
 * null.
 */
package com.nordevik.views.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameLoginCtrl;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGamePolicyController;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's screens, one per FUNCTION_CODE (HYGameConstants.FUNC_CODE_*). Layouts, views and
 * strings are found by name. A screen shows a failure's message as a toast and closes on success;
 * a login screen opened from another one closes that one too.
 */
public class ContainerActivity extends Activity implements View.OnClickListener {

	/**
	 * close() uses this to choose between cancelling the real-name check, checking an order, or
	 * just finishing.
	 */
	private int functionCode;
	/**
	 * From the intent; used by the user centre, pay and real-name requests.
	 */
	private String accessToken;
	/**
	 * Set only by showWeb, so only web screens have it.
	 */
	private WebView webView;
	/**
	 * Set when the order is created; until then, closing the pay screen just finishes.
	 */
	private String orderId;
	/**
	 * Runs the delayed auto login on the main thread; the switch button and onDestroy remove it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Success closes the screen with RESULT_OK; failure keeps it open with a toast.
	 */
	private final HYGameUserCb loginCb = new HYGameUserCb() {
		@Override
		public void onSuccess(String username, String password, String userid, String token, String isBindPhone,
				String isIdentity) {
			done();
		}

		@Override
		public void onFailed(String msg) {
			toast(msg);
		}
	};

	/**
	 * Shared by the get-code buttons.
	 */
	private final HYGameCommonResult codeCb = new HYGameCommonResult() {
		@Override
		public void onSuccess(String result) {
			toast(str("nordevik_code_sent"));
		}

		@Override
		public void onFailed(String msg) {
			toast(msg);
		}
	};

	/**
	 * Posted by showAutoLogin and run 2 seconds later unless removed first.
	 */
	private final Runnable autoLogin = new Runnable() {
		@Override
		public void run() {
			HYGameLoginCtrl.instance().startQuickLogin(ContainerActivity.this, new HYGameCommonResult() {
				@Override
				public void onSuccess(String username) {
					done();
				}

				@Override
				public void onFailed(String msg) {
					// The new login screen toasts msg in its onCreate through the "message" extra.
					open(HYGameConstants.FUNC_CODE_LOGIN, "message", msg);
					finish();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing code opens the login screen.
		functionCode = getIntent().getIntExtra(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_LOGIN);
		accessToken = getIntent().getStringExtra(HYGameConstants.HYGame_AccessToken);
		switch (functionCode) {
			case HYGameConstants.FUNC_CODE_LOGIN:
				showLogin();
				break;
			case HYGameConstants.FUNC_CODE_REGISTER:
				showRegister();
				break;
			case HYGameConstants.FUNC_CODE_AGREEMENT:
				// The "url" extra is set by open() for the two agreement links.
				showWeb().loadUrl(getIntent().getStringExtra("url"));
				break;
			case HYGameConstants.FUNC_CODE_PHONE_LOGIN:
				layout("nordevik_phone_login", "nordevik_get_code", "nordevik_phone_login_btn", "nordevik_back");
				break;
			case HYGameConstants.FUNC_CODE_FIND_PWD:
				layout("nordevik_find_pwd", "nordevik_fp_get_code", "nordevik_find_pwd_btn");
				break;
			case HYGameConstants.FUNC_CODE_USERCENTER:
				showUserCenter();
				break;
			case HYGameConstants.FUNC_CODE_WEB_PAY:
				showPay();
				break;
			case HYGameConstants.FUNC_CODE_SMRZ:
				showSmrz();
				break;
			case HYGameConstants.FUNC_CODE_AUTO_LOGIN:
				showAutoLogin();
				break;
			case HYGameConstants.FUNC_CODE_DEVICE_VERIFICATION:
				layout("nordevik_device_verification", "nordevik_dv_get_code", "nordevik_dv_btn");
				String phone = getIntent().getStringExtra("phone");
				((TextView) view("nordevik_dv_phone")).setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
				break;
			default:
				finish();
		}
		// Runs for every code after the layout is set, e.g. to show the auto-login failure.
		String message = getIntent().getStringExtra("message");
		if (message != null) {
			toast(message);
		}
	}

	private void showLogin() {
		layout("nordevik_login", "nordevik_login_btn", "nordevik_to_register", "nordevik_quick_game",
				"nordevik_to_phone_login", "nordevik_to_find_pwd");
		// The logo file is chosen by the current orientation.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		((ImageView) view("nordevik_logo")).setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/"
				+ HYGameConstants.DIR_NAME + "/" + (landscape ? HYGameConstants.LOGO_NAME_LANDSCAPE : HYGameConstants.LOGO_NAME_PORTRAIT)));
		HYGameImp imp = HYGameImp.instance();
		// The agreement row shows only when the flag is on; the box starts checked if the default
		// says so or the player has agreed before.
		if (imp.getUserAgentFlag()) {
			((CheckBox) view("nordevik_agree")).setChecked(imp.getDefaultCheckedStatus()
					|| HYGamePolicyController.instance().getPolicyStatus(this));
			// A link is wired only when its URL is set.
			if (imp.getUserAgentUrl() != null) {
				view("nordevik_user_agreement").setOnClickListener(this);
			}
			if (imp.getPrivacyUrl() != null) {
				view("nordevik_privacy").setOnClickListener(this);
			}
		} else {
			view("nordevik_agree_row").setVisibility(View.GONE);
		}
	}

	private void showRegister() {
		layout("nordevik_register", "nordevik_register_btn");
		// With picture codes off, the whole row is hidden and register() sends no code.
		if (HYGameSettings.instance().openPicCodeVerify) {
			view("nordevik_pic_image").setOnClickListener(this);
			loadPicCode();
		} else {
			view("nordevik_pic_row").setVisibility(View.GONE);
		}
	}

	private void loadPicCode() {
		HYGameLoginCtrl.instance().getPicCodeCtrl(this, new HYGameCommonResult() {
			@Override
			public void onSuccess(String image) {
				// The server sends the image as base64 bytes.
				byte[] png = Base64.decode(image, Base64.DEFAULT);
				((ImageView) view("nordevik_pic_image")).setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
			}

			@Override
			public void onFailed(String msg) {
				toast(msg);
			}
		});
	}

	private void showUserCenter() {
		showWeb();
		// If the extra is present, whatever its value, the page is the bbs_url from the answer's
		// data object instead of the user centre.
		if (getIntent().hasExtra(HYGameConstants.HYGame_Open_GameBBS)) {
			HYGameWebApi.getInstance().personalConfig(this, accessToken, new HYGameWebResult() {
				@Override
				public void result(String res) {
					JSONObject json = answer(res);
					if (json != null) {
						webView.loadUrl(json.optJSONObject("data").optString("bbs_url"));
					}
				}
			});
			return;
		}
		HYGameSettings settings = HYGameSettings.instance();
		// Key and value pairs; a null becomes "", so an unset role id gives "role_id=".
		String[] query = { "access_token", accessToken, "app_id", settings.jhAppId, "package_id", settings.jhPackageId,
				"user_id", settings.jhUserId, "role_id", settings.roleId, "role_name", settings.roleName,
				"server_id", settings.serverId, "server_name", settings.serverName };
		Uri.Builder url = Uri.parse(HYGameConstants.UserCenter_URL_USE).buildUpon();
		for (int i = 0; i < query.length; i += 2) {
			url.appendQueryParameter(query[i], query[i + 1] == null ? "" : query[i + 1]);
		}
		webView.loadUrl(url.build().toString());
	}

	/**
	 * Creates the order that impPay describes and opens its pay page. The sign is the upper-case
	 * MD5 of the private key, then the signed fields by name.
	 */
	private void showPay() {
		showWeb();
		Intent in = getIntent();
		HYGameImp imp = HYGameImp.instance();
		String userId = in.getStringExtra(HYGameConstants.HYGame_User_Id);
		String productId = in.getStringExtra(HYGameConstants.HYGame_Product_Id);
		String price = in.getStringExtra(HYGameConstants.HYGame_Product_Price);
		String appOrderId = in.getStringExtra(HYGameConstants.HYGame_Order_Id);
		// Fields in name order; with price "6", order "A1", channel "c", key "k", product "p",
		// user "u" the text is the private key +
		// "account6app_order_idA1channelcclient_idkproduct_idpuser_idu".
		String sign = HYGameMD5.upperCaseMd5(imp.getAppPrivateKey() + "account" + price + "app_order_id" + appOrderId
				+ "channel" + imp.getAppChannel() + "client_id" + imp.getAppKey() + "product_id" + productId
				+ "user_id" + userId);
		HYGameWebApi.getInstance().nordevikCreateOrder(this, accessToken, userId,
				in.getStringExtra(HYGameConstants.HYGame_Product_Name), productId, price, appOrderId, imp.getAppName(this),
				imp.getAppKey(), in.getStringExtra(HYGameConstants.HYGame_Server_Id), imp.getAppChannel(), "1", "",
				in.getStringExtra(HYGameConstants.HYGame_Product_Extends), sign, getPackageName(),
				in.getStringExtra(HYGameConstants.HYGame_Role_Id), in.getStringExtra(HYGameConstants.HYGame_Role_Level),
				new HYGameWebResult() {
					@Override
					public void result(String res) {
						JSONObject json = answer(res);
						if (json != null) {
							// Kept so close() can ask for this order's status.
							orderId = json.optString("order_id");
							webView.loadUrl(json.optString("pay_url"));
						}
					}
				});
	}

	/**
	 * With HYGame_Identify_Flag 1 the check is required: the screen has no close button.
	 */
	private void showSmrz() {
		layout("nordevik_smrz", "nordevik_smrz_btn", "nordevik_close");
		((TextView) view("nordevik_smrz_msg")).setText(HYGameImp.instance().getShiMingRenZhengMessage());
		// The flag defaults to 0, which keeps the close button.
		if (getIntent().getIntExtra(HYGameConstants.HYGame_Identify_Flag, 0) == 1) {
			view("nordevik_close").setVisibility(View.GONE);
		}
	}

	private void showAutoLogin() {
		layout("nordevik_auto_login", "nordevik_switch_account");
		List<HYGameUserInfo> users = UserDBManager.getInstance().getAllUserInfo();
		// compareTo puts the latest login first, so index 0 is the last account used.
		Collections.sort(users);
		((TextView) view("nordevik_auto_account")).setText(users.get(0).getUsername());
		// The 2-second delay leaves time to tap switch account, which removes the callback.
		handler.postDelayed(autoLogin, 2000);
	}

	private WebView showWeb() {
		layout("nordevik_web", "nordevik_close");
		webView = (WebView) view("nordevik_web");
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links inside this view rather than in an outside browser.
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}

	@Override
	public void onClick(View v) {
		final HYGameImp imp = HYGameImp.instance();
		final HYGameLoginCtrl ctrl = HYGameLoginCtrl.instance();
		// Ids are found by name at run time and are not constants, so the switch uses the entry
		// name.
		final String name = getResources().getResourceEntryName(v.getId());
		switch (name) {
			case "nordevik_login_btn":
				if (text("nordevik_account").length() == 0) {
					toast(str("nordevik_no_account"));
				} else if (text("nordevik_password").length() == 0) {
					toast(str("nordevik_no_password"));
				} else if (agreed()) {
					// Checked in order: account, then password, then agreement; only the first
					// problem is toasted.
					ctrl.login(this, text("nordevik_account"), text("nordevik_password"), loginCb);
				}
				break;
			case "nordevik_quick_game":
				if (agreed()) {
					ctrl.startQuickLogin(this, new HYGameCommonResult() {
						@Override
						public void onSuccess(String username) {
							done();
						}

						@Override
						public void onFailed(String msg) {
							toast(msg);
						}
					});
				}
				break;
			case "nordevik_to_register":
				open(HYGameConstants.FUNC_CODE_REGISTER, null, null);
				break;
			case "nordevik_to_phone_login":
				open(HYGameConstants.FUNC_CODE_PHONE_LOGIN, null, null);
				break;
			case "nordevik_to_find_pwd":
				open(HYGameConstants.FUNC_CODE_FIND_PWD, null, null);
				break;
			case "nordevik_user_agreement":
				open(HYGameConstants.FUNC_CODE_AGREEMENT, "url", imp.getUserAgentUrl());
				break;
			case "nordevik_privacy":
				open(HYGameConstants.FUNC_CODE_AGREEMENT, "url", imp.getPrivacyUrl());
				break;
			case "nordevik_pic_image":
				loadPicCode();
				break;
			case "nordevik_register_btn":
				register();
				break;
			case "nordevik_get_code":
				ctrl.getPhoneLoginCode(this, text("nordevik_phone"), codeCb);
				break;
			case "nordevik_phone_login_btn":
				if (text("nordevik_phone").length() == 0) {
					toast(str("nordevik_no_phone"));
				} else if (text("nordevik_code").length() == 0) {
					toast(str("nordevik_no_code"));
				} else {
					ctrl.loginByPhoneAndCode(this, text("nordevik_phone"), text("nordevik_code"), loginCb);
				}
				break;
			case "nordevik_back":
			case "nordevik_switch_account":
				handler.removeCallbacks(autoLogin);
				// With no calling activity the game opened this screen, so login opens first;
				// otherwise finishing returns to the screen that opened it.
				if (getCallingActivity() == null) {
					open(HYGameConstants.FUNC_CODE_LOGIN, null, null);
				}
				finish();
				break;
			case "nordevik_fp_get_code":
				// An "@" sends the code by email; anything else is treated as a phone.
				if (text("nordevik_account").contains("@")) {
					ctrl.findPwdByEmailCode(this, text("nordevik_account"), codeCb);
				} else {
					ctrl.findPwdByPhoneCode(this, text("nordevik_account"), codeCb);
				}
				break;
			case "nordevik_find_pwd_btn":
				findPassword();
				break;
			case "nordevik_smrz_btn":
				identify();
				break;
			case "nordevik_dv_get_code":
				HYGameWebApi.getInstance().nordevikGetDeviceVerificationCode(this, getIntent().getStringExtra("phone"),
						new HYGameWebResult() {
							@Override
							public void result(String res) {
								if (answer(res) != null) {
									toast(str("nordevik_code_sent"));
								}
							}
						});
				break;
			case "nordevik_dv_btn":
				HYGameWebApi.getInstance().nordevikCheckDeviceVerificationCode(this, getIntent().getStringExtra("phone"),
						text("nordevik_code"), new HYGameWebResult() {
							@Override
							public void result(String res) {
								if (answer(res) != null) {
									// Tells the callback stored in HYGameLoginCtrl that the device
									// is verified, then closes.
									HYGameLoginCtrl.instance().getDeviceVerificationCb().complete();
									finish();
								}
							}
						});
				break;
			case "nordevik_close":
				close();
				break;
		}
	}

	private void register() {
		final String account = text("nordevik_account");
		final String password = text("nordevik_password");
		if (account.length() == 0) {
			toast(str("nordevik_no_account"));
			return;
		}
		if (password.length() == 0) {
			toast(str("nordevik_no_password"));
			return;
		}
		final boolean picCode = HYGameSettings.instance().openPicCodeVerify;
		// The picture code is sent only when enabled, otherwise null.
		HYGameLoginCtrl.instance().register(this, account, password, picCode ? text("nordevik_pic_code") : null, false,
				new HYGameUserCb() {
					@Override
					public void onSuccess(String username, String pwd, String userid, String token, String isBindPhone,
							String isIdentity) {
						// After registering, logs in with the typed account and password, so
						// loginCb's done() closes this screen.
						HYGameLoginCtrl.instance().login(ContainerActivity.this, account, password, loginCb);
					}

					@Override
					public void onFailed(String msg) {
						toast(msg);
						// a picture code serves one try
						if (picCode) {
							loadPicCode();
						}
					}
				});
	}

	private void findPassword() {
		String account = text("nordevik_account");
		HYGameWebResult result = new HYGameWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {
					toast(str("nordevik_hosturl_error"));
					return;
				}
				try {
					JSONObject json = new JSONObject(res);
					// This answer reports status and message instead of an error key, so it is
					// read here rather than by answer().
					if (json.optBoolean("status")) {
						closeWithMessage(json.optString("message"));
					} else {
						toast(json.optString("message"));
					}
				} catch (JSONException e) {
					toast("findPwd JSONException");
				}
			}
		};
		if (account.contains("@")) {
			HYGameWebApi.getInstance().personalFindPwdForEmail(this, account, text("nordevik_password"), text("nordevik_code"), result);
		} else {
			HYGameWebApi.getInstance().personalFindPwdForPhone(this, account, text("nordevik_password"), text("nordevik_code"), result);
		}
	}

	/**
	 * The real-name check's result goes to the game's HYGameSmrzResult and back as this screen's
	 * result.
	 */
	private void identify() {
		// One toast covers either field missing.
		if (text("nordevik_smrz_name").length() == 0 || text("nordevik_smrz_id").length() == 0) {
			toast(str("nordevik_no_name"));
			return;
		}
		HYGameWebApi.getInstance().nordevikIdentify(this, accessToken, text("nordevik_smrz_name"), text("nordevik_smrz_id"),
				new HYGameWebResult() {
					@Override
					public void result(String res) {
						JSONObject json = answer(res);
						if (json != null) {
							HYGameSmrzResult cb = HYGameImp.instance().getHYGameSmrzCb();
							if (cb != null) {
								cb.onSuccess(json.optString("message"));
							}
							// RESULT_OK also makes the opening SDK screen call done().
							setResult(RESULT_OK, new Intent().putExtra("message", json.optString("message")));
							finish();
						}
					}
				});
	}

	private void close() {
		// The real-name screen reports a cancel to the game's callback; the pay screen asks the
		// order's status once an order exists; any other screen just finishes.
		if (functionCode == HYGameConstants.FUNC_CODE_SMRZ) {
			HYGameSmrzResult cb = HYGameImp.instance().getHYGameSmrzCb();
			if (cb != null) {
				cb.onFailed(str("nordevik_smrz_cancel"));
			}
			closeWithMessage(str("nordevik_smrz_cancel"));
		} else if (functionCode == HYGameConstants.FUNC_CODE_WEB_PAY && orderId != null) {
			HYGameWebApi.getInstance().nordevikCheckOrder(this, orderId, new HYGameWebResult() {
				@Override
				public void result(String res) {
					JSONObject json = answer(res);
					// The screen closes whatever the answer, with the server's message or the host
					// error.
					closeWithMessage(json == null ? str("nordevik_hosturl_error") : json.optString("message"));
				}
			});
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK chains: register succeeds, login gets OK and finishes OK too, back to the
		// game.
		if (resultCode == RESULT_OK) {
			done();
		} else if (data != null && data.getStringExtra("message") != null) {
			toast(data.getStringExtra("message"));
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending auto login when the screen goes away within its 2 seconds.
		handler.removeCallbacks(autoLogin);
		super.onDestroy();
	}

	private boolean agreed() {
		// The box is read only when the flag is on; otherwise the check passes.
		if (HYGameImp.instance().getUserAgentFlag() && !((CheckBox) view("nordevik_agree")).isChecked()) {
			toast(str("nordevik_agree_first"));
			return false;
		}
		return true;
	}

	/**
	 * The answer as JSON, or null after a toast of why it failed.
	 */
	private JSONObject answer(String res) {
		if (res == null) {
			toast(str("nordevik_hosturl_error"));
			return null;
		}
		try {
			JSONObject json = new JSONObject(res);
			if (json.has("error")) {
				toast(json.optString("error"));
				return null;
			}
			return json;
		} catch (JSONException e) {
			// A non-JSON answer is shown as it came.
			toast(res);
			return null;
		}
	}

	private void done() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Closes the screen and hands the message to the screen that opened it, or shows it on the
	 * game when the game opened this one.
	 */
	private void closeWithMessage(String msg) {
		// A calling screen gets the message in onActivityResult and toasts it; otherwise the toast
		// goes on the game, since this screen is closing.
		if (getCallingActivity() != null) {
			setResult(RESULT_CANCELED, new Intent().putExtra("message", msg));
		} else {
			HYGameUtils.showToastAtSDK(HYGameSettings.instance().gameActivity, msg, 2, 3);
		}
		finish();
	}

	private void open(int code, String key, String value) {
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtra(HYGameConstants.FUNCTION_CODE, code);
		if (key != null) {
			intent.putExtra(key, value);
		}
		// The request code is the function code; onActivityResult does not check it.
		startActivityForResult(intent, code);
		// No animation between screens.
		overridePendingTransition(0, 0);
	}

	private void layout(String layout, String... buttons) {
		// Sets the layout, then wires each named view to onClick, so the views must exist in that
		// layout.
		setContentView(HYGameRes.instance().getId(this, layout, "layout"));
		for (String button : buttons) {
			view(button).setOnClickListener(this);
		}
	}

	private View view(String name) {
		return findViewById(HYGameRes.instance().getId(this, name, "id"));
	}

	private String text(String name) {
		// Trimmed, so spaces alone count as empty in the length checks.
		return ((EditText) view(name)).getText().toString().trim();
	}

	private String str(String name) {
		return HYGameRes.instance().getString(this, name);
	}

	private void toast(String msg) {
		// Middle of the screen for 3 seconds, on this screen.
		HYGameUtils.showToastAtSDK(this, msg, 2, 3);
	}
}
