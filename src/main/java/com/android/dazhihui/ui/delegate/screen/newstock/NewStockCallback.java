package com.android.dazhihui.ui.delegate.screen.newstock;

/**
 * A trade menu told the new-share robot's agreement state: it opens the robot, or the agreement.
 * It hears the 18016 answer of {@link CancelQuery} as a {@link SelectionListener}.
 */
public interface NewStockCallback extends SelectionListener {
    void onRobotAction(NewRobotResult result);

    /** Signed ("1863" = "1") opens the robot; else "1208" holds the agreement text to sign. */
    @Override
    default void onSelect(CancelQuery.CancelInfo cancelInfo) {
        NewRobotResult result = new NewRobotResult();
        result.agreed = cancelInfo.cancellable;
        result.content = cancelInfo.entrustNo;
        onRobotAction(result);
    }
}
