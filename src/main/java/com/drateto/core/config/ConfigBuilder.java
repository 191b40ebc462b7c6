package com.drateto.core.config;

import android.content.Context;

import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.ServerIpManager;

/**
 * Fluent builder for SDK configuration, applied by {@link ConfigManager#applyConfig(ConfigBuilder)}.
 * <p>
 * {@link #setContext(Context)} and {@link #applyEnvironment(Context, boolean)} select whether the
 * production environment is used.
 * </p>
 */
public class ConfigBuilder {
    /** Enabled flag passed on by {@link ConfigManager#applyConfig(ConfigBuilder)}; defaults to true. */
    boolean enabled = true;

    /** The selected ping mode. */
    PingMode pingMode;

    /** The application key sent with the auth request. */
    String appKey;

    /**
     * Equivalent to {@code applyEnvironment(context, true)}.
     *
     * @param context Application context.
     * @return This builder for chaining.
     */
    public ConfigBuilder setContext(Context context) {
        applyEnvironment(context, true);
        return this;
    }

    /**
     * Selects the environment. When it differs from the stored setting, the stored settings are
     * cleared before the new value is saved.
     *
     * @param context    Application context for ServerIpManager.
     * @param enterprise Whether the production environment is used.
     * @return This builder for chaining.
     */
    public ConfigBuilder applyEnvironment(Context context, boolean enterprise) {
        // Initialize ServerIpManager with the context.
        ServerIpManager.getInstance().init(context);

        // Check whether the environment changed from the stored setting.
        boolean savedEnterprise = ServerIpManager.preferPrimaryServers = SettingsStore.getInstance().isSdkRelease(true);
        if (savedEnterprise != enterprise) {
            NetLog.logVerbose("DratetoConfig", "环境发生了变化，是否生产环境：" + enterprise);
            // Clear the stored settings.
            SettingsStore.getInstance().clearAll();
        }

        // Apply the environment flag.
        ServerIpManager.preferPrimaryServers = enterprise;
        SettingsStore.getInstance().setSdkRelease(enterprise);
        return this;
    }

    /**
     * Selects the ping mode.
     *
     * @param mode The ping mode; null keeps the default behaviour.
     * @return This builder for chaining.
     */
    public ConfigBuilder setPingMode(PingMode mode) {
        this.pingMode = mode;
        return this;
    }

    /**
     * Sets the application key used during authentication.
     *
     * @param appKey The app key from the integrating application, may be null.
     * @return This builder for chaining.
     */
    public ConfigBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }
}
