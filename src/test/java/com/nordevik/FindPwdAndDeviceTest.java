/*
 * Drives the password-recovery and new-device screens end to end against the test server, typing
 * into and clicking views by their resource names. The test server records each code it sends, and
 * each test waits for that record before typing the code in. The device tests put the devicelogin
 * switch before startGame, because init reads the switches.
 */
package com.nordevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.nordevik.tools.HYGameLoginCtrl;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.activitys.ContainerActivity;

import org.junit.Test;

public class FindPwdAndDeviceTest extends SdkTestCase {

	/** Finds the password through the given phone or email, on the screen opened from login. */
	private void findPassword(ContainerActivity login, String target, String newPassword) {
		click(login, "nordevik_to_find_pwd");
		ContainerActivity find = nextScreen(login);
		type(find, "nordevik_account", target);
		click(find, "nordevik_fp_get_code");
		waitFor(() -> server.sentCode(target) != null);
		type(find, "nordevik_code", server.sentCode(target));
		type(find, "nordevik_password", newPassword);
		click(find, "nordevik_find_pwd_btn");
		waitFor(() -> find.isFinishing());
		// Robolectric does not pass a finished activity's result to its caller by itself, so the
		// result is delivered here before the toast that login shows for it is awaited.
		shadowOf(login).receiveResult(find.getIntent(), shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		waitForToast("密码已重置，请用新密码登录");
	}

	@Test
	public void findPasswordByPhoneThenByEmailAndLogInWithIt() {
		server.addAccount("player2", "old", "13900002222", "player2@example.com");
		startGame();
		ContainerActivity login = nextScreen(game);
		findPassword(login, "13900002222", "newpass1");
		// Only the second password is used below, so a successful login shows that the email reset
		// replaced the phone one.
		findPassword(login, "player2@example.com", "newpass2");
		type(login, "nordevik_account", "player2");
		type(login, "nordevik_password", "newpass2");
		click(login, "nordevik_login_btn");
		waitFor(() -> called("onLoginSuccess"));
	}

	@Test
	public void aCodeForAnUnboundPhoneIsRefused() {
		startGame();
		ContainerActivity login = nextScreen(game);
		click(login, "nordevik_to_find_pwd");
		ContainerActivity find = nextScreen(login);
		type(find, "nordevik_account", "13900009999");
		click(find, "nordevik_fp_get_code");
		waitForToast("该手机号或邮箱未绑定账号");
	}

	@Test
	public void aNewDeviceIsVerifiedByTheBoundPhoneOnce() {
		server.switches.put("devicelogin", "1");
		server.addAccount("player3", "pw3", "13700003333", null);
		startGame();
		ContainerActivity login = nextScreen(game);
		type(login, "nordevik_account", "player3");
		type(login, "nordevik_password", "pw3");
		click(login, "nordevik_login_btn");
		ContainerActivity verify = nextScreen(login);
		assertEquals(10, functionCode(verify));
		// The bound phone is shown masked: of 13700003333 only the first three and last four
		// digits stay, which gives 137****3333.
		assertEquals("137****3333", ((TextView) view(verify, "nordevik_dv_phone")).getText().toString());
		click(verify, "nordevik_dv_get_code");
		waitFor(() -> server.sentCode("13700003333") != null);
		// A wrong code is tried first, and the same screen must then still accept the right code.
		type(verify, "nordevik_code", "000000");
		click(verify, "nordevik_dv_btn");
		waitForToast("验证码错误");
		type(verify, "nordevik_code", server.sentCode("13700003333"));
		click(verify, "nordevik_dv_btn");
		waitFor(() -> called("onLoginSuccess") && verify.isFinishing() && login.isFinishing());

		// this device is known now: the next login needs no code
		game.callbacks.clear();
		// Clearing the controller and setting the switch-user flag make impLogin open the login
		// screen rather than log the stored account in, so loginOnScreen can type the password.
		HYGameLoginCtrl.ctrl = null;
		HYGameImp.instance().setSwitchUserClick(true);
		HYGameImp.instance().impLogin();
		loginOnScreen("player3", "pw3");
	}

	@Test
	public void aNewDeviceWithoutABoundPhoneIsToldAndLogsIn() {
		server.switches.put("devicelogin", "1");
		server.addAccount("player4", "pw4", null, null);
		startGame();
		loginOnScreen("player4", "pw4");
		assertTrue(toasts().contains(str("nordevik_device_verification_msg3")));
	}
}
