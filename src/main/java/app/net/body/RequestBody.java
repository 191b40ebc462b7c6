/*
 * Contract for a request body: it writes itself to a sink, reports completion, and declares its
 * content type and length.
 */
package app.net.body;

import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.callback.CompletedCallback;

public interface RequestBody<T> {
    public void write(AsyncHttpRequest request, DataSink response, CompletedCallback listener);
    public String getContentType();
    public int length();
}
