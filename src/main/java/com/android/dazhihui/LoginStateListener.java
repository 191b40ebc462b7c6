/*
 * Reports login progress through start and end states.
 */
package com.android.dazhihui;

public interface LoginStateListener {
    enum LoginState {
        START_LOGIN,
        END_LOGIN
    }

    void onStateChanged(LoginState state);
}
