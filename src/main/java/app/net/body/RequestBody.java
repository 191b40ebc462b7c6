package app.net.body;

import app.net.base.Request;
import app.net.base.http.Connection;
import app.net.base.listener.ResponseListener;

/**
 * Supplies a request body's bytes, content type and length to the sender.
 */
public interface RequestBody<T> {
    public void write(Connection request, Request response, ResponseListener listener);
    public String getContentType();
    public int length();
}
