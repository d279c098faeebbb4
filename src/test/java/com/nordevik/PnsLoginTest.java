/*
 * These tests check the one-tap phone login, which is turned on by the switches local_mobile_login
 * true and login_type "5". With a ready SIM that has a line number, the game shows a page with the
 * masked number, and clicking the page's second child logs that number in. Without a SIM, the game
 * is expected to open the screen with function code 4 instead.
 */
package com.nordevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PnsLoginTest extends SdkTestCase {

	@Test
	public void oneTapLogsTheDevicesNumberIn() {
		server.switches.put("local_mobile_login", true);
		server.switches.put("login_type", "5");
		TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// The page shows the first three digits, four stars and the last four, so 13600004444 is
		// shown as 136****4444.
		shadowOf(telephony).setLine1Number("13600004444");
		startGame();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog page = ShadowDialog.getLatestDialog();
		ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("136****4444", ((TextView) layout.getChildAt(0)).getText().toString());
		layout.getChildAt(1).performClick();
		waitFor(() -> called("onLoginSuccess") && !page.isShowing());
		// Entry 0 is the init callback that startGame waited for, so entry 1 is the login success,
		// which ends with a space and the full number.
		assertTrue(game.callbacks.get(1).endsWith(" 13600004444"));
	}

	@Test
	public void withoutASimLoginOpensPhoneLogin() {
		server.switches.put("local_mobile_login", true);
		server.switches.put("login_type", "5");
		startGame();
		assertEquals(4, functionCode(nextScreen(game)));
	}
}
