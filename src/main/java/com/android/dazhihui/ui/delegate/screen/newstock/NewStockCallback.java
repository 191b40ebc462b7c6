package com.android.dazhihui.ui.delegate.screen.newstock;

/**
 * A trade menu told the new-share robot's agreement state: it opens the robot, or the agreement.
 */
public interface NewStockCallback {
    void onRobotAction(NewRobotResult result);
}
