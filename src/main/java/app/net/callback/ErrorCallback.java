package app.net.callback;

import com.koushikdutta.async.http.AsyncHttpResponse;

/**
 * Receives a failure together with the associated AsyncHttpResponse.
 */
public interface ErrorCallback {
    public void onError(Exception error, AsyncHttpResponse response);
}
