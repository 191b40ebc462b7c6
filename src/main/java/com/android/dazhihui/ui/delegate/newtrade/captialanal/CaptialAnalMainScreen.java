package com.android.dazhihui.ui.delegate.newtrade.captialanal;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.analysis.StockDetailHost;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The capital analysis of the trade assistant: its pages (StockDetailHost) under the header, which
 * shows the page's name and the date range its data covers. Back first leaves a stock's detail; the
 * screen closes when the trade login is gone.
 */
public class CaptialAnalMainScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    private TextView dateView;
    private StockDetailHost host;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.captial_anal_main_layout);
        header = (DzhHeader) findViewById(R.id.main_header);
        dateView = (TextView) findViewById(R.id.tv_date_range);
        header.setup(this, this);
        host = new StockDetailHost();
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, host, "host").commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TradeUtils.isLoggedIn()) {
            finish();
        }
    }

    /** The capital page's name and the date range it covers (null when there is none to show). */
    public void updateDateRange(String title, String range) {
        updateDateText(title, range);
    }

    /** A page's name and the date range it covers (null when there is none to show). */
    public void updateDateText(String title, String range) {
        if (header != null) {
            header.setTitle(title);
        }
        dateView.setText(range != null ? range : "");
        dateView.setVisibility(range != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && host != null && host.mode == 1) {
            host.setMode(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "资金分析";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View view) {
        if ((Integer) view.getTag() == 0) {
            finish();
        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null && header != null) {
            header.changeLookFace(lookFace);
        }
    }
}
