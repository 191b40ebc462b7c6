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
  public static interface ResponseCallback {
    void onFailure();

    void onSuccess(String result);
  }

  /**
   * Builds a flat JSON object from the pairs in list order; entries whose value is null or only
   * whitespace are left out, and a later duplicate key replaces the earlier one.
   */
  private static String buildJsonBody(List<Map.Entry<String, String>> params)
  {
    JSONObject localJSONObject = new JSONObject();
    Iterator localIterator = params.iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry2 = (Map.Entry)localIterator.next();
      String str2 = (String)localEntry2.getValue();
      if ((str2 != null) && (!"".equals(str2.trim()))) {
        try
        {
          localJSONObject.put((String)localEntry2.getKey(), str2);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    }
    return localJSONObject.toString();
  }

  /**
   * Runs the request on a new thread, so the callback is invoked on that background thread and
   * never on the caller's; params go into the query string, never into a body.
   */
  public static void sendHttpsRequest(final String url, final Map<String, String> params, final Map<String, String> headers, final String requestMethod, final ResultCallback callback) {
    new Thread()
    {
      public void run()
      {
        super.run();
        InputStream localInputStream = null;
        HttpsURLConnection localHttpsURLConnection = null;
        try
        {
          SSLSocketFactory localSSLSocketFactory = SslContextProvider.createSslContext().getSocketFactory();
          String str = HttpUtil.appendQuery(url, params);
          localHttpsURLConnection = (HttpsURLConnection)new URL(str).openConnection();
          localHttpsURLConnection.setHostnameVerifier(new HostnameVerifier()
          {
            public boolean verify(String paramAnonymousString, SSLSession paramAnonymousSSLSession)
            {
              return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramAnonymousString, paramAnonymousSSLSession);
            }
          });
          localHttpsURLConnection.setSSLSocketFactory(localSSLSocketFactory);
          localHttpsURLConnection.setConnectTimeout(5000);
          localHttpsURLConnection.setReadTimeout(5000);
          if ((headers != null) && (!headers.isEmpty()))
          {
            Iterator localIterator2 = headers.entrySet().iterator();
            while (localIterator2.hasNext())
            {
              Map.Entry localEntry2 = (Map.Entry)localIterator2.next();
              localHttpsURLConnection.setRequestProperty((String)localEntry2.getKey(), (String)localEntry2.getValue());
            }
          }
          localHttpsURLConnection.setRequestProperty("Content-Type", "application/json");
          localHttpsURLConnection.setRequestProperty("contentType", "application/json;charset=UTF-8");
          localHttpsURLConnection.setRequestMethod(requestMethod);
          localHttpsURLConnection.connect();
          int i = localHttpsURLConnection.getResponseCode();
          // Only status 200 counts as success; any other status reports an empty string to the
          // callback, so callers cannot tell it apart from an empty body.
          if (i == 200)
          {
            localInputStream = localHttpsURLConnection.getInputStream();
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream, "UTF-8"));
            StringBuffer localStringBuffer = new StringBuffer();
            // Lines are joined without separators, so line breaks in the response body are
            // dropped.
            for (;;)
            {
              String str1 = localBufferedReader.readLine();
              if (str1 == null) {
                break;
              }
              localStringBuffer.append(str1);
            }
            if (callback != null) {
              callback.onResult(localStringBuffer.toString());
            }
          }
          else if (callback != null)
          {
            String str2 = i + "," + localHttpsURLConnection.getRequestMethod() + "," + localHttpsURLConnection.getResponseMessage();
            callback.onResult("");
          }
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
          if (callback != null) {
            callback.onResult("");
          }
        }
        finally
        {
          if (localInputStream != null) {
            try {
              localInputStream.close();
            } catch (IOException localIOException2) {
              localIOException2.printStackTrace();
            }
          }
          if (localHttpsURLConnection != null) {
            localHttpsURLConnection.disconnect();
          }
        }
      }
    }
    .start();
  }

  /**
   * Posts the list as a JSON body over HTTPS on a new thread; unlike sendHttpsRequest, any
   * failure, including a non-2xx status thrown by getInputStream, reports an empty string.
   */
  public static void postJson(final String url, final List<Map.Entry<String, String>> params, final Map<String, String> headers, final ResultCallback callback)
  {
    new Thread()
    {
      public void run()
      {
        super.run();
        HttpsURLConnection localHttpsURLConnection = null;
        InputStream localInputStream = null;
        try
        {
          SSLSocketFactory localSSLSocketFactory = SslContextProvider.createSslContext().getSocketFactory();
          URL localURL = new URL(url);
          localHttpsURLConnection = (HttpsURLConnection)localURL.openConnection();
          localHttpsURLConnection.setHostnameVerifier(new HostnameVerifier()
          {
            public boolean verify(String paramAnonymous2String, SSLSession paramAnonymous2SSLSession)
            {
              return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramAnonymous2String, paramAnonymous2SSLSession);
            }
          });
          localHttpsURLConnection.setSSLSocketFactory(localSSLSocketFactory);
          // Timeouts here are 25 seconds each, against 5 seconds in sendHttpsRequest.
          localHttpsURLConnection.setConnectTimeout(25000);
          localHttpsURLConnection.setReadTimeout(25000);
          localHttpsURLConnection.setRequestMethod("POST");
          if ((headers != null) && (!headers.isEmpty()))
          {
            Iterator localIterator2 = headers.entrySet().iterator();
            while (localIterator2.hasNext())
            {
              Map.Entry localEntry2 = (Map.Entry)localIterator2.next();
              localHttpsURLConnection.setRequestProperty((String)localEntry2.getKey(), (String)localEntry2.getValue());
            }
          }
          localHttpsURLConnection.setRequestProperty("Content-Type", "application/json");
          localHttpsURLConnection.setRequestProperty("contentType", "application/json;charset=UTF-8");
          localHttpsURLConnection.setDoOutput(true);
          localHttpsURLConnection.setDoInput(true);
          // Headers and method must be set before connect; after it they can no longer be changed.
          localHttpsURLConnection.connect();
          OutputStream localOutputStream = localHttpsURLConnection.getOutputStream();
          String str2 = HttpUtil.buildJsonBody(params);
          localOutputStream.write(str2.getBytes("UTF-8"));
          localOutputStream.flush();
          localOutputStream.close();
          localInputStream = localHttpsURLConnection.getInputStream();
          BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream, "UTF-8"));
          StringBuffer localStringBuffer = new StringBuffer();
          for (;;)
          {
            String str1 = localBufferedReader.readLine();
            if (str1 == null) {
              break;
            }
            localStringBuffer.append(str1);
          }
          if (callback != null)
          {
            callback.onResult(localStringBuffer.toString());
          }
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
          if (callback != null)
          {
            callback.onResult("");
          }
        }
        finally
        {
          if (localInputStream != null) {
            try {
              localInputStream.close();
            } catch (IOException localIOException3) {
              localIOException3.printStackTrace();
            }
          }
          if (localHttpsURLConnection != null) {
            localHttpsURLConnection.disconnect();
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
      StringBuilder localStringBuilder = new StringBuilder(url);
      if (-1 == url.indexOf("?")) {
        localStringBuilder.append("?");
      } else if (!url.endsWith("?") && !url.endsWith("&")) {
        localStringBuilder.append("&");
      }
      url = localStringBuilder.append(buildQueryString(params)).toString();
    }
    return url;
  }

  /**
   * Returns null, not "", for a null or empty map. Keys are written unencoded; a null or blank
   * value still emits "key=" with nothing after it. Example: {a=1, b=" "} gives "a=1&b=".
   */
  public static String buildQueryString(Map<String, String> params)
  {
    if ((params != null) && (!params.isEmpty()))
    {
      StringBuffer localStringBuffer = new StringBuffer();
      int i = 1;
      Iterator localIterator = params.entrySet().iterator();
      while (localIterator.hasNext())
      {
        Map.Entry localEntry = (Map.Entry)localIterator.next();
        // The flag skips the "&" before the first pair only.
        if (i != 0) {
          i = 0;
        } else {
          localStringBuffer.append("&");
        }
        localStringBuffer.append(localEntry.getKey());
        localStringBuffer.append("=");
        String str = (String)localEntry.getValue();
        if ((str == null) || ("".equals(str.trim()))) {
          continue;
        }
        try
        {
          localStringBuffer.append(URLEncoder.encode(str, "UTF-8"));
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException) {
          localUnsupportedEncodingException.printStackTrace();
        }
      }
      return localStringBuffer.toString();
    }
    return  null;
  }

  /**
   * 直接拿回返回来的数据
   */
  public static void fetchText(final String url, final ResponseCallback responseCallback) {
    // Plain HttpURLConnection GET with 15 second connect and 60 second read timeouts; each line
    // keeps a CRLF ending, including the last.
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
            String str;
            while ((str = bufferedReader.readLine()) != null) {
              stringBuffer.append(str).append("\r\n");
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
        // The callback runs after cleanup; strResult stays null on any non-200 status or I/O
        // error, which maps to onFailure.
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
