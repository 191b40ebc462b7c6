/*
 * Checks under Robolectric that settings kept by the AppConfig singleton come back from storage.
 * Values saved with saveSettings, and the look face written straight into DzhDatabase, are what
 * loadConfig restores, whatever was set in memory in between.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.screen.LookFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 用户设置：保存后，内存中的值丢失或被改动，读回的仍是保存的值（重启时即这样读回）。 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigSettingsTest {

    @Test
    public void savedSettingsComeBackAfterReload() {
        // A created Activity is handed to the config before any save or load, in both tests.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppConfig config = AppConfig.getInstance();
        config.setActivity(activity);

        config.setZixuanWarnPushEnabled(false);
        config.setNewsPushFlag(0);
        config.setScreenLight(1);
        // Saves false, 0 and 1; the setters that follow change only memory.
        config.saveSettings();

        // 未保存的改动在重新读取后不再有效
        config.setZixuanWarnPushEnabled(true);
        config.setNewsPushFlag(1);
        config.setScreenLight(0);
        config.loadConfig();

        assertFalse(config.isZixuanWarnPushEnabled());
        // The news flag saved as 0 reads back as public-message push off, though 1 was set before
        // the reload.
        assertFalse(config.isPublicMessagePushEnabled());
        assertEquals(1, config.getScreenLight());
    }

    /** 界面风格由设置页写入 DzhDatabase 的 dzh_look_face（1 白色，0 黑色），重启读回设置时生效。 */
    @Test
    public void savedLookFaceComesBackAfterReload() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppConfig config = AppConfig.getInstance();
        config.setActivity(activity);

        // Written straight into the database without saveSettings; loadConfig reads 1 as WHITE
        // over the BLACK set in memory.
        DzhDatabase.getInstance().saveIntValue("dzh_look_face", 1);
        config.setLookFace(LookFace.BLACK);
        config.loadConfig();
        assertSame(LookFace.WHITE, config.getLookFace());

        DzhDatabase.getInstance().saveIntValue("dzh_look_face", 0);
        config.loadConfig();
        assertSame(LookFace.BLACK, config.getLookFace());
    }
}
