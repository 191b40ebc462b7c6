/*
 * Base view for the stock and bond charts. It owns one anti-aliased Paint drawn on a software
 * layer and picks the grid line colour for the current look, white or otherwise, on every size
 * change. The actual drawing is left to the subclass's drawContent2.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

public abstract class BaseStockBondView extends View {

    private boolean colorsReady = false;
    private boolean forceRedraw = false;

    protected int bgLineColor;

    protected Paint paint;

    public BaseStockBondView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Called from every constructor, so paint exists before any drawing. A failure to switch to
     * the software layer is printed and otherwise ignored.
     */
    protected void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets colorsReady so that the next onDraw calls drawContent2 with the new colour.
     */
    protected void updateBgColor() {
        Resources r = getResources();
        if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
            bgLineColor = ResourcesCompat.getColor(r, R.color.minute_bg_line_color_white, null);
        } else {
            bgLineColor = ResourcesCompat.getColor(r, R.color.minute_bg_line_color, null);
        }
        colorsReady = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws when colours are not marked ready or a redraw is forced. forceRedraw is cleared
        // before drawing, so a forced redraw covers a single pass.
        if (!colorsReady || forceRedraw) {
            forceRedraw = false;
            drawContent2(canvas);
        }
    }

    protected abstract void drawContent2(Canvas canvas);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBgColor();
    }

    public BaseStockBondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BaseStockBondView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

}
