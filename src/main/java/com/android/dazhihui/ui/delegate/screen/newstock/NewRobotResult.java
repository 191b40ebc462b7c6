package com.android.dazhihui.ui.delegate.screen.newstock;

/**
 * Whether the user has signed the new-share robot's risk agreement, and the agreement text to
 * sign when not.
 */
public class NewRobotResult {
    public boolean agreed;
    public String content;
}
