/*
 * Shows a page in a BaseWebFragment built from the launch extras, under a header titled by the
 * "names" extra. Header tag 0 closes the screen and tag 3 reloads the page. The read button
 * returns RESULT_OK with the launching intent. The back key walks the web history before closing.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseWebFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OfferRepurchaseAgreementActivity extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private BaseWebFragment browserFragment;
    private DzhHeader header;
    private Button readButton;
    private String title;

    @Override
    public boolean OnChildClick(View v) {
        // Every branch returns false; any tag other than 0 and 3 does nothing.
        int id = ((Integer) v.getTag()).intValue();
        if (id == 0) {
            finish();
            return false;
        } else if (id != 3) {
            return false;
        } else {
            this.browserFragment.refresh();
            return false;
        }
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.title = this.title;
        titleConfig.style = 8232;
        titleConfig.listener = this;
        titleConfig.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public void getTitle(DzhHeader header2) {
        this.header = header2;
    }

    @Override
    protected void init(Bundle icicle) {
        setContentView(R.layout.offerrepurchase_agreement_layout);
        // The extras are used without a null check, so the activity must be started with them.
        Bundle bundle = getIntent().getExtras();
        this.title = bundle.getString("names");
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.browserFragment = BaseWebFragment.newInstance(bundle);
        this.browserFragment.setTitleVisible(false);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.flContent, this.browserFragment, "browserFragment");
        trans.commit();
        this.readButton = (Button) findViewById(R.id.btnRead);
        this.readButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // -1 is Activity.RESULT_OK, and the original intent is sent back unchanged.
                OfferRepurchaseAgreementActivity.this.setResult(-1, OfferRepurchaseAgreementActivity.this.getIntent());
                OfferRepurchaseAgreementActivity.this.finish();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.browserFragment == null || this.browserFragment.getWebView() == null) {
            return super.onKeyDown(keyCode, event);
        }
        WebView mWebView = this.browserFragment.getWebView();
        // Key code 4 is KeyEvent.KEYCODE_BACK. It goes back in the page history only while there
        // is history; otherwise the default back handling runs.
        if (keyCode != 4 || !mWebView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        mWebView.goBack();
        return true;
    }
}
