/*
 * Draws the minute-chart volume bars. There is one bar per main-session sample, then one per
 * Stock3301Vo item for extended stocks, each scaled against the largest volume. A bar is coloured
 * up when its price is at or above the previous price. In portrait it also writes the maximum
 * volume at the top and, for types other than 0, the latest volume and current-hand volume,
 * formatted differently for extended-status and extended-trading stocks. drawContent paints the
 * background: a shaded band for the extended points, a top rule in landscape and a dotted midline.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;

/**
 * 分时成交量图
 */
public class MinChartTradeVolumnView extends MinStockChartBaseView {

    private final Rect textBounds = new Rect();
    private int[] currentPrices;
    private int downColor;
    private int kechuangBgColor;
    private int textColor;
    private int textSize;
    private int[] tradeVolumes;
    private int upColor;
    private boolean portrait = true;
    /**
     * Scale for bar heights; onDraw raises it so it also covers the Stock3301Vo maximum when
     * extended.
     */
    private int maxVolume;


    public MinChartTradeVolumnView(Context context) {
        super(context);
    }

    public MinChartTradeVolumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinChartTradeVolumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override // com.android.dazhihui.ui.widget.stockchart.MinStockChartBaseView
    protected void init() {
        // The theme is applied here, before the text size is read.
        super.init();
        applyTheme(AppConfig.getInstance().getLookFace());
        textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
    }

    @Override // com.android.dazhihui.ui.widget.stockchart.MinStockChartBaseView
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.chartContainer == null) {
            return;
        }
        this.stockVo = this.chartContainer.getDataModel();
        if (this.stockVo == null) {
            return;
        }
        if (this.stockVo.getMinData() == null) {
            return;
        }
        // No bars or text are drawn while extra mode is enabled.
        if (isExtraModeEnabled()) {
            return;
        }
        canvas.save();
        this.stockVo = this.chartContainer.getDataModel();
        if (this.stockVo == null) {
            canvas.restore();
            return;
        }
        this.tradeVolumes = this.stockVo.getTradeVolum();
        if (this.tradeVolumes == null) {
            return;
        }
        this.currentPrices = this.stockVo.getCurrentData();
        if (this.currentPrices == null) {
            return;
        }
        this.maxVolume = this.stockVo.getmMaxVol();
        int width = getWidth();
        int height = getHeight();
        int space = getPaddingLeft();
        // A zero left padding becomes 1, so bars never sit on the left edge.
        if (space == 0) {
            space = 1;
        }
        int minLength = this.stockVo.getMinLength();
        // An empty session returns before any division by the point count.
        if (minLength == 0) {
            canvas.restore();
            return;
        }
        boolean isNewHKex = Functions.isExtendedStatus(this.stockVo.getStockExtendedStatus());
        boolean equalsHK = Functions.isExtendedTradingStock(this.stockVo);
        boolean extended = isExtendedStock();


        // ====== 计算总点数，包含科创板数据 ======
        int totalPoints = this.stockVo.getMinTotalPoint();
        // Extended stocks add the extra points to the total, so the main-session bars are
        // compressed to the left to leave room.
        if (extended) {
            totalPoints += this.stockVo.getKeChuangPoint();
            // 扩展模式下，确保最大成交量能容纳 3301 数据的极值
            com.android.dazhihui.ui.model.stock.Stock3301Vo s3301 = this.stockVo.getStock3301Vo();
            this.maxVolume = Math.max(this.maxVolume, s3301.getMaxVol());
        }
        // ===================================================
        int preClose = this.stockVo.getCp();

        //先画主板的柱子
        for (int i = 0; i < minLength; i++) {
            // Integer slot position: with width 242, space 1 and 240 points, bar 0 lands at 240 *
            // 1 / 240 + 1 = 2 and bar 239 at 241.
            int x = (width - 2) * (i + 1) / totalPoints + space;
            int y = updateIndexFromTouch(this.tradeVolumes[i]);
            int color = downColor;
            // The first bar is compared with the previous close and later bars with the preceding
            // price. An equal price counts as up.
            if (i == 0) {
                if (this.currentPrices[0] - preClose >= 0) {
                    color = upColor;
                }
            } else {
                if (this.currentPrices[i] - this.currentPrices[i - 1] >= 0) {
                    color = upColor;
                }
            }
            // The current stroke width is saved and restored around the 3 px bar, so later drawing
            // keeps its width.
            float width2 = this.paint.getStrokeWidth();
            this.paint.setColor(color);
            this.paint.setStrokeWidth(3.0f);
            canvas.drawLine((float) x, (float) y, (float) x, (float) (height - 1), this.paint);
            this.paint.setStrokeWidth(width2);
        }


        // 后画科创板数据
        if (isExtendedStock() && hasStock3301Data()) {
            Stock3301Vo stock3301Vo = this.stockVo.getStock3301Vo();
            int keChuangCount = stock3301Vo.getCount();
            int minTotalPoint = this.stockVo.getMinTotalPoint();
            // 上一个有效数据，首根柱子与昨收比较
            Stock3301Vo.Item prevItem = null;
            for (int i = 0; i < keChuangCount; i++) {
                // Extra bars continue after the main-session slots. With width 242, space 1, 300
                // points and 240 main points, item 0 lands at 241 * 241 / 300 + 1 = 194, just
                // after the last main bar at 193.
                int x = (i + minTotalPoint + 1) * (width - space) / totalPoints + space;

                Stock3301Vo.Item item = stock3301Vo.getItem(i);
                // A null item draws nothing and does not replace prevItem, so the next bar
                // compares against the last non-null price.
                if (item == null) {
                    continue;
                }
                int y = updateIndexFromTouch(item.getDeltaVol());
                // Uses the previous close until an earlier non-null item exists.
                int prevPrice = (prevItem == null) ? preClose : prevItem.getPrice();
                int color = downColor;
                if (item.getPrice() - prevPrice >= 0) {
                    color = upColor;
                }

                float strokeWidth = paint.getStrokeWidth();
                paint.setColor(color);
                paint.setStrokeWidth(3.0f);
                canvas.drawLine((float) x, (float) y, (float) x, (float) (height - 1), paint);
                paint.setStrokeWidth(strokeWidth);
                prevItem = item;
            }
        }
        if (this.portrait) {
            this.paint.setTextSize((float) this.textSize);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.textColor);
            this.paint.setTextAlign(Paint.Align.LEFT);
            // The HK-style formatters are used only when maxVolume is positive; every other case
            // uses Functions.formatNumber.
            String volumeStr = String.valueOf(this.maxVolume);

            //画右边的量
            if (equalsHK && this.maxVolume > 0) {
                volumeStr = FormatHelper.formatCode(volumeStr, true);
            } else if (isNewHKex && this.maxVolume > 0) {
                volumeStr = FormatModeManager.formatVolume(volumeStr, true);
            } else {
                volumeStr = Functions.formatNumber(DataUtils.parseLongSafe(volumeStr));
            }

            // The baseline 2 − ascent puts the text's top 2 px below the view's top.
            canvas.drawText(volumeStr, (float) (getWidth() - 2), 2.0f - this.paint.getFontMetrics().ascent, this.paint);
            // 画左边的量
            if (this.stockVo.getType() == 0) {
                return;
            }
            canvas.drawText(volumeStr, (float) (space + 2), 2.0f - this.paint.getFontMetrics().ascent, this.paint);
            if (this.stockVo.getType() == 0) {
                return;
            }
            // Items are laid out left to right with a 15 px gap, each step advanced by the
            // measured width of the previous text.
            int left = (space + 2) + 15;
            this.paint.getTextBounds(volumeStr, 0, volumeStr.length(), this.textBounds);
            left += this.textBounds.width();
            String volLabel = Functions.formatVolumeLabel("量:", this.stockVo);
            canvas.drawText(volLabel, (float) left, 2.0f - this.paint.getFontMetrics().ascent, this.paint);
            this.paint.getTextBounds(volLabel, 0, volLabel.length(), this.textBounds);
            left = left + 15 + this.textBounds.width();
            if (this.tradeVolumes[minLength - 1] < 0) {
                this.tradeVolumes[minLength - 1] = 0;
            }
            String volParam = String.valueOf(this.stockVo.getLastVol());
            if (equalsHK) {
                volParam = FormatHelper.formatText(volParam, true);
            } else if (isNewHKex) {
                volParam = FormatModeManager.formatAmount(volParam, true);
            }
            canvas.drawText(volParam, (float) left, 2.0f - this.paint.getFontMetrics().ascent, this.paint);
            this.paint.getTextBounds(volParam, 0, volParam.length(), this.textBounds);
            left = left + 15 + this.textBounds.width();
            int xsVolParam = 0;
            int marketType = this.stockVo.getMarketType(); //获得市场类型
            // Extended stocks in after-hours trading take the current-hand volume from the extra
            // data. The listed market types use getmXsVol, and all others keep 0, which is still
            // drawn.
            if ((isNewHKex || equalsHK) && this.stockVo.getStock3302Vo().isAfterHoursTrading()) {
                xsVolParam = this.stockVo.getKeChuangXsVol();
            } else if (!(this.stockVo.getType() == 0) && (marketType == 1 || marketType == 0 || marketType == 11 || marketType == 14 || marketType == 12 || marketType == 13)) {
                xsVolParam = this.stockVo.getmXsVol();
            }

            // A negative current-hand volume stops drawing before its label.
            if (xsVolParam < 0) {
                return;
            }
            String str = Functions.formatVolumeLabel("现手:", this.stockVo);
            canvas.drawText(str, (float) left, 2.0f - this.paint.getFontMetrics().ascent, this.paint);
            this.paint.getTextBounds(str, 0, str.length(), this.textBounds);
            left = left + 15 + this.textBounds.width();
            String Yparam = String.valueOf(xsVolParam);

            if (equalsHK) {
                Yparam = FormatHelper.formatText(Yparam, true);
            } else if (isNewHKex) {
                Yparam = FormatModeManager.formatAmount(Yparam, true);
            }

            canvas.drawText(Yparam, (float) left, 2.0f - this.paint.getFontMetrics().ascent, this.paint);
        }
        canvas.restore();
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    /**
     * Only the background, text and extended-band colours differ between themes; both themes use
     * the same up and down colours. updateColors receives the current size before the redraw.
     */
    public void applyTheme(LookFace theme) {
        if (theme == LookFace.BLACK) {
            this.bgColor = getResources().getColor(R.color.minute_bg_line_color);
            this.textColor = getResources().getColor(R.color.minute_default_volum_text_color);
            this.downColor = getResources().getColor(R.color.minute_default_volum_low_color);
            this.upColor = getResources().getColor(R.color.minute_default_volum_up_color);
            this.kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_black);
        } else {
            this.bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
            this.textColor = getResources().getColor(R.color.minute_white_top_text);
            this.downColor = getResources().getColor(R.color.minute_default_volum_low_color);
            this.upColor = getResources().getColor(R.color.minute_default_volum_up_color);
            this.kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_white);
        }
        updateColors(getWidth(), getHeight());
        postInvalidate();
    }

    /**
     * Maps a volume to the y of its bar top. With height 102, maxVolume 1000 and volume 250,
     * barHeight is 25 and the result is 100 − 25 = 75. When maxVolume is 0 the result is
     * drawHeight, giving a bar from there to height − 1.
     */
    private int updateIndexFromTouch(int index) {
        int height = getHeight();
        int maxVol = this.maxVolume;
        int drawHeight = height - 2;
        int barHeight = (int) (index * 1.0f / maxVol * drawHeight);
        if (maxVol == 0) {
            return drawHeight;
        }
        return drawHeight - barHeight;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int top = getPaddingTop();
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int bottomPadding = getPaddingBottom();
        canvas.save();
        boolean isHKexExtChart = isExtendedStock();
        if (isHKexExtChart) {
            int totalPoints = stockVo.getMinTotalPoint();
            totalPoints += stockVo.getKeChuangPoint();
            // Marks where the extended points begin. With padding 1, width 302, 240 main points
            // and 60 extra, pointX = 1 + 299 * 240 / 300 = 240.2, and the band is shaded from
            // there to the right edge.
            float pointX = leftPadding + (width - 2 - leftPadding) * 1.0f * stockVo.getMinTotalPoint() / totalPoints;
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.kechuangBgColor);
            canvas.drawRect(pointX, 0.0f, (float) getWidth(), (float) getHeight(), this.paint);
        }

        this.paint.setColor(this.bgColor);
        this.paint.setStyle(Paint.Style.STROKE);
        float oldStrokeWidth = this.paint.getStrokeWidth();
        this.paint.setStrokeWidth((float) getResources().getDimensionPixelSize(R.dimen.dip1));
        // The top rule is drawn only when the orientation is not portrait.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            canvas.drawLine((float) leftPadding, (float) top, (float) (width - rightPadding), (float) top, this.paint);
        }

        // The midline sits halfway between the top padding and the bottom padding.
        int y = top + ((height - top) - bottomPadding) / 2;

        // Draws a dotted line: a 1 px dash every 6 px across the padded width.
        for (int i = leftPadding + 6; i < width - rightPadding; i += 6) {
            canvas.drawLine((float) i, (float) y, (float) (i + 1), (float) y, this.paint);
        }
        // The stroke width is restored here because it was changed to the dimension resource
        // above.
        this.paint.setStrokeWidth(oldStrokeWidth);
        canvas.restore();
    }
}
