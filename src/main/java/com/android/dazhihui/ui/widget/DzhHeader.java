/*
 * A title bar whose child views carry the TAG_* integers as tags, with every tap routed through
 * one onClick. In setup, a creator fills a fresh TitleConfig in createTitleObj and a click handler
 * is chosen. applyConfig then turns the config into visibility and content, and getTitle hands the
 * finished bar back. createWithTabs adds MyRadioButton tabs to the radio group, and checkTab
 * switches them after asking two veto listeners. The refreshing and moreRefresh flags decide
 * whether the progress bar takes the place of the more icon or the right icon, and changeLookFace
 * sets colors from the look face.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.List;

/**
 * 标题栏：按 {@link TitleConfig#style} 的标志位显示返回键、标题（或分段标签）、更多图标与右侧图标/文字。
 * 每个可点击的子控件以 Integer 作为 tag：0 返回，1 标题，2 更多，3 右侧按钮；点击交给
 * {@link TitleConfig#listener}，未设时交给实现了 TitleListener 的建立方。
 */
public class DzhHeader extends RelativeLayout implements View.OnClickListener {
    /** 左侧返回键 */
    public static final int STYLE_BACK = 0x08;
    /** 左侧关闭键（与返回键同为 tag 0） */
    public static final int STYLE_CLOSE = 0x04;
    /** 标题文字 */
    public static final int STYLE_TITLE = 0x20;
    /** 分段标签（替代标题文字；有标签时总是显示） */
    public static final int STYLE_TABS = 0x80;
    /** 标题下的副标题 */
    public static final int STYLE_SUB_TITLE = 0x100;
    /** "更多"图标，tag 2 */
    public static final int STYLE_MORE = 0x800;
    /** 右侧图标，tag 3 */
    public static final int STYLE_RIGHT_IMAGE = 0x2000;
    /** 右侧文字按钮，tag 3 */
    public static final int STYLE_RIGHT_TEXT = 0x4000;

    /**
     * Integer tags on the child views; onClick's handler reads v.getTag() to tell which one was
     * tapped.
     */
    public static final int TAG_BACK = 0;
    public static final int TAG_TITLE = 1;
    public static final int TAG_MORE = 2;
    public static final int TAG_RIGHT = 3;

    /** 标题栏的配置，由 {@link ChildClickListener#createTitleObj} 填写。 */
    public static class TitleConfig {
        /**
         * Bit mask of STYLE_* values; applyConfig reads only the BACK, CLOSE and MORE bits, and
         * the other views follow their config fields.
         */
        public int style;
        /** 首页等的标题模式 */
        public int mode;
        public String title;
        public String subTitle;
        public String rightText;
        public Drawable rightImage;
        public Drawable moreImage;
        public Drawable background;
        public boolean showSubtitle = true;
        /**
         * Passed to setEnabled; while disabled, onClick ignores every tap.
         */
        public boolean enabled = true;
        /**
         * Receives child taps; when null, a back tap finishes the Activity context and other taps
         * are dropped.
         */
        public TitleListener listener;
        public CheckedChangeListener tabListener;
        public Context context;
        /** 点击标题时弹出的列表 */
        public BaseAdapter popupAdapter;
        public AdapterView.OnItemClickListener popupItemClickListener;
    }

    /** 标题栏子控件的点击，v 的 tag 为 Integer。返回 true 表示已处理。 */
    public interface TitleListener {
        /**
         * onClick ignores the returned value.
         */
        boolean OnChildClick(View v);
    }

    public interface HeaderListener extends TitleListener {
    }

    public interface OnChildClickListener extends TitleListener {
    }

    public interface OnHeaderButtonClickListener extends TitleListener {
    }

    /** 建立标题栏的一方：先填写配置，建好后拿到标题栏。 */
    public interface ChildClickListener {
        void createTitleObj(Context context, TitleConfig config);

        void getTitle(DzhHeader header);
    }

    public interface TitleCreator extends ChildClickListener {
    }

    public interface OnClickListener extends ChildClickListener {
    }

    public interface TitleProvider extends ChildClickListener {
    }

    public interface TitleCallback extends ChildClickListener {
    }

    /** 分段标签切换 */
    public interface CheckedChangeListener {
        void onCheckedChanged(CompoundButton button, int index, boolean checked);
    }

    /** 切换分段标签前询问，返回 false 不切换 */
    public interface BeforeCheckedChangeListener {
        boolean canChange(MyRadioButton button);
    }

    /** 标签换选中样式前询问，返回 false 不切换 */
    public interface RbBgChangeListener extends BeforeCheckedChangeListener {
    }

    private Context mContext;
    private ChildClickListener childClickListener;
    /**
     * Replaced by every setup call, so a TitleConfig taken from getTitleObj earlier stops
     * affecting the bar.
     */
    private TitleConfig config = new TitleConfig();
    private LookFace lookFace = LookFace.BLACK;
    private boolean moreRefresh;
    private boolean refreshing;
    /**
     * Index of the checked tab, -1 when none; createWithTabs resets it.
     */
    private int currentTab = -1;
    /**
     * Once set, it hides subtitle, more and right views at the end of every applyConfig; no method
     * here clears it.
     */
    private boolean simpleStyle;
    private CheckedChangeListener checkedChangeListener;
    private BeforeCheckedChangeListener beforeCheckedChangeListener;
    private BeforeCheckedChangeListener rbBgChangeListener;

    private TextView leftView;
    private TextView titleView;
    private TextView subTitleView;
    private RadioGroup tabGroup;
    private ImageView moreView;
    private ImageView rightView;
    private TextView rightTextView;
    private ProgressBar progressBar;

    public DzhHeader(Context context) {
        this(context, null);
    }

    /** A header laid out at wrap_content keeps the title bar's height instead of filling its parent. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any height spec that is not EXACTLY, whether AT_MOST or UNSPECIFIED, becomes exactly the
        // cheader_height dimension.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.cheader_height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public DzhHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attached to this layout, so the inflated views become its children and findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.dzh_header, this, true);
        leftView = (TextView) findViewById(R.id.head_left);
        titleView = (TextView) findViewById(R.id.head_title);
        subTitleView = (TextView) findViewById(R.id.head_sub_title);
        tabGroup = (RadioGroup) findViewById(R.id.head_tabs);
        moreView = (ImageView) findViewById(R.id.head_more);
        rightView = (ImageView) findViewById(R.id.head_right);
        rightTextView = (TextView) findViewById(R.id.head_right_text);
        progressBar = (ProgressBar) findViewById(R.id.head_progress);
        leftView.setTag(TAG_BACK);
        titleView.setTag(TAG_TITLE);
        moreView.setTag(TAG_MORE);
        // The right image and the right text share TAG_RIGHT, so handlers cannot tell them apart
        // by tag.
        rightView.setTag(TAG_RIGHT);
        rightTextView.setTag(TAG_RIGHT);
        leftView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        // 48dp is applied only when neither attributes nor the layout already gave a minimum
        // height.
        if (getMinimumHeight() == 0) {
            setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    getResources().getDisplayMetrics()));
        }
        // Colors start from the default BLACK face, with no tabs yet.
        changeLookFace(lookFace);
    }

    /**
     * 由 listener 填写配置并按配置显示，然后把标题栏交给 listener。
     */
    public void setup(Context context, ChildClickListener listener) {
        mContext = context;
        // The old click handler is carried over only when the same creator is set up again (as
        // refresh does), so one set with setOnHeaderButtonClickListener survives unless
        // createTitleObj supplies its own.
        TitleListener previous = listener == childClickListener ? config.listener : null;
        childClickListener = listener;
        config = new TitleConfig();
        if (listener != null) {
            listener.createTitleObj(context, config);
        }
        if (config.listener == null && previous != null) {
            config.listener = previous;
        }
        // 没有另设点击处理时，由建立标题栏的页面自己（它实现 TitleListener 时）处理子控件的点击
        if (config.listener == null && listener instanceof TitleListener) {
            config.listener = (TitleListener) listener;
        }
        // The config is applied before getTitle, so the creator receives a bar that already shows
        // its settings.
        applyConfig();
        if (listener != null) {
            listener.getTitle(this);
        }
    }

    /** 同 {@link #setup}，并以 tabs 作分段标签。 */
    public void createWithTabs(Context context, ChildClickListener listener, List<String> tabs) {
        setup(context, listener);
        // Tabs are cleared after setup, so the applyConfig run inside setup still saw the old tab
        // count; visibility is set again below.
        tabGroup.removeAllViews();
        currentTab = -1;
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            final MyRadioButton button = new MyRadioButton(getContext());
            button.setText(tabs.get(i));
            button.setGravity(android.view.Gravity.CENTER);
            button.setPadding(24, 0, 24, 0);
            // Each button needs a unique id for the RadioGroup to track which one is checked.
            button.setId(View.generateViewId());
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps go through checkTab so the veto listeners apply; -1 means no sub-tab.
                    checkTab(index, -1);
                }
            });
            tabGroup.addView(button, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.MATCH_PARENT));
        }
        tabGroup.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        // Recolors the new buttons; none is checked yet because currentTab is -1.
        changeLookFace(lookFace);
    }

    /** 以原来的 listener 重新取配置并刷新显示。 */
    public void refresh() {
        // Re-running setup asks the creator for a fresh config but keeps existing tabs, since only
        // createWithTabs removes them.
        if (childClickListener != null) {
            setup(mContext, childClickListener);
        } else {
            applyConfig();
        }
    }

    private void applyConfig() {
        int style = config.style;
        leftView.setVisibility((style & (STYLE_BACK | STYLE_CLOSE)) != 0 ? View.VISIBLE : View.GONE);
        // The close label appears only when CLOSE is set without BACK: style 0x04 shows it, and
        // 0x0C shows the back label.
        if ((style & STYLE_CLOSE) != 0 && (style & STYLE_BACK) == 0) {
            leftView.setText("关闭");
        } else {
            leftView.setText("返回");
        }
        // Tabs are chosen by whether the group has children, not by the STYLE_TABS bit.
        boolean tabs = tabGroup.getChildCount() > 0;
        titleView.setText(config.title == null ? "" : config.title);
        titleView.setVisibility(tabs ? View.GONE : View.VISIBLE);
        tabGroup.setVisibility(tabs ? View.VISIBLE : View.GONE);
        // The subtitle is shown only when it has text and showSubtitle is true.
        boolean sub = !TextUtils.isEmpty(config.subTitle) && config.showSubtitle;
        subTitleView.setText(config.subTitle);
        subTitleView.setVisibility(sub ? View.VISIBLE : View.GONE);
        setMoreImage(config.moreImage);
        if ((style & STYLE_MORE) == 0 && config.moreImage == null) {
            moreView.setVisibility(View.GONE);
        }
        setRightImage(config.rightImage);
        setRightText(config.rightText);
        // Without a config background, the color from changeLookFace stays.
        if (config.background != null) {
            setBackground(config.background);
        }
        setEnabled(config.enabled);
        // A null tabListener keeps any listener set earlier with setOnCheckedChangeListener.
        if (config.tabListener != null) {
            checkedChangeListener = config.tabListener;
        }
        updateProgress();
        // Done last so simple style overrides whatever the config made visible.
        if (simpleStyle) {
            subTitleView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
        }
    }

    /** 简洁样式：只有返回键和标题，不显示副标题、更多和右侧的图标与文字（在 setup 前后调用都可）。 */
    public void setSimpleStyle() {
        simpleStyle = true;
        applyConfig();
    }

    public TitleConfig getTitleObj() {
        // Returns the live object; changing it has no visible effect until applyConfig runs again.
        return config;
    }

    public void setTitle(String title) {
        // Also stored in config, so a later applyConfig without a new setup, as in setSimpleStyle,
        // keeps this title.
        config.title = title;
        titleView.setText(title == null ? "" : title);
    }

    public void setSubTitle(String subTitle) {
        config.subTitle = subTitle;
        subTitleView.setText(subTitle);
        // Unlike applyConfig, this ignores showSubtitle and simple style.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }

    /** "更多"图标；null 时隐藏。 */
    public void setMoreImage(Drawable drawable) {
        config.moreImage = drawable;
        moreView.setImageDrawable(drawable);
        // Hidden while refreshing with moreRefresh on, because the progress bar takes this slot;
        // e.g. refreshing with moreRefresh false keeps it visible.
        moreView.setVisibility(drawable != null && !(refreshing && moreRefresh) ? View.VISIBLE : View.GONE);
    }

    /** 右侧图标；null 时隐藏。 */
    public void setRightImage(Drawable drawable) {
        config.rightImage = drawable;
        rightView.setImageDrawable(drawable);
        // The mirror rule: hidden while refreshing with moreRefresh off.
        rightView.setVisibility(drawable != null && !(refreshing && !moreRefresh) ? View.VISIBLE : View.GONE);
    }

    /** "更多"图标的文字（图标本身不显示文字，作为它的说明）。 */
    public void setMoreText(String text) {
        // Only sets the accessibility description; no text is drawn.
        moreView.setContentDescription(text);
    }

    /** 右侧文字按钮；空时隐藏。 */
    public void setRightText(String text) {
        config.rightText = text;
        rightTextView.setText(text);
        rightTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** 为 true 时刷新进度显示在"更多"图标的位置，否则在右侧图标的位置。 */
    public void setMoreRefresh(boolean moreRefresh) {
        this.moreRefresh = moreRefresh;
        updateProgress();
    }

    public void startRefresh() {
        refreshing = true;
        updateProgress();
    }

    public void stopRefresh() {
        refreshing = false;
        updateProgress();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void updateProgress() {
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // Same rules as setMoreImage and setRightImage, applied again so the icons follow a change
        // of refreshing or moreRefresh.
        moreView.setVisibility(config.moreImage != null && !(refreshing && moreRefresh) ? View.VISIBLE : View.GONE);
        rightView.setVisibility(config.rightImage != null && !(refreshing && !moreRefresh) ? View.VISIBLE : View.GONE);
    }

    public void setOnHeaderButtonClickListener(TitleListener listener) {
        // The next setup replaces config; this handler is carried over only if the same creator
        // comes back and sets none.
        config.listener = listener;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setBeforeCheckedChangeListener(BeforeCheckedChangeListener listener) {
        beforeCheckedChangeListener = listener;
    }

    public void setRbBgChangeListener(RbBgChangeListener listener) {
        rbBgChangeListener = listener;
    }

    public RadioGroup getMRadioGroup() {
        return tabGroup;
    }

    public int getCurrentPostion() {
        return currentTab;
    }

    /**
     * 选中第 index 个分段标签并通知 listener；切换前询问 BeforeCheckedChangeListener 与 RbBgChangeListener，
     * 有一个拒绝就保持原标签。
     * sub 为子标签，-1 表示没有。
     */
    public void checkTab(int index, int sub) {
        // Indexes outside the current tabs are ignored.
        if (index < 0 || index >= tabGroup.getChildCount()) {
            return;
        }
        MyRadioButton button = (MyRadioButton) tabGroup.getChildAt(index);
        // Vetoes are asked only when switching to another tab; since && binds tighter than ||, a
        // false from either listener blocks the switch.
        if (index != currentTab && (beforeCheckedChangeListener != null && !beforeCheckedChangeListener.canChange(button)
                || rbBgChangeListener != null && !rbBgChangeListener.canChange(button))) {
            // A tapped radio button may already have checked itself, so the old tab is checked
            // again, or the tapped one is unchecked when no tab was current.
            if (currentTab >= 0) {
                ((RadioButton) tabGroup.getChildAt(currentTab)).setChecked(true);
            } else {
                button.setChecked(false);
            }
            return;
        }
        currentTab = index;
        button.setChecked(true);
        // Recolors so the new tab gets the inverted colors.
        changeLookFace(lookFace);
        if (checkedChangeListener != null) {
            // Also called when the current tab is tapped again, since no veto applies then.
            checkedChangeListener.onCheckedChanged(button, index, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        // With a popupAdapter, a title tap opens the popup and is still passed on to the listener.
        if (v == titleView && config.popupAdapter != null) {
            showPopup(v);
        }
        if (config.listener != null) {
            config.listener.OnChildClick(v);
        } else if (v == leftView && mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    private void showPopup(View anchor) {
        // A new popup is built on each tap, anchored to the tapped view.
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(anchor);
        popup.setAdapter(config.popupAdapter);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the item click is forwarded.
                popup.dismiss();
                if (config.popupItemClickListener != null) {
                    config.popupItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        popup.show();
    }

    /** 按全局的界面风格刷新。 */
    public void refreshLookFace() {
        changeLookFace(AppConfig.getInstance().getLookFace());
    }

    public void changeLookFace(LookFace face) {
        // A null face is ignored and the previous face stays.
        if (face == null) {
            return;
        }
        lookFace = face;
        // WHITE gives a blue bar; any other face gives the dark bar, and all text stays white.
        int bg = face == LookFace.WHITE ? 0xFF3B7BD5 : 0xFF1A2026;
        int text = 0xFFFFFFFF;
        // A config background takes priority over the face color.
        if (config.background == null) {
            setBackgroundColor(bg);
        }
        leftView.setTextColor(text);
        titleView.setTextColor(text);
        subTitleView.setTextColor(0xCCFFFFFF);
        rightTextView.setTextColor(text);
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            RadioButton b = (RadioButton) tabGroup.getChildAt(i);
            boolean checked = i == currentTab;
            // The checked tab is inverted, with a white background and text in the bar color; the
            // other tabs use white text on the bar color.
            b.setTextColor(checked ? bg : text);
            b.setBackgroundColor(checked ? text : bg);
        }
    }

    public LookFace getLookFace() {
        return lookFace;
    }
}
