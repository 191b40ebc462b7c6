package app.net.api;

import com.koushikdutta.async.DataSink;

/**
 * Combines DataSink and ApiBase into one type; adds no members of its own.
 */
public interface ApiClient extends DataSink, ApiBase {

}
