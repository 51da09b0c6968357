package com.zaltador.square2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.activity.login.AuthorizeTask;
import com.zaltador.square2.pref.SharePrefHelper;

/** Logging in and keeping the session, through AuthorizeTask and Authorize against the server. */
public class AuthorizeTest extends SquareTestBase {

	private Activity screen;
	private SharePrefHelper pref;
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			got.add(copy);
		}
	};

	@Before
	public void setUpScreen() {
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		pref = SharePrefHelper.getInstance(screen);
	}

	@Test
	public void loginWithAccountAndPasswordStoresTheSession() throws Exception {
		new AuthorizeTask(screen, handler).execute("xiaoming@example.com", "123456");
		await(() -> !got.isEmpty());

		assertEquals(775, got.get(0).what);
		String token = pref.readData("accesstoken", null);
		String sid = pref.readData("sessionId", null);
		assertEquals("1", pref.readData("userId", null));
		assertSame(server.store.user("1"), server.store.userByToken(token));
		assertSame(server.store.user("1"), server.store.userBySid(sid));
	}

	@Test
	public void wrongPasswordReportsTheServersReason() throws Exception {
		new AuthorizeTask(screen, handler).execute("xiaoming@example.com", "654321");
		await(() -> !got.isEmpty());

		assertEquals(776, got.get(0).what);
		assertEquals("密码不正确", got.get(0).obj);
		assertNull(pref.readData("accesstoken", null));
	}

	@Test
	public void staleSessionIsRenewed() throws Exception {
		loginAs("1");
		String stale = pref.readData("sessionId", null);
		server.store.sessions.remove(stale);

		String sid = new Authorize(screen, handler).getSessionIdIfOutdate();

		assertNotEquals(stale, sid);
		assertEquals(sid, pref.readData("sessionId", null));
		assertSame(server.store.user("1"), server.store.userBySid(sid));
	}

	/** A network that answers with its own web page (a Wi-Fi sign-in portal) instead of the API. */
	@Test
	public void pageInsteadOfJsonIsANetworkError() throws Exception {
		HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		portal.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] page = "<html><body>请先登录无线网络</body></html>".getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				ex.sendResponseHeaders(200, page.length);
				ex.getResponseBody().write(page);
				ex.close();
			}
		});
		portal.start();
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
		try {
			new AuthorizeTask(screen, handler).execute("xiaoming@example.com", "123456");
			await(() -> !got.isEmpty());
		} finally {
			portal.stop(0);
		}

		assertEquals(258, got.get(0).what);
		assertEquals(1, got.size());
		assertNull(pref.readData("accesstoken", null));
	}
}
