/*
 * Radio button that can draw a thin vertical indicator along its right edge, on top of its normal
 * rendering. setIndicatorVisible turns the indicator on or off. setBackgroundResource also sets
 * the indicator color from the current app theme.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.screen.LookFace;
import com.blankj.utilcode.util.SizeUtils;

public class HeaderRadioButton extends RadioButton{

    private Paint paint = new Paint();
    private boolean indicatorVisible;
    private Rect indicatorRect;

    public HeaderRadioButton(Context context) {
        super(context);
        initPaint();
    }

    public HeaderRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

    }

    public HeaderRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {

        paint.setColor(Color.parseColor("#688DF5"));
        indicatorRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (indicatorVisible) {

            // The rectangle spans the full height, between x = width and x = width minus 1dp. For
            // example, a 200px-wide button at density 3 gives 197 to 200.
            indicatorRect.set(getWidth(), 0, getWidth()-SizeUtils.dp2px(1.0F), getHeight());
            canvas.drawRect(indicatorRect, paint);
        }


    }

    @Override
    public void setBackgroundResource(int resid) {

        // The indicator color follows the theme only here, so it is recolored only when the
        // background is set again.
        if(AppConfig.getInstance().getLookFace() == LookFace.WHITE){
            paint.setColor(Color.parseColor("#688DF5"));
        }else{
            paint.setColor(Color.parseColor("#4B5663"));

        }
        super.setBackgroundResource(resid);
    }

    /**
     * Only stores the flag; the change shows at the next draw.
     */
    public void setIndicatorVisible(boolean indicatorVisible) {
        this.indicatorVisible = indicatorVisible;
    }
}
