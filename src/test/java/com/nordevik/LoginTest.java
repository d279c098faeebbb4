/*
 * Exercises each way into the game: account and password, registration with a picture code, quick
 * game, phone code and auto login, plus logout and the agreement checkbox. Callbacks to the game
 * collect in game.callbacks, where init's callback comes first, so a login's callback is read at
 * index 1 unless the list was cleared. Stored accounts are read from UserDBManager, and the
 * function code of each opened screen shows which screen the SDK chose. Shared state such as
 * HYGameLoginCtrl.ctrl and the switch-user flag is reset between two logins in one test.
 */
package com.nordevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nordevik.tools.HYGameLoginCtrl;
import com.nordevik.tools.HYGamePolicyController;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.views.activitys.ContainerActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

public class LoginTest extends SdkTestCase {

	@Test
	public void accountLoginStoresTheAccountAndTellsTheGame() {
		server.addAccount("player1", "secret1", null, null);
		startGame();
		loginOnScreen("player1", "secret1");
		// The success callback ends with the account name after a space; the whole list is the
		// assertion message, so a failure prints every callback.
		assertTrue(game.callbacks.toString(), game.callbacks.get(1).endsWith(" player1"));
		assertEquals("player1", UserDBManager.getInstance().getAllUserInfo().get(0).getUsername());
		// A successful login also records the policy as accepted for this app.
		assertTrue(HYGamePolicyController.instance().getPolicyStatus(game));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreToldAndDoNotLogIn() {
		server.addAccount("player1", "secret1", null, null);
		startGame();
		ContainerActivity login = nextScreen(game);
		// With both fields empty the account is checked first; once the account is typed, the
		// missing password is refused next.
		click(login, "nordevik_login_btn");
		assertTrue(toasts().contains(str("nordevik_no_account")));
		type(login, "nordevik_account", "player1");
		click(login, "nordevik_login_btn");
		assertTrue(toasts().contains(str("nordevik_no_password")));
		type(login, "nordevik_password", "wrong");
		click(login, "nordevik_login_btn");
		waitForToast("用户名或密码错误");
		assertFalse(called("onLoginSuccess") || login.isFinishing());
	}

	@Test
	public void registerWithPictureCodeThenLogsIn() {
		server.switches.put("is_captcha", true);
		startGame();
		ContainerActivity login = nextScreen(game);
		click(login, "nordevik_to_register");
		ContainerActivity register = nextScreen(login);
		ImageView picture = (ImageView) view(register, "nordevik_pic_image");
		waitFor(() -> picture.getDrawable() != null);
		// Kept so it can be compared by reference, since a refused code must replace the drawable
		// with a new picture.
		Drawable first = picture.getDrawable();
		type(register, "nordevik_account", "newplayer");
		type(register, "nordevik_password", "pass123");
		type(register, "nordevik_pic_code", "0000");
		click(register, "nordevik_register_btn");
		waitForToast("图片验证码错误");
		// a failed try brings a new picture
		waitFor(() -> picture.getDrawable() != first);
		// The code is read only after the new picture appeared, so it matches the picture now
		// shown.
		type(register, "nordevik_pic_code", server.lastPicCode());
		click(register, "nordevik_register_btn");
		waitFor(() -> called("onLoginSuccess") && register.isFinishing());
		assertTrue(game.callbacks.get(1).endsWith(" newplayer"));
	}

	@Test
	public void quickGameRegistersAKeptAccountAndLogsIn() {
		startGame();
		ContainerActivity login = nextScreen(game);
		click(login, "nordevik_quick_game");
		waitFor(() -> called("onLoginSuccess") && login.isFinishing());
		String name = UserDBManager.getInstance().getAllUserInfo().get(0).getUsername();
		// Quick-game names start with "qg", and the stored name must match the one in the
		// callback.
		assertTrue(name, name.startsWith("qg") && game.callbacks.get(1).endsWith(" " + name));
		// The new account is also saved as a PNG named after it in the public Pictures directory.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name + ".png").exists());
	}

	@Test
	public void quickGameIsRefusedOnAnEmulator() {
		// The fingerprint is set before startGame, so the SDK sees it from the start and refuses
		// quick game.
		ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
		startGame();
		click(nextScreen(game), "nordevik_quick_game");
		waitForToast(str("nordevik_emulator_forbidden"));
	}

	@Test
	public void phoneCodeLogin() {
		startGame();
		ContainerActivity login = nextScreen(game);
		click(login, "nordevik_to_phone_login");
		ContainerActivity phoneLogin = nextScreen(login);
		// Ten digits are refused with nordevik_error_phone, while the eleven-digit number below is
		// accepted.
		type(phoneLogin, "nordevik_phone", "1380000111");
		click(phoneLogin, "nordevik_get_code");
		waitForToast(str("nordevik_error_phone"));

		type(phoneLogin, "nordevik_phone", "13800001111");
		click(phoneLogin, "nordevik_get_code");
		waitFor(() -> server.sentCode("13800001111") != null);
		type(phoneLogin, "nordevik_code", server.sentCode("13800001111"));
		click(phoneLogin, "nordevik_phone_login_btn");
		waitFor(() -> called("onLoginSuccess") && phoneLogin.isFinishing());
		assertTrue(game.callbacks.get(1).endsWith(" 13800001111"));
	}

	/**
	 * Auto login takes the most recent account, here a phone account, and a second login of it
	 * updates its row rather than adding one.
	 */
	@Test
	public void autoLoginLogsTheMostRecentAccountIn() {
		server.addAccount("player1", "secret1", null, null);
		server.addAccount("13800002222", "phonepass", "13800002222", null);
		startGame();
		loginOnScreen("player1", "secret1");
		// Clearing the controller and setting the switch-user flag let impLogin open the login
		// screen for the second account instead of logging player1 in again.
		HYGameLoginCtrl.ctrl = null;
		HYGameImp.instance().setSwitchUserClick(true);
		HYGameImp.instance().impLogin();
		loginOnScreen("13800002222", "phonepass");
		HYGameLoginCtrl.ctrl = null;

		// Without the switch-user flag impLogin opens the auto-login screen (code 9); because the
		// callbacks are cleared, its success callback is at index 0.
		game.callbacks.clear();
		HYGameImp.instance().impLogin();
		ContainerActivity auto = nextScreen(game);
		assertEquals(9, functionCode(auto));
		waitFor(() -> called("onLoginSuccess") && auto.isFinishing());
		assertTrue(game.callbacks.get(0).endsWith(" 13800002222"));
		List<HYGameUserInfo> users = UserDBManager.getInstance().getAllUserInfo();
		// Two rows: player1 and the phone account, whose auto login updated its row rather than
		// adding a third.
		assertEquals(2, users.size());
	}

	@Test
	public void autoLoginOfAnAccountWithoutPasswordOpensTheLoginScreen() {
		server.addAccount("player1", "secret1", null, null);
		startGame();
		loginOnScreen("player1", "secret1");
		// Storing player1 again with "0" in each other field leaves auto login without a usable
		// password, so it falls to login screen 1 and shows nordevik_no_password.
		UserDBManager.getInstance().addNormalUserInfo("player1", "0", "0", "0", "0", "0");
		HYGameImp.instance().impLogin();
		ContainerActivity auto = nextScreen(game);
		ContainerActivity login = nextScreen(auto);
		assertEquals(1, functionCode(login));
		assertTrue(toasts().contains(str("nordevik_no_password")));
	}

	@Test
	public void autoLoginWhileTheServerIsDownOpensTheLoginScreen() {
		server.addAccount("player1", "secret1", null, null);
		startGame();
		loginOnScreen("player1", "secret1");
		HYGameLoginCtrl.ctrl = null;
		server.down.add("sdk1");
		HYGameImp.instance().impLogin();
		// With sdk1 down, the auto-login screen opens first, and the login screen (code 1) opens
		// from it.
		assertEquals(1, functionCode(nextScreen(nextScreen(game))));
	}

	@Test
	public void logoutClearsThePolicyAndTheNextLoginSkipsAutoLoginOnce() {
		server.addAccount("player1", "secret1", null, null);
		startGame();
		loginOnScreen("player1", "secret1");
		HYGameImp.instance().impLogout("player1");
		waitFor(() -> called("onLogoutSuccess"));
		assertFalse(HYGamePolicyController.instance().getPolicyStatus(game));
		// The first login after logout skips auto login and opens the login screen; the next one
		// goes back to auto login (code 9).
		HYGameImp.instance().impLogin();
		assertEquals(1, functionCode(nextScreen(game)));
		HYGameImp.instance().impLogin();
		assertEquals(9, functionCode(nextScreen(game)));
	}

	@Test
	public void switchAccountOnAutoLoginOpensTheLoginScreen() {
		server.addAccount("player1", "secret1", null, null);
		startGame();
		loginOnScreen("player1", "secret1");
		game.callbacks.clear();
		HYGameImp.instance().impLogin();
		ContainerActivity auto = nextScreen(game);
		// Switch account opens the login screen from the auto-login screen and closes the
		// auto-login one without logging in.
		click(auto, "nordevik_switch_account");
		assertEquals(1, functionCode(nextScreen(auto)));
		waitFor(() -> auto.isFinishing());
		assertFalse(called("onLoginSuccess"));
	}

	@Test
	public void loginWaitsForTheAgreementWhoseTextOpensIt() {
		// Written before startGame, so init finds a privacy setting whose default_checked_status
		// of "0" leaves the box unchecked and whose agreement_url the agreement screen then loads.
		RuntimeEnvironment.getApplication().getSharedPreferences("jh_init_info", Context.MODE_PRIVATE).edit()
				.putString("init_info", "{\"privacy_info\":{\"data\":{\"default_checked_status\":\"0\","
						+ "\"agreement_url\":\"http://127.0.0.1:28931/sdk1/agreement\"}}}").commit();
		server.addAccount("player1", "secret1", null, null);
		startGame();
		ContainerActivity login = nextScreen(game);
		CheckBox agree = (CheckBox) view(login, "nordevik_agree");
		assertFalse(agree.isChecked());
		type(login, "nordevik_account", "player1");
		type(login, "nordevik_password", "secret1");
		click(login, "nordevik_login_btn");
		assertTrue(toasts().contains(str("nordevik_agree_first")));

		click(login, "nordevik_user_agreement");
		ContainerActivity agreement = nextScreen(login);
		assertEquals("http://127.0.0.1:28931/sdk1/agreement", shadowOf((WebView) view(agreement, "nordevik_web")).getLastLoadedUrl());
		agree.setChecked(true);
		click(login, "nordevik_login_btn");
		waitFor(() -> called("onLoginSuccess"));
	}
}
