package com.android.dazhihui.ui.data;

/**
 * App-wide data the pages share once it has been loaded.
 */
public class DataCenter {
    private static final DataCenter instance = new DataCenter();
    private boolean ready;

    public static DataCenter getInstance() {
        return instance;
    }

    public boolean isReady() {
        return ready;
    }
}
