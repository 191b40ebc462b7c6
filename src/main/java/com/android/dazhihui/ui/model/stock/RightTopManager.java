package com.android.dazhihui.ui.model.stock;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the session's data for the top-right header entries; DzhApplication.resetState clears it.
 */
public class RightTopManager {
    private static final RightTopManager instance = new RightTopManager();
    private final Map<String, Object> data = new HashMap<>();

    private RightTopManager() {
    }

    public static RightTopManager getInstance() {
        return instance;
    }

    public void clearData() {
        data.clear();
    }
}
