/*
 * Shows a three-icon corporate-action menu. Icon images depend on the sh_sz_type extra (0 versus
 * any other value), and flag 8664 hides the cancel icon. Each click builds a Bundle carrying
 * sh_sz_type and opens another screen. The declare icon opens BehaviorInfo with the first
 * shareholder account of the market. The result and cancel icons both open GgtQuiryActivity with
 * different id_Mark values and titles.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.BehaviorInfo;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 港股通公司行为申报
 */
public class CompanyDeclareMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener,
        View.OnClickListener {

    private DzhHeader header;
    /**
     * Read in setupIcons during init; stays 0 when there are no extras.
     */
    private int shShzType; // 沪港深港通业务标识

    private ImageView declareIcon;// 申报
    private ImageView declareInfoIcon;
    private ImageView cancelIcon;// 撤销

    private void setupIcons() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            shShzType = extras.getInt("sh_sz_type");
        }
        if (shShzType == 0) {
            declareIcon.setImageResource(R.drawable.behivour_declare);// 沪港通
            declareInfoIcon.setImageResource(R.drawable.behivour_declare_info);
        } else {
            declareIcon.setImageResource(R.drawable.behivour_declare_sgt);// 深港通
            declareInfoIcon.setImageResource(R.drawable.behivour_declare_sgt_info);
        }
        // The cancel icon is made visible first, so flag 8664 is the case that hides it.
        cancelIcon.setVisibility(View.VISIBLE);
        if (AppConfig.getFlag() == 8664) {
            cancelIcon.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        declareIcon.setOnClickListener(this);
        declareInfoIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        declareIcon = (ImageView) findViewById(R.id.iv_behaviour_declare);
        declareInfoIcon = (ImageView) findViewById(R.id.iv_behaviour_declare_info);
        cancelIcon = (ImageView) findViewById(R.id.iv_behaviour_declare_cancel);
    }

    @Override
    public boolean OnChildClick(View view) {
        int id = (Integer) view.getTag();
        switch (id) {
            case DzhHeader.TAG_BACK: {// 返回按钮
                finish();
            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "公司行为";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader h) {
        header = h;
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_behaviour_declare_layout);
        initViews();
        // setupIcons must follow initViews, because it sets images and visibility on the views
        // looked up there.
        setupIcons();
        setListeners();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Bundle bundle = new Bundle();
        if (id == R.id.iv_behaviour_declare) {// 公司行为申报栏目
            String[][]  mAccount = getAccounts(shShzType);

            // Accounts are read lazily as on the declare screen. If the list is still null or
            // empty, no account keys are put and BehaviorInfo receives only the market type.
            if (mAccount == null) {
                // 没有股东账号时先对菜单重新分类再获取
                GgtTradeMenu.classifyMenuItems();
                mAccount = getAccounts(shShzType);
            }

            if (mAccount != null && mAccount.length > 0) {
                // Only the first row is passed, split into account type and account number.
                bundle.putString("AccountType", mAccount[0][0]);
                bundle.putString("AccountCode", mAccount[0][1]);
            }
            bundle.putInt("sh_sz_type", shShzType); // 深港通类型
            startScreen(BehaviorInfo.class, bundle);
        } else if (id == R.id.iv_behaviour_declare_info) {// 公司行为申报结果
            // The result and cancel entries differ only in id_Mark (12776 here, 6 for cancel) and
            // name_Mark; mark_type is 1 for both.
            bundle.putInt("id_Mark", 12776);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", shShzType); // 深港通类型
            bundle.putString("name_Mark", "公司行为申报结果");
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (id == R.id.iv_behaviour_declare_cancel) {// 公司行为申报撤销
            bundle.putInt("id_Mark", 6);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", shShzType); // 深港通类型
            bundle.putString("name_Mark", getResources()
                    .getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL));
            startScreen(GgtQuiryActivity.class, bundle);
        }
    }

    /** 沪港通（0，市场17）或深港通（其他，市场21）的股东账号；未分类时为 null */
    private String[][] getAccounts(int type) {
        // Any value other than 0 maps to the market 21 list here, while BehaviorDeclareNew maps
        // only 1 to it.
        return type == 0 ? GgtTradeMenu.type17Items : GgtTradeMenu.type21Items;
    }
}
