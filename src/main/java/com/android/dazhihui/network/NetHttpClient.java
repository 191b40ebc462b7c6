/*
 * Static HTTP helpers: postRequest sends a raw body and joins the reply lines, and getRequest
 * appends URL-encoded map entries to a base URL and reads a 200 reply through readStream.
 * createSslContext builds a TLSv1 context whose server check ties certificate chains to a
 * certificate loaded from the app assets. Each method catches its own exceptions and logs them
 * through Functions, so callers get an empty string or null instead of an exception.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.util.Functions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Http客户端类
 *
 */
public class NetHttpClient {

	/**
	 * Reply lines are joined with their line breaks dropped, so "a\nb" comes back as "ab". Lines
	 * read before a failure are still returned, and a failure before any read gives an empty
	 * string.
	 */
	public static String postRequest(String url, String body) {
		String result = "";
		BufferedReader in = null;
		PrintWriter out = null;
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(body);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			Functions.log("发送 POST 请求出现异常！" + e);
			Functions.logException(e);
		}
		// 使用finally块来关闭输出流、输入流
		finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * HTTP Get请求
	 *
	 * @param urlPath  请求地址，参数直接拼接在其后
	 * @param paramMap 请求参数
	 * @return 响应内容，失败时为 null
	 */
	public static String getRequest(String urlPath, HashMap<String, String> paramMap) {
		try {
			// The query is appended to urlPath unchanged, with no '?' added, so urlPath must
			// already end in '?' or '&'. For example, "base?" with {q: "a b"} gives "base?q=a+b".
			// Parameter order follows HashMap iteration order.
			StringBuilder sb = new StringBuilder();
			int i = 0;
			Iterator iterator = paramMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (i > 0) {
					sb.append("&");
				}
				// A null map value makes encode throw, so the whole call returns null.
				sb.append(String.format("%s=%s", key, URLEncoder.encode(paramMap.get(key), "utf-8")));
				i++;
			}
			String newUrlPath = urlPath + sb.toString();
			URL url = new URL(newUrlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			//启用缓存
			conn.setUseCaches(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.addRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			// Any status other than 200 returns null; on 200, readStream reads the body and closes
			// the input stream.
			if (conn.getResponseCode() == 200) {
				return readStream(conn.getInputStream());
			} else {
				conn.disconnect();
			}
		} catch (Exception e) {
			Functions.logException(e);
		}
		return null;
	}


	/**
	 * 字节输入流转字符串
	 *
	 * @param inputStream 要读取的输入流，读完后关闭
	 * @return 读取的字符串，失败时为 null
	 */
	public static String readStream(InputStream inputStream) {
		try {
			// Copies up to 1024 bytes per read into memory and decodes them with the platform
			// default charset; an empty stream yields an empty string.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
			bout.close();
			inputStream.close();
			byte[] data = bout.toByteArray();
			return new String(data);
		} catch (Exception e) {
			Functions.logException(e);
		}
		return null;
	}


	//TLSv1
	public static SSLContext createSslContext() {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// The finally block closes the asset stream even when the certificate fails to parse.
			InputStream caInput = new BufferedInputStream(AppContext.getInstance().getContext().getAssets()
					.open("dzh.com.cn.cer"));
			Certificate caCertificate;
			try {
				caCertificate = cf.generateCertificate(caInput);
			} finally {
				caInput.close();
			}

			// If the named provider is unavailable, getInstance throws and the method returns
			// null. init gets no key managers, so no client certificate is offered.
			SSLContext sslContext = SSLContext.getInstance("TLSv1", "AndroidOpenSSL");
			sslContext.init(null, new TrustManager[]{new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					// Authenticate the remote certificate
					boolean trusted = false;
					// Walks up from the server's certificate until a link equals the bundled
					// certificate or verifies against its public key. Each earlier link must be
					// signed by the next one, or the walk stops. Example: for [leaf, intermediate]
					// with the intermediate signed by the bundled key, the leaf fails the local
					// check but verifies against the intermediate, which then passes at i = 1.
					for (int i = 0; i < chain.length && !trusted; i++) {
						// An expired or not-yet-valid link throws from checkValidity and rejects
						// the chain at once.
						X509Certificate cert = chain[i];
						// Make sure that it hasn't expired.
						cert.checkValidity();
						// 与本地证书一致的证书直接视为可信
						if (cert.equals(caCertificate)) {
							trusted = true;
							continue;
						}
						// Verify the certificate's signature with the local certificate's public key.
						try {
							// Signature failures are only logged and leave trusted false; a
							// CertificateException from verify is not caught and propagates.
							cert.verify(caCertificate.getPublicKey());
							trusted = true;
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (InvalidKeyException e) {
							e.printStackTrace();
						} catch (NoSuchProviderException e) {
							e.printStackTrace();
						} catch (SignatureException e) {
							e.printStackTrace();
						}
						// 未由本地证书签发时，须由链中下一张证书签发，否则链断开
						if (!trusted) {
							try {
								if (i + 1 >= chain.length) {
									break;
								}
								cert.verify(chain[i + 1].getPublicKey());
							} catch (Exception e) {
								break;
							}
						}
					}
					if (chain.length > 0 && !trusted) {
						throw new CertificateException("Server certificate is not trusted");
					}
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			}}, null);

			return sslContext;
		} catch (Exception e) {
			Functions.logException(e);
		}
		return null;
	}
}
