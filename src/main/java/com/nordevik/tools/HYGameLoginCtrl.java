/*
 * Runs the SDK's account flows against HYGameWebApi: fetching a picture code, quick login,
 * registration, login by username, phone and password, or phone and code, and requesting
 * verification codes. A username login first asks the server whether the name is a phone number.
 * Each login then runs three chained requests: credentials return a code, the code is exchanged
 * for an access token, and the token fetches the user profile. dealLoginResult then stores the
 * account, notifies the game's HYGameCb and answers the caller, possibly after device
 * verification. The shared singleton holds the picture-code uuid used by register, the time of the
 * last accepted login, and the pending device-verification callback. Each web callback reports a
 * null response as the host URL error string and a JSON parse failure as a fixed message.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGamePhoneCb;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.kanxd.emulator.jni.KxdEmulatorChecker;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameLoginCtrl {
	/**
	 * Epoch milliseconds of the last login call that passed the throttle. It starts at 0, so the
	 * first call always passes.
	 */
	private long lastLoginTime;
	private Activity activity;
	/**
	 * Completion step of the login waiting on device verification, replaced on each verification.
	 * When the verification screen is launched, this class never calls it; the login finishes only
	 * if something calls the instance returned by getDeviceVerificationCb.
	 */
	private HYGameCb completeCb;
	/**
	 * Picture-code id from the latest getPicCodeCtrl call, sent with register. The register
	 * response clears it, so a later register sends null unless a new image is fetched first.
	 */
	private String uuid = null;

	public static HYGameLoginCtrl ctrl;

	/**
	 * Lazily creates the single shared instance on first call. Later calls return the same object,
	 * so all fields above are shared across every flow.
	 */
	public static HYGameLoginCtrl instance() {
		if (ctrl == null) {
			ctrl = new HYGameLoginCtrl();
		}

		return ctrl;
	}

	public void getPicCodeCtrl(Activity activity, final HYGameCommonResult commonCallBack) {
		// A fresh id is made on every request and overwrites the previous one. Only the code shown
		// in the most recent image matches what register sends.
		uuid = UUID.randomUUID().toString();
		HYGameWebApi.getInstance().personalGetCodeImage(activity, uuid, new HYGameWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {
					commonCallBack.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
					return;
				}
				try {
					JSONObject codeJson = new JSONObject(res);
					// When status is true, data.image is passed to onSuccess; otherwise the server
					// message is passed to onFailed. A missing data object makes getJSONObject
					// throw, which lands in the JSON error branch.
					if (codeJson.optBoolean("status")) {
						commonCallBack.onSuccess(codeJson.getJSONObject("data").optString("image"));
					} else {
						commonCallBack.onFailed(codeJson.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					commonCallBack.onFailed("getCodeImage json error");
				}

			}
		});
	}

	public void startQuickLogin(final Activity activity, final HYGameCommonResult complete) {
		// With no stored accounts, three requests run strictly in sequence: fetch generated
		// credentials, register them as a quick account, then log in with them. Any failure stops
		// the chain and goes to complete.onFailed.
		if (UserDBManager.getInstance().checkTableIsEmpty()) {
			getRandomAccount(activity, new HYGameUserCb() {
				@Override
				public void onSuccess(String username, String password, String userid, String token, String isBindPhone,
						String isIdentity) {
					register(activity, username, password, null, true, new HYGameUserCb() {
						@Override
						public void onSuccess(String username, String password, String userid, String token,
								String isBindPhone, String isIdentity) {
							// The picture of the generated credentials is made only after
							// registration succeeds and before the login attempt. It is therefore
							// kept even if the login then fails.
							HYGameUtils.createPic(activity, username, password, "快速游戏账号");
							login(activity, username, password, new HYGameUserCb() {
								@Override
								public void onSuccess(String username, String password, String userid, String token,
										String isBindPhone, String isIdentity) {
									complete.onSuccess(username);
								}

								@Override
								public void onFailed(String msg) {
									complete.onFailed(msg);
								}
							});
						}

						@Override
						public void onFailed(String msg) {
							complete.onFailed(msg);
						}
					});
				}

				@Override
				public void onFailed(String msg) {
					complete.onFailed(msg);
				}
			});

		} else {
			HYGameUserInfo recentUserInfo = null;
			List<HYGameUserInfo> userInfoList = UserDBManager.getInstance().getAllUserInfo();
			if (userInfoList != null) {
				Collections.sort(userInfoList); // 根据登入时间排序
				recentUserInfo = userInfoList.get(0); // 排序后取出最近登入账号
			}
			// An empty stored username is rejected locally without any request.
			if (recentUserInfo.getUsername().length() == 0) {
				complete.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_account"));
				return;
			}
			// A stored password of "0" is treated as having no saved password and is reported
			// without contacting the server.
			if (recentUserInfo.getPassword().equals("0")) {
				complete.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_password"));
				return;
			}

			login(activity, recentUserInfo.getUsername(), recentUserInfo.getPassword(), new HYGameUserCb() {
				@Override
				public void onSuccess(String username, String password, String userid, String token,
						String isBindPhone, String isIdentity) {
					complete.onSuccess(username);
				}

				@Override
				public void onFailed(String msg) {
					complete.onFailed(msg);
				}
			});
		}
	}

	/**
	 * 快速获取一个短期有效账号
	 */
	public void getRandomAccount(final Activity activity, final HYGameUserCb cb) {
		// The emulator check runs only while getEmulatorCheckFlag is false. When it runs and
		// detects an emulator, no request is made.
		if (!HYGameImp.instance().getEmulatorCheckFlag()) {
			if (KxdEmulatorChecker.isEmulator(activity)) {
				cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_emulator_forbidden"));
				return;
			}
		}

		HYGameWebApi.getInstance().nordevikGetRandomAccount(activity, new HYGameWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {
					cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
					return;
				}

				try {
					JSONObject json = new JSONObject(res);
					// This server reports failure by the presence of an "error" key rather than a
					// status flag. On success, a missing userName or passWord becomes an empty
					// string through optString, and the id, token and flag fields are sent back
					// empty.
					if (json.has("error")) {
						cb.onFailed(json.optString("error"));
					} else {
						String new_name = json.optString("userName");
						String new_pwd = json.optString("passWord");
						cb.onSuccess(new_name, new_pwd, "", "", "", "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					cb.onFailed("GetRandomAccount JSONException");
				}
			}
		});
	}

	/**
	 * 注册
	 */
	public void register(final Activity activity, final String username, final String password, String picCode,
			boolean isFast, final HYGameUserCb cb) {
		final String clientId = HYGameImp.instance().getAppKey();
		final String imei = HYGameImp.instance().getImei();
		String privateKey = HYGameImp.instance().getAppPrivateKey();
		String channel = HYGameImp.instance().getAppChannel();
		String passwordMd5;

		// A 32-character password is taken as already hashed and sent unchanged, so a stored hash
		// is not hashed again. Any other length is hashed with upperCaseMd5 first.
		if (password.length() == 32) {
			passwordMd5 = password;
		} else {
			passwordMd5 = HYGameMD5.upperCaseMd5(password);
		}

		// The sign is the private key followed by name/value pairs in alphabetical order of name,
		// joined with no separators and then hashed. For example, with key "K" and channel "c" the
		// text starts "Kchannelcclient_id...". Reordering the pairs changes the hash.
		String sign = HYGameMD5.upperCaseMd5(privateKey + "channel" + channel + "client_id" + clientId + "imei" + imei
				+ "password" + passwordMd5 + "username" + username);

		HYGameWebApi.getInstance().nordevikRegister(activity, username, passwordMd5, imei, channel, clientId, HYGameConstants.HYGameSDK_VERSION,
				picCode, uuid, isFast, sign, new HYGameWebResult() {
					@Override
					public void result(String res) {
						// The uuid is cleared as soon as any response arrives, including a null
						// one, before the result is checked.
						uuid = null;

						if (res == null) {
							cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
							return;
						}

						try {
							JSONObject json = new JSONObject(res);
							if (json.has("error")) {
								cb.onFailed(json.optString("error"));
							} else {
								// The caller gets back the password it passed in, not the hash.
								// Quick login can therefore pass it straight to login, which
								// hashes it again.
								cb.onSuccess(username, password, "", "", "", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							cb.onFailed("register JSONException");
						}
					}
				});
	}

	/**
	 * 登录
	 */
	public void login(final Activity activity, final String username, final String password, final HYGameUserCb cb) {
		// 防止用户点击过快，响应时间延长
		long currentLoginTime = System.currentTimeMillis();
		// A call within 2000 ms of the last accepted call returns at once, and cb is never called.
		// For example, if a call is accepted at t=1000, a call at t=2500 is dropped (1500 <=
		// 2000), and one at t=3001 is accepted. Only accepted calls move lastLoginTime.
		if ((currentLoginTime - this.lastLoginTime) <= 2000) {
			return;
		}

		this.lastLoginTime = currentLoginTime;
		// The server's answer decides the path: names it recognises as phone numbers use the
		// phone-and-password login, and all others use the username login.
		checkIsPhone(activity, username, new HYGamePhoneCb() {
			@Override
			public void isPhone() {
				loginByPhoneAndPassword(activity, username, password, cb);
			}

			@Override
			public void notPhone() {
				loginByUsername(activity, username, password, cb);
			}

			@Override
			public void onFailed(String msg) {
				cb.onFailed(msg);
			}
		});
	}

	// 根据手机获取登录验证码
	public void getPhoneLoginCode(final Activity activity, final String phone, final HYGameCommonResult codeCb) {
		// The number must be non-empty and exactly 11 characters before the server is asked. Even
		// then, the code is requested only if checkIsPhone also accepts it.
		if (phone.length() == 0) {
			codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_phone"));
			return;
		}

		if (phone.length() != 11) {
			codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_error_phone"));
			return;
		}

		checkIsPhone(activity, phone, new HYGamePhoneCb() {
			@Override
			public void isPhone() {
				HYGameWebApi.getInstance().nordevikRequestPhoneLoginCode(activity, phone, new HYGameWebResult() {

					@Override
					public void result(String res) {
						if (res == null) {
							codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
							return;
						}

						try {
							JSONObject json = new JSONObject(res);
							if (json.has("error")) {
								codeCb.onFailed(json.optString("error"));
							} else {
								codeCb.onSuccess("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							codeCb.onFailed("Code JSONException");
						}
					}
				});
			}

			@Override
			public void notPhone() {
				// The number passed the local length check but the server did not recognise it, so
				// the same wrong-phone message is used.
				codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_error_phone"));
			}

			@Override
			public void onFailed(String msg) {
				codeCb.onFailed(msg);
			}
		});
	}

	/**
	 * 根据手机找回密码
	 */
	public void findPwdByPhoneCode(final Activity activity, final String phone, final HYGameCommonResult codeCb) {
		if (phone.length() == 0) {
			codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_phone"));
			return;
		}

		if (phone.length() != 11) {
			codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_error_phone"));
			return;
		}

		// Unlike the nordevik calls, which signal failure with an "error" key, this endpoint
		// answers with a status flag and a message. A missing status counts as failure through
		// optBoolean.
		HYGameWebApi.getInstance().personalSendSms(activity, phone, "3", new HYGameWebResult() {

			@Override
			public void result(String res) {
				if (res == null) {
					codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
					return;
				}

				try {
					JSONObject json = new JSONObject(res);
					if (!json.optBoolean("status")) {
						codeCb.onFailed(json.optString("message"));
					} else {
						codeCb.onSuccess("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					codeCb.onFailed("Code JSONException");
				}
			}
		});
	}

	/**
	 * 根据邮箱找回密码
	 */
	public void findPwdByEmailCode(final Activity activity, String email, final HYGameCommonResult codeCb) {
		// Only emptiness is checked locally; any other validation of the address is left to the
		// server.
		if (email.length() == 0) {
			codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_enter_email"));
			return;
		}
		HYGameWebApi.getInstance().personalSendEmail(activity, email, "2", new HYGameWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {
					codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
					return;
				}

				try {
					JSONObject json = new JSONObject(res);
					if (!json.optBoolean("status")) {
						codeCb.onFailed(json.optString("message"));
					} else {
						codeCb.onSuccess("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					codeCb.onFailed("Code JSONException");
				}
			}
		});
	}

	/**
	 * 判断是否是手机号码
	 */
	private void checkIsPhone(final Activity activity, final String name, final HYGamePhoneCb phoneCb) {
		HYGameWebApi.getInstance().nordevikJudgePhoneNum(activity, name, new HYGameWebResult() {
			@Override
			public void result(String res) {
				// A null response shows a toast here and also goes to onFailed, so callers that
				// show their own error may display it twice.
				if (res == null) {
					HYGameUtils.showToastAtSDK(activity,
							HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 2, 3);
					phoneCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
					return;
				}

				try {
					JSONObject json = new JSONObject(res);
					// Only the presence of an "ok" key means phone. Any other object, including
					// one carrying "error", goes to notPhone, not onFailed.
					if (json.has("ok")) {
						phoneCb.isPhone();
					} else {
						phoneCb.notPhone();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					phoneCb.onFailed("CheckPhone JSONException");
				}
			}
		});
	}

	/**
	 * 根据用户名登录
	 */
	public void loginByUsername(final Activity activity, final String username, final String password,
			final HYGameUserCb cb) {
		String clientId = HYGameImp.instance().getAppKey();
		String imei = HYGameImp.instance().getImei();
		String privateKey = HYGameImp.instance().getAppPrivateKey();
		String channel = HYGameImp.instance().getAppChannel();
		String passwordMd5;

		// The same 32-character rule as register applies, so a stored hash passes through
		// unchanged.
		if (password.length() == 32) {
			passwordMd5 = password;
		} else {
			passwordMd5 = HYGameMD5.upperCaseMd5(password);
		}
		// The field order matches register, with username last.
		String sign = privateKey + "channel" + channel + "client_id" + clientId + "imei" + imei + "password"
				+ passwordMd5 + "username" + username;
		sign = HYGameMD5.upperCaseMd5(sign);
		HYGameWebApi.getInstance().nordevikLogin(activity, username, passwordMd5, imei, channel, clientId, HYGameConstants.HYGameSDK_VERSION,
				sign, new HYGameWebResult() {
					@Override
					public void result(String res) {
						if (res == null) {
							cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
							return;
						}

						try {
							JSONObject json = new JSONObject(res);
							if (json.has("error")) {
								cb.onFailed(json.optString("error"));
							} else {
								// Second step: the "code" from the credential response is
								// exchanged, together with the app key, for an access token.
								HYGameWebApi.getInstance().nordevikLoginToken(activity, HYGameImp.instance().getAppKey(),
										json.optString("code"), new HYGameWebResult() {
											@Override
											public void result(String res1) {
												if (res1 == null) {
													cb.onFailed(HYGameRes.instance().getString(activity,
															"nordevik_hosturl_error"));
													return;
												}
												try {
													JSONObject json1 = new JSONObject(res1);
													if (!json1.has("error")) {
														// Third step: the access token fetches the user
														// profile, which supplies the id and the phone and
														// identity flags.
														HYGameWebApi.getInstance().nordevikUserMe(activity,
																json1.optString("access_token"), new HYGameWebResult() {
																	@Override
																	public void result(String res2) {
																		if (res2 == null) {
																			cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
																			return;
																		}
																		try {
																			JSONObject json2 = new JSONObject(res2);
																			if (!json2.has("error")) {
																				// The final argument "0" marks a username login,
																				// whereas the phone logins pass "1". The password is
																				// stored as the caller gave it, which may be the
																				// plain text or the 32-character hash.
																				dealLoginResult(activity, username, password, json2.optString("id"), json1.optString("access_token"), json2.optString("isbindphone"), json2.optString("isidentity"), "0", cb);
																			} else {
																				cb.onFailed(json2.optString("error"));
																			}
																		} catch (JSONException e) {
																			e.printStackTrace();
																			cb.onFailed("Login3 JSONException");
																		}
																	}
																});

													} else {

														cb.onFailed(json1.optString("error"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
													cb.onFailed("Login2 JSONException");
												}
											}
										});

							}
						} catch (JSONException e) {
							e.printStackTrace();
							cb.onFailed("Login1 JSONException");
						}
					}
				});
	}

	/**
	 * 根据手机号码和密码登录
	 */
	public void loginByPhoneAndPassword(final Activity activity, final String phone, final String password,
			final HYGameUserCb cb) {
		final String clientId = HYGameImp.instance().getAppKey();
		String imei = HYGameImp.instance().getImei();
		String privateKey = HYGameImp.instance().getAppPrivateKey();
		String channel = HYGameImp.instance().getAppChannel();
		// Here the password is used as given, not hashed, and the sign ends with a "phone" pair
		// instead of "username". The request sends the package name rather than the imei and
		// channel.
		String sign = privateKey + "channel" + channel + "client_id" + clientId + "imei" + imei + "password" + password
				+ "phone" + phone;
		sign = HYGameMD5.upperCaseMd5(sign);
		HYGameWebApi.getInstance().nordevikLoginByPhoneAndPwd(activity, phone, password, activity.getPackageName(), sign,
				new HYGameWebResult() {
					@Override
					public void result(String res) {
						if (res == null) {
							cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
							return;
						}
						try {
							JSONObject json = new JSONObject(res);
							if (json.has("error")) {
								cb.onFailed(json.optString("error"));
							} else {
								HYGameWebApi.getInstance().nordevikLoginToken(activity, HYGameImp.instance().getAppKey(),
										json.optString("code"), new HYGameWebResult() {
											@Override
											public void result(String res1) {
												if (res1 == null) {
													cb.onFailed(HYGameRes.instance().getString(activity,
															"nordevik_hosturl_error"));
													return;
												}
												try {
													JSONObject json1 = new JSONObject(res1);
													if (!json1.has("error")) {
														HYGameWebApi.getInstance().nordevikUserMe(activity,
																json1.optString("access_token"), new HYGameWebResult() {
																	@Override
																	public void result(String res2) {
																		if (res2 == null) {
																			cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
																			return;
																		}
																		try {
																			JSONObject json2 = new JSONObject(res2);
																			if (!json2.has("error")) {
																				dealLoginResult(activity, phone, password, json2.optString("id"), json1.optString("access_token"), json2.optString("isbindphone"), json2.optString("isidentity"), "1", cb);
																			} else {
																				cb.onFailed(json2.optString("error"));
																			}
																		} catch (JSONException e) {
																			e.printStackTrace();
																			cb.onFailed("PhoneLogin3 JSONException");
																		}
																	}
																});
													} else {
														cb.onFailed(json1.optString("error"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
													cb.onFailed("PhoneLogin2 JSONException");
												}
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							cb.onFailed("PhoneLogin1 JSONException");
						}
					}
				});
	}

	/**
	 * 根据手机号码和验证码登录
	 */
	public void loginByPhoneAndCode(final Activity activity, final String phone, final String code,
			final HYGameUserCb cb) {
		String clientId = HYGameImp.instance().getAppKey();
		String imei = HYGameImp.instance().getImei();
		String privateKey = HYGameImp.instance().getAppPrivateKey();
		String channel = HYGameImp.instance().getAppChannel();
		// The verification code enters the sign under the name "token", and no password appears in
		// it.
		String sign = privateKey + "channel" + channel + "client_id" + clientId + "imei" + imei + "phone" + phone
				+ "token" + code;
		sign = HYGameMD5.upperCaseMd5(sign);

		HYGameWebApi.getInstance().nordevikPhoneLoginByCode(activity, phone, code, activity.getPackageName(), sign,
				new HYGameWebResult() {
					@Override
					public void result(String res) {
						if (res == null) {
							cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
							return;
						}
						try {
							JSONObject json = new JSONObject(res);
							if (json.has("error")) {
								cb.onFailed(json.optString("error"));
							} else {
								HYGameWebApi.getInstance().nordevikLoginToken(activity, HYGameImp.instance().getAppKey(),
										json.optString("code"), new HYGameWebResult() {
											@Override
											public void result(String res1) {
												if (res1 == null) {
													cb.onFailed(HYGameRes.instance().getString(activity,
															"nordevik_hosturl_error"));
													return;
												}
												try {
													JSONObject json1 = new JSONObject(res1);
													if (!json1.has("error")) {
														HYGameWebApi.getInstance().nordevikUserMe(activity,
																json1.getString("access_token"), new HYGameWebResult() {
																	@Override
																	public void result(String res2) {
																		if (res2 == null) {
																			cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
																			return;
																		}
																		try {
																			Log.d("kxd", "phoneLogin res2 = " + res2);
																			JSONObject json2 = new JSONObject(res2);
																			if (!json2.has("error")) {
																				// With no password typed, the stored password is the
																				// "password" field of the first response, or an
																				// empty string if the server omits it.
																				dealLoginResult(activity, phone, json.optString("password"), json2.optString("id"), json1.optString("access_token"), json2.optString("isbindphone"), json2.optString("isidentity"), "1", cb);
																			} else {
																				cb.onFailed(json2.optString("error"));
																			}
																		} catch (JSONException e) {
																			e.printStackTrace();
																			cb.onFailed("PhoneLogin3 JSONException");
																		}
																	}
																});
													} else {
														cb.onFailed(json1.optString("error"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
													cb.onFailed("PhoneLogin2 JSONException");
												}
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							cb.onFailed("PhoneLogin1 JSONException");
						}
					}
				});
	}

	/**
	 * Completes a login that the server has accepted. With device verification off, it finishes at
	 * once; with it on, the same finishing steps are deferred into the completion callback. In
	 * both paths the account is saved, the game is notified, the policy is marked agreed and a
	 * file is created before userCb.onSuccess is called.
	 */
	public void dealLoginResult(final Activity activity, final String name, final String password, final String userid,
			final String token, final String isBindPhone, final String isIdentity, final String isPhone,
			final HYGameUserCb userCb) {
		if (!HYGameImp.instance().getDeviceVerificationFlag()) {
			// The account is saved with "0" in the third position, along with the bind,
			// phone-login and identity flags from the profile.
			UserDBManager.getInstance().addNormalUserInfo(name, password, "0", isBindPhone, isPhone, isIdentity);

			// The game's global callback is notified before the caller's userCb, so game-side
			// handlers run first.
			HYGameImp.instance().getHYGameCb().onLoginSuccess(userid, token, name);

			// 保存协议状态为已同意
			HYGamePolicyController.instance().savePolicyStatus(activity, true);

			HYGameUtils.createFile(activity, "", name);

			userCb.onSuccess(name, password, userid, token, isBindPhone, isIdentity);
		} else {
			// 设备快捷验证功能
			deviceVerification(activity, name, userCb, new HYGameCb() {
				@Override
				public void complete() {
					UserDBManager.getInstance().addNormalUserInfo(name, password, "0", isBindPhone, isPhone,
							isIdentity);

					HYGameImp.instance().getHYGameCb().onLoginSuccess(userid, token, name);

					// 保存协议状态为已同意
					HYGamePolicyController.instance().savePolicyStatus(activity, true);

					HYGameUtils.createFile(activity, "", name);

					userCb.onSuccess(name, password, userid, token, isBindPhone, isIdentity);
				}
			});
		}
	}

	/**
	 * Returns the completion step of the most recent device verification, or null if none has
	 * started.
	 */
	public HYGameCb getDeviceVerificationCb() {
		return completeCb;
	}

	/**
	 * 设备快捷验证功能
	 */
	private void deviceVerification(final Activity activity, final String name, final HYGameUserCb userCb,
			final HYGameCb completeCb) {
		// The callback is stored before branching, so it always refers to the latest verification
		// even when it completes immediately.
		this.completeCb = completeCb;

		// A user who has already logged in on this device skips the server check and completes at
		// once.
		if (HYGameUtils.checkUserLoginOnThisDevice(activity, name)) {
			completeCb.complete();
		} else {
			HYGameWebApi.getInstance().nordevikCheckIsBindPhone(activity, name, new HYGameWebResult() {
				@Override
				public void result(String res) {
					if (res == null) {
						userCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
						return;
					}

					try {
						JSONObject json = new JSONObject(res);
						// When the server reports an error, only a toast is shown. Neither userCb
						// nor completeCb is called, so the login stays pending.
						if (json.has("error")) {
							HYGameUtils.showToastAtSDK(activity, json.optString("error"), 2, 3);
						} else {
							// An account with no bound phone cannot be verified by SMS, so a
							// notice is shown and the login completes anyway.
							if (json.optString("phone") == null || json.optString("phone").equals("")) {
								HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity,
										"nordevik_device_verification_msg3"), 3);

								completeCb.complete();
							} else {
								// With a bound phone, ContainerActivity is opened in
								// device-verification mode with the phone and username, and no
								// transition animation. From here the login completes only through
								// the stored completeCb.
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("phone", json.optString("phone"));
								bundle.putString("username", name);
								bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_DEVICE_VERIFICATION);
								intent.putExtras(bundle);
								intent.setClass(activity, ContainerActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(0, 0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						userCb.onFailed("DeviceVerification JSONException");
					}
				}
			});
		}
	}
}
