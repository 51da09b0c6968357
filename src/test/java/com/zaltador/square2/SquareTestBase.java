/*
 * Shared setup for all Robolectric tests of the app. Before each test it clears the app's static
 * singletons, reruns App.onCreate, empties the fake SD card and starts a new stub server set as
 * the JVM's HTTP proxy; after each test it waits for background tasks, then stops the server. The
 * helpers drive the main looper while background work runs: await polls a condition, awaitTasks
 * waits for the AsyncTask pool to go idle, and settle runs for a fixed time. loginAs writes a
 * session into preferences, and answerAll swaps the proxy for a server with one fixed reply.
 */
package com.zaltador.square2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.SquareServer;

/**
 * Common ground for the app's tests: a fresh replacement server per test reached through the JVM's
 * HTTP proxy, an empty mounted SD card, and the app's process-wide singletons cleared, as a new process
 * would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SquareTestBase {

	/**
	 * Class names below com.zaltador.square2 whose static, non-final object fields are set to null
	 * before each test.
	 */
	private static final String[] SINGLETONS = { "pref.SharePrefHelper", "utils.NetAccessUtil",
			"db.core.BaseSQLiteHelper", "db.dao.HttpCacheDao", "db.dao.UserInfoDao",
			"components.imgloader.ImgMenmoryCache",
			"activity.userinfo.HandleUserAreaId", "activity.userinfo.UserInfoHandler",
			"service.TextHandle.TextTransferServ", "service.NotifyService",
			"service.NewsNotificationServ" };

	/** One SD card for the whole run: some app classes keep SD paths in static finals. */
	private static File sdCard;

	/**
	 * A new stub server for every test, so store changes never carry over.
	 */
	protected SquareServer server;

	@Before
	public void startServer() throws Exception {
		for (String name : SINGLETONS) {
			for (Field f : Class.forName("com.zaltador.square2." + name).getDeclaredFields()) {
				int m = f.getModifiers();
				// Finals cannot be reset this way and primitives cannot hold null, so only
				// non-final object fields other than Strings are cleared.
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
						&& f.getType() != String.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// App.onCreate ran before the clearing above, reading an earlier test's cached preferences.
		RuntimeEnvironment.getApplication().onCreate();
		// Created once per JVM because app classes keep SD paths in static finals; each test
		// empties its contents but keeps the folder.
		if (sdCard == null) {
			sdCard = Files.createTempDirectory("sdcard").toFile();
		}
		wipe(sdCard);
		ShadowEnvironment.setExternalStorageDirectory(sdCard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 takes any free port; useAsProxy points the HTTP proxy at it so the app's requests
		// reach the stub.
		server = SquareServer.start(0);
		server.useAsProxy();
	}

	private static void wipe(File dir) {
		// listFiles gives null for a plain file, which ends the recursion; children are removed
		// depth first so each folder is empty before its delete.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			wipe(files[i]);
			files[i].delete();
		}
	}

	@After
	public void stopServer() throws Exception {
		// Tasks still running would post their results into the next test's main looper.
		awaitTasks();
		server.stop();
	}

	/**
	 * Runs the main looper until no AsyncTask has been running or queued for three checks in a row
	 * (a task passing from the queue to a worker is briefly in neither); at most 10 s.
	 */
	protected static void awaitTasks() throws InterruptedException {
		// The default AsyncTask pool is a ThreadPoolExecutor, whose active count and queue tell
		// whether work remains.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		int idle = 0;
		while (idle < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			// Any activity resets the count, so three idle checks about 20 ms apart are needed;
			// after 10 s it returns without failing.
			idle = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() ? 0 : idle + 1;
			Thread.sleep(20);
		}
		// Runs whatever the last finished task posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	/** Logs the given seed user in the way AuthorizeTask stores a session. */
	protected void loginAs(String userId) {
		stubserver.Store.User u = server.store.user(userId);
		// The store returns the access token and session id, written under the keys the app reads
		// them from.
		String[] tokenAndSid = server.store.login(u);
		com.zaltador.square2.pref.SharePrefHelper pref = com.zaltador.square2.pref.SharePrefHelper
				.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		pref.writeData("accesstoken", tokenAndSid[0]);
		pref.writeData("sessionId", tokenAndSid[1]);
		pref.writeData("userId", u.id);
		// Static flag the app checks for a login.
		App.Config.IsLogined = true;
	}

	/**
	 * Points the JVM's HTTP proxy at a server on this machine that answers every request with reply
	 * (HTTP 200), such as a Wi-Fi sign-in portal, adding each request body to bodies when given.
	 * Stop it when done; server.useAsProxy() brings the replacement server back.
	 */
	protected static HttpServer answerAll(String reply, List<String> bodies) throws IOException {
		// Bound to the loopback address on a free port.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (bodies != null) {
				bodies.add(new String(body, StandardCharsets.UTF_8));
			}
			byte[] page = reply.getBytes(StandardCharsets.UTF_8);
			// The exact reply length is sent as the content length.
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		other.start();
		// Only http.proxyPort changes here.
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
		return other;
	}

	/** Runs the main looper while background work (AsyncTasks, threads) goes on for about 3 s. */
	protected static void settle() {
		settle(3000);
	}

	protected static void settle(long millis) {
		// Runs millis / 50 rounds of idle and 50 ms sleep, e.g. 1000 gives 20 rounds; 0 or
		// anything under 50 gives none, leaving one idle pass at the end.
		for (long i = 0; i < millis / 50; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the condition holds, running the main looper meanwhile; fails after 10 s. */
	protected static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The condition is checked after each idle, so results posted by background work are
			// applied first; an exception from the condition ends the wait.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			Thread.sleep(20);
		}
	}

	protected static void idleFor(long seconds) {
		// Advances the main looper's clock by the given seconds, running tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// With no intent Robolectric supplies a default one.
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls)
				: Robolectric.buildActivity(cls, intent);
		// setup runs create, start and resume and makes the activity visible before it is
		// returned.
		return c.setup().get();
	}

	/** The texts of the visible TextViews (buttons included) under the view, in tree order. */
	protected static List<String> visibleTexts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A GONE or INVISIBLE view hides its whole subtree, so nothing beneath it is collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Empty texts are skipped, so blank labels leave no entry in the list.
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
