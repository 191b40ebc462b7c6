/*
 * Hosts a single AddWarningScreen fragment below a themed title bar whose back button closes the
 * activity. init builds the layout, reuses the fragment already registered under its tag or adds a
 * new one, then applies the current theme to the title bar. Every touch on the activity first asks
 * the fragment to dismiss its popup before normal dispatch continues.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class AddWarningActivity extends BaseActivity implements View.OnClickListener {
    AddWarningScreen fragment;
    private View titleLayout;

    /**
     * Recolours the title bar for the BLACK and WHITE themes only. Other values, null, or a call
     * made before init has found titleLayout change nothing beyond what the base class does.
     */
    @Override // com.android.dazhihui.ui.screen.BaseActivity
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            switch (lookFace) {
                case BLACK:
                    View view = this.titleLayout;
                    if (view != null) {
                        view.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
                        return;
                    }
                    return;
                case WHITE:
                    View view2 = this.titleLayout;
                    if (view2 != null) {
                        view2.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Runs for every touch event, including ones that land inside the fragment, so an open popup
     * closes on any tap. The event is still passed on afterwards, so the tap also reaches its
     * target.
     */
    @Override // android.app.Activity
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        AddWarningScreen addWarningScreen = this.fragment;
        if (addWarningScreen != null) {
            addWarningScreen.dismissPopup();
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override // com.android.dazhihui.ui.screen.BaseActivity
    public void init(Bundle bundle) {
        setContentView(R.layout.message_warn_activity);
        this.titleLayout = findViewById(R.id.title_layout);
        View findViewById = findViewById(R.id.title_back);
        ((TextView) findViewById(R.id.title_str)).setText(getString(R.string.gjyj));
        findViewById.setOnClickListener(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame);
        // A new fragment is added only when none is restored; it is registered under the tag
        // "mAddWarningFragment" in the frame container.
        this.fragment = (AddWarningScreen) getSupportFragmentManager().findFragmentByTag("mAddWarningFragment");
        if (this.fragment == null) {
            this.fragment = new AddWarningScreen();
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.frame, this.fragment, "mAddWarningFragment");
            // Allowing state loss keeps the commit from throwing if the activity state has already
            // been saved.
            beginTransaction.commitAllowingStateLoss();
        }
        // Called last because titleLayout is only assigned above; an earlier call would skip the
        // colour.
        changeLookFace(this.mLookFace);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.title_back) {
            finish();
        }
    }
}
