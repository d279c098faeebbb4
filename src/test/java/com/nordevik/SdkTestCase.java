/*
 * This base class gives every test a server that has been reset, and clears the static login and
 * permission controllers. A test then starts the example game and drives the SDK's screens through
 * helpers that find views and strings by their resource names. Anything that happens later, such
 * as HTTP answers or posted UI work, is awaited with waitFor until a condition holds or 20 seconds
 * pass. The helpers that read game, such as called, str and loginOnScreen, need startGame to have
 * run first.
 */
package com.nordevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevik.example.ExampleGameActivity;
import com.nordevik.example.ExampleGameStart;
import com.nordevik.tools.HYGameLoginCtrl;
import com.nordevik.tools.HYGamePermissionCtrl;
import com.nordevik.views.HYGameToast;
import com.nordevik.views.activitys.ContainerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Runs the example game against the stand-in server, and drives the SDK's screens as a player does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected StandInServer server;
	protected ExampleGameActivity game;

	@Before
	public void setUpDevice() throws Exception {
		// start() hands back the instance already running after the first call, so reset is what
		// clears accounts, codes and switches between tests.
		server = StandInServer.start().reset();
		ExampleGameStart.setAndroidId("test-device");
		// a new login controller and permission controller, as in a fresh process
		HYGameLoginCtrl.ctrl = null;
		HYGamePermissionCtrl.model = null;
	}

	/** Starts the example game and waits for its init callback. */
	protected ExampleGameActivity startGame() {
		// setup() takes the activity through create, start and resume before the wait begins.
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		waitFor(() -> !game.callbacks.isEmpty());
		return game;
	}

	protected void waitFor(BooleanSupplier condition) {
		long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
		while (!condition.getAsBoolean()) {
			// The deadline is checked only while the condition is false, so a condition that
			// already holds never times out.
			assertTrue("timed out", System.nanoTime() < deadline);
			// idleFor runs the main looper's posted and delayed work for 50 ms of its clock. The
			// sleep gives the server's own threads real time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption is turned into a test failure, not ignored.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The match is on a prefix because each callback entry carries its arguments after the name.
	 */
	protected boolean called(String prefix) {
		return game.callbacks.stream().anyMatch(c -> c.startsWith(prefix));
	}

	/** Waits for the screen that the activity opens next, and starts it. */
	protected ContainerActivity nextScreen(Activity from) {
		// A one-element array lets the lambda hand back the intent it found in the same check that
		// ends the wait. getNextStartedActivity takes the intent off the queue, so the next call
		// sees the next started screen.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Robolectric does not launch started activities by itself, so the screen is built from
		// the intent and set up here.
		return Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
	}

	protected int functionCode(ContainerActivity screen) {
		// This gives 0 when the intent has no FUNCTION_CODE extra.
		return screen.getIntent().getIntExtra("FUNCTION_CODE", 0);
	}

	protected View view(Activity activity, String id) {
		// SDK ids such as "nordevik_login_btn" are resolved by name at run time in the activity's
		// package.
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	protected void type(Activity activity, String id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	protected void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	protected String str(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	/** The texts of the SDK toasts shown so far. */
	protected List<String> toasts() {
		// ShadowDialog keeps every dialog shown so far, closed ones included, in the order they
		// were shown, so the list holds earlier toasts too. Each text is read from the first child
		// of the content view.
		List<String> texts = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof HYGameToast) {
				texts.add(((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
			}
		}
		return texts;
	}

	protected void waitForToast(String text) {
		waitFor(() -> toasts().contains(text));
	}

	/** Logs in on the login screen, from the game's start. */
	protected void loginOnScreen(String account, String password) {
		// The login screen must be the next activity the game starts after startGame. The wait
		// ends only once the success callback has arrived and the screen is finishing.
		ContainerActivity login = nextScreen(game);
		type(login, "nordevik_account", account);
		type(login, "nordevik_password", password);
		click(login, "nordevik_login_btn");
		waitFor(() -> called("onLoginSuccess") && login.isFinishing());
	}
}
