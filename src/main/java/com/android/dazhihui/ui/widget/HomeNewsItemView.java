/*
 * Home-screen news block that inflates a layout with a title, icon, divider, list and a "more"
 * button and adds it to itself. The host supplies the list adapter, the more-link URL and the
 * title/icon key; tapping "more" opens MoreNewsListScreen with that URL and the current title.
 * refreshTheme compares the app's current look with the cached one and repaints only on a change,
 * and each repaint also makes the list adapter redraw its rows.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;

public class HomeNewsItemView extends RelativeLayout {
    /**
     * Sent to MoreNewsListScreen as "url"; null until setMoreUrl is called.
     */
    private String moreUrl;
    private Context context;
    /**
     * Theme last applied through refreshTheme or resetTheme; it starts null, so the first
     * refreshTheme call applies whatever look the app reports.
     */
    private LookFace currentTheme;
    private View divider;
    private NoScrollListView newsList;
    private ImageView iconView;
    private TextView moreButton;
    private View rootView;
    private TextView titleText;

    public HomeNewsItemView(Context context) {
        super(context);
        initView(context);
    }

    public HomeNewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated without a parent and then added, so the layout root's own layout parameters are
        // not applied.
        this.rootView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.home_news_item, null);
        this.titleText = (TextView) this.rootView.findViewById(R.id.home_news_name);
        this.moreButton = (TextView) this.rootView.findViewById(R.id.home_news_more_button);
        this.divider = this.rootView.findViewById(R.id.divider);
        this.iconView = (ImageView) this.rootView.findViewById(R.id.research_img);
        this.moreButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeNewsItemView.this.openMoreNews();
                    }
                });
        this.newsList = (NoScrollListView) this.rootView.findViewById(R.id.home_news_list);
        addView(this.rootView);
    }

    protected void openMoreNews() {
        // The activity is started from the context given at construction; the extras carry type 1
        // and the title currently shown.
        Intent intent = new Intent(this.context, MoreNewsListScreen.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", this.moreUrl);
        bundle.putInt("type", 1);
        bundle.putString("name", this.titleText.getText().toString());
        intent.putExtras(bundle);
        this.context.startActivity(intent);
    }

    public void resetTheme() {
        // Forces the cached theme to WHITE, but applyTheme still paints from the app's current
        // look, so a later refreshTheme repaints if that look differs from WHITE.
        this.currentTheme = LookFace.WHITE;
        applyTheme();
    }

    /**
     * Requires setListAdapter to have been called with a BaseAdapter, since it ends by notifying
     * that adapter so rows redraw in the new colors.
     */
    public void applyTheme() {
        // The dark branch uses fixed color values; the other branch takes its colors from
        // resources.
        if (AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
            this.divider.setBackgroundColor(-15523028);
            this.titleText.setTextColor(-2694931);
            this.rootView.setBackgroundColor(-14275272);
            this.moreButton.setTextColor(-7105387);
        } else {
            this.divider.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_grey));
            this.titleText.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
            this.rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
            this.moreButton.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
        }
        ((BaseAdapter) this.newsList.getAdapter()).notifyDataSetChanged();
    }

    public void setListAdapter(BaseAdapter adapter) {
        this.newsList.setAdapter(adapter);
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public void setTitleAndIcon(String iconTypeTitle, String iconType) {
        this.titleText.setText(iconTypeTitle);
        // iconType must be non-null; any key other than the three listed gets the fallback
        // drawable.
        if (iconType.equals("rdxw")) {
            this.iconView.setImageResource(R.drawable.blackfire);
        } else if (iconType.equals("jbgg")) {
            this.iconView.setImageResource(R.drawable.jbgg);
        } else if (iconType.equals("jh")) {
            this.iconView.setImageResource(R.drawable.chance);
        } else {
            this.iconView.setImageResource(R.drawable.none);
        }
    }

    public void refreshTheme() {
        // Skipping when the look is unchanged avoids a repaint and a redraw of every list row.
        if (this.currentTheme != AppConfig.getInstance().getLookFace()) {
            this.currentTheme = AppConfig.getInstance().getLookFace();
            applyTheme();
        }
    }
}
