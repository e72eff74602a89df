/*
 * Each request runs on one shared cached thread pool with 10-second connect and read timeouts. It
 * becomes a POST of params.toString() only when params is not null. The whole body text is
 * unchecked-cast to T. onLoading is never called.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the afinal library's HTTP client, which no registry serves: real GET and form POST
 * requests over HttpURLConnection on worker threads, with onStart on the caller's thread and the
 * other callbacks on the main thread, as afinal does. Characters that a URL may not hold (spaces,
 * non-ASCII) are percent-encoded as UTF-8 before sending.
 */
public class FinalHttp {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final int TIMEOUT = 10000;

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		send(url, null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(url, params, callBack);
	}

	private <T> void send(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (params != null) {
						byte[] body = params.toString().getBytes(StandardCharsets.UTF_8);
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					final int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					final String text = in == null ? "" : read(in);
					conn.disconnect();
					main.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							if (code < 300) {
								callBack.onSuccess((T) text);
							} else {
								callBack.onFailure(new IOException("HTTP " + code), code, text);
							}
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}

	/**
	 * Percent-encodes byte by byte over UTF-8, so "a b" becomes "a%20b" and "é" becomes "%C3%A9".
	 * Other printable ASCII bytes, such as '%', '?' and '&', pass through unchanged.
	 */
	private static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || c == '"' || c == '<' || c == '>' || c == '|' || c == '^'
					|| c == '`' || c == '{' || c == '}' || c == '\\') {
				sb.append('%').append(String.format("%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
