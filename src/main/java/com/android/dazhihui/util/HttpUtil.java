/*
 * Sends HTTP requests on new background threads and hands the response text to a callback.
 * sendHttpsRequest puts the parameters in the URL query through appendQuery and buildQueryString,
 * postJson sends them as a JSON body built by buildJsonBody, and fetchText performs a plain GET.
 * The HTTPS methods take their socket factory from SslContextProvider and report failure by
 * passing "" to ResultCallback, while fetchText uses ResponseCallback with separate success and
 * failure methods. Every callback runs on the worker thread, so callers that update UI must switch
 * threads themselves.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.strategy.callback.ResultCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpUtil {
  /**
   * Used by fetchText: onSuccess receives the body text, onFailure is called when no body was
   * read.
   */
  public static interface ResponseCallback {
    void onFailure();

    void onSuccess(String result);
  }

  /**
   * Keys with a null or blank value are skipped, and a later duplicate key replaces an earlier
   * one; for example [a=1, b=" ", a=2] gives {"a":"2"}. An empty list gives "{}".
   */
  private static String buildJsonBody(List<Map.Entry<String, String>> params)
  {
    JSONObject json = new JSONObject();
    Iterator iterator = params.iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      String value = (String)entry.getValue();
      if ((value != null) && (!"".equals(value.trim()))) {
        try
        {
          json.put((String)entry.getKey(), value);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return json.toString();
  }

  /**
   * Returns at once; the work runs on a new thread. The parameters go into the URL query and no
   * body is written, whatever requestMethod is. The callback receives the body on status 200, and
   * "" for any other status or any exception.
   */
  public static void sendHttpsRequest(final String url, final Map<String, String> params, final Map<String, String> headers, final String requestMethod, final ResultCallback callback) {
    new Thread()
    {
      public void run()
      {
        super.run();
        InputStream inputStream = null;
        HttpsURLConnection connection = null;
        try
        {
          SSLSocketFactory socketFactory = SslContextProvider.createSslContext().getSocketFactory();
          String urlWithQuery = HttpUtil.appendQuery(url, params);
          connection = (HttpsURLConnection)new URL(urlWithQuery).openConnection();
          // Delegates to the platform's default hostname check, so host names are still verified
          // while the custom socket factory is in use.
          connection.setHostnameVerifier(new HostnameVerifier()
          {
            public boolean verify(String hostname, SSLSession session)
            {
              return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
          });
          connection.setSSLSocketFactory(socketFactory);
          // Both connect and read timeouts are 5 seconds for this method.
          connection.setConnectTimeout(5000);
          connection.setReadTimeout(5000);
          if ((headers != null) && (!headers.isEmpty()))
          {
            Iterator iterator = headers.entrySet().iterator();
            while (iterator.hasNext())
            {
              Map.Entry header = (Map.Entry)iterator.next();
              connection.setRequestProperty((String)header.getKey(), (String)header.getValue());
            }
          }
          // Set after the caller's headers, and setRequestProperty replaces earlier values, so a
          // caller-supplied Content-Type of the same name is overwritten.
          connection.setRequestProperty("Content-Type", "application/json");
          connection.setRequestProperty("contentType", "application/json;charset=UTF-8");
          connection.setRequestMethod(requestMethod);
          connection.connect();
          // getResponseCode sends the request and waits for the status line before any reading.
          int responseCode = connection.getResponseCode();
          if (responseCode == 200)
          {
            inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer response = new StringBuffer();
            for (;;)
            {
              String line = reader.readLine();
              // readLine strips line terminators, so the collected text has no line breaks; a
              // multi-line JSON reply still parses.
              if (line == null) {
                break;
              }
              response.append(line);
            }
            if (callback != null) {
              callback.onResult(response.toString());
            }
          }
          else if (callback != null)
          {
            String status = responseCode + "," + connection.getRequestMethod() + "," + connection.getResponseMessage();
            callback.onResult("");
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          if (callback != null) {
            callback.onResult("");
          }
        }
        finally
        {
          // Runs on every path: closes the stream only when a 200 response opened it, then
          // releases the connection.
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (connection != null) {
            connection.disconnect();
          }
        }
      }
    }
    .start();
  }

  /**
   * Always POSTs with 25-second timeouts, writing the JSON from buildJsonBody as UTF-8 after
   * connect. There is no status check here: for error statuses getInputStream throws, which lands
   * in the catch and passes "" to the callback.
   */
  public static void postJson(final String url, final List<Map.Entry<String, String>> params, final Map<String, String> headers, final ResultCallback callback)
  {
    new Thread()
    {
      public void run()
      {
        super.run();
        HttpsURLConnection connection = null;
        InputStream inputStream = null;
        try
        {
          SSLSocketFactory socketFactory = SslContextProvider.createSslContext().getSocketFactory();
          URL requestUrl = new URL(url);
          connection = (HttpsURLConnection)requestUrl.openConnection();
          connection.setHostnameVerifier(new HostnameVerifier()
          {
            public boolean verify(String hostname, SSLSession session)
            {
              return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
          });
          connection.setSSLSocketFactory(socketFactory);
          connection.setConnectTimeout(25000);
          connection.setReadTimeout(25000);
          connection.setRequestMethod("POST");
          if ((headers != null) && (!headers.isEmpty()))
          {
            Iterator iterator = headers.entrySet().iterator();
            while (iterator.hasNext())
            {
              Map.Entry header = (Map.Entry)iterator.next();
              connection.setRequestProperty((String)header.getKey(), (String)header.getValue());
            }
          }
          // As in sendHttpsRequest, these follow the caller's headers and so override any caller
          // header of the same name.
          connection.setRequestProperty("Content-Type", "application/json");
          connection.setRequestProperty("contentType", "application/json;charset=UTF-8");
          connection.setDoOutput(true);
          connection.setDoInput(true);
          connection.connect();
          // getOutputStream needs setDoOutput(true) above; the stream is flushed and closed before
          // reading so the whole body is sent first.
          OutputStream outputStream = connection.getOutputStream();
          String body = HttpUtil.buildJsonBody(params);
          outputStream.write(body.getBytes("UTF-8"));
          outputStream.flush();
          outputStream.close();
          inputStream = connection.getInputStream();
          BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
          StringBuffer response = new StringBuffer();
          for (;;)
          {
            String line = reader.readLine();
            if (line == null) {
              break;
            }
            response.append(line);
          }
          if (callback != null)
          {
            callback.onResult(response.toString());
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          if (callback != null)
          {
            callback.onResult("");
          }
        }
        finally
        {
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (connection != null) {
            connection.disconnect();
          }
        }
      }
    }
    .start();
  }

  /**
   * Returns the URL unchanged when the map is null or empty. A "?" is added only if the URL has
   * none, and an "&" joins the new pairs to an existing query, so "a?x=1" with {y=2} becomes
   * "a?x=1&y=2".
   */
  public static String appendQuery(String url, Map<String, String> params)
  {
    if ((params != null) && (!params.isEmpty()))
    {
      StringBuilder builder = new StringBuilder(url);
      if (-1 == url.indexOf("?")) {
        builder.append("?");
      } else if (!url.endsWith("?") && !url.endsWith("&")) {
        builder.append("&");
      }
      url = builder.append(buildQueryString(params)).toString();
    }
    return url;
  }

  /**
   * Joins entries as key=value with "&" in the map's iteration order; values are URL-encoded as
   * UTF-8 but keys are written as given. A null or blank value still emits its key and "=", so
   * {a=1, b=" "} gives "a=1&b=". Returns null for a null or empty map.
   */
  public static String buildQueryString(Map<String, String> params)
  {
    if ((params != null) && (!params.isEmpty()))
    {
      StringBuffer query = new StringBuffer();
      int first = 1;
      Iterator iterator = params.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry)iterator.next();
        if (first != 0) {
          // The flag puts "&" before every entry except the first.
          first = 0;
        } else {
          query.append("&");
        }
        query.append(entry.getKey());
        query.append("=");
        String value = (String)entry.getValue();
        if ((value == null) || ("".equals(value.trim()))) {
          continue;
        }
        try
        {
          query.append(URLEncoder.encode(value, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      return query.toString();
    }
    return  null;
  }

  /**
   * 直接拿回返回来的数据
   */
  public static void fetchText(final String url, final ResponseCallback responseCallback) {
    // Uses HttpURLConnection, so the URL may be http or https, with a 15-second connect timeout
    // and a 60-second read timeout.
    new Thread() {
      public void run() {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection urlConnection = null;
        String strResult = null;
        try {
          URL requestUrl = new URL(url);
          urlConnection = (HttpURLConnection) requestUrl.openConnection();
          urlConnection.setRequestMethod("GET");
          urlConnection.setConnectTimeout(15000);
          urlConnection.setReadTimeout(60000);
          urlConnection.connect();
          if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            inputStream = urlConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream, "UTF-8"));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
              // Unlike the HTTPS methods, each line keeps a "\r\n" terminator, including the last
              // one.
              stringBuffer.append(line).append("\r\n");
            }
            strResult = stringBuffer.toString();
          }

        } catch (MalformedURLException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          if (bufferedReader != null) {
            try {
              bufferedReader.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (urlConnection != null) {
            urlConnection.disconnect();
          }
        }
        // Runs after cleanup; strResult stays null for a non-200 status or an I/O error, which
        // selects onFailure.
        if (responseCallback != null) {
          if (strResult == null) {
            responseCallback.onFailure();
          } else {
            responseCallback.onSuccess(strResult);
          }
        }
      }
    }.start();
  }
}
