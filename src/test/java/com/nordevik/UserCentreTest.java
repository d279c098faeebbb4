/*
 * These tests cover the floating user-centre ball and the web pages that it and the game BBS open,
 * after a login through the login screen. login() gives the access token from the success
 * callback, and showBall asks HYGameImp to show the ball and waits for a shown HYGameFloatDialog.
 * The tests check the ball's position from the server's uc_position answer and its fallback, the
 * role fields that refreshUserCenter stores, the icon following the account's phone binding, and
 * the URLs of the loaded pages.
 */
package com.nordevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.views.HYGameFloatDialog;
import com.nordevik.views.activitys.ContainerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UserCentreTest extends SdkTestCase {

	/**
	 * login() sets this token; it is needed by every HYGameImp call that follows.
	 */
	private String token;

	private String login() {
		server.addAccount("player1", "secret1", null, null);
		startGame();
		loginOnScreen("player1", "secret1");
		// Entry 1 of the callbacks is the login success, and its third space-separated field is
		// taken as the token.
		return token = game.callbacks.get(1).split(" ")[2];
	}

	private HYGameFloatDialog showBall() {
		HYGameImp.instance().impShowUserCenter(token);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HYGameFloatDialog && ShadowDialog.getLatestDialog().isShowing());
		return (HYGameFloatDialog) ShadowDialog.getLatestDialog();
	}

	private ImageView ball(HYGameFloatDialog dialog) {
		return (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The colour of the ball's icon: the placeholder float_normal.png is orange, float_nobind.png red. */
	private int colour(HYGameFloatDialog dialog) {
		// A single pixel of the icon's bitmap is compared as an ARGB int, 0xFFD03030 or
		// 0xFFF08C00.
		return ((BitmapDrawable) ball(dialog).getDrawable()).getBitmap().getPixel(48, 48);
	}

	@Test
	public void theBallShowsAtTheServedPositionOrTheFallback() throws Exception {
		login();
		HYGameFloatDialog first = showBall();
		WindowManager.LayoutParams params = first.getWindow().getAttributes();
		// The available height is the screen height minus the ball window's height. With the
		// server's default_uc_y of "0.3", the expected y is 0.3 of that, truncated: for a
		// 1000-pixel range, y is 300.
		int height = game.getResources().getDisplayMetrics().heightPixels - params.height;
		// The default_uc_position of "0" that reset puts in is expected to place the ball at the
		// left.
		assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
		assertEquals((int) (0.3f * height), params.y);

		HYGameImp.instance().impHideUserCenter();
		waitFor(() -> !first.isShowing());
		// With success false, the ball is expected to fall back to the right edge at the lowest
		// position, where y equals the full range.
		server.ucPosition.put("success", false);
		HYGameFloatDialog second = showBall();
		// Hiding and then showing again builds a new dialog instead of reusing the old one.
		assertNotSame(first, second);
		assertEquals(Gravity.RIGHT | Gravity.TOP, second.getWindow().getAttributes().gravity);
		assertEquals(height, second.getWindow().getAttributes().y);
	}

	@Test
	public void refreshStoresTheRoleAndSwapsTheIconByTheBindState() {
		login();
		// The test expects roleName to come from the sixth argument and jhPackageId from the
		// second.
		HYGameImp.instance().refreshUserCenter(token, "jh1", "pk1", "ju1", "r1", "Hero", "s1", "Server 1");
		assertEquals("Hero", HYGameSettings.instance().roleName);
		assertEquals("pk1", HYGameSettings.instance().jhPackageId);

		HYGameFloatDialog dialog = showBall();
		// player1 has no phone, so user/me answers isbindphone "0" and the icon is red. After
		// bindPhone and a refresh it turns orange, and waitFor allows for the server's answer
		// arriving later.
		waitFor(() -> colour(dialog) == 0xFFD03030);
		server.bindPhone("player1", "13800003333");
		HYGameImp.instance().refreshUserCenter(token, "jh1", "pk1", "ju1", "r2", "Hero2", "s2", "Server 2");
		waitFor(() -> colour(dialog) == 0xFFF08C00);

		ball(dialog).performClick();
		ContainerActivity centre = nextScreen(game);
		// Function code 6 is the user-centre screen. Its WebView is expected to load the sdk1 base
		// with the token as the first parameter and the latest role, Hero2 on s2, rather than the
		// first one.
		assertEquals(6, functionCode(centre));
		String url = shadowOf((WebView) view(centre, "nordevik_web")).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:28931/sdk1/usercenter?access_token=" + token));
		assertTrue(url, url.contains("role_name=Hero2") && url.contains("server_id=s2"));
	}

	@Test
	public void theGameBbsOpensThePageTheServerGives() {
		login();
		HYGameImp.instance().impOpenGameBBS(token);
		ContainerActivity bbs = nextScreen(game);
		WebView web = (WebView) view(bbs, "nordevik_web");
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The server builds this page address from the request's Host header plus "bbs/?user_id="
		// and the account id, so the test can only expect the address to contain that part.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/bbs/?user_id="));
		click(bbs, "nordevik_close");
		assertTrue(bbs.isFinishing());
	}
}
