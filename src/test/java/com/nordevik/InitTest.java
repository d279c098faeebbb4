/*
 * Checks what init does with the server's answers: which of the two base addresses it uses, how
 * the switch values land in HYGameImp and HYGameSettings, and what it reports. Reports come from
 * the test server's record and are filtered by path, so a test can wait on a count for one path.
 * Role reports and the XML config reader are checked after a plain start.
 */
package com.nordevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordevik.example.ExampleGameActivity;
import com.nordevik.tools.HYGameXmlTools;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InitTest extends SdkTestCase {

	/**
	 * Keeps the reports in the order the server recorded them, so index 0 is the first report for
	 * that path.
	 */
	private List<Map<String, String>> reports(String path) {
		return server.reports.stream().filter(r -> r.get("path").equals(path)).collect(Collectors.toList());
	}

	@Test
	public void initReadsTheSwitchesFromUrl1AndReportsTheInstallOnce() throws Exception {
		server.switches.put("devicelogin", "1");
		server.switches.put("show_terms", "0");
		server.switches.put("is_captcha", true);
		server.switches.put("register_type", "1");
		server.switches.put("login_type", "3");
		server.antiAddiction.put("data2", false);
		startGame();
		assertEquals("onInitSuccess null", game.callbacks.get(0));
		HYGameImp imp = HYGameImp.instance();
		assertTrue(HYGameConstants.SERVER_URL_USE.endsWith("/sdk1/"));
		// Switches not put here, such as the ones behind the user-agent and emulator flags, read
		// as off.
		assertTrue(imp.getDeviceVerificationFlag() && !imp.getUserAgentFlag() && !imp.getEmulatorCheckFlag());
		assertTrue(HYGameSettings.instance().openPicCodeVerify && !HYGameSettings.instance().isOpenPnsLogin);
		assertEquals(1, HYGameSettings.instance().registerType);
		assertEquals(3, HYGameSettings.instance().loginType);
		// The anti-addiction values arrive after the init callback, so the flag is waited for
		// rather than read at once; data2 false then leaves the real-name flag off and takes its
		// message from msg2.
		waitFor(() -> imp.getFangChengMiFlag());
		assertFalse(imp.getShiMingRenZhengFlag());
		assertEquals(server.antiAddiction.getString("msg2"), imp.getShiMingRenZhengMessage());

		waitFor(() -> reports("data/install").size() == 1);
		Map<String, String> install = reports("data/install").get(0);
		assertEquals("demo_app", install.get("app_id"));
		assertEquals("test-device", install.get("imei"));
		assertEquals("android", install.get("platform"));
		// Building a second game activity runs init again in the same process; the sleep gives a
		// second install report time to arrive before the count is checked.
		ExampleGameActivity second = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		waitFor(() -> !second.callbacks.isEmpty());
		Thread.sleep(500);
		assertEquals(1, reports("data/install").size());
	}

	@Test
	public void url2IsUsedWhenUrl1IsDown() {
		server.down.add("sdk1");
		startGame();
		assertEquals("onInitSuccess null", game.callbacks.get(0));
		assertTrue(HYGameConstants.SERVER_URL_USE.endsWith("/sdk2/"));
	}

	@Test
	public void initFailsWhenBothAddressesAreDown() {
		server.down.add("sdk1");
		server.down.add("sdk2");
		startGame();
		assertEquals("onInitFailed -403 -403 ", game.callbacks.get(0));
		// login still opens its screen, without the logos that init never fetched
		HYGameImp.instance().impLogin();
		nextScreen(game);
	}

	@Test
	public void roleReportsArriveWithTheirFields() {
		startGame();
		HYGameImp imp = HYGameImp.instance();
		imp.createRole("u1", "r1", "Hero", "1", "s1", "Server 1");
		imp.roleLogin("u1", "r1", "Hero", "2", "s1", "Server 1");
		imp.roleLevelUp("u1", "r1", "Hero", "3", "s1", "Server 1");
		// Only the level report, made last, is waited for; the loop then reads the other two paths
		// at index 0, so it counts on them having arrived first.
		waitFor(() -> reports("data/level").size() == 1);
		for (String path : new String[] { "data/create_role", "data/login", "data/level" }) {
			Map<String, String> report = reports(path).get(0);
			assertEquals("u1", report.get("user_id"));
			assertEquals("s1", report.get("gateway"));
			assertEquals("demo_channel", report.get("channel"));
		}
		Map<String, String> level = reports("data/level").get(0);
		assertEquals("3", level.get("level"));
		assertEquals("Hero", level.get("role_name"));
		assertEquals("Server 1", level.get("server_name"));
		// The gamename field holds the app's package name.
		assertEquals(game.getPackageName(), level.get("gamename"));
	}

	@Test
	public void aMissingConfigFileOrKeyReadsAsNull() {
		startGame();
		// The value comes back as the string "1"; an absent key and an absent file both give null
		// rather than an error.
		assertEquals("1", HYGameXmlTools.readXmlMsg(game, "juhe_config.xml", "JuHe_Package_Id"));
		assertNull(HYGameXmlTools.readXmlMsg(game, "juhe_config.xml", "JuHe_Missing"));
		assertNull(HYGameXmlTools.readXmlMsg(game, "missing_config.xml", "JuHe_AppId"));
	}
}
