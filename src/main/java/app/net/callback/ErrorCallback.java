package app.net.callback;

import app.net.base.http.Response;

/**
 * Receives a failure together with the associated Response object.
 */
public interface ErrorCallback {
    public void onError(Exception error, Response response);
}
