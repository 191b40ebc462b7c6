/*
 * Draws a one-row readout of the values at the chart's touched position. It fetches the data model
 * and trend view through the StockChartContainer passed to setHolder, which must be set before the
 * first draw. Each item is a label followed by its value, drawn in the color carried by the data
 * row, in equal-width columns across the view. setTheme, also run during construction, picks the
 * label color and records the theme for the WHITE color override.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;

public class MinChartDetailView extends View {
    private Paint paint;
    private int textColor;
    private int textSize;
    private int padding;
    private Rect textBounds = new Rect();
    private String[] labels;
    private StockChartContainer container;
    private LookFace theme = null;

    public MinChartDetailView(Context context) {
        super(context);
        initView();
    }

    public MinChartDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MinChartDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // This starting value is replaced when setTheme, called at the end of initView, sets the
        // real label color.
        this.textColor = -1;
        this.textSize = getResources().getDimensionPixelSize(R.dimen.minutewords_text_small);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setTextSize((float) this.textSize);
        this.labels = getResources().getStringArray(R.array.minutectrl_label);
        this.padding = getResources().getDimensionPixelSize(R.dimen.dip1);
        setTheme(AppConfig.getInstance().getLookFace());
    }

    public void setHolder(StockChartContainer holder) {
        this.container = holder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        StockVo dataModel = this.container.getDataModel();
        if (dataModel == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // A negative screen index means there is no cursor position, so nothing is drawn.
        int screenIndex = this.container.getMinChartContainer().getScreenIndex();
        if (screenIndex < 0) {
            return;
        }
        int[][] data = this.container.getMinChartContainer().getTreadPriceView().updateIndexFromTouch(screenIndex);
        if (data == null) {
            return;
        }
        // Columns share the width equally: with five items, a width of 502 and padding of 1, each
        // column is 100 pixels wide.
        int itemWidth = (width - (this.padding * 2)) / data.length;
        // Vertically centers one line of text; since ascent is negative, drawing at startTop -
        // ascent puts the top of the text at startTop.
        int startTop = (height - this.textSize) / 2;
        this.paint.setTextSize((float) this.textSize);
        this.paint.setTextAlign(Align.LEFT);
        int offset = (int) this.paint.getFontMetrics().ascent;
        for (int columnCount = 0; columnCount < data.length; columnCount++) {
            int itemLeft = this.padding + (columnCount * itemWidth);
            this.paint.setColor(this.textColor);
            String label2 = this.labels[columnCount];
            String value = "";
            if (columnCount == 0) {
                value = NumberFormatter.formatLong((long) data[0][0]);
            } else if (columnCount == 1) {
                value = NumberFormatter.formatDecimal(data[1][0], dataModel.getmDecimalLen());
            } else if (columnCount == 2) {
                // Here the change is formatted from the values in rows 1 and 2 of the data, not
                // from the model.
                value = NumberFormatter.formatChange((long) data[1][0], (long) data[2][0]);
            } else if (columnCount == 3) {
                // With only four items, the fourth shows a volume under the label at index 4;
                // otherwise it is a decimal using the model's decimal length.
                if (data.length == 4) {
                    label2 = this.labels[4];
                    value = String.valueOf(data[3][0]);
                    if (Functions.isExtendedStatusStock(dataModel)) {
                        value = FormatModeManager.formatVolume(value, true);
                    } else if (Functions.isSpecialVolumeStock(dataModel)) {
                        value = FormatHelper.formatCode(value, true);
                    }
                } else {
                    value = NumberFormatter.formatDecimal(data[3][0], dataModel.getmDecimalLen());
                }
            } else if (columnCount == 4) {
                value = String.valueOf(data[4][0]);
                if (Functions.isExtendedStatusStock(dataModel)) {
                    value = FormatModeManager.formatVolume(value, true);
                } else if (Functions.isSpecialVolumeStock(dataModel)) {
                    value = FormatHelper.formatCode(value, true);
                }
            }
            // Under the WHITE theme, the colors of the first and last rows are overwritten in the
            // data array with a fixed color value before drawing.
            if (this.theme == LookFace.WHITE) {
                data[0][1] = -14540254;
                data[data.length - 1][1] = -14540254;
            }
            canvas.drawText(label2, (float) itemLeft, (float) (startTop - offset), this.paint);
            // The width is measured with the length of label2, which may be the swapped label at
            // column 3.
            this.paint.getTextBounds(label2, 0, label2.length(), this.textBounds);
            this.paint.setColor(data[columnCount][1]);
            canvas.drawText(value, (float) ((itemLeft + this.textBounds.width()) + (this.padding * 10)), (float) (startTop - offset), this.paint);
        }
    }

    /**
     * Stores the theme for the WHITE check in onDraw, picks a white or black label color, and
     * queues a redraw that may be requested off the UI thread.
     */
    public void setTheme(LookFace theme) {
        this.theme = theme;
        if (theme == LookFace.BLACK) {
            this.textColor = getResources().getColor(R.color.white);
        } else {
            this.textColor = getResources().getColor(R.color.black);
        }
        postInvalidate();
    }
}
