package com.drateto.core.config;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.serverip.NoPingDelegate;
import com.drateto.core.serverip.ServerIpModeHolder;

/**
 * Top-level SDK entry point exposing {@link #applyConfig(ConfigBuilder)} and
 * {@link #getSharedInstance()}.
 */
public class ConfigManager {

    /**
     * Returns the {@link MarketLevelManager} singleton.
     *
     * @return The shared {@link MarketLevelManager}.
     */
    public static MarketLevelManager getSharedInstance() {
        return MarketLevelManager.getInstance();
    }

    /**
     * Applies the given configuration and initializes the SDK subsystems.
     *
     * <p>Sequence:</p>
     * <ol>
     *   <li>Store app key in {@link DeviceInfo#channel} and the enabled state</li>
     *   <li>Refresh the auth server addresses</li>
     *   <li>Initialize DeviceInfo</li>
     *   <li>Install the no-ping delegate when {@link PingMode#NO_PING} is selected</li>
     *   <li>Obtain the MarketLevelManager instance</li>
     * </ol>
     *
     * @param builder The configuration bundle; must not be null.
     */
    public static void applyConfig(ConfigBuilder builder) {
        DeviceInfo.channel = builder.appKey;
        DeviceInfo.enabled = builder.enabled;

        PingMode pingMode = builder.pingMode;

        // Refresh the auth server addresses.
        ServerIpManager.getInstance().refreshAuthServerIps();

        // Initialize device information.
        DeviceInfo.initDeviceInfo();

        // Wire the delegate implementation based on the selected mode.
        if (pingMode != null) {
            switch (pingMode) {
                case NO_PING:
                    ServerIpModeHolder.getInstance().setDelegate(new NoPingDelegate());
                    break;
            }
        }

        // Make sure the MarketLevelManager instance exists.
        ConfigManager.getSharedInstance();
    }

    /**
     * Enables or disables debug logging.
     *
     * @param isLog True to enable debug logging.
     */
    public static void setLogEnabled(boolean isLog) {
        NetLog.debugEnabled = isLog;
    }
}
