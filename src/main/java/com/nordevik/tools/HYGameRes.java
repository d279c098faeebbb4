package com.nordevik.tools;

import android.content.Context;

/**
 * Finds the SDK's resources by name. The SDK's resources merge into the game's package, so they
 * are looked up there rather than through a generated R class.
 */
public class HYGameRes {

	private static HYGameRes res;

	public static HYGameRes instance() {
		if (res == null) {
			res = new HYGameRes();
		}
		return res;
	}

	public int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public String getString(Context context, String name) {
		return context.getString(getId(context, name, "string"));
	}
}
