/*
 * A web page fragment that adds no title setup of its own and otherwise delegates to
 * BaseWebFragment. newInstance passes the given bundle as its arguments and sets custom title
 * colours only for one specific browser id. A theme change reloads the current URL, as long as the
 * activity exists and is not finishing.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseWebFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class BrowserFragment extends BaseWebFragment implements DzhHeader.ChildClickListener{

    public BrowserFragment() {
        super();
    }

    public static BaseWebFragment newInstance(Bundle data) {
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(data);

        // Only this id gets the white title colours on the dark header background; other ids keep
        // the default colours.
        if(data.getInt("BROWSER_COUNT_ID", 0) == 20111){
            fragment.setTitleColors(R.color.white_color, R.color.theme_black_head_bg_color);
        }

        return fragment;
    }

    @Override
    public void refresh(){
        super.refresh();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig obj){
    }

    @Override
    public void getTitle(DzhHeader head){
    }

    @Override
    public void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // The reload is skipped when the activity is missing or finishing.
        if (!(getActivity() == null || getActivity().isFinishing())) {
            getWebView().loadUrl(getUrl());
        }
    }

    @Override
    public void show(){
        super.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
    }
}
