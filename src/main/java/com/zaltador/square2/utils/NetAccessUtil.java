/*
 * Sends blocking HTTP requests for the app's server calls and reports what kind of network the
 * device is on. Every request goes through openConnection, which sets timeouts and picks a proxy
 * for that call from the current network through isCmwapNet, and then through readResponse, which
 * reads a body only for HTTP 200. Form text passes through splitParams and decode and is then
 * encoded exactly once by encodeParams, so a value arrives the same whether the caller ran it
 * through encode or sent it raw. The multipart variant builds its whole body in memory and hands
 * it to the same post method.
 */
package com.zaltador.square2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking HTTP access for the server API, to be called off the UI thread. doHttpPost returns
 * null and HttpGet returns "" when the request fails.
 */
public class NetAccessUtil {

	/**
	 * 1: mobile data, 2: Wi-Fi, 3: another connected network, 4: no connection.
	 */
	private static final int NET_MOBILE = 1;
	private static final int NET_WIFI = 2;
	private static final int NET_OTHER = 3;
	private static final int NET_NONE = 4;

	private static final String CMWAP_PROXY_HOST = "10.0.0.172";
	private static final int CMWAP_PROXY_PORT = 80;
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final String CHARSET = "UTF-8";

	/**
	 * Created by the first getInstance call; the Context passed to later calls is ignored.
	 */
	private static NetAccessUtil instance;

	private Context ctx;

	public NetAccessUtil(Context ctx) {
		// Keeps the application context when there is one, so a long-lived instance does not refer
		// to the caller's context.
		this.ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/**
	 * Synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized NetAccessUtil getInstance(Context ctx) {
		if (instance == null) {
			instance = new NetAccessUtil(ctx);
		}
		return instance;
	}

	/**
	 * POSTs params, a k=v&k=v text whose free-text values the caller URL-encodes, as a UTF-8 form.
	 * Returns the trimmed body for HTTP 200, otherwise null.
	 */
	public String doHttpPost(String url, String params) {
		try {
			// encodeParams normalises the text first; for example "content=a b" and
			// "content=a%20b" both go out as content=a%20b.
			return post(url, "application/x-www-form-urlencoded; charset=UTF-8",
					encodeParams(params).getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** Sends body as one POST; the trimmed body for HTTP 200, otherwise null. */
	private String post(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// The body length is known up front, so it is sent with a fixed Content-Length instead
			// of in chunks.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			// The body is fully written and the stream closed before readResponse asks for the
			// status code.
			out.close();
			return readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure alike, so no connection stays open.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Like doHttpPost(url, params), but when file exists the request is multipart/form-data:
	 * one text part per param pair and the file under fileField.
	 */
	public String doHttpPost(String url, String params, String fileField, File file) {
		// A null or missing file falls back to the plain form POST with the same params.
		if (file == null || !file.exists()) {
			return doHttpPost(url, params);
		}
		// The boundary comes from the current time in milliseconds.
		String boundary = "----square2" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// splitParams decodes each value, so a text part carries plain text; "content=a%20b"
			// becomes a part whose body is "a b".
			for (String[] pair : splitParams(params)) {
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(boundary).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(pair[0]).append("\"\r\n");
				sb.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				sb.append(pair[1]).append("\r\n");
				out.write(sb.toString().getBytes(CHARSET));
			}

			String fileName = file.getName();
			// The check ignores case: "photo.PNG" gets image/png, while "photo.jpg" and every
			// other name get application/octet-stream.
			String type = fileName.toLowerCase().endsWith(".png") ? "image/png"
					: "application/octet-stream";
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(fileField)
					.append("\"; filename=\"").append(fileName).append("\"\r\n");
			sb.append("Content-Type: ").append(type).append("\r\n\r\n");
			out.write(sb.toString().getBytes(CHARSET));
			// The whole file is copied into memory; copyAndClose closes the file stream, and the
			// in-memory output needs no closing.
			copyAndClose(new FileInputStream(file), out);
			// The closing delimiter is the boundary followed by "--".
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
			return post(url, "multipart/form-data; boundary=" + boundary, out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GETs url + params as given. Returns the body, or "" when the request fails.
	 */
	public String HttpGet(String url, String params) {
		HttpURLConnection conn = null;
		try {
			// params is appended exactly as given, so it must carry its own "?" and encoding; null
			// sends url alone.
			conn = openConnection(params == null ? url : url + params);
			conn.setRequestMethod("GET");
			String result = readResponse(conn);
			// A non-200 status gives null from readResponse, which becomes "" here, the same as a
			// thrown error.
			return result == null ? "" : result;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * True when the active network is mobile data through a WAP APN that needs the
	 * 10.0.0.172 proxy.
	 */
	public boolean isCmwapNet() {
		NetworkInfo info = getActiveNetworkInfo();
		// Any network that is not one of the mobile types answers false, whatever its APN.
		if (info == null || !isMobile(info.getType()))
			return false;
		String apn = info.getExtraInfo();
		return apn != null && (apn.equalsIgnoreCase("cmwap") || apn.equalsIgnoreCase("uniwap")
				|| apn.equalsIgnoreCase("3gwap"));
	}

	/**
	 * 1 mobile data, 2 Wi-Fi, 3 another connected network, 4 no connection.
	 */
	public int checkNetworkState() {
		NetworkInfo info = getActiveNetworkInfo();
		// No active network, or one that is not connected, gives 4.
		if (info == null || !info.isConnected())
			return NET_NONE;
		int type = info.getType();
		// Wi-Fi is checked first, so an active Wi-Fi network gives 2 even when mobile data is also
		// on.
		if (type == ConnectivityManager.TYPE_WIFI)
			return NET_WIFI;
		if (isMobile(type))
			return NET_MOBILE;
		return NET_OTHER;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is handled the same way as having no active network.
		if (cm == null)
			return null;
		return cm.getActiveNetworkInfo();
	}

	private boolean isMobile(int type) {
		return type == ConnectivityManager.TYPE_MOBILE
				|| type == ConnectivityManager.TYPE_MOBILE_MMS
				|| type == ConnectivityManager.TYPE_MOBILE_SUPL
				|| type == ConnectivityManager.TYPE_MOBILE_DUN
				|| type == ConnectivityManager.TYPE_MOBILE_HIPRI;
	}

	private HttpURLConnection openConnection(String url) throws IOException {
		URL u = new URL(url);
		HttpURLConnection conn;
		// The network is checked again on every call, so the proxy follows the network the device
		// is on at that moment.
		if (isCmwapNet()) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(CMWAP_PROXY_HOST, CMWAP_PROXY_PORT));
			conn = (HttpURLConnection) u.openConnection(proxy);
		} else {
			conn = (HttpURLConnection) u.openConnection();
		}
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * The trimmed UTF-8 body for HTTP 200, otherwise null.
	 */
	private String readResponse(HttpURLConnection conn) throws IOException {
		// For any other status the body is not read and null is returned.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copyAndClose(conn.getInputStream(), bos);
		// The whole body is decoded as UTF-8 and trimmed of surrounding whitespace.
		return new String(bos.toByteArray(), CHARSET).trim();
	}

	private static void copyAndClose(InputStream in, OutputStream out) throws IOException {
		try {
			// Copies in 4096-byte chunks until end of stream; only the input is closed, and out
			// stays open for the caller.
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}

	/** URL-encodes a free-text value for a k=v&k=v text as UTF-8, a space as %20; null gives "". */
	public static String encode(Object value) {
		try {
			// For example "a b+c" becomes "a+b%2Bc" from URLEncoder and then "a%20b%2Bc".
			return value == null ? "" : URLEncoder.encode(value.toString(), CHARSET).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * URL-decodes one side of a pair as UTF-8. A '+' stays a '+', and a '%' that starts no escape
	 * leaves the text as it is, so ids and tokens that callers send raw arrive unchanged.
	 */
	private static String decode(String s) throws UnsupportedEncodingException {
		try {
			// '+' is turned into %2B first, so "a+b" decodes to "a+b" rather than "a b".
			return URLDecoder.decode(s.replace("+", "%2B"), CHARSET);
		} catch (IllegalArgumentException e) {
			// For example "100%" makes URLDecoder throw and is returned unchanged, so encodeParams
			// later sends it as 100%25.
			return s;
		}
	}

	/**
	 * Splits k=v&k=v on '&' and the first '=' of each pair into {name, value}, each passed through
	 * decode; empty pairs are skipped and a pair without '=' has an empty value.
	 */
	private static List<String[]> splitParams(String params) throws UnsupportedEncodingException {
		List<String[]> result = new ArrayList<String[]>();
		if (params == null)
			return result;
		// For example "a=1&&b" gives {"a","1"} and {"b",""}; the empty piece between the two '&'
		// is skipped.
		for (String pair : params.split("&")) {
			if (pair.length() == 0)
				continue;
			int idx = pair.indexOf('=');
			// Only the first '=' splits, so "t=x=y" gives {"t","x=y"}.
			result.add(new String[] { decode(idx < 0 ? pair : pair.substring(0, idx)),
					idx < 0 ? "" : decode(pair.substring(idx + 1)) });
		}
		return result;
	}

	/**
	 * URL-encodes both sides of each pair of splitParams as UTF-8.
	 */
	private String encodeParams(String params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] pair : splitParams(params)) {
			// '&' goes only between pairs, so an empty or null params gives "".
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(pair[0], CHARSET)).append('=')
					.append(URLEncoder.encode(pair[1], CHARSET));
		}
		// A space goes out as %20, which every form reader decodes the same way; a real '+' is
		// already %2B.
		return sb.toString().replace("+", "%20");
	}
}
