/*
 * Drives the app's start in Robolectric: each test launches from the launcher, follows to the
 * activity that opens, and checks which screen shows depending on whether YSXY_VERSION is stored.
 * Consent is stored only after the check_ll box is ticked and 同意 is tapped; that also starts
 * DzhService and shows MainScreen with five bottom tabs. When the value is already stored, launch
 * goes straight to MainScreen. The tests share the DzhDatabase singleton, so the step before each
 * test clears the value to make every start a first run.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.StartApp.topView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.service.DzhService;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.screen.PrivateAgreementActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collection;

/**
 * The start: launcher, privacy consent, main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before each test; without it, a value saved by an earlier test would skip the consent
     * screen and the first-run tests would fail.
     */
    @Before
    public void firstRun() {
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
    }

    @Test
    public void firstRunFromLauncherShowsConsent() throws Exception {
        Activity activity = follow(launch());
        assertTrue(activity instanceof PrivateAgreementActivity);
        assertNotNull(find(topView(activity), "同意"));
    }

    @Test
    public void agreeWithoutTickingTheBoxStaysOnConsent() throws Exception {
        Activity activity = follow(launch());
        // The box at check_ll is left unticked here, so the tap on 同意 must neither leave the
        // consent screen nor store the value.
        find(topView(activity), "同意").performClick();
        assertTrue(follow(activity) instanceof PrivateAgreementActivity);
        assertNull(DzhDatabase.getInstance().getStringValue("YSXY_VERSION"));
    }

    @Test
    public void agreeingStoresConsentAndShowsMainScreenWithTabs() throws Exception {
        Activity activity = follow(launch());
        View dialog = topView(activity);
        // The tick must come before 同意; both taps go to the same dialog view taken from topView.
        dialog.findViewById(R.id.check_ll).performClick();
        find(dialog, "同意").performClick();
        Activity main = follow(activity);
        assertTrue(main instanceof MainScreen);
        assertEquals("0.00", DzhDatabase.getInstance().getStringValue("YSXY_VERSION"));
        // getNextStartedService hands back the oldest service intent the shadow application
        // recorded, so this checks the first service started after consent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DzhService.class.getName(), service.getComponent().getClassName());
        int[] tabs = {R.id.bottom_menu_button1, R.id.bottom_menu_button2, R.id.bottom_menu_button3,
                R.id.bottom_menu_button4, R.id.bottom_menu_button5};
        for (int tab : tabs) {
            assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
        }
    }

    @Test
    public void secondStartGoesStraightToMainScreenAndItsTabsSwitch() throws Exception {
        // Storing the value before launch makes this a second start, so follow lands on MainScreen
        // with no consent step.
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        Activity main = follow(launch());
        assertTrue(main instanceof MainScreen);
        main.findViewById(R.id.bottom_menu_button4).performClick();
        // Tab 4 maps to MainTabs.TAB_TRADE; both the container's selected tab and the button's
        // selected state must follow the tap.
        assertEquals(MainTabs.TAB_TRADE, ((MainScreen) main).getMainContainer().getSelectedTab());
        assertTrue(main.findViewById(R.id.bottom_menu_button4).isSelected());
    }

    @Test
    public void mainScreenComesBackAfterRecreation() throws Exception {
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        Activity main = follow(launch());
        assertTrue(main instanceof MainScreen);
        // turned (or brought back after the process was let go): the fragment manager rebuilds its pages
        main.recreate();
        // recreate posts the new instance's lifecycle steps to the main looper; idling it lets the
        // new MainScreen reach RESUMED before the lookup below.
        ShadowLooper.idleMainLooper();
        Collection<Activity> shown = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        Activity again = shown.stream().filter(a -> a instanceof MainScreen).findFirst().orElse(null);
        assertNotNull(again);
        // A different instance shows the screen was rebuilt; the tabs and the tap on tab 4 are
        // then checked on the rebuilt one.
        assertTrue(again != main);
        int[] tabs = {R.id.bottom_menu_button1, R.id.bottom_menu_button2, R.id.bottom_menu_button3,
                R.id.bottom_menu_button4, R.id.bottom_menu_button5};
        for (int tab : tabs) {
            assertEquals(View.VISIBLE, again.findViewById(tab).getVisibility());
        }
        again.findViewById(R.id.bottom_menu_button4).performClick();
        assertTrue(again.findViewById(R.id.bottom_menu_button4).isSelected());
    }
}
