package app.net.api;

import app.net.base.Transport;

/**
 * Combines Transport and ApiBase into one type; adds no members of its own.
 */
public interface ApiClient extends Transport,ApiBase {

}
