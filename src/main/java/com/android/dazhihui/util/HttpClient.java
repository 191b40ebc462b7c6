/*
 * Sends JSON POST requests off the calling thread and reports the outcome through a single-method
 * callback. postJson builds an Apache HttpPost from any object's toString and hands its execution
 * to the shared background pool. postJsonWithHeaders does all of its work on that pool, including
 * URL parsing, using HttpURLConnection and a body that buildJsonBody assembles from key/value
 * pairs. In both paths the callback may be null and runs on the pool thread, getting the response
 * body on success and an empty string on failure.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.util.concurrent.ThreadPools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpClient {

	/**
	 * Only a 3000 ms connect timeout is set here; no read timeout is configured. A malformed URL
	 * makes the HttpPost constructor throw on the caller's thread, and the outer catch only logs
	 * it, so in that case the callback is never invoked.
	 */
	public static void postJson(String URL, Object obj,
			final HttpCallback callback) {
		try {
			HttpPost httpPost = new HttpPost(URL);
			httpPost.addHeader("Content-Type", "application/json");

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			DefaultHttpClient client = new DefaultHttpClient(httpParams);
			// With a null obj the request is sent without a body.
			if (obj != null) {
				StringEntity entity = new StringEntity(obj.toString(), "utf-8");
				entity.setContentType("text/json");
				entity.setContentEncoding(new BasicHeader(
						HTTP.CONTENT_TYPE, "application/json"));
				httpPost.setEntity(entity);
			}
			final HttpPost httpPost2 = httpPost;
			final DefaultHttpClient client2 = client;
			ThreadPools.getInstance().getBackgroundPool()
					.execute(new Runnable() {
						@Override
						public void run() {
							try {
								HttpResponse response = client2
										.execute(httpPost2);

								if (callback != null) {
									// Any status other than 200, including other 2xx codes,
									// reaches the callback as an empty string.
									if (response.getStatusLine()
											.getStatusCode() == HttpStatus.SC_OK) {
										callback.onResponse(EntityUtils
												.toString(response.getEntity()));
									} else {
										callback.onResponse("");
									}
								}
							} catch (Exception e) {
								Functions.log("HttpUtils", e.toString());
								if (callback != null) {
									callback.onResponse("");
								}
							}
						}
					});
		} catch (Exception e) {
			Functions.log("HttpUtils", e.toString());
		}
	}

	/**
	 * Caller headers are applied before the two content-type properties, so a caller-supplied
	 * Content-Type is overwritten with application/json.
	 */
	public static void postJsonWithHeaders(final String url,
			final List<Map.Entry<String, String>> paramsList,
			final Map<String, String> headers, final HttpCallback callback) {
		ThreadPools.getInstance().getBackgroundPool().execute(new Runnable() {
			@Override
			public void run() {
				URL url2;
				InputStream is = null;
				HttpURLConnection conn = null;
				try {
					url2 = new URL(url);
					conn = (HttpURLConnection) url2.openConnection();
					// Connect and read are each capped at 25 seconds, and a timeout ends in the
					// catch below with an empty response.
					conn.setConnectTimeout(25000);
					conn.setReadTimeout(25000);
					conn.setRequestMethod("POST");
					if (headers != null && !headers.isEmpty()) {
						for (Map.Entry<String, String> entry : headers
								.entrySet()) {
							conn.setRequestProperty(entry.getKey(),
									entry.getValue());
						}
					}
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("contentType",
							"application/json;charset=UTF-8");
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.connect();

					OutputStream outputStream = conn.getOutputStream();
					String jsonBody = buildJsonBody(paramsList);
					outputStream.write(jsonBody.getBytes("UTF-8"));
					outputStream.flush();
					outputStream.close();

					is = conn.getInputStream();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "UTF-8"));
					String line = null;
					StringBuffer buffer = new StringBuffer();
					// readLine drops line terminators, so a multi-line body reaches the callback
					// joined without newlines.
					while ((line = br.readLine()) != null) {
						buffer.append(line);
					}
					if (callback != null) {
						callback.onResponse(buffer.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onResponse("");
					}
				} finally {
					// Runs after success and failure alike, so the stream and connection are
					// released even when the callback got an empty string.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Pairs whose value is null or only whitespace are skipped, and a repeated key keeps its last
	 * value; for example [("a","1"),("b","  "),("a","2")] yields {"a":"2"}. Kept values are stored
	 * untrimmed. A null list throws before the body is written, which the caller reports as an
	 * empty response.
	 */
	private static String buildJsonBody(List<Map.Entry<String, String>> paramsList) {
		JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, String> entry : paramsList) {
			String value = entry.getValue();
			if (value != null && !"".equals(value.trim())) {
				try {
					jsonObject.put(entry.getKey(), value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		jsonObject.toString();
		return jsonObject.toString();
	}

	/**
	 * Implementations are called on a background pool thread, not on the thread that made the
	 * request.
	 */
	public interface HttpCallback {
		void onResponse(String response);
	}
}
