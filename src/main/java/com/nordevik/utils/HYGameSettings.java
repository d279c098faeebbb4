package com.nordevik.utils;

import android.app.Activity;

/**
 * The switches and values that HYGameImp sets and the rest of the SDK reads.
 */
public class HYGameSettings {

	private static HYGameSettings settings;

	public Activity gameActivity;

	public boolean isShowRzxx;
	public boolean isOpenPnsLogin;
	public boolean isSupportPnsLogin;
	public boolean isFirstUsePnsLogin;
	public boolean openPicCodeVerify;
	public int registerType;
	public int loginType;

	public String jhUserId;
	public String jhAppId;
	public String jhPackageId;
	public String roleId;
	public String roleName;
	public String serverId;
	public String serverName;

	public static HYGameSettings instance() {
		if (settings == null) {
			settings = new HYGameSettings();
		}
		return settings;
	}
}
