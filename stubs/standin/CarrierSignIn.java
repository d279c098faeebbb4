/*
 * STAND-IN for the carrier's one-tap sign-in SDK, which can't be had here. It says whether this
 * device can use one-tap sign-in (a SIM that is ready, with its line number) and gives a token
 * for that number, which the server stand-in (StandInServer, oauth2/dypnsapiLogin) turns back
 * into the number, as the carrier's own service would.
 */
package standin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

public class CarrierSignIn {

	public static final String TOKEN_PREFIX = "onetap:";

	private static String lineNumber(Context context) {
		TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
		if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return null;
		}
		String number = telephony.getLine1Number();
		return number == null || number.isEmpty() ? null : number;
	}

	public static boolean checkEnvAvailable(Context context) {
		return lineNumber(context) != null;
	}

	public static String getMaskedNumber(Context context) {
		String number = lineNumber(context);
		return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
	}

	public static String getLoginToken(Context context) {
		return Base64.encodeToString((TOKEN_PREFIX + lineNumber(context)).getBytes(), Base64.NO_WRAP);
	}
}
