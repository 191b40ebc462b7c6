/*
 * Shows the shareholder-meeting voting menu and routes each of its three image entries to the next
 * screen. init inflates the layout, looks up the header and images, makes the password-service
 * entry visible for some app flag values, and only then binds the click listeners. The vote entry
 * opens the meeting choice screen. The query entry opens either VoteResultScreen or the generic
 * trade query screen, depending on the app flag. The password entry opens PasswordService, or
 * shows a trade prompt for one flag while logged in.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 股东大会
 */
public class VoteMenu extends DelegateBaseActivity implements View.OnClickListener,
        DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
    /**
     * Set in initViews and replaced whenever the header calls getTitle; changeLookFace
     * dereferences it, so it must be non-null by then.
     */
    private DzhHeader header;

    private ImageView imgVote, imgVoteQuery, imgPasswordService;

    @Override
    public void init(Bundle bundle) {
        // initViews must run before showPasswordServiceEntry and bindClickListeners, because both
        // dereference the views it looks up.
        super.init(bundle);
        setContentView(R.layout.votemenu_layout);
        initViews();
        showPasswordServiceEntry();
        bindClickListeners();
    }

    /**
     * Only ever switches the entry to VISIBLE for the listed flag values; for any other flag it
     * keeps the visibility the layout gives it.
     */
    private void showPasswordServiceEntry() {
        // 仅部分版本显示密码服务入口
        if (AppConfig.getFlag() == 8662 ||
                AppConfig.getFlag() == 8657 ||
                AppConfig.getFlag() == 8660 ||
                AppConfig.getFlag() == 8628 ||
                AppConfig.getFlag() == 8646 ||
                AppConfig.getFlag() == 8659 ||
                AppConfig.getFlag() == 8650 ||
                AppConfig.getFlag() == 8642 ||
                AppConfig.getFlag() == 8626
                ) {
            imgPasswordService.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        imgVote.setOnClickListener(this);
        imgVoteQuery.setOnClickListener(this);
        imgPasswordService.setOnClickListener(this);
        // Registers this activity as both the header listener and the child-click listener, so the
        // header can reach createTitleObj and OnChildClick.
        header.setup(this, this);
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.addTitle);
        imgVote = (ImageView) findViewById(R.id.img_vote);
        imgVoteQuery = (ImageView) findViewById(R.id.img_vote_query);
        imgPasswordService = (ImageView) findViewById(R.id.img_password_service);
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        String title = getResources().getString(R.string.TradeMenu_VoteShareholderMeeting);
        titleConfig.style = 40;
        titleConfig.title = title;
        titleConfig.listener = this;
    }

    @Override
    public boolean OnChildClick(View view) {
        // The unboxing cast needs every clicked child to carry an Integer tag. Tag 0 closes the
        // screen, other tags do nothing, and false is always returned.
        int tag = (Integer) view.getTag();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_vote) {
            startActivity(VoteShareholderMeetingChioceScreen.class);
        } else if (v.getId() == R.id.img_vote_query) {
            // Flag 8617 gets the tabbed result screen. Every other flag opens the generic query
            // screen with id mark 12886, the same category VoteResultScreen gives its first tab.
            if (AppConfig.getFlag() == 8617) {
                startActivity(VoteResultScreen.class);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 12886);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", "");
                this.startScreen(TradeQueryActivity.class, bundle);
            }
        } else if (v.getId() == R.id.img_password_service) {
            // Flag 8628 with loginState 1 shows promptTrade with an empty message instead of
            // opening PasswordService; any other combination opens PasswordService.
            if (AppConfig.getFlag() == 8628 && TradeUtils.loginState == 1) {
                promptTrade("");
            } else {
                startActivity(PasswordService.class);
            }
        }
    }
}
