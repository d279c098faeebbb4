/*
 * Covers two flows that run after a login: payment, which opens a web screen, and the real-name
 * check, which opens a form. The login helper returns the space-separated parts of the login
 * success callback, and the tests pass parts 1 and 2 on to the SDK calls.
 */
package com.nordevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.activitys.ContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PayAndRealNameTest extends SdkTestCase {

	private String[] login() {
		server.addAccount("player1", "secret1", null, null);
		startGame();
		loginOnScreen("player1", "secret1");
		// Index 1 is the login callback, because init's callback comes first.
		return game.callbacks.get(1).split(" ");
	}

	@Test
	public void payCreatesTheOrderOpensItsPageAndTellsItUnpaid() {
		String[] user = login();
		HYGameImp.instance().impPay("A1", "Gems", "p1", "6", user[1], user[2], "ext", "s1", "r1", "10");
		ContainerActivity pay = nextScreen(game);
		assertEquals(7, functionCode(pay));
		WebView web = (WebView) view(pay, "nordevik_web");
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The address of the loaded page carries the order id that the server created.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/pay/page?order_id=NO"));
		click(pay, "nordevik_close");
		// Closing before paying reports the order as unpaid and finishes the screen.
		waitForToast("订单未支付");
		assertTrue(pay.isFinishing());
	}

	@Test
	public void realNameCheckHandsItsResultToTheGame() {
		String[] user = login();
		List<String> results = new ArrayList<String>();
		HYGameSmrzResult cb = new HYGameSmrzResult() {
			@Override
			public void onSuccess(String msg) {
				results.add("ok " + msg);
			}

			@Override
			public void onFailed(String msg) {
				results.add("failed " + msg);
			}
		};
		HYGameImp.instance().showShiMingRenZhengView(game, 1, user[2], cb);
		ContainerActivity check = nextScreen(game);
		assertEquals(8, functionCode(check));
		// With flag 1 the close button is hidden, so the player cannot leave the check.
		assertEquals(View.GONE, view(check, "nordevik_close").getVisibility());
		type(check, "nordevik_smrz_name", "张三");
		type(check, "nordevik_smrz_id", "110105194912310021");
		click(check, "nordevik_smrz_btn");
		waitForToast("姓名或身份证号码错误");
		// The same ID with X in place of the final 1 passes the check.
		type(check, "nordevik_smrz_id", "11010519491231002X");
		click(check, "nordevik_smrz_btn");
		waitFor(() -> check.isFinishing());
		assertEquals("[ok 实名认证成功]", results.toString());
		// Besides calling onSuccess, a passed check also sets RESULT_OK on the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

		// without the flag the player may close it, which the game is told
		HYGameImp.instance().showShiMingRenZhengView(game, 0, user[2], cb);
		ContainerActivity optional = nextScreen(game);
		click(optional, "nordevik_close");
		// The cancel adds a second result at index 1, onFailed with the nordevik_smrz_cancel text,
		// and the screen ends with RESULT_CANCELED.
		assertEquals("failed " + str("nordevik_smrz_cancel"), results.get(1));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(optional).getResultCode());
	}
}
