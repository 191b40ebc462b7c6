package com.android.dazhihui.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;

/**
 * The launcher. Until the privacy agreement has been accepted (no YSXY_VERSION stored) it opens
 * PrivateAgreementActivity, which starts this screen again on consent; then it goes on to the
 * main screen with the launch intent's extras.
 */
public class InitScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (TextUtils.isEmpty(DzhDatabase.getInstance().getStringValue("YSXY_VERSION"))) {
            intent = new Intent(this, PrivateAgreementActivity.class);
        } else {
            Intent launch = new Intent();
            if (getIntent().getExtras() != null) {
                launch.putExtras(getIntent().getExtras());
            }
            intent = RedirectUtil.resolveIntent(new RedirectServiceData(this, launch, 2));
        }
        startActivity(intent);
        finish();
    }
}
