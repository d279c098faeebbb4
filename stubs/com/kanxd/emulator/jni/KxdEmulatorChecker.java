/*
 * STAND-IN for the emulator checker's native library, which no registry serves. It judges from
 * the device's Build properties alone.
 */
package com.kanxd.emulator.jni;

import android.content.Context;
import android.os.Build;

public class KxdEmulatorChecker {

	public static boolean isEmulator(Context context) {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
				|| Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator");
	}
}
