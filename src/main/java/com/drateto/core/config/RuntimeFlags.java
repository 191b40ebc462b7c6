package com.drateto.core.config;

/**
 * Global runtime flag.
 */
public class RuntimeFlags {

    /**
     * Runtime switch; defaults to {@code true}.
     */
    public static boolean enabled = true;
}
