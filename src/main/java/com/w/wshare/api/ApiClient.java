/*
 * Every call goes through request. httpPost builds a URL-encoded form and httpUpload a one-part
 * multipart body. request sends either as a POST with the saved cookie, stores any new cookie, and
 * reads the whole reply into memory before the connection closes. fetch hands that in-memory
 * stream to a bean's parser, and result does the same with Result. The remaining methods each name
 * one endpoint and its parameters. I/O failures at any stage become AppException through
 * AppException.io, and a non-200 status through AppException.http.
 */
package com.w.wshare.api;

import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.Result;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's HTTP calls. Requests are form posts carrying the session cookie; a cookie the server
 * sets is kept in the "cookie" property. Replies are XML, read by the beans.
 */
public class ApiClient {

	/**
	 * In milliseconds, for both connecting and reading.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * Posts the parameters (name, value, name, value, ...) and returns the reply body.
	 */
	public static InputStream httpPost(AppContext ac, String url, Object... params) throws AppException {
		StringBuilder form = new StringBuilder();
		try {
			// Pairs are read two at a time; an odd last name without a value is dropped.
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Only values are encoded, and null becomes "null"; e.g. ("name", "a b") gives
				// name=a+b.
				form.append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		} catch (IOException e) {
			throw AppException.io(e);
		}
		return request(ac, url, "application/x-www-form-urlencoded", form.toString().getBytes());
	}

	/**
	 * Uploads one file as a multipart form part with the given name.
	 */
	public static InputStream httpUpload(AppContext ac, String url, String name, File file) throws AppException {
		// The timestamp makes it unlikely the boundary text occurs inside the file.
		String boundary = "----wshare" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The whole file is buffered in memory before anything is sent.
		try (InputStream in = new FileInputStream(file)) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
			copy(in, body);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes());
		} catch (IOException e) {
			throw AppException.io(e);
		}
		return request(ac, url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	private static InputStream request(AppContext ac, String url, String type, byte[] body) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", type);
			String cookie = ac.getProperty("cookie");
			if (cookie != null && cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			int code = conn.getResponseCode();
			// Anything but 200, other 2xx codes included, is an error carrying the status.
			if (code != HttpURLConnection.HTTP_OK) {
				throw AppException.http(code);
			}
			String setCookie = conn.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				// Only the name=value part before the first ';' is kept, dropping attributes such
				// as the path.
				ac.setProperty("cookie", setCookie.split(";")[0]);
			}
			// Copied whole so the reply outlives disconnect in finally and supports mark and
			// reset, which sign-in parsing in AppContext relies on.
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				copy(in, reply);
			}
			return new ByteArrayInputStream(reply.toByteArray());
		} catch (IOException e) {
			throw AppException.io(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read gives -1 at the end of the stream, which stops the loop.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	/** How a bean reads a reply. */
	public interface Parser<T> {
		/**
		 * Parsers may throw IOException; fetch turns it into AppException.
		 */
		T parse(InputStream in) throws IOException, AppException;
	}

	/**
	 * Posts and reads the reply with the bean's parser.
	 */
	public static <T> T fetch(AppContext ac, Parser<T> parser, String url, Object... params) throws AppException {
		try {
			// The stream is in memory, so leaving it unclosed holds no connection open.
			return parser.parse(httpPost(ac, url, params));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/**
	 * Posts and reads the reply's Result.
	 */
	public static Result result(AppContext ac, String url, Object... params) throws AppException {
		return fetch(ac, Result::parse, url, params);
	}

	public static Result ProfileSetName(AppContext ac, String name) throws AppException {
		return result(ac, URLs.PROFILE_NAME_UPDATE, "name", name);
	}

	public static Result addFeedback(AppContext ac, String content) throws AppException {
		return result(ac, URLs.PROFILE_FEEDBACK_CREATE, "content", content);
	}

	public static Result checkout(AppContext ac) throws AppException {
		return result(ac, URLs.PROFILE_CHECKOUT);
	}

	public static Result logout(AppContext ac) throws AppException {
		return result(ac, URLs.LOGOUT_HTTP);
	}

	public static Result mobile(AppContext ac, String country, String mobile) throws AppException {
		return result(ac, URLs.PROFILE_MOBILE_HTTP, "country", country, "mobile", mobile);
	}

	public static Result passwd(AppContext ac, String mobile, String passwd, String token) throws AppException {
		return result(ac, URLs.PASSPORT_PASSWD_HTTP, "mobile", mobile, "passwd", passwd, "token", token);
	}

	public static Result verifyMobile(AppContext ac, String country, String mobile, int uid) throws AppException {
		return result(ac, URLs.PASSPORT_MOBILE_HTTP, "country", country, "mobile", mobile, "uid", uid);
	}

	public static Result readMessage(AppContext ac, int id) throws AppException {
		return result(ac, URLs.PROFILE_MESSAGE_READ, "id", id);
	}

	public static Result readService(AppContext ac, int id) throws AppException {
		return result(ac, URLs.PROFILE_SERVICE_READ, "id", id);
	}

	public static Result reportLink(AppContext ac, int nid, String item, String reason) throws AppException {
		return result(ac, URLs.PROFILE_NET_REPORT, "nid", nid, "item", item, "reason", reason);
	}

	public static Result setNet(AppContext ac, int uid, Link l) throws AppException {
		// Sends every field of the link, password included, in one form.
		return result(ac, URLs.PROFILE_NET_UPDATE, "uid", uid, "id", l.getID(), "ssid", l.getSSID(),
				"bssid", l.getBSSID(), "encrypt", l.getEncrypt(), "passwd", l.getPasswd(),
				"status", l.getStatus(), "fee", l.getFee(), "location", l.getLocation(),
				"lat", l.getLat(), "lon", l.getLon());
	}

	public static Result rating(AppContext ac, String bssid, int score) throws AppException {
		return result(ac, URLs.PROFILE_NET_RATING, "bssid", bssid, "score", score);
	}

	public static Result verifyLink(AppContext ac, String ssid, int uid, String md5, int status) throws AppException {
		return result(ac, URLs.PROFILE_NET_VERIFY, "ssid", ssid, "uid", uid, "md5", md5, "status", status);
	}

	public static Result updateNetStatus(AppContext ac, int id, int status) throws AppException {
		return result(ac, URLs.PROFILE_NET_UPDATE_STATUS, "id", id, "status", status);
	}

	public static Result delNet(AppContext ac, int id) throws AppException {
		return result(ac, URLs.PROFILE_NET_DEL, "id", id);
	}
}
