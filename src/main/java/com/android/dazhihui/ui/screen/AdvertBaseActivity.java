/*
 * Base activity that owns an optional AdvertManager and forwards the activity lifecycle to it. Its
 * resume, pause and releaseAll follow onResume, onPause and onDestroy, and each call happens only
 * once a manager exists.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;

import com.android.dazhihui.ui.widget.adv.AdvertHost;
import com.android.dazhihui.ui.widget.adv.AdvertManager;

public class AdvertBaseActivity extends BaseActivity {
    public AdvertManager advertManager;

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (advertManager != null) {
            advertManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (advertManager != null) {
            advertManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (advertManager != null) {
            advertManager.releaseAll();
        }
    }

    /**
     * The manager is created on the first call, so a subclass that never adds a slot never
     * allocates one; later calls add to the same manager.
     */
    public void addAdvert(AdvertHost advertHost) {
        if (advertManager == null) {
            advertManager = new AdvertManager();
        }
        advertManager.addSlot(advertHost);
    }
}
