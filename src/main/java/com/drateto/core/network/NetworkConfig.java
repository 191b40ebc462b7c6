package com.drateto.core.network;

/**
 * Network settings of the SDK: monitorDisabled turns off the request-frequency monitor.
 */
public class NetworkConfig {
    public static boolean monitorDisabled = false;
}
