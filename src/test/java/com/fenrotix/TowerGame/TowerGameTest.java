/*
 * Drives the game under Robolectric: it starts the launcher activity, then calls TowerGame's
 * static entry points the way Lua would. Results are read back from the log, where the Lua bridge
 * records each value handed to a Lua function and its release, and billing and analytics record
 * their arguments. Network and billing work finish on other threads, so helpers poll for those log
 * lines. A loopback HTTP server is made on first use, echoes whatever body a test picks, and is
 * stopped after each test.
 */
package com.fenrotix.TowerGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.tendcloud.tenddata.TalkingDataGA;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.PurchaseCode;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TowerGameTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;

	/** Starts the game as the launcher does, from the package's launch intent. */
	private ActivityController<? extends Activity> launch() throws Exception {
		// A package with no launcher activity gives a null intent here, and the next line throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.pelronor.kxtfqmb.egame");
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume before returning, so anything the game does on
		// resume has already happened.
		return Robolectric.buildActivity(activity, intent).setup();
	}

	private static long logged(String tag, String msg) {
		// Counts only exact message matches under the tag.
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> msg.equals(item.msg)).count();
	}

	/** Waits, up to ten seconds, for the game's worker threads. */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		// 200 polls 50 ms apart give the ten seconds. The final check after the loop lets a late
		// success pass, and a timeout fails with the message what.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(what, done.getAsBoolean());
	}

	private static void awaitLog(String tag, String msg) throws InterruptedException {
		await("no log " + tag + ": " + msg, () -> logged(tag, msg) > 0);
	}

	private static void awaitLua(int luaFunctionId, String value) throws InterruptedException {
		// Waits for the value to reach Lua function luaFunctionId, then for that id to be
		// released.
		awaitLog(Cocos2dxLuaJavaBridge.TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
		awaitLog(Cocos2dxLuaJavaBridge.TAG, "releaseLuaFunction " + luaFunctionId);
	}

	/** A URL on a local server that answers with the given body. */
	private String answering(String body) throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port; later calls in the same test reuse this
			// server.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// getQuery returns the decoded query, so the reply is exactly the string given to
				// answering, as UTF-8 bytes.
				byte[] answer = exchange.getRequestURI().getQuery().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			});
			server.start();
		}
		// The body travels URL-encoded in the query: answering("{}") gives .../api?%7B%7D, which
		// the handler echoes as {}.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api?" + URLEncoder.encode(body, StandardCharsets.UTF_8);
	}

	@After
	public void stopServer() {
		if (server != null) {
			// A delay of 0 stops at once.
			server.stop(0);
		}
	}

	@Test
	public void startsFromTheLauncher() throws Exception {
		Activity game = launch().get();
		assertTrue(game instanceof TowerGame);
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Billing init is logged exactly once, under tag abc with INIT_OK, and analytics once with
		// channel mobile.
		assertEquals(1, logged("abc", "billing finish, status code = " + PurchaseCode.INIT_OK));
		assertEquals(1, logged(TalkingDataGA.TAG, "init YOUR_TALKINGDATA_APP_ID mobile platform 1"));
		awaitLog("cocos2dlua", "updateFile");
	}

	@Test
	public void pauseReleasesTheWakeLockAndResumeTakesANewOne() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		PowerManager.WakeLock started = ShadowPowerManager.getLatestWakeLock();
		controller.pause();
		assertFalse(started.isHeld());
		assertEquals(1, logged(TalkingDataGA.TAG, "onPause TowerGame"));
		// Clearing drops the onResume line from launch, so the count below sees only this resume.
		ShadowLog.clear();
		controller.resume();
		// Resuming must take a new wake lock object rather than reacquire the released one.
		assertNotSame(started, ShadowPowerManager.getLatestWakeLock());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(1, logged(TalkingDataGA.TAG, "onResume TowerGame"));
	}

	@Test
	public void carrierNamesTheChannelAndVersion() throws Exception {
		TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
		String[] sims = {"46000", "46002", "46001", "46003", "310260"};
		// Codes 46000 and 46002 map to 0, 46001 to 1, 46003 to 2, and any other code, such as
		// 310260, to -1.
		int[] operators = {0, 0, 1, 2, -1};
		for (int i = 0; i < sims.length; i++) {
			shadowOf(telephony).setSimOperator(sims[i]);
			assertEquals(sims[i], operators[i], TowerGame.getSimOperator(context));
		}
		shadowOf(telephony).setSimOperator("46001");
		// Each launch reads the SIM again: 46001 gives the channel liantong, and 46003 gives
		// dianxin.
		launch();
		assertEquals(1, logged(TalkingDataGA.TAG, "init YOUR_TALKINGDATA_APP_ID liantong platform 1"));
		shadowOf(telephony).setSimOperator("46003");
		launch();
		assertEquals(1, logged(TalkingDataGA.TAG, "init YOUR_TALKINGDATA_APP_ID dianxin platform 1"));
		assertEquals(3, TowerGame.getTowerGameVersion());
	}

	@Test
	public void httpGetHandsTheBodyToLua() throws Exception {
		launch();
		// 200 three-byte UTF-8 characters (600 bytes) check that multi-byte text reaches Lua
		// whole.
		String tower = "塔".repeat(200);
		TowerGame.httpGet(answering(tower), 7);
		awaitLua(7, tower);
		// A malformed URL and, below, a refused connection must both give Lua {"event_code":2}.
		TowerGame.httpGet("not a url", 8);
		awaitLua(8, "{\"event_code\":2}");
		int closedPort;
		// Binding port 0 and then closing the socket leaves a port with nothing listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		TowerGame.httpGet("http://127.0.0.1:" + closedPort + "/", 9);
		awaitLua(9, "{\"event_code\":2}");
	}

	@Test
	public void updateActivityDownloadsANewVersion() throws Exception {
		launch();
		String newer = "{\"event_code\":0,\"activity_version\":\"5\",\"title\":\"" + "塔".repeat(200) + "\"}";
		// Server version 5 against local 4 counts as newer: Lua gets the whole body, and one
		// download of /media/bin/5-4.bin on the same host is logged.
		TowerGame.updateActivity(answering(newer), "4", 11);
		awaitLua(11, newer);
		String download = "downloadActivity http://127.0.0.1:" + server.getAddress().getPort() + "/media/bin/5-4.bin";
		assertEquals(1, logged("cocos2dlua", download));
		String same = "{\"event_code\":0,\"activity_version\":\"4\"}";
		// An equal version still hands the body to Lua but starts no download, so the
		// downloadActivity count stays 1.
		TowerGame.updateActivity(answering(same), "4", 12);
		awaitLua(12, same);
		assertEquals(1, ShadowLog.getLogsForTag("cocos2dlua").stream().filter(item -> item.msg.startsWith("downloadActivity")).count());
		// A reply that is not JSON gives event_code 2.
		TowerGame.updateActivity(answering("<html>busy</html>"), "4", 13);
		awaitLua(13, "{\"event_code\":2}");

		// With Wi-Fi enabled but not connected, and mobile data disconnected, the game must answer
		// event_code 1.
		context.getSystemService(WifiManager.class).setWifiEnabled(true);
		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		assertFalse(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		TowerGame.updateActivity(answering(newer), "4", 14);
		awaitLua(14, "{\"event_code\":1}");
		// A missing mobile network entry also counts as no connection.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		TowerGame.updateActivity(answering(newer), "4", 15);
		awaitLua(15, "{\"event_code\":1}");
	}

	@Test
	public void setNetWorkOpensTheSettings() throws Exception {
		Activity game = launch().get();
		TowerGame.setNetWorkByLua("");
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
	}

	@Test
	public void vibratorRunsForASecond() throws Exception {
		launch();
		TowerGame.setMoblieVibratorByLua("hit");
		// One call vibrates for 1000 ms.
		assertEquals(1000, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void billingOrdersThePayCodeAndTellsLua() throws Exception {
		launch();
		// Pay item 101 must order pay code 30000911351301. Purchase answers ORDER_UNPAID by
		// default, so Lua function 21 gets failed_ and one toast appears.
		gameSdk.getBillingRequest("101", 6, 21);
		awaitLog(Purchase.TAG, "order 30000911351301");
		awaitLua(21, "failed_");
		await("the paying toast", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("支付中", ShadowToast.getTextOfLatestToast());
		// The order code is a static field in Purchase, so the finally block puts ORDER_UNPAID
		// back for the tests that follow.
		Purchase.answerOrdersWith(PurchaseCode.ORDER_OK);
		try {
			gameSdk.getBillingRequest("101", 6, 22);
			awaitLua(22, "success");
			// The toast count builds up across the test, so the second order shows as 2.
			await("the second paying toast", () -> ShadowToast.shownToastCount() == 2);
		} finally {
			Purchase.answerOrdersWith(PurchaseCode.ORDER_UNPAID);
		}
	}

	@Test
	public void exitGameTellsLuaAndFinishes() throws Exception {
		Activity game = launch().get();
		List<Runnable> glEvents = Collections.synchronizedList(new ArrayList<>());
		// Constructing another Cocos2dxGLSurfaceView makes it the instance getInstance returns.
		// This one holds queued events in glEvents rather than running them.
		new Cocos2dxGLSurfaceView(game) {
			@Override
			public void queueEvent(Runnable event) {
				glEvents.add(event);
			}
		};
		gameSdk.exitGame("bye", 31);
		await("the game finishing", game::isFinishing);
		// The game finishes while the event still waits, so Lua has not yet received exit.
		assertEquals("Lua is called on the GL thread alone", 0, logged(Cocos2dxLuaJavaBridge.TAG, "callLuaFunctionWithString 31 exit"));
		// Running the held events by hand delivers exit to Lua function 31 and then releases it.
		glEvents.forEach(Runnable::run);
		awaitLua(31, "exit");
	}
}
