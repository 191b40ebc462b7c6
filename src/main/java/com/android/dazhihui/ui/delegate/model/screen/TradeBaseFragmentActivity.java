package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 交易功能页：标题栏加一个内容页签。打开时从 extras 读 id_Mark（功能号，category）、
 * name_Mark（标题）与 mark_type（页签类型），用 {@link #createFragment(int)} 建出页签并显示。
 */
public abstract class TradeBaseFragmentActivity extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    protected DzhHeader header;
    protected ScreenFragment fragment;
    protected int category;
    protected int markType;
    protected String markName = "";
    protected String title = "";
    protected Bundle arguments;
    protected Bundle args = new Bundle();
    protected Bundle fragmentArgs = new Bundle();
    protected ViewMode viewMode = AppConfig.getInstance().getViewMode();
    protected ViewMode currentLookType = viewMode;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_base_fragment_activity);
        arguments = getIntent().getExtras();
        if (arguments == null) {
            arguments = new Bundle();
        }
        category = arguments.getInt("id_Mark", arguments.getInt("category"));
        markName = arguments.getString("name_Mark", "");
        title = markName;
        markType = arguments.getInt("mark_type");
        readArguments(arguments);
        initViews();
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        initHeader();
        setupHeader();
        showFragment(markType);
    }

    /** 读 extras 里的其他参数（category、标题与 mark_type 已读好）。 */
    public void readArguments(Bundle bundle) {
    }

    /** 设置内容前调用（标题栏建好之前）。 */
    protected void initViews() {
    }

    public DzhHeader getHeader() {
        return header;
    }

    /** 建标题栏（按 createTitleObj 的配置）。 */
    protected void initHeader() {
        header.setup(this, this);
    }

    /** 标题栏建好之后调用。 */
    protected void setupHeader() {
    }

    /** 按页签类型建出内容页；null 时不显示。 */
    public abstract ScreenFragment createFragment(int type);

    /** 建出 type 类型的页签并换上。 */
    public void showFragment(int type) {
        ScreenFragment screen = createFragment(type);
        if (screen == null) {
            return;
        }
        fragment = screen;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.trade_fragment_content, screen)
                .commitAllowingStateLoss();
        onPageSelected(type);
    }

    /** type 类型的页签换上之后调用。 */
    protected void onPageSelected(int type) {
    }

    /** 选了另一页签（createFragment 按当前所选建页）：换上那一页，它重新取数。 */
    public void refreshData(int type) {
        if (fragment != null) {
            showFragment(type);
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    /** tag 0（返回）关闭本页。 */
    @Override
    public boolean OnChildClick(View v) {
        if (v.getTag() instanceof Integer && (Integer) v.getTag() == DzhHeader.TAG_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (header != null) {
            header.changeLookFace(lookFace);
        }
        if (fragment != null) {
            fragment.changeLookFace(lookFace);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            fragment.onBackPressed();
        }
        super.onBackPressed();
    }
}
