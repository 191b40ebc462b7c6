package com.android.dazhihui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.dazhihui.service.DzhService;

import org.robolectric.Robolectric;

/**
 * Robolectric runs this in place of the manifest's DzhApplication (its name with the Test
 * prefix), to bind services as Android does: unbinding a connection that is not bound throws
 * IllegalArgumentException, and binding DzhService hands over the binder the service returns.
 */
public class TestDzhApplication extends DzhApplication {
    @Override
    public void onCreate() {
        shadowOf(this).setUnbindServiceShouldThrowIllegalArgument(true);
        Intent intent = new Intent(this, DzhService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DzhService.class),
                Robolectric.buildService(DzhService.class, intent).create().get().onBind(intent));
        super.onCreate();
    }
}
