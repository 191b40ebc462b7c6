/*
 * Holds one shared colour palette for the linkage screens and exposes it through the
 * HeaderPriceView.ColorPicker and DisplayConfig getters. The static instance is built on first use
 * of the class. Its constructor sets starting values and then calls applyStyle with the configured
 * look face, which loads the white or dark set, partly from app resources. applyStyle changes the
 * shared object in place and returns it, so every holder of getInstance, and of the array from
 * getPriceColors, sees the new colours after a look-face change.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import android.content.res.Resources;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.DisplayConfig;
import com.android.dazhihui.ui.widget.linkage.HeaderPriceView;

public class LinkageColorStyle implements HeaderPriceView.ColorPicker, DisplayConfig {

    private static final LinkageColorStyle instance;
    private int backgroundColor;
    private int cursorLineColor;
    private int labelTextColor;
    private int downColor;
    private int fallingColor;
    private int flatColor;
    /**
     * Ten level colours. applyStyle writes all ten slots of this same array in both branches, and
     * getPriceColors returns the array itself, so its length stays ten and callers see every
     * update.
     */
    private int[] levelColors;
    private int minuteBgColor;
    private int minuteLineColor;
    private int nameColor;
    private int risingColor;
    private int volumeFallColor;
    private int titleTextColor;
    private int upColor;
    private int volumeRiseColor;

    static {
        instance = new LinkageColorStyle();
    }

    public LinkageColorStyle() {
        // These are starting values only: applyStyle runs last and sets each of these fields again
        // for the current look face.
        this.levelColors = new int[]{-1, -409087, -65281, -16711936, -12686651, -3770608, -1, -409087, -65281, -16711936};
        this.upColor = -1369560;
        this.downColor = -11753174;
        this.volumeRiseColor = -840230360;
        this.volumeFallColor = -850613974;
        this.labelTextColor = -5127978;
        this.cursorLineColor = -1;
        // This call reads resources through DzhApplication.getInstance(), so the first use of the
        // class, which runs the static initializer, needs the application object to exist already.
        this.applyStyle(AppConfig.getInstance().getLookFace());
    }

    public static LinkageColorStyle getInstance() {
        return LinkageColorStyle.instance;
    }

    @Override
    public int colorOf(final float refLevel) {
        if (refLevel == 0.0f) {
            return this.flatColor;
        }
        if (refLevel > 0.0f) {
            return this.risingColor;
        }
        return this.fallingColor;
    }

    @Override
    public int getCursorLineColor() {
        return this.cursorLineColor;
    }

    @Override
    public int defaultColor() {
        // backgroundColor is loaded by applyStyle from the same resource as titleTextColor, and
        // LinkageDisplayBuilder uses it to clear range rows.
        return this.backgroundColor;
    }

    public int getTitleTextColor() {
        return this.titleTextColor;
    }

    public int getNameColor() {
        return this.nameColor;
    }

    public int getFallingColor() {
        return this.fallingColor;
    }

    @Override
    public int getUpColor() {
        return this.upColor;
    }

    @Override
    public int getVolumeRiseColor() {
        return this.volumeRiseColor;
    }

    public int getMinuteLineColor() {
        return this.minuteLineColor;
    }

    public int getMinuteBgColor() {
        return this.minuteBgColor;
    }

    @Override
    public int getDownColor() {
        return this.downColor;
    }

    @Override
    public int getVolumeFallColor() {
        return this.volumeFallColor;
    }

    @Override
    public int[] getPriceColors() {
        return this.levelColors;
    }

    @Override
    public int getLabelTextColor() {
        return this.labelTextColor;
    }

    /**
     * Only LookFace.WHITE selects the first set; every other value, null included, takes the dark
     * set. Rising, falling and flat colours are the same in both sets. Name, up, down, volume,
     * label, cursor and minute colours differ, as do some of the level colours.
     */
    public LinkageColorStyle applyStyle(final LookFace lookFace) {
        final Resources resources = DzhApplication.getInstance().getResources();
        if (lookFace == LookFace.WHITE) {
            this.backgroundColor = resources.getColor(R.color.white_style_text_black);
            this.titleTextColor = resources.getColor(R.color.white_style_text_black);
            this.risingColor = -1099463;
            this.fallingColor = -14767026;
            this.flatColor = -6710887;
            this.nameColor = -16777216;
            this.levelColors[0] = -13421773;
            this.levelColors[1] = -28416;
            this.levelColors[2] = -14916105;
            this.levelColors[3] = -3462763;
            this.levelColors[4] = -16611403;
            this.levelColors[5] = -45232;
            this.levelColors[6] = -12661393;
            this.levelColors[7] = -3640052;
            this.levelColors[8] = -14296577;
            this.levelColors[9] = -9829707;
            this.upColor = -1900544;
            this.downColor = -14901175;
            this.volumeRiseColor = -1900544;
            this.volumeFallColor = -14901175;
            this.labelTextColor = -13421773;
            this.cursorLineColor = -12686651;
            // The minute line colour comes from a per-look resource, while the minute background
            // is a fixed value.
            this.minuteLineColor = resources.getColor(R.color.minute_bg_line_color_white);
            this.minuteBgColor = -24064;
        } else {
            this.backgroundColor = resources.getColor(R.color.black_style_text_white);
            this.titleTextColor = resources.getColor(R.color.black_style_text_white);
            this.risingColor = -1099463;
            this.fallingColor = -14767026;
            this.flatColor = -6710887;
            this.nameColor = -1;
            this.levelColors[0] = -1775106;
            this.levelColors[1] = -28416;
            this.levelColors[2] = -12935681;
            this.levelColors[3] = -3462763;
            this.levelColors[4] = -16611403;
            this.levelColors[5] = -45232;
            this.levelColors[6] = -12661393;
            this.levelColors[7] = -4823552;
            this.levelColors[8] = -14296577;
            this.levelColors[9] = -6940943;
            this.upColor = -2409662;
            this.downColor = -16608458;
            this.volumeRiseColor = -841270462;
            this.volumeFallColor = -855469258;
            this.labelTextColor = -5127978;
            this.cursorLineColor = -1;
            this.minuteLineColor = resources.getColor(R.color.minute_bg_line_color);
            this.minuteBgColor = -526064;
        }
        return this;
    }
}
