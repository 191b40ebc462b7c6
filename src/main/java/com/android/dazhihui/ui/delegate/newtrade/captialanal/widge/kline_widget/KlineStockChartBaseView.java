/*
 * Base class for chart panels whose drawing is split into a static part and a per-frame part.
 * Subclasses draw the static frame in drawContent, which runs on every size change into an
 * ARGB_8888 bitmap that then becomes the view's background. onDraw calls drawContent directly only
 * when no cache exists, because the size was zero or building the bitmap failed.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

public abstract class KlineStockChartBaseView extends View {
    private boolean bitmapReady;
    protected int backgroundColor;
    protected Paint paint;

    protected abstract void drawContent(Canvas canvas);

    public KlineStockChartBaseView(Context context) {
        super(context);
        getResources().getDimensionPixelOffset(R.dimen.dip35);
        this.bitmapReady = false;
        // initPaint runs during construction, before any subclass field initializer or constructor
        // body, so overrides must not rely on subclass state.
        initPaint();
    }

    public KlineStockChartBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getResources().getDimensionPixelOffset(R.dimen.dip35);
        this.bitmapReady = false;
        initPaint();
    }

    public KlineStockChartBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getResources().getDimensionPixelOffset(R.dimen.dip35);
        this.bitmapReady = false;
        initPaint();
    }

    protected void initPaint() {
        this.paint = new Paint(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.bitmapReady) {
            drawContent(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int orientation = getResources().getConfiguration().orientation;
        // The cache is rebuilt on every size change, so the frame always matches the current
        // dimensions.
        buildCache(w, h);
    }

    // renders the static content once into a bitmap used as background
    protected void buildCache(int targetWidth, int targetHeight) {
        // backgroundColor is set before drawContent runs, because subclasses use it as their frame
        // line colour.
        this.backgroundColor = getResources().getColor(R.color.minute_bg_line_color_white);
        this.bitmapReady = false;
        if (targetWidth > 0 && targetHeight > 0) {
            try {
                Bitmap cache = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                Canvas bitmapContent = new Canvas(cache);
                drawContent(bitmapContent);
                setBackgroundDrawable(new BitmapDrawable(cache));
                this.bitmapReady = true;
            } catch (Exception e) {
                this.bitmapReady = false;
                e.printStackTrace();
            }
        }
    }
}
