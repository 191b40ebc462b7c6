/*
 * An activity with three tab labels above a content area, where each tab shows one fragment and a
 * header whose child click closes the screen. init inflates the layout, finds the views, attaches
 * click listeners, gets the fragment manager in setupHeader and only then calls switchTab(0),
 * because switchTab shows nothing while fragmentManager is null. A label tap goes through onClick,
 * which restyles the three labels and calls switchTab. switchTab hides the previous fragment and
 * shows the next in one transaction. Fragments are tagged with their tab index, so each tab keeps
 * and reuses a single instance.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.AccountRemindFragment;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.PosRemindFragment;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.ProfitLossFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MyMessageScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener{
    private DzhHeader header;
    private TextView profitLossText;
    private TextView accountRemindText;
    private TextView posRemindText;
    /**
     * Starts at 0, so tapping the first tab does nothing until another tab has been chosen; init
     * calls switchTab(0) so the first tab's fragment shows when the screen opens.
     */
    private int currentTab;

    /**
     * The fragment shown last; switchTab hides it before showing the next one, and it stays null
     * until the first switchTab that runs with a fragment manager.
     */
    private ScreenFragment currentFragment;
    private FragmentManager fragmentManager;

    /**
     * Looks up by the tab index as a string (tab 1 gives tag "1"), the same tag switchTab uses
     * when adding, so an added fragment is reused rather than added twice.
     */
    private ScreenFragment findOrCreateFragment(FragmentManager manager, int tab) {
        ScreenFragment fragment = (ScreenFragment) manager.findFragmentByTag("" + tab);
        return fragment == null ? createFragment(tab) : fragment;
    }

    private ScreenFragment createFragment(int tab) {
        // Tab 0 maps to ProfitLossFragment, 1 to AccountRemindFragment and 2 to PosRemindFragment;
        // any other index, such as 5, falls into default and also gets ProfitLossFragment.
        switch (tab) {
            case 0:
            default:
                return new ProfitLossFragment();
            case 1:
                return new AccountRemindFragment();
            case 2:
                return new PosRemindFragment();
        }
    }

    /**
     * Callers in onClick skip this when the tab is already current; otherwise oldFragment and
     * currentFragment would be the same object, hidden and shown in one transaction.
     */
    private void switchTab(int tabIndex) {
        ScreenFragment oldFragment = currentFragment;
        // currentTab is updated even when fragmentManager is null and nothing is shown.
        currentTab = tabIndex;
        if (fragmentManager == null) {
            return;
        }
        currentFragment = findOrCreateFragment(this.fragmentManager, tabIndex);
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // The outgoing fragment gets beforeHidden before its hide is queued; both that hide and
        // the show or add below take effect together at the commit.
        if (oldFragment != null) {
            oldFragment.beforeHidden();
            transaction.hide(oldFragment);
        }
        // A fragment not yet added is added to main_content with its index tag, so
        // findOrCreateFragment finds it on later switches.
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.main_content, currentFragment, "" + tabIndex);
        } else {
            transaction.show(currentFragment);
        }
        if (currentFragment != null) {
            currentFragment.show();
        }
        // Unlike commit, this does not throw if the activity has already saved its state; the
        // change may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    private void initViews(){
        header = (DzhHeader) findViewById(R.id.main_header);
        profitLossText = (TextView) findViewById(R.id.tv_profitandloss);
        accountRemindText = (TextView) findViewById(R.id.tv_accountRemind);
        posRemindText = (TextView) findViewById(R.id.tv_posRemind);
    }

    private void setupHeader() {
        // fragmentManager is set here, which is why init must call setupHeader before
        // switchTab(0).
        fragmentManager = getSupportFragmentManager();
        header.setup(this, this);
    }

    private void bindClickListeners(){
        profitLossText.setOnClickListener(this);
        accountRemindText.setOnClickListener(this);
        posRemindText.setOnClickListener(this);
    }

    @Override
    public boolean OnChildClick(View v) {
        // Header child views carry an Integer tag; tag 0 closes the screen, and every other tag is
        // ignored but still reported as handled by returning true.
        switch (((Integer) v.getTag()).intValue()) {
                case 0:
                    finish();
                    break;
        }
        return true;
    }
    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        // Only BLACK and WHITE are passed on to the header, and only once it exists; other values
        // and a null lookface reach just the superclass.
        if (lookface != null) {
            switch (lookface) {
                case BLACK:
                    if (header != null) {
                        header.changeLookFace(lookface);
                        return;
                    }
                    break;
                case WHITE:
                    if (header != null) {
                        header.changeLookFace(lookface);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void getTitle(DzhHeader header) {

    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 16424;
        titleConfig.title = "我的消息";
        titleConfig.listener = this;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Order matters: the views must be found before listeners are bound, and the manager must
        // exist before the first tab is shown.
        setContentView(R.layout.mymessage_screen);
        initViews();
        bindClickListeners();
        setupHeader();
        switchTab(0);
    }

    /**
     * The tapped label gets the bottom-line drawable and the other two the plain background color;
     * the first tab's styling at startup comes from the layout, since switchTab(0) in init does
     * not restyle.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_profitandloss) {
            if (currentTab == 0) {
                return;
            }
            profitLossText.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
            accountRemindText.setBackgroundResource(R.color.change_pos_button_bg);
            posRemindText.setBackgroundResource(R.color.change_pos_button_bg);
            switchTab(0);
        } else if (id == R.id.tv_accountRemind) {
            if (currentTab == 1) {
                return;
            }
            profitLossText.setBackgroundResource(R.color.change_pos_button_bg);
            accountRemindText.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
            posRemindText.setBackgroundResource(R.color.change_pos_button_bg);
            switchTab(1);
        } else if (id == R.id.tv_posRemind) {
            if (currentTab == 2) {
                return;
            }
            profitLossText.setBackgroundResource(R.color.change_pos_button_bg);
            accountRemindText.setBackgroundResource(R.color.change_pos_button_bg);
            posRemindText.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
            switchTab(2);
        }
    }
}
