/*
 * Shows a screen with a header and one block of text, both taken from the launching intent's
 * extras. init reads the "title" and "str" extras, inflates the layout and sets up the header with
 * this activity as its title and click listener. The header then gets its title from the title
 * field, and its back child closes the screen. The search key opens the stock search screen.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

public class TradeTextNew extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    /**
     * Stays null when the intent has no "str" extra, and the TextView then keeps its layout text.
     */
    private String text = null;
    private String title;

    @Override
    public boolean OnChildClick(View v) {
        // Only the header child tagged 0 closes the screen; every click returns false.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = this.title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void init(Bundle bundle) {
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            // The "" default keeps title non-null whenever extras exist; without extras it stays
            // null.
            this.title = bd.getString("title", "");
            this.text = bd.getString("str");
        }
        View mLayout = LayoutInflater.from(this).inflate(R.layout.trade_text, null);
        mLayout.setBackgroundColor(getResources().getColor(R.color.white));
        setContentView(mLayout);
        this.header = (DzhHeader) mLayout.findViewById(R.id.addTitle);
        // The title is read before setup, so it is already set when the header asks for it.
        this.header.setup(this, this);
        TextView textView = (TextView) mLayout.findViewById(R.id.show);
        if (this.text != null) {
            textView.setText(this.text);
        }
        textView.setTextSize(20.0f);
        textView.setTextColor(getResources().getColor(R.color.list_time));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens the stock search screen
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startScreen(SearchStockScreen.class);
        }
        // The key is still passed to the base handler after the search screen starts.
        return super.onKeyDown(keyCode, event);
    }
}
