/*
 * Starts the app against stub dispatch and quote servers that publish a chosen release, then looks
 * for the update prompt among the current activity's fragments. startWithRelease publishes the
 * version, lets the start run through to the quote server and hands back whatever prompt appears
 * within 3 s, stopping the servers either way. tearDown clears the stored values and the release
 * left in the app's singletons.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.widget.UpdateDialogFragment;
import com.android.dazhihui.util.ApkUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.quote.StubServers;

/**
 * The dispatch fetched at start carries the release on offer; a version above the app's
 * (1.0.0 in the manifest) brings up the update prompt with its version and notes, the same
 * version does not.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    @Before
    public void freshProcess() {
        // Robolectric keeps the app's singletons between tests: no screen of an earlier test is current
        AppContext.getInstance().setCurrentActivity(null);
    }

    @After
    public void firstRun() {
        // Both stored values are removed so the next test does not start with the state this test
        // saved.
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
        DzhDatabase.getInstance().deleteDzhValue("DISPATCH_JSON");
        // the app's singletons outlive the test here: no release stays on offer for the next one
        DispatchManager.getInstance().updateMsg = null;
        DispatchManager.getInstance().setUpgradeRequired(false);
        ApkUpdateManager.getInstance().release();
    }

    /**
     * Polls for up to 3 s, moving the main looper's clock 20 ms a turn, and returns the first
     * UpdateDialogFragment of the current activity. It returns null when none shows up in time,
     * which is what the same-version test expects.
     */
    private static UpdateDialogFragment prompt() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            FragmentActivity current = AppContext.getInstance().getCurrentActivity();
            if (current != null) {
                for (Fragment f : current.getSupportFragmentManager().getFragments()) {
                    if (f instanceof UpdateDialogFragment) {
                        return (UpdateDialogFragment) f;
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static UpdateDialogFragment startWithRelease(String version) throws Exception {
        StubServers servers = QuoteStartTest.startOnDispatchPort();
        try {
            servers.http.publishRelease(version, "修复已知问题");
            QuoteStartTest.agreeAndAwaitQuoteServer(servers.quote.getPort());
            return prompt();
        } finally {
            // Runs even when the start or the wait throws, so the servers never outlive the test.
            servers.stop();
        }
    }

    @Test
    public void aNewerReleaseBringsUpTheUpdatePrompt() throws Exception {
        // 1.0.1 is above the manifest's 1.0.0 in its last part, so the prompt must show with that
        // version.
        UpdateDialogFragment dialog = startWithRelease("1.0.1");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("1.0.1", ((TextView) dialog.getView().findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.getView().findViewById(R.id.tvUpdateContent)).getText().toString());
        assertEquals("立即升级", ((TextView) dialog.getView().findViewById(R.id.btnUpdate)).getText().toString());
    }

    @Test
    public void aReleaseWithoutADownloadAddressIsPassedOver() {
        // With no download URL set, checkUpdate is called directly; the test has no assertion and
        // passes as long as the call returns without throwing.
        DispatchManager.getInstance().setDownloadUrl(null);
        ApkUpdateManager.getInstance().checkUpdate(false, true, null);
    }

    @Test
    public void theSameVersionBringsNoPrompt() throws Exception {
        // A null here costs the full 3 s of prompt's wait, and needUpdate must also be false for a
        // release equal to the app's own version.
        assertNull(startWithRelease("1.0.0"));
        assertFalse(DispatchManager.getInstance().needUpdate());
    }
}
