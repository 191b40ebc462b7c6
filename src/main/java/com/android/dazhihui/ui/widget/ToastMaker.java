/*
 * Shows short messages as toasts through static helpers that share one Toast field, so each new
 * toast cancels the one before it. showCenterToast shows the stock toast centred;
 * showToastWithGravity builds a single-line white text view and drops calls that arrive too soon
 * after the last shown one; showTimedToast builds a bordered view and starts a timer that cancels
 * whatever toast is current after three seconds.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;

public class ToastMaker {

    private static Toast toast = null;
    /**
     * Timer started by showTimedToast; the next call to it cancels and replaces the timer.
     */
    private static CountDownTimer hideTimer;

    /**
     * Leaves hideTimer running, so a timer from an earlier showTimedToast can still cancel this
     * toast when it finishes.
     */
    public static void showCenterToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Starts at 0, so the first call always passes the debounce.
     */
    private static long lastShowTime = 0;

    public static void showToastWithGravity(Context context, int gravity, String text){
        // Debounce: skip if shown within last 2.5 seconds
        if (System.currentTimeMillis() - lastShowTime < 2500) return;
        // Dropped calls do not move the timestamp: calls at 0, 2000 and 2600 ms show the first,
        // skip the second and show the third.
        lastShowTime = System.currentTimeMillis();
        if (toast != null){
            toast.cancel();
            toast = null;
        }
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        LinearLayout linearlayout = new LinearLayout(context);
        TextView mText = new TextView(context);
        mText.setBackgroundResource(R.drawable.stock_chart_toast_bg);
        int Padding = context.getResources().getDimensionPixelSize(R.dimen.dip12);
        mText.setPadding(Padding, Padding, Padding, Padding);
        mText.setGravity(Gravity.CENTER);
        mText.setSingleLine();
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mText.setTextColor(Color.WHITE);
        mText.setText(text);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Fixed 2-pixel margins, not scaled by density.
        params.leftMargin = 2;
        params.topMargin =2;
        params.rightMargin =2;
        params.bottomMargin = 2;

        linearlayout.addView(mText,params);
        toast.setView(linearlayout);
        toast.show();
    }

    /**
     * The toast is set to the short duration, and the timer also cancels it at 3000 ms; the tick
     * every 1000 ms does nothing.
     */
    public static void showTimedToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if(hideTimer != null){
            hideTimer.cancel();
            hideTimer = null;
        }
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);

        LinearLayout linearLayout = new ToastLinearLayout(context);
        TextView mText = new TextView(context);
        mText.setBackgroundColor(0xaa000000);
        int Padding = context.getResources().getDimensionPixelSize(R.dimen.dip8);
        int otherPadding = context.getResources().getDimensionPixelSize(R.dimen.dip35);
        mText.setPadding(otherPadding, Padding, otherPadding, Padding);
        mText.setGravity(Gravity.CENTER);
        mText.setSingleLine();
        // Without a unit this is 18 scaled pixels.
        mText.setTextSize(18);
        mText.setTextColor(Color.WHITE);
        mText.setText(text);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = 2;
        params.topMargin = 2;
        params.rightMargin = 2;
        params.bottomMargin = 2;

        linearLayout.addView(mText,params);
        toast.setView(linearLayout);
        toast.show();

        hideTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                // Cancels whichever toast is current at that moment, which may be one shown by
                // another helper after this timer started.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        }.start();
    }


    /**
     * Layout that paints a thin translucent border around its children.
     */
    private static class ToastLinearLayout extends LinearLayout{

        private Paint borderPaint = new Paint(); //画笔，画边框

        public ToastLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initPaint();
        }

        public ToastLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint();

        }

        //在构造函数中初始化画笔
        public ToastLinearLayout(Context context) {
            super(context);
            initPaint();
        }

        //初始化画笔
        private void initPaint(){
            borderPaint.setColor(0xaa3a83df);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            borderPaint.setStyle(Paint.Style.STROKE); //设置画图格式为空心
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(2.0f);
            //画边框
            canvas.drawRect(0, 0,this.getWidth()- borderPaint.getStrokeWidth(), this.getHeight()- borderPaint.getStrokeWidth(),  borderPaint);
            canvas.restore();
        }

    }
}
