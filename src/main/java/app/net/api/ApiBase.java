package app.net.api;

import app.net.base.Listener;

/**
 * Extends Listener and declares nothing beyond it.
 */
public interface ApiBase extends Listener {
}
