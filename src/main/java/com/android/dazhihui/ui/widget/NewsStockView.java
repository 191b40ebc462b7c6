/*
 * Draws a rounded pill that shows a stock's name in its left two thirds and its change percentage
 * in the right third, and opens that stock when tapped. A caller binds a code and name through
 * setNewsStock, which registers the view with NewsStockManger, and market data arrives through
 * setStock, which stores it and schedules a redraw. Each onDraw recomputes sizes, positions and
 * colours in calculateLayout before drawBorder and drawTexts read those fields, so calculateLayout
 * must run first. The name and percentage fall back to "--" whenever no value is available.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.KxNewsVo;
import com.android.dazhihui.ui.model.stock.NewsStockManger;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.util.StockNavigator;

public class NewsStockView extends View implements View.OnClickListener {
    private static final int grayColor = Color.parseColor("#666666");
    public static final int greenColor = Color.parseColor("#3cc02a");
    public static final int redColor = Color.parseColor("#dc4434");
    private int changeColor;
    private float changeTextSize;
    private float changeX;
    private float changeY;
    /**
     * Placeholder shown until a non-empty change value arrives; calculateLayout also restores it
     * whenever the value becomes empty.
     */
    private String changePercent = "--";
    private int defaultTextSize;
    private Paint fillPaint;
    private int fillColor;
    private Paint textPaint;
    private Paint strokePaint;
    private RectF rect;
    private int paddingBottom;
    private int paddingTop;
    private int radius;
    private float splitX;
    private MarketStockVo stock;
    private String stockCode;
    private String stockName = "--";
    private float nameTextSize;
    private float nameX;
    private float nameY;

    /**
     * Clearing the market data first means the previous stock's name and change are not drawn for
     * the new code; setStock(null) also posts a redraw.
     */
    private void bindStock(String stockCode, String stockName) {
        setStock(null);
        this.changePercent = "--";
        // the previously bound code is passed along so the manager can replace it
        NewsStockManger.getInstance().addStock(stockCode, stockName, this, this.stockCode);
        this.stockCode = stockCode;
        this.stockName = stockName;
    }

    private void initView() {
        this.fillColor = -1;
        this.changeColor = -7829368;
        this.defaultTextSize = getResources().getDimensionPixelSize(R.dimen.font13);
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setAntiAlias(true);
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.rect = new RectF();
        new Rect();
        setClickable(true);
        setFocusable(true);
        setOnClickListener(this);
        // On API 24 and above, every attach re-applies clickability, focusability and this
        // listener and requests focus, so a recycled or re-attached view still responds to taps.
        if (Build.VERSION.SDK_INT >= 24) {
            addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    NewsStockView.this.setClickable(true);
                    NewsStockView.this.setFocusable(true);
                    NewsStockView.this.requestFocus();
                    NewsStockView.this.setOnClickListener(NewsStockView.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public NewsStockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewsStockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public NewsStockView(Context context) {
        super(context);
        initView();
    }

    public NewsStockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setStock(MarketStockVo stock) {
        this.stock = stock;
        postInvalidate();
    }

    /**
     * A null entry unbinds the view by passing a null code to the manager, then hides it with
     * INVISIBLE, which keeps its layout space.
     */
    public void setNewsStock(KxNewsVo.NewsStock stock) {
        if (stock == null) {
            bindStock(null, null);
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        bindStock(stock.code, stock.name);
        setOnClickListener(this);
    }

    public String getStockCode() {
        return this.stockCode;
    }

    @Override
    public void onClick(View v) {
        // Taps on a hidden view do nothing. Full market data is preferred; otherwise a StockVo is
        // built from the bare code with an empty name, type 1 and not loanable. With neither,
        // nothing opens.
        if (getVisibility() == View.VISIBLE) {
            StockVo goTo = null;
            if (this.stock != null) {
                goTo = new StockVo(this.stock.getStockName(), this.stock.getStockCode(), this.stock.getType(), this.stock.isLoanable());
            } else if (!TextUtils.isEmpty(this.stockCode)) {
                goTo = new StockVo("", this.stockCode, 1, false);
            }
            if (goTo != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", goTo);
                StockNavigator.openStock(getContext(), goTo, bundle);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateLayout();
        drawBorder(canvas);
        drawTexts(canvas);
    }

    private void calculateLayout() {
        double d;
        this.paddingBottom = getPaddingBottom();
        this.paddingTop = getPaddingTop();
        // The radius is half the inner height, so the end arcs form full semicircles; for a height
        // of 40 with padding 4 and 4 it is 16.
        this.radius = ((getHeight() - this.paddingBottom) - this.paddingTop) / 2;
        // Integer division: a width of 300 gives splitX 200, leaving 100 pixels for the
        // percentage.
        this.splitX = (float) ((getWidth() * 2) / 3);
        if (this.stock != null) {
            // Market data overrides the bound name and change only when its values are non-empty,
            // so an empty field keeps the last shown value.
            if (!TextUtils.isEmpty(this.stock.name)) {
                this.stockName = this.stock.name;
            }
            if (!TextUtils.isEmpty(this.stock.getZf())) {
                this.changePercent = this.stock.getZf();
            }
        }
        // The manager's name is looked up only when neither the binding nor market data supplied
        // one.
        if (TextUtils.isEmpty(this.stockName)) {
            this.stockName = NewsStockManger.getInstance().getStockName(this.stockCode);
        }
        if (TextUtils.isEmpty(this.stockName)) {
            this.stockName = "--";
        }
        if (TextUtils.isEmpty(this.changePercent)) {
            this.changePercent = "--";
        }
        this.fillColor = -1;
        // Order matters: "+0.00" is coloured red because "+" is tested first, while "-0.01"
        // reaches the "-" branch and turns green. Any other prefix keeps the colour from the
        // previous draw.
        if (this.changePercent.startsWith("+")) {
            this.changeColor = redColor;
        } else if (this.changePercent.startsWith("0.0") || this.changePercent.equals("--")) {
            this.changeColor = -7829368;
        } else if (this.changePercent.startsWith("-")) {
            this.changeColor = greenColor;
        }
        // shrink the name text until it fits the left part in width and height
        this.nameTextSize = (float) this.defaultTextSize;
        this.textPaint.setTextSize(this.nameTextSize);
        while (true) {
            d = (double) this.textPaint.measureText(this.stockName);
            Double.isNaN(d);
            if (d * 1.2d <= ((double) this.splitX)) {
                break;
            }
            this.nameTextSize -= 1.0f;
            this.textPaint.setTextSize(this.nameTextSize);
        }
        while (true) {
            double d2 = (double) this.nameTextSize;
            Double.isNaN(d2);
            if (d2 * 1.1d <= ((double) ((getHeight() - this.paddingBottom) - this.paddingTop))) {
                break;
            }
            this.nameTextSize -= 1.0f;
            this.textPaint.setTextSize(this.nameTextSize);
        }
        // Centres the name horizontally in the left part; nameY is the top of a text box centred
        // vertically. Example: inner height 32 and size 29 give (32 - 29) / 2 + 4 = 5.5.
        this.nameX = (this.splitX - this.textPaint.measureText(this.stockName)) / 2.0f;
        this.nameY = ((((float) ((getHeight() - this.paddingTop) - this.paddingBottom)) - this.nameTextSize) / 2.0f) + ((float) this.paddingTop);
        // shrink the change text until it fits the right part in width and height
        this.changeTextSize = (float) this.defaultTextSize;
        this.textPaint.setTextSize(this.changeTextSize);
        while (true) {
            d = (double) this.textPaint.measureText(this.changePercent);
            Double.isNaN(d);
            if (d * 1.2d <= ((double) (((float) getWidth()) - this.splitX))) {
                break;
            }
            this.changeTextSize -= 1.0f;
            this.textPaint.setTextSize(this.changeTextSize);
        }
        while (true) {
            d = (double) this.changeTextSize;
            Double.isNaN(d);
            if (d * 1.1d <= ((double) ((getHeight() - this.paddingBottom) - this.paddingTop))) {
                break;
            }
            this.changeTextSize -= 1.0f;
            this.textPaint.setTextSize(this.changeTextSize);
        }
        // Same centring as the name, but offset by splitX into the right part.
        this.changeX = this.splitX + ((((float) getWidth()) - this.splitX - this.textPaint.measureText(this.changePercent)) / 2.0f);
        this.changeY = ((((float) ((getHeight() - this.paddingTop) - this.paddingBottom)) - this.changeTextSize) / 2.0f) + ((float) this.paddingTop);
    }

    private void drawTexts(Canvas canvas) {
        this.textPaint.setColor(grayColor);
        this.textPaint.setTextSize(this.nameTextSize);
        // The stored y is the top of the text box; subtracting the ascent (a negative value)
        // scaled by 0.9 moves it down to a baseline slightly above the font's own.
        canvas.drawText(this.stockName, this.nameX, this.nameY - (this.textPaint.ascent() * 0.9f), this.textPaint);
        this.textPaint.setTextSize(this.changeTextSize);
        this.textPaint.setColor(this.changeColor);
        canvas.drawText(this.changePercent, this.changeX, this.changeY - (this.textPaint.ascent() * 0.9f), this.textPaint);
    }

    private void drawBorder(Canvas canvas) {
        // Clears the canvas before the outline is stroked in the change colour, so the border
        // matches the percentage text.
        canvas.drawColor(0);
        this.fillPaint.setColor(this.fillColor);
        this.strokePaint.setColor(this.changeColor);
        // The left arc sweeps 180 degrees from 90, running through the left side from bottom to
        // top. The 1-pixel inset at the top and bottom keeps the stroke inside the padded area.
        this.rect.set(0.0f, (float) (this.paddingTop + 1), (float) (this.radius * 2), (float) ((getHeight() - this.paddingBottom) - 1));
        canvas.drawArc(this.rect, 90.0f, 180.0f, false, this.strokePaint);
        // The top and bottom edges run between the arc centres at radius and width minus radius,
        // joining the two semicircles.
        canvas.drawLine((float) this.radius, (float) (this.paddingTop + 1), (float) (getWidth() - this.radius), (float) (this.paddingTop + 1), this.strokePaint);
        canvas.drawLine((float) this.radius, (float) ((getHeight() - this.paddingBottom) - 1), (float) (getWidth() - this.radius), (float) ((getHeight() - this.paddingBottom) - 1), this.strokePaint);
        this.rect.set((float) (getWidth() - (this.radius * 2)), (float) (this.paddingTop + 1), (float) getWidth(), (float) ((getHeight() - this.paddingBottom) - 1));
        // The right arc sweeps from 270 through 0 to 90, closing the pill on the right side.
        canvas.drawArc(this.rect, 270.0f, 180.0f, false, this.strokePaint);
    }
}
