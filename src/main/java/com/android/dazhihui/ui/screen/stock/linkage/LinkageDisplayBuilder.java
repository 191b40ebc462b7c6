/*
 * Turns a StockVo into the display models for the detail panel and for the five- and ten-level
 * order book. Each build method creates its model once, refills it on every call and returns the
 * same object, so callers share one instance per kind and never get a fresh copy. A range fill
 * first clears the model with the palette's default colour. It then writes a formatted price, a
 * unit-scaled volume and a price colour for each row the stock's arrays provide, and rows without
 * data stay cleared. Detail fills hand the model's label and colour arrays to StockChartDetails.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.model.stock.RangeDisplayData;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.StockChartDetails;
import com.android.dazhihui.util.FormatModeManager;

public class LinkageDisplayBuilder {
    /**
     * Eighteen labels for buildDetail. detailLabelsWithPe holds twenty labels, shares the first
     * ten, and is used by buildDetailExt.
     */
    private static final String[] detailLabels;
    private static final String[] detailLabelsWithPe;
    private RangeDisplayData fiveRangeData;
    private RangeDisplayData tenRangeData;
    private DetailDisplayData detailExtData;
    private DetailDisplayData detailData;

    public DetailDisplayData buildDetail(final StockVo stock) {
        // The model is created on the first call; later calls refill and return that same object.
        if (this.detailData == null) {
            this.detailData = new DetailDisplayData(LinkageDisplayBuilder.detailLabels);
        }
        fillDetail(stock, this.detailData);
        return this.detailData;
    }

    public RangeDisplayData buildFiveRange(final StockVo stock) {
        if (this.fiveRangeData == null) {
            this.fiveRangeData = new RangeDisplayData(RangeDisplayData.FIVE_RANGE);
        }
        fillFiveRange(stock, this.fiveRangeData);
        return this.fiveRangeData;
    }

    public DetailDisplayData buildDetailExt(final StockVo stock) {
        if (this.detailExtData == null) {
            this.detailExtData = new DetailDisplayData(LinkageDisplayBuilder.detailLabelsWithPe);
        }
        fillDetail(stock, this.detailExtData);
        return this.detailExtData;
    }

    public RangeDisplayData buildTenRange(final StockVo stock) {
        if (this.tenRangeData == null) {
            this.tenRangeData = new RangeDisplayData(RangeDisplayData.TEN_RANGE);
        }
        fillTenRange(stock, this.tenRangeData);
        return this.tenRangeData;
    }

    private void fillFiveRange(final StockVo stock, final RangeDisplayData displayData) {
        // Each source row is read as the price at index 0 and the volume at index 1. Together the
        // two loops map source row k to display row k for k from 0 to 9. With seven source rows,
        // display rows 0 to 6 are filled and rows 7 to 9 keep their cleared values.
        int i = 0;
        displayData.clear(LinkageColorStyle.getInstance().defaultColor());
        if (stock != null) {
            displayData.decimalStyle = (stock.isKStock || stock.isCyb);
            final int cp = stock.getCp();
            final int dec = stock.getmDecimalLen();
            int[][] fiveRange = stock.getMinFiveRange();
            // A null array becomes empty, so every row stays cleared instead of the loops
            // throwing.
            if (fiveRange == null) {
                fiveRange = new int[0][];
            }
            i = 0;
            while (i < 5) {
                if (i < fiveRange.length) {
                    displayData.prices[i] = NumberFormatter.formatPrice(fiveRange[i][0], dec);
                    displayData.volumes[i] = formatVolume(stock, fiveRange[i][1]);
                    displayData.priceColors[i] = NumberFormatter.getPriceColor(fiveRange[i][0], cp);
                }
                ++i;
            }
            for (i = 0; i < 5; ++i) {
                final int j = i + 5;
                if (j < fiveRange.length) {
                    displayData.prices[j] = NumberFormatter.formatPrice(fiveRange[j][0], dec);
                    displayData.volumes[j] = formatVolume(stock, fiveRange[j][1]);
                    displayData.priceColors[j] = NumberFormatter.getPriceColor(fiveRange[j][0], cp);
                }
            }
        }
    }

    // Rows 0-9 and 10-19 are filled from the level-2 range and the five-range rows.
    private void fillTenRange(final StockVo stock, final RangeDisplayData displayData) {
        // Traced through both loops, display rows 0-4 come from level-2 rows 0-4, rows 5-9 from
        // five-range rows 0-4, rows 10-14 from five-range rows 5-9 and rows 15-19 from level-2
        // rows 5-9. The model's arrays must therefore hold 20 entries. With only five five-range
        // rows, rows 10-14 stay cleared.
        int i = 0;
        displayData.clear(LinkageColorStyle.getInstance().defaultColor());
        if (stock != null) {
            displayData.decimalStyle = (stock.isKStock || stock.isCyb);
            final int[][] fiveRange = stock.getMinFiveRange();
            final int[][] level2Range = stock.getMinLevel2Range();
            final int cp = stock.getCp();
            final int dec = stock.getmDecimalLen();
            // A null source is replaced with an empty array so the length checks skip it instead
            // of throwing.
            int[][] fRange = fiveRange;
            if (fRange == null) {
                fRange = new int[0][];
            }
            int[][] level2Range2 = level2Range;
            if (level2Range2 == null) {
                level2Range2 = new int[0][];
            }
            for (i = 0; i < 10; ++i) {
                if (i < 5) {
                    if (i < level2Range2.length) {
                        displayData.prices[i] = NumberFormatter.formatPrice(level2Range2[i][0], dec);
                        displayData.volumes[i] = formatVolume(stock, level2Range2[i][1]);
                        displayData.priceColors[i] = NumberFormatter.getPriceColor(level2Range2[i][0], cp);
                    }
                } else {
                    final int j = i - 5;
                    if (j < fRange.length) {
                        displayData.prices[i] = NumberFormatter.formatPrice(fRange[j][0], dec);
                        displayData.volumes[i] = formatVolume(stock, fRange[j][1]);
                        displayData.priceColors[i] = NumberFormatter.getPriceColor(fRange[j][0], cp);
                    }
                }
            }
            for (i = 0; i < 10; ++i) {
                if (i < 5) {
                    final int j = i + 5;
                    if (j < fRange.length) {
                        final String[] prices = displayData.prices;
                        final int n = i + 10;
                        prices[n] = NumberFormatter.formatPrice(fRange[j][0], dec);
                        displayData.volumes[n] = formatVolume(stock, fRange[j][1]);
                        displayData.priceColors[n] = NumberFormatter.getPriceColor(fRange[j][0], cp);
                    }
                } else if (i < level2Range2.length) {
                    final String[] prices2 = displayData.prices;
                    final int n2 = i + 10;
                    prices2[n2] = NumberFormatter.formatPrice(level2Range2[i][0], dec);
                    displayData.volumes[n2] = formatVolume(stock, level2Range2[i][1]);
                    displayData.priceColors[n2] = NumberFormatter.getPriceColor(level2Range2[i][0], cp);
                }
            }
        }
    }

    static {
        detailLabels = new String[]{"均卖", "总卖", "均买", "总买", "委比", "量比", "内盘", "最高", "外盘", "最低", "面额", "总额", "今开", "振幅", "均价", "余额", "转价", "溢价"};
        detailLabelsWithPe = new String[]{"均卖", "总卖", "均买", "总买", "委比", "量比", "内盘", "最高", "外盘", "最低", "总手", "总额", "今开", "振幅", "均价", "换手", "市盈①", "市盈②", "涨停", "跌停"};
    }

    private static String formatVolume(final StockVo stock, final int volume) {
        // Decodes the packed volume, multiplies it by the stock's unit from StockVo.getUnit, and
        // passes the product as text to FormatModeManager.formatVolume.
        return FormatModeManager.formatVolume(String.valueOf(NumberFormatter.decodeVolume(volume) * StockVo.getUnit(stock)), false);
    }

    private void fillDetail(final StockVo stock, final DetailDisplayData displayData) {
        // The name colour is read from the shared palette on each fill, so a look-face change
        // shows on the next build call.
        displayData.nameColor = LinkageColorStyle.getInstance().getNameColor();
        StockChartDetails.fillLabelsWithColors(stock, displayData.names, displayData.details, displayData.detailColors);
    }
}
