package com.nordevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the example game under Robolectric, the Android host on these machines, against the
 * stand-in server, and prints the SDK's callbacks and the SDK screen that opens. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		setAndroidId("9774d56d682e549c");

		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		long deadline = System.currentTimeMillis() + 30000;
		Intent screen = null;
		while (screen == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			screen = shadowOf(game).getNextStartedActivity();
			Thread.sleep(50);
		}
		System.out.println(screen == null ? "[example game] no SDK screen opened"
				: "[example game] SDK screen opened: " + screen.getComponent().getClassName() + " FUNCTION_CODE "
						+ screen.getIntExtra("FUNCTION_CODE", 0));
	}

	/**
	 * Robolectric's device has no ANDROID_ID; a device has one, and answers a Settings.System read
	 * of it (as the SDK does) from Settings.Secure, which Robolectric's settings do not.
	 */
	public static void setAndroidId(String id) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}
}
