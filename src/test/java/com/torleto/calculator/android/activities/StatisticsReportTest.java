package com.torleto.calculator.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The report goes to statistics.example, which stubs/hosts points at 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsReportTest {

	private HttpServer server;
	/**
	 * Synchronized because the server's handler thread adds to it while the test thread reads it.
	 */
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	private void startServer() throws IOException {
		// Port 80 must be free and bindable by the test process; a backlog of 0 takes the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/index.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				reports.add(exchange.getRequestURI().getQuery());
				// A response length of -1 sends no body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CALCULATOR_PREFS", Context.MODE_PRIVATE);
	}

	private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times, 50 ms apart, about 10 seconds in all, and returns quietly on
		// timeout so that the following assertion reports the failure.
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(50);
	}

	@Test
	public void firstLaunchSendsOneReportAndStoresTheFlag() throws Exception {
		startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> prefs().getBoolean("HAS_SENT_STATISTICS", false));
		assertTrue(prefs().getBoolean("HAS_SENT_STATISTICS", false));

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The query must match character for character, keys included as spelled, with the screen
		// values read from the same display.
		assertEquals(Collections.singletonList("system=android&type=phone&version=" + Build.VERSION.RELEASE
				+ "&extra=width_" + dm.widthPixels + "_x_heigth_" + dm.heightPixels + "_screendensity_" + dm.densityDpi), reports);
	}

	@Test
	public void launchWithTheFlagStoredSendsNone() throws Exception {
		startServer();
		prefs().edit().putBoolean("HAS_SENT_STATISTICS", true).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// A fixed wait, since with no report there is nothing changing to poll for.
		Thread.sleep(500);
		assertTrue(reports.isEmpty());
	}

	@Test
	public void withNoServerTheFlagStaysUnsetAndTheTriesDoNotRepeatAtOnce() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> !ShadowLog.getLogsForTag("DEBUGGING-STATISTICS-SERVER").isEmpty());
		// The extra wait gives an immediate retry time to show up as a second log line.
		Thread.sleep(500);
		assertEquals(1, ShadowLog.getLogsForTag("DEBUGGING-STATISTICS-SERVER").size());
		assertFalse(prefs().getBoolean("HAS_SENT_STATISTICS", false));
	}
}
