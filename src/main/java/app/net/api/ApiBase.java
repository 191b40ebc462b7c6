package app.net.api;

import com.koushikdutta.async.DataEmitter;

/**
 * Extends DataEmitter and declares nothing beyond it.
 */
public interface ApiBase extends DataEmitter {
}
