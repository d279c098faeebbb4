package com.nordevik.tools;

import android.content.Context;

/**
 * Whether the player has agreed to the terms. Login saves true, logout clears it, and the login
 * screen's agreement box reads it back.
 */
public class HYGamePolicyController {

	private static HYGamePolicyController controller;

	public static HYGamePolicyController instance() {
		if (controller == null) {
			controller = new HYGamePolicyController();
		}
		return controller;
	}

	public void savePolicyStatus(Context context, boolean agreed) {
		context.getSharedPreferences("hy_policy_info", Context.MODE_PRIVATE).edit()
				.putBoolean("policy_status", agreed).commit();
	}

	public boolean getPolicyStatus(Context context) {
		return context.getSharedPreferences("hy_policy_info", Context.MODE_PRIVATE)
				.getBoolean("policy_status", false);
	}
}
