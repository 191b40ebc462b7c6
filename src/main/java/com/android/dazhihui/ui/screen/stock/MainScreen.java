package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.widget.SlideableFrame;

/**
 * The main screen: MainContainer's bottom tabs on the home page of a SlideableFrame, with the
 * drawer menu on its left page. The tab to show comes from the "TAB_ID" and "fragment_index"
 * extras, else from the default-screen setting while inside its hours, else home.
 */
public class MainScreen extends BaseActivity implements SlideableFrame.FragmentProvider {
    private SlideableFrame slideableFrame;
    private MainContainer mainContainer;
    private Fragment drawerFragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        int tab = 0;
        int index = 0;
        if (DefaultScreenPrefs.isInTradingHours()) {
            tab = DefaultScreenPrefs.getPageSwitch();
            index = DefaultScreenPrefs.getPageTabIndex();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tab = extras.getInt("TAB_ID", tab);
            index = extras.getInt("fragment_index", index);
        }
        mainContainer = new MainContainer(tab, index);
        DrawerMenuFragment drawer = new DrawerMenuFragment();
        // 侧滑菜单换肤后，页签栏与当前页换上新的风格
        drawer.setLookFaceListener(new SystemSetingScreen.LookFaceChangeListener() {
            @Override
            public void onLookFaceChanged() {
                PageTheme theme = AppConfig.getInstance().getLookFace() == LookFace.WHITE ? PageTheme.WHITE : PageTheme.BLACK;
                AppContext.getInstance().setTheme(theme);
                mainContainer.setCurrentPage(theme);
            }
        });
        // 侧滑菜单切换字号后，各页签里的页面换上新的字号
        drawer.setTypeFaceListener(new SystemSetingScreen.TypeFaceChangeListener() {
            @Override
            public void onTypeFaceChanged() {
                mainContainer.changeDzhTypeFace(AppConfig.getInstance().getTypeFace());
            }
        });
        drawerFragment = drawer;
        setContentView(R.layout.main_screen);
        slideableFrame = findViewById(R.id.slideable_frame);
        slideableFrame.setObserver(this);
        com.android.dazhihui.DispatchManager.getInstance().promptUpdate();
    }

    /**
     * Started again with FLAG_ACTIVITY_CLEAR_TOP: switches to the tab the extras name and hands
     * them ("gotoFlag", "DynaMenu") to its page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("TAB_ID")) {
            selectBottomTab(extras.getInt("TAB_ID"), extras, extras.getInt("fragment_index", 0));
        }
        showPage(1);
    }

    @Override
    public Fragment getLeftFragment() {
        return drawerFragment;
    }

    @Override
    public Fragment getRightFragment() {
        return mainContainer;
    }

    public MainContainer getMainContainer() {
        return mainContainer;
    }

    public void selectBottomTab(int tab, Bundle args, int index) {
        mainContainer.switchTo(tab, args, index);
    }

    /**
     * Page 0 shows the drawer menu, page 1 the tabs.
     */
    public void showPage(int page) {
        slideableFrame.setCurrentItem(page);
    }
}
