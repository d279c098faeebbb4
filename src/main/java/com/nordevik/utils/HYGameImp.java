/*
 * Acts as the SDK's single entry point: the game calls it to initialise, log in and out, pay, show
 * the floating user-center button, and report role events. impInit must run first, because it
 * stores the Activity and callback that every later method uses, reads the app credentials from
 * the manifest meta-data, and loads the server switches into this object and into HYGameSettings.
 * Most screens are opened by starting ContainerActivity with a FUNCTION_CODE extra that selects
 * the screen. Server replies come back on callbacks, and anything that touches the floating dialog
 * is posted to the UI thread. Other classes reach this object through instance() to read the
 * credentials and flags stored here.
 */
package com.nordevik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGamePermissionCtrl;
import com.nordevik.tools.HYGamePnsLoginCtrl;
import com.nordevik.tools.HYGamePolicyController;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.HYGameXmlTools;
import com.nordevik.tools.UserDBManager;
import com.nordevik.views.HYGameFloatDialog;
import com.nordevik.views.activitys.ContainerActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameImp {

	/**
	 * Holds the most recently constructed object. instance() returns null until the constructor
	 * has run once.
	 */
	private static HYGameImp imp = null;

	/**
	 * Set by impInit. Every screen launch, toast and runOnUiThread call below goes through this
	 * Activity, so calling those methods before impInit fails.
	 */
	private Activity activity;
	/**
	 * Game callback that receives the init and logout results. Other classes read it through
	 * getHYGameCb().
	 */
	private HYGameCallBack cb;
	/**
	 * Real-name verification callback, kept here by showShiMingRenZhengView so other classes can
	 * reach it later through getHYGameSmrzCb().
	 */
	private HYGameSmrzResult smrzCb;

	/**
	 * Filled from the manifest meta-data in impInit. They stay null if the package lookup fails.
	 */
	private String ggod_appid = null;
	private String ggod_appkey = null;
	private String ggod_channel = null;
	private String ggod_secret = null;
	private String imei = null;

	/**
	 * Overwritten by the server's "show_terms" value once init succeeds.
	 */
	private boolean isOpenUserAgent = true; //默认开启
	private boolean defaultCheckedStatus = false;
	
	/**
	 * Both URLs become null when no cached init info exists; otherwise they hold whatever
	 * "privacy_info.data" contained.
	 */
	private String userAgentUrl = "";
	private String privacyUrl = "";
	private String file_access_message = "";
	private JSONObject age_approprivate_tips = null;

	/**
	 * Both flags stay false until the anti-addiction request returns. Reads made before that see
	 * false.
	 */
	private boolean isOpenFangChengMi = false;
	private boolean isOpenShiMingRenZheng = false;
	private String messageShiMingRenZheng = "";
	
	// 设备验证
	private boolean isOpenDeviceVerification = true;
	// 模拟器检测
	private boolean isOpenEmulatorCheck = false;


	/**
	 * Set to true after a successful logout so the next login skips auto-login once. loginStep1
	 * resets it after use.
	 */
	private boolean isSwitchUserClick = false;

	/**
	 * Holds the "FIRST_IN" marker that keeps the install report to a single upload per
	 * installation.
	 */
	private SharedPreferences sj_sharePreferences = null;
	
	/**
	 * Created lazily by impShowUserCenter. It is reused while it exists and set back to null by
	 * impHideUserCenter and destory.
	 */
	private HYGameFloatDialog floatWindow = null;

	/**
	 * Each new object replaces the static reference, so the last one constructed is the one that
	 * instance() returns.
	 */
	public HYGameImp() {
		imp = this;
	}

	public static HYGameImp instance() {
		return imp;
	}

	public HYGameCallBack getHYGameCb() {
		return cb;
	}
	
	public HYGameSmrzResult getHYGameSmrzCb() {
		return smrzCb;
	}

	/**
	 * SDK初始化。
	 */
	public void impInit(Activity _activity, final HYGameCallBack cb) {

		// The callback is stored before any request is sent, because onInitSuccess and
		// onInitFailed are delivered through it later.
		activity = _activity;
		this.cb = cb;

		// HYGameSettings keeps its own reference to the activity; impLogin reads the files
		// directory from there.
		HYGameSettings.instance().gameActivity = _activity;

		// Reads the four meta-data strings from the manifest. If the package lookup fails, the
		// trace is printed and all four stay null.
		String pkName = activity.getPackageName();
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
							pkName, PackageManager.GET_META_DATA);
			ggod_appid = appInfo.metaData.getString("GGOD_APPID");
			ggod_appkey = appInfo.metaData.getString("GGOD_APPKEY");
			ggod_secret = appInfo.metaData.getString("GGOD_APPSECRET");
			ggod_channel = appInfo.metaData.getString("GGOD_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A cached copy of an earlier init response. When it is absent (null), the agreement box
		// starts checked and both URLs are null.
		String init_info_str = activity.getSharedPreferences("jh_init_info", Activity.MODE_PRIVATE).getString("init_info", null);
		Log.d("kxd", "jh_init_info = " + init_info_str);

		if(init_info_str == null) {
			this.defaultCheckedStatus = true;
			
			this.privacyUrl = null;
			this.userAgentUrl = null;
		}else {
			try {
				JSONObject jsonObject = new JSONObject(init_info_str);
				
				// Only the string "1" counts as checked. A missing key defaults to "0", which
				// gives false.
				if(jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("default_checked_status", "0").equals("1")) {
					this.defaultCheckedStatus = true;
				}else {
					this.defaultCheckedStatus = false;
				}
				
				this.privacyUrl = jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("policy_url", null);
				this.userAgentUrl = jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("agreement_url", null);
				this.file_access_message = jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("file_access_message", null);
				
				this.age_approprivate_tips = jsonObject.optJSONObject("age_approprivate_tips");				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		// All the server-driven setup happens inside onSuccess: switches, logo downloads, the
		// anti-addiction query, one-key login init and the first-launch report. A failure skips
		// every one of them.
		HYGameConstants.initHttpsUrl(activity, new HYGameCommonResult() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject init_json = new JSONObject(result);

					// Each switch is true only when the field is exactly "1". A missing field
					// gives "", which turns the feature off.
					if(init_json.optString("devicelogin").equals("1")) {
						isOpenDeviceVerification  = true;
					} else {
						isOpenDeviceVerification = false;
					}

					if (init_json.optString("simulator_register").equals("1")) {
						isOpenEmulatorCheck = true;
					} else {
						isOpenEmulatorCheck = false;
					}

					if(init_json.optString("show_terms").equals("1")) {
						isOpenUserAgent = true;
					}else {
						isOpenUserAgent = false;
					}
					
					if(init_json.optString("show_real").equals("1")) {
						HYGameSettings.instance().isShowRzxx = true;
					}else {
						HYGameSettings.instance().isShowRzxx = false;
					}

					
					// These two switches are read as JSON booleans, not as "1" strings. optBoolean
					// returns false when the key is missing.
					if(init_json.optBoolean("local_mobile_login")) {
						HYGameSettings.instance().isOpenPnsLogin = true;
					}else {
						HYGameSettings.instance().isOpenPnsLogin = false;
					}

					
					if(init_json.optBoolean("is_captcha")) {
						HYGameSettings.instance().openPicCodeVerify = true;
					}else {
						HYGameSettings.instance().openPicCodeVerify = false;
					}
					
					// A missing key falls back to register type 0 and login type 2. loginStep2
					// treats login type 5 as the phone-number login path.
					HYGameSettings.instance().registerType = Integer.parseInt(init_json.optString("register_type", "0"));
					HYGameSettings.instance().loginType = Integer.parseInt(init_json.optString("login_type", "2"));

					// Re-arms the one-time automatic display of the one-key login screen that
					// loginStep2 uses.
					HYGameSettings.instance().isFirstUsePnsLogin = true;

				} catch (JSONException e) {
					e.printStackTrace();

					// If the JSON cannot be parsed, every switch set above gets a fixed default
					// instead, so the login flow still has values to work with.
					isOpenDeviceVerification = true;
					isOpenUserAgent = true;
					HYGameSettings.instance().isShowRzxx = true;
					HYGameSettings.instance().registerType = 0;
					HYGameSettings.instance().loginType = 2;
					HYGameSettings.instance().isOpenPnsLogin = false;
					HYGameSettings.instance().openPicCodeVerify = false;
					HYGameSettings.instance().isFirstUsePnsLogin = true;
				}
				
				
				// The two logo downloads start here. impLogin waits for both files before it opens
				// the login screen; the two icon files are not waited on.
				HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikLandscapeLogoUrl() , HYGameConstants.LOGO_NAME_LANDSCAPE);
				HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikPortaitLogoUrl() , HYGameConstants.LOGO_NAME_PORTRAIT);
				HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikBindedIconUrl() , HYGameConstants.FLOAT_NAME_NORMAL);
				HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikNotBindIconUrl() , HYGameConstants.FLOAT_NAME_UNBIND);
				
				/** 获取防沉迷开关状态*/
				String juhe_package_id = HYGameXmlTools.readXmlMsg(activity,"juhe_config.xml", "JuHe_Package_Id");
				// The package id comes from juhe_config.xml. Without it the request uses "0", for
				// example ".../anti_addiction/package_id/0".
				if(juhe_package_id == null) juhe_package_id = "0";

				String url = HYGameConstants.JH_SERVER_URL_USE + "Api/Data/anti_addiction/package_id/" + juhe_package_id;
				HYGameWebApi.getInstance().jhAntiFlag(activity, url, null, new HYGameWebResult() {
					@Override
					public void result(String res) {
						// A null reply means the request failed. A toast is shown and both flags
						// keep their false defaults.
						if (res == null) {
							HYGameUtils.showToast(activity,
									HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 3);
							return;
						}

						Log.d("kxd", "getAntiFlag res = " + res);

						try {
							JSONObject json = new JSONObject(res);
							// getBoolean throws if "data" or "data2" is missing. When that happens
							// the catch leaves messageShiMingRenZheng unchanged.
							isOpenFangChengMi = json.getBoolean("data");
							isOpenShiMingRenZheng = json.getBoolean("data2");
							if (json.has("msg2")) {
								messageShiMingRenZheng = json.getString("msg2");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				/** 初始化一键登录SDK*/
				if (HYGameSettings.instance().isOpenPnsLogin) {
					// When one-key login is enabled, the game is told init succeeded only after
					// that SDK finishes initialising; otherwise it is told at once.
					HYGamePnsLoginCtrl.instance().initPnsSDK(new HYGameCb() {
						@Override
						public void complete() {
							Log.d("kxd", "cb.onInitSuccess(null);----------------1");
							cb.onInitSuccess(null);
						}
					});
				}else {
					Log.d("kxd", "cb.onInitSuccess(null);----------------2");
					cb.onInitSuccess(null);
				}

				// The install report runs once per installation. "FIRST_IN" defaults to true and
				// is set to false only after uploadInstall has been called on a background thread.
				sj_sharePreferences = activity.getSharedPreferences("SJ_SETTINGS", Activity.MODE_PRIVATE);
				Log.e("kxd", "sj_sharePreferences, FIRST_IN : " + sj_sharePreferences.getBoolean("FIRST_IN", true));
				if (sj_sharePreferences.getBoolean("FIRST_IN", true)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							uploadInstall();
							
							// commit() writes the change to disk synchronously, which is
							// acceptable here because this runs on the worker thread.
							sj_sharePreferences.edit().putBoolean("FIRST_IN", false).commit();
						}
					}).start();
				}

			}

			@Override
			public void onFailed(String msg) {
				// The three arguments are fixed ("-403", "-403", ""); the failure message from the
				// server is not passed on.
				cb.onInitFailed("-403", "-403", "");
			}
		});
	}


	/**
	 * Passes runtime-permission results on to the permission controller, which matches them by
	 * requestCode.
	 */
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		HYGamePermissionCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	public void impLogin() {
		// The file root path and the user database must be ready before loginStep1 checks for
		// cached accounts.
		HYGameConstants.initFileRootPath(activity);
		UserDBManager.getInstance().init(activity);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Builds the same directory path that the logo downloads write to, so the
				// existence checks below can see the files.
				String path = HYGameSettings.instance().gameActivity.getFilesDir() + "/" + HYGameConstants.DIR_NAME;

				File dir = new File(path);
				File landscape = new File(dir, HYGameConstants.LOGO_NAME_LANDSCAPE);
				File portrait = new File(dir, HYGameConstants.LOGO_NAME_PORTRAIT);

				// 等待登录页 logo 下载完成, at most 10 s (a download's connect timeout): a failed
				// download or init leaves no logo, and the login screen then shows without it.
				for (int waited = 0; waited < 100 && (!landscape.exists() || !portrait.exists()); waited++) {
					try {
						Thread.sleep(100);
						Log.d("kxd", "sleep ---->");
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}

				// Starting an activity from loginStep1 has to happen on the UI thread, so the
				// result of the wait is posted there.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						loginStep1();
					}
				});
			}
		}).start();
	}

	/**
	 * Chooses the first screen: auto-login with a cached account, or the manual flow in
	 * loginStep2. Example: after a logout the flag is true, so this call goes to loginStep2 and
	 * clears the flag; the next login can auto-login again.
	 */
	public void loginStep1() {
		// checkTableIsEmpty returns false when at least one account is cached locally, which is
		// the auto-login case.
		if(!UserDBManager.getInstance().checkTableIsEmpty()) {
			if(!isSwitchUserClick) {	// 本地有缓存帐号，且不是点击切换帐号进入
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_AUTO_LOGIN);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
			}else {
				// The flag is cleared in both branches that lead to loginStep2, so a switch
				// request applies to one login only.
				isSwitchUserClick = false;
				loginStep2();
			}
		}else {
			isSwitchUserClick = false;
			loginStep2();
		}

	}
	
	private void loginStep2() {
		// Login type 5 selects phone-number login. Any other value, including the default 2, opens
		// the standard login screen.
		if(HYGameSettings.instance().loginType == 5) {
			// The one-key screen shows only when all three conditions hold. isSupportPnsLogin is
			// read here but is not set anywhere in this class.
			if(HYGameSettings.instance().isOpenPnsLogin && HYGameSettings.instance().isSupportPnsLogin && HYGameSettings.instance().isFirstUsePnsLogin) {
				HYGamePnsLoginCtrl.instance().showPnsLogin();
				// After the first showing the flag is cleared, so later calls with login type 5 go
				// to the phone-login screen until impInit sets it again.
				HYGameSettings.instance().isFirstUsePnsLogin = false;
			}else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_PHONE_LOGIN);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
			}
		}else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_LOGIN);
			intent.putExtras(bundle);
			intent.setClass(activity, ContainerActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * Sends a signed logout request. The signature is the uppercase MD5 of the private key
	 * followed by "client_id", the client id, "username" and the username; for a key "K", client
	 * id "C" and user "u", the hashed text is "Kclient_idCusernameu".
	 */
	public void impLogout(String username) {
		String clientId = instance().getAppKey();
		String ggod_privatekey = instance().getAppPrivateKey();
		String sign = HYGameMD5.upperCaseMd5(ggod_privatekey + "client_id"
				+ clientId + "username" + username);
		HYGameWebApi.getInstance().nordevikLogout(activity, username, clientId, HYGameConstants.HYGameSDK_VERSION,
				sign, new HYGameWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {
					HYGameUtils.showToast(activity, HYGameRes
							.instance().getString(activity, "nordevik_hosturl_error"), 3);
					return;
				}

				try {
					JSONObject resJson = new JSONObject(res);
					// Any reply without an "error" key counts as success. An unparseable reply
					// only prints a trace, and the game gets no callback.
					if (!resJson.has("error")) {
						// Resets the saved policy status and marks a user switch, so the next
						// impLogin goes through the manual login screens.
						HYGamePolicyController.instance().savePolicyStatus(activity, false);
						
						HYGameImp.instance().getHYGameCb().onLogoutSuccess();
						HYGameImp.instance().setSwitchUserClick(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches the button position from the server and then shows the floating dialog on the UI
	 * thread. An unsuccessful reply falls back to position 1 and y 1.0f.
	 */
	public void impShowUserCenter(String accessToken) {

		String juhe_package_id = HYGameXmlTools.readXmlMsg(activity,"juhe_config.xml", "JuHe_Package_Id");
		if(juhe_package_id == null) juhe_package_id = "0";

		String url = HYGameConstants.JH_SERVER_URL_USE + "api/security/uc_position?package_id=" + juhe_package_id;
		HYGameWebApi.getInstance().jhFloatViewPosition(activity, url, null, new HYGameWebResult() {
			@Override
			public void result(final String res) {
				if (res == null) {
					HYGameUtils.showToast(activity,
							HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 3);
					return;
				}

				Log.d("kxd", "jhFloatViewPosition res = " + res);

				try {
					JSONObject json = new JSONObject(res);
					if(json.optBoolean("success")) {
						// Both values are parsed from strings. A missing "data" object or a
						// non-numeric value throws, and no dialog is shown.
						final int x = Integer.parseInt(json.optJSONObject("data").optString("default_uc_position"));
						final float y = Float.parseFloat(json.optJSONObject("data").optString("default_uc_y"));
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// An existing dialog keeps its original position; only the token
								// is updated. To use a new position, hide the dialog first so a
								// new one is built.
								if (floatWindow == null) {
									floatWindow = new HYGameFloatDialog(activity, x, y);
								}
								floatWindow.setAccessToken(accessToken);
								if (!floatWindow.isShowing()) {
									floatWindow.show();
								}
							}
						});
					}else {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (floatWindow == null) {
									floatWindow = new HYGameFloatDialog(activity, 1, 1.0f);
								}
								floatWindow.setAccessToken(accessToken);
								if (!floatWindow.isShowing()) {
									floatWindow.show();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * 刷新用户中心按钮状态信息
	 * @param jhUserId 菊花平台用户ID
	 * @param jhAppId 菊花平台的appid
	 * @param jhPackageId 菊花平台分包id
	 * @param roleId 用户游戏角色id
	 * @param roleName 用户游戏角色名称
	 * @param serverId 角色所在游戏区服的ID
	 * @param serverName 角色所在游戏区服的名称
	 */
	public void refreshUserCenter(String hyToken, String jhAppId, String jhPackageId, String jhUserId, String roleId, String roleName, String serverId, String serverName) {
		// Stores the user and role identifiers in HYGameSettings for other code to read. The
		// floating button is refreshed only while it is showing.
		HYGameSettings.instance().jhUserId = jhUserId;
		HYGameSettings.instance().jhAppId = jhAppId;
		HYGameSettings.instance().jhPackageId = jhPackageId;

		HYGameSettings.instance().roleId = roleId;
		HYGameSettings.instance().roleName = roleName;
		HYGameSettings.instance().serverId = serverId;
		HYGameSettings.instance().serverName = serverName;

		if(floatWindow!= null && floatWindow.isShowing()) {
			floatWindow.refreshFloat(hyToken);
		}
	}

	/**
	 * 隐藏悬浮球
	 */
	public void impHideUserCenter() {
		activity.runOnUiThread(new Runnable(){
			public void run(){
				// Sets the field to null after dismissing, so the next impShowUserCenter builds a
				// new dialog and applies the position fetched at that time.
				if (floatWindow != null) {
					if(floatWindow.isShowing()) floatWindow.dismiss();
					floatWindow = null;
				}
			}
		});
	}


	/**
	 * Opens the user-center screen in ContainerActivity. The extra HYGame_Open_GameBBS carries its
	 * own key as the value and acts as a marker.
	 */
	public void impOpenGameBBS(final String accessToken) {
		activity.runOnUiThread(new Runnable(){
			public void run(){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_USERCENTER);
				bundle.putString(HYGameConstants.HYGame_AccessToken, accessToken);
				bundle.putString(HYGameConstants.HYGame_Open_GameBBS, HYGameConstants.HYGame_Open_GameBBS);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * 唤起支付功能。
	 */
	public void impPay(String orderId, String productName, String productId, String price,
	                   String nordevikUserId, String nordevikAccessToken, String extendInfo,
	                   String serverId, String roleId, String roleLevel) {

		// Passes every order field to the web-pay screen as Bundle extras. Nothing is returned
		// here; the pay screen handles the outcome.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_WEB_PAY);
		bundle.putString(HYGameConstants.HYGame_Product_Name, productName);
		bundle.putString(HYGameConstants.HYGame_Product_Id, productId);
		bundle.putString(HYGameConstants.HYGame_Product_Price, price);
		bundle.putString(HYGameConstants.HYGame_User_Id, nordevikUserId);
		bundle.putString(HYGameConstants.HYGame_AccessToken, nordevikAccessToken);
		bundle.putString(HYGameConstants.HYGame_Product_Extends, extendInfo);

		bundle.putString(HYGameConstants.HYGame_Server_Id, serverId);
		bundle.putString(HYGameConstants.HYGame_Role_Id, roleId);
		bundle.putString(HYGameConstants.HYGame_Role_Level, roleLevel);
		bundle.putString(HYGameConstants.HYGame_Order_Id, orderId);
		intent.putExtras(bundle);
		intent.setClass(activity, ContainerActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	
	/**
	 * Reports role creation. The payload has app id, device id, channel, user id, server id as
	 * "gateway", and a timestamp in seconds; for example 1700000000123 ms becomes 1700000000.
	 */
	public void createRole(String userid, String roleid, String roleName, String rolelevel, String serverid, String serverName) {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			params.put("user_id", userid);
			params.put("gateway", serverid);
			params.put("timestamp", System.currentTimeMillis()/1000);

			// The reply is ignored, so a failed report is not retried and the game is not told
			// about it.
			HYGameWebApi.getInstance().nordevikCreateRole(activity, params, new HYGameWebResult(){
				public void result(String res){

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Sends the same six fields as createRole, through the role-login endpoint.
	 */
	public void roleLogin(String userid, String roleid, String roleName, String rolelevel, String serverid, String serverName) {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			params.put("user_id", userid);
			params.put("gateway", serverid);
			params.put("timestamp", System.currentTimeMillis()/1000);

			HYGameWebApi.getInstance().nordevikRoleLogin(activity, params, new HYGameWebResult(){
				public void result(String res){

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Sends the base fields plus level, role id, role name, server name and the package name.
	 */
	public void roleLevelUp(String userid, String roleid, String roleName, String rolelevel, String serverid, String serverName) {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			params.put("user_id", userid);
			params.put("gateway", serverid);
			params.put("timestamp", System.currentTimeMillis()/1000);
			params.put("level", rolelevel);
			params.put("role_id", roleid);
			params.put("role_name", roleName);
			params.put("server_name", serverName);
			params.put("gamename", activity.getPackageName());
			
			HYGameWebApi.getInstance().nordevikRoleLevelUp(activity, params, new HYGameWebResult(){
				public void result(String res){

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Dismisses and drops the floating dialog. The Context argument is not read.
	 */
	public void destory(Context context) {
		if (floatWindow != null && floatWindow.isShowing()) floatWindow.dismiss();
		floatWindow = null;
	}

	/**
	 * Lifecycle hooks: both pass the event on to HYGameWebApi.
	 */
	public void onPause(final Activity activity) {
		HYGameWebApi.getInstance().onPause();
	}

	public void onResume(Activity activity) {
		HYGameWebApi.getInstance().onResume();
	}

	/**
	 * The callback is stored before the screen starts so the verification screen can reach it
	 * through getHYGameSmrzCb(). The screen is started from the stored activity with request code
	 * 1, so that activity receives the result.
	 */
	public void showShiMingRenZhengView(final Context context, final int flag, final String accesstoken, final HYGameSmrzResult cb) {
		smrzCb = cb;

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_SMRZ);
		bundle.putString(HYGameConstants.HYGame_AccessToken, accesstoken);
		bundle.putInt(HYGameConstants.HYGame_Identify_Flag, flag);
		intent.putExtras(bundle);
		intent.setClass(activity, ContainerActivity.class);
		activity.startActivityForResult(intent, 1);
		activity.overridePendingTransition(0, 0);
	}

	public String getSDKVersion() {
		return HYGameConstants.HYGameSDK_VERSION;
	}

	public String getImei() {
		// The id is looked up lazily and looked up again while the cached value is null, empty or
		// the text "null".
		if(imei == null || imei.equals("") || imei.equals("null")){
			imei = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	public String getAppId() {
		return ggod_appid;
	}

	public String getAppKey() {
		return ggod_appkey;
	}

	/**
	 * Lowercase MD5 of the app key, "#" and the secret. For key "a" and secret "b", the hashed
	 * text is "a#b". impLogout signs its requests with this value.
	 */
	public String getAppPrivateKey() {
		return HYGameMD5.lowerCaseMd5(ggod_appkey + "#" + ggod_secret);
	}

	public String getAppSecret() {
		return ggod_secret;
	}

	public String getAppChannel() {
		return ggod_channel;
	}

	public String getModel() { //设备型号
		return Build.MODEL; 
	}

	public String getOS() { //当前设备的版本号
		return Build.VERSION.RELEASE;
	}

	/**
	 * Looks up the application label through the package manager. If the lookup fails,
	 * applicationInfo is null when it is passed to getApplicationLabel.
	 */
	public String getAppName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}

	public boolean getFangChengMiFlag() { 
		return isOpenFangChengMi;
	}

	public boolean getShiMingRenZhengFlag() { 
		return isOpenShiMingRenZheng;
	}

	public boolean getUserAgentFlag() { 
		return isOpenUserAgent;
	}
	
	public boolean getDefaultCheckedStatus() { 
		return defaultCheckedStatus;
	}
	
	public String getUserAgentUrl() { 
		return userAgentUrl;
	}
	
	public String getPrivacyUrl() { 
		return privacyUrl;
	}
	
	public String getFileAccessMessage(){ 
		return file_access_message;
	}
	
	public JSONObject getAgeApproprivateTips(){ 
		return age_approprivate_tips;
	}

	public String getShiMingRenZhengMessage() { 
		return messageShiMingRenZheng;
	}

	public boolean getDeviceVerificationFlag() {
		return isOpenDeviceVerification;
	}

	public boolean getEmulatorCheckFlag() {
		return isOpenEmulatorCheck;
	}

	/**
	 * Builds the install report sent once from impInit. "idfa" is always sent empty and "platform"
	 * is always "android".
	 */
	private void uploadInstall() {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			params.put("model", Build.MODEL);
			params.put("os", Build.VERSION.RELEASE);
			params.put("idfa", "");
			params.put("platform", "android");
			params.put("gamename", activity.getPackageName());

			HYGameWebApi.getInstance().nordevikInstall(activity, params, new HYGameWebResult(){
				@Override
				public void result(String res){
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read and written by the logout flow and by loginStep1 to route the next login.
	 */
	public boolean isSwitchUserClick() {
		return isSwitchUserClick;
	}

	public void setSwitchUserClick(boolean isSwitchUserClick) {
		this.isSwitchUserClick = isSwitchUserClick;
	}

}
