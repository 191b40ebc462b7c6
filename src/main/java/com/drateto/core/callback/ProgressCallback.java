/*
 * Adds a text progress message to NetworkManager's LevelListener contract rather than to Callback.
 */
package com.drateto.core.callback;

import com.drateto.core.network.NetworkManager;

public interface ProgressCallback extends NetworkManager.LevelListener {

    void onProgress(String message);

}
