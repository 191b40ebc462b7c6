/*
 * Base class for chart views that draw their content through a subclass's drawContent. Each
 * constructor creates an anti-aliased paint and switches the view to a software layer. onDraw
 * calls drawContent only while the background is not marked cached or a refresh was requested. A
 * size change reloads bgColor for the current skin and clears the cached flag.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

/**
 *
 *
 * </br>类或接口骨架说明:表格 基类
 */
public abstract  class StockChartBaseView extends View {
    /**
     * While false, every onDraw calls drawContent.
     */
    private boolean backgroundCached = false;
    /**
     * One-shot request: it is cleared as soon as onDraw uses it.
     */
    private boolean needRefreshBackground = false;
    protected int bgColor;
    protected Paint paint;
    public StockChartBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StockChartBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public StockChartBaseView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Rendering for this view runs in a software layer instead of hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!backgroundCached || needRefreshBackground) {
            needRefreshBackground = false;
            drawContent(canvas);
        }
    }

    protected abstract void drawContent(Canvas canvas);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateColors(w, h);
    }

    public void setNeedRefreshBackground(boolean n) {
        needRefreshBackground = n;
    }

    protected void updateColors(int width, int height) {
        if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
            bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
        } else {
            bgColor = getResources().getColor(R.color.minute_bg_line_color);
        }

        // Marks the background stale so the next draw repaints it with the new color.
        backgroundCached = false;
    }
}
