/*
 * This test calls five HYGameWebApi methods directly after startGame, each adding the answer
 * string it gets back to one list. It waits until all five have answered, then reads them by index
 * in the order the calls were made. The server's forms decide each expected answer.
 */
package com.nordevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordevik.tools.HYGameWebApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The web API's calls that no screen uses hand back the server's answer. */
public class WebApiTest extends SdkTestCase {

	@Test
	public void theOtherCallsPostTheirFormsAndHandBackTheAnswers() throws Exception {
		server.addAccount("player1", "secret1", null, null);
		startGame();
		List<String> answers = new ArrayList<String>();
		HYGameWebApi api = HYGameWebApi.getInstance();
		// Any non-empty WeiXin code makes the server create or reuse a "wx_" account and answer
		// with a login code.
		api.nordevikWeiXinLogin(game, "demo_app", "wx_app", "wxcode1", answers::add);
		// No account is named after that phone, so the answer has registered false.
		api.nordevikCheckPhoneNumRegister(game, "13800005555", "test-device", "examplekey", "demo_channel", answers::add);
		// player1 exists and player9 is free, so the bind succeeds. The unknown name "nobody" on
		// the next line gets an error.
		api.nordevikBindAccount(game, "player1", "player9", "pw9", "examplekey", "", answers::add);
		api.nordevikBindAccount(game, "nobody", "player8", "pw8", "examplekey", "", answers::add);
		// A token the server never issued makes personal/config answer with an error.
		api.personalConfig(game, "not-a-token", answers::add);
		waitFor(() -> answers.size() == 5);
		assertTrue(new JSONObject(answers.get(0)).has("code"));
		assertFalse(new JSONObject(answers.get(1)).getBoolean("registered"));
		assertEquals("ok", new JSONObject(answers.get(2)).getString("status"));
		assertTrue(new JSONObject(answers.get(3)).has("error"));
		assertTrue(new JSONObject(answers.get(4)).has("error"));
	}
}
