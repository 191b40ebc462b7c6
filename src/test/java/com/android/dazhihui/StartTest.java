package com.android.dazhihui;

import static org.junit.Assert.assertNotNull;

import com.android.dazhihui.ui.screen.InitScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStarts() {
        assertNotNull(Robolectric.buildActivity(InitScreen.class).setup().get());
    }
}
