/*
 * Builds this screen at runtime as a vertical layout, with a header bar on top and a frame below
 * that hosts a fragment. The fragment's class name comes from the intent extra "name" and the
 * header title from "templateTitle". The whole extras bundle goes to the fragment twice: as its
 * arguments and again through setBundle. The header's back button, tagged 0, finishes the
 * activity.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 模板Activity.
 */

public class TemplateActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        DzhHeader title = new DzhHeader(this, null);
        title.setBackgroundResource(R.drawable.title_bg);
        title.setup(this, new DzhHeader.ChildClickListener() {
            @Override
            public void getTitle(DzhHeader dzhHeader) {
            }

            @Override
            public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
                titleConfig.style = 4392;
                titleConfig.listener = new DzhHeader.TitleListener() {
                    @Override
                    public boolean OnChildClick(View v) {
                        // Header child views carry Integer tags that identify the button. Tag 0
                        // closes the screen and reports the click as handled; any other tag
                        // returns false, so the click is reported as not handled.
                        switch (((Integer) v.getTag()).intValue()) {
                            case 0:// 返回
                                finish();
                                return true;
                        }
                        return false;
                    }
                };
            }
        });
        // -1 is MATCH_PARENT for the width, and the height comes from the title_height dimension
        // resource.
        content.addView(title, -1, getResources().getDimensionPixelSize(R.dimen.title_height));

        FrameLayout fragLay = new FrameLayout(this);
        // A fragment transaction can only target a container that has an id, so the frame's hash
        // code is set as its id and read back when the fragment is added.
        fragLay.setId(fragLay.hashCode());
        content.addView(fragLay);

        setContentView(content);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            String name = bundle.getString("name");
            String titleStr = bundle.getString("templateTitle");
            title.setTitle(titleStr);

            // Fragment.instantiate creates the class named by "name" by reflection and sets the
            // bundle as its arguments. The cast throws ClassCastException if that class is not a
            // ScreenFragment.
            ScreenFragment fragment = (ScreenFragment) Fragment.instantiate(this, name,
                    bundle);
            fragment.setBundle(bundle);

            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.add(fragLay.getId(), fragment);
            // commitAllowingStateLoss lets the add go through even after the activity's state has
            // been saved, at the cost that the transaction may not be restored.
            fTrans.commitAllowingStateLoss();
        }
    }
}
