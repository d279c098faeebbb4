/*
 * These tests check how the permission controller asks for external storage through the game
 * activity. The request() helper starts a request and waits until the activity has recorded one,
 * then returns that request. The tests check the request code and the permission, the toast taken
 * from the cached privacy info, the callback running once the game forwards the system's answer,
 * and a second request being answered without asking the system again.
 */
package com.nordevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nordevik.tools.HYGamePermissionCtrl;
import com.nordevik.views.HYGameToast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

public class PermissionTest extends SdkTestCase {

	/**
	 * Each callback adds its own marker here, so the list's size and order show how often the
	 * controller called back and in which order.
	 */
	private final List<String> finished = new ArrayList<String>();

	/**
	 * The helper polls rather than reading the request at once, so the test does not depend on the
	 * request being made before requestPermission returns.
	 */
	private PermissionsRequest request() {
		HYGamePermissionCtrl.instance().requestPermission(game, () -> finished.add("finished"));
		waitFor(() -> shadowOf(game).getLastRequestedPermission() != null);
		return shadowOf(game).getLastRequestedPermission();
	}

	@Test
	public void storageIsAskedOnceWithTheFileAccessMessageAndTheResultForwarded() {
		// The init info is written before startGame, so the file_access_message is in place from
		// the game's start; the second test leaves it out and expects no toast.
		RuntimeEnvironment.getApplication().getSharedPreferences("jh_init_info", Context.MODE_PRIVATE).edit()
				.putString("init_info", "{\"privacy_info\":{\"data\":{\"file_access_message\":\"需要存储权限保存账号图片\"}}}").commit();
		startGame();
		PermissionsRequest request = request();
		assertEquals(40, request.requestCode);
		assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertTrue(finished.isEmpty());
		Dialog toast = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HYGameToast).findFirst().get();
		// The brackets come from List.toString, so this passes only if exactly one SDK toast was
		// shown so far and its text is that message.
		assertEquals("[需要存储权限保存账号图片]", toasts().toString());
		assertTrue(toast.isShowing());

		// the game forwards the system's answer; a denial lets the game go on as well
		game.onRequestPermissionsResult(40, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		// The denial still runs the callback exactly once, and the toast closes with the answer.
		assertEquals(1, finished.size());
		assertFalse(toast.isShowing());

		// Once an answer is in, a new request is expected to call back at once, with no polling:
		// finished becomes [finished, again], and the last recorded request is still the same
		// object, so the system was not asked again.
		HYGamePermissionCtrl.instance().requestPermission(game, () -> finished.add("again"));
		assertEquals("[finished, again]", finished.toString());
		assertSame(request, shadowOf(game).getLastRequestedPermission());
	}

	@Test
	public void withoutAFileAccessMessageThereIsNoToast() {
		startGame();
		request();
		assertTrue(toasts().isEmpty());
	}
}
