/*
 * Vote menu for one Hong Kong connect market, set by the "sh_sz_type" extra. init sets the layout,
 * finds the views, reads the extra and then binds both icons to onClick. The declare icon opens
 * VoteInfo with the first shareholder account that GgtTradeMenu holds for the market, filling
 * those lists on demand. The result icon opens GgtQuiryActivity with a query id chosen by the app
 * flag and market.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.VoteInfo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * Description : 投票申报主界面
 */
public class VoteDeclareMenu extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, View.OnClickListener {

    private DzhHeader header;


    /*
     * 0：沪港通，1：深港通
     */
    private int shSzType;

    private ImageView voteDeclareIcon;//投票申报
    private ImageView voteDeclareInfoIcon;//投票结果查询


    /**
     * 读取EXTR，获得type
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shSzType = bundle.getInt("sh_sz_type");
        }
    }


    private void bindClickListeners() {

        voteDeclareIcon.setOnClickListener(this);
        voteDeclareInfoIcon.setOnClickListener(this);

    }


    /**
     * Must run after setContentView, because the icons looked up here are what bindClickListeners
     * attaches to.
     */
    private void initViews() {
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);

        voteDeclareIcon = (ImageView) findViewById(R.id.iv_vote_declare);
        voteDeclareInfoIcon = (ImageView) findViewById(R.id.iv_vote_declare_info);

    }

    @Override
    public boolean OnChildClick(View view) {
        boolean canSwitch = false;
        // Only header tag 0 closes the screen, and the method always returns false.
        int id = (Integer) view.getTag();
        if (id == 0) {
            finish();// 返回
        }
        return canSwitch;
    }

    @Override
    protected void changeLookFace(LookFace style) {
        super.changeLookFace(style);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        title.style = 40;

        title.title = "投票";
        title.listener = this;

    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Views are found before the listeners are bound; shSzType is read before any click can
        // use it.
        super.init(savedInstanceState);
        setContentView(R.layout.trade_vote_declare_layout);
        initViews();
        readIntentExtras();
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One bundle serves whichever branch matches; an id matching neither icon starts nothing.
        Bundle bundle = new Bundle();

        if (id == R.id.iv_vote_declare) {

            String[][] accounts = getHkAccounts(shSzType);
            // When the account lists are still null, classifyMenuItems is asked to fill them and
            // the lookup is retried once. If they remain null or empty, VoteInfo opens without
            // AccountType or AccountCode.
            if (accounts == null) {
                GgtTradeMenu.classifyMenuItems();
                accounts = getHkAccounts(shSzType);
            }
            if (accounts != null) {
                if (accounts.length > 0) {
                    // Only the first account row is used: [0][0] goes out as AccountType and
                    // [0][1] as AccountCode.
                    bundle.putString("AccountType", accounts[0][0]);
                    bundle.putString("AccountCode", accounts[0][1]);
                }
            }

            bundle.putInt("sh_sz_type", shSzType);
            startScreen(VoteInfo.class, bundle);

        } else if (id == R.id.iv_vote_declare_info) {
            // Flag 8646 combined with market 1 uses id_Mark 3; every other case uses 12774.
            if (AppConfig.getFlag() == 8646 && shSzType == 1) {
                bundle.putInt("id_Mark", 3);
            } else {
                bundle.putInt("id_Mark", 12774);
            }
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", shSzType);
            bundle.putString("name_Mark", this.getResources().getString(R.string.SH_AND_HK_VOTE_RESULT));
            startScreen(GgtQuiryActivity.class, bundle);
        }

    }

    /** 沪港通（0，市场17）或深港通（其他，市场21）的股东账号；未分类时为 null */
    private String[][] getHkAccounts(int type) {
        return type == 0 ? GgtTradeMenu.type17Items : GgtTradeMenu.type21Items;
    }
}
