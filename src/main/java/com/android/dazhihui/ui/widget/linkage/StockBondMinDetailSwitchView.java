/*
 * Draws the right-hand detail panel of the bond minute chart as either an order book or a trade
 * detail list, chosen by `switchType`. A tap toggles between the order book and the detail list.
 * Each `onDraw` pulls the current `StockVo` from the holder, builds display data with
 * `LinkageDisplayBuilder` and hands it to a lazily created drawer. That drawer, held as
 * `currentDrawer`, then also serves touch, scroll and long press. In portrait, a long press on the
 * order book passes the last touch-down point to the drawer. The drawer reports back through
 * `onPriceClick`, which opens a popup whose buy and sell buttons start trade screens with that
 * price.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.DetailSwitchListener;
import com.android.dazhihui.ui.screen.chart.MinChartContainer2;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.ui.screen.stock.linkage.LinkageDisplayBuilder;
import com.android.dazhihui.ui.widget.stockchart.bond.right.BaseScrollDrawer;
import com.android.dazhihui.util.Functions;

public class StockBondMinDetailSwitchView<F extends Fragment & StockDetailListener> extends BaseStockBondMinChartView<F> implements View.OnClickListener, View.OnLongClickListener,
        DetailSwitchListener, OrderBookDrawer.OnPriceClickListener {


    /**
     * Tag used for the `setSwitchType` log line.
     */
    private static final String TAG = "Debug2941Data";
    /**
     * Notified from `setSwitchType` only when the requested type differs from the current one.
     */
    public interface OnTypeChangeListener {
        public void onTypeChanged(DetailDataType type);
    }

    /**
     * The three drawers are created on first need in `onDraw`, reused after that, and discarded by
     * `resetDrawers`.
     */
    private DetailListDrawer detailListDrawer;
    private OrderBookDrawer fiveRangeDrawer;
    private OrderBookDrawer tradeQueueDrawer;
    /**
     * Only the background for the current theme is cached, because switching theme nulls the other
     * one. `activeBackground` is what the popup layout uses.
     */
    private Drawable activeBackground;
    private Drawable blackBackground;
    private Drawable whiteBackground;
    /**
     * Position of the last `ACTION_DOWN`, reused for later events of the same gesture and for the
     * long press.
     */
    private int touchX2;
    private int touchY;
    private Paint paint2;
    /**
     * Refreshed from the holder in `onDraw`, `onTouchEvent` and `isTradeQueueAvailable`; while it
     * is null, taps and trade buttons do nothing.
     */
    private StockVo currentStock;
    private PopupWindow popupWindow;
    private int dividerColor;
    /**
     * Popup size comes from dimensions read in `initPaint`. The height also lifts the popup above
     * the touched price row.
     */
    private int popupWidth;
    private int popupHeight;
    private OnTypeChangeListener typeChangeListener;
    private DetailDataType switchType = DetailDataType.TRADE_QUEUE_DATA;
    /**
     * Drawer chosen by the most recent `onDraw`; it is null before any draw with data and after
     * `resetDrawers`.
     */
    private BaseScrollDrawer currentDrawer;
    private final LinkageDisplayBuilder displayBuilder = new LinkageDisplayBuilder();

    public StockBondMinDetailSwitchView(Context context) {
        super(context);
    }

    public StockBondMinDetailSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockBondMinDetailSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The `currentStock` field is assigned as a side effect of this check, so it is fresh for the
     * drawer call that follows.
     */
    private boolean isTradeQueueAvailable() {
        return (holder != null) && ((currentStock = holder.getDataModel()) != null)
                && (switchType == DetailDataType.TRADE_QUEUE_DATA);
    }

    public void changeLookFace(LookFace lookFace) {
        setLookFace(lookFace);
    }

    public void setLookFace(LookFace lookFace) {
        applyLookFace(lookFace, false);
    }

    /**
     * Forwarded so the active drawer can keep advancing its own scroll animation.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (currentDrawer!= null) {
            currentDrawer.computeScroll(this);
        }
    }

    public MinChartContainer2<F> getHolder() {
        return holder;
    }

    /**
     * Taps on this view swap between the order book and the detail list; any other type is left
     * unchanged.
     */
    @Override
    public void onClick(View v) {
        if (currentStock == null) {
            return;
        }
        if (v == this) {
            if (switchType == DetailDataType.TRADE_QUEUE_DATA) {
                setSwitchType(DetailDataType.STOCK_DETAIL_DATA_ONE);
            } else if (switchType == DetailDataType.STOCK_DETAIL_DATA_ONE) {
                setSwitchType(DetailDataType.TRADE_QUEUE_DATA);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (holder == null) {
            return;
        }
        currentStock = holder.getDataModel();
        if (currentStock == null) {
            return;
        }
        if (currentStock.getMinData() == null) {
            return;
        }
        // Cleared on each draw, so an unrecognised `switchType` leaves nothing drawn and no drawer
        // to receive touches.
        currentDrawer = null;
        if (switchType == DetailDataType.TRADE_QUEUE_DATA) {
            // Stocks with the level-2 limit get ten price levels and the others get five. Each
            // kind keeps its own cached drawer.
            if (StockFilter.hasLevel2Limit(currentStock)) {
                if (tradeQueueDrawer == null) {
                    tradeQueueDrawer = new OrderBookDrawer(getContext(), this);
                }
                tradeQueueDrawer.setData(displayBuilder.buildTenRange(currentStock));
                currentDrawer = tradeQueueDrawer;
            } else {
                if (fiveRangeDrawer == null) {
                    fiveRangeDrawer = new OrderBookDrawer(getContext(), this);
                }
                fiveRangeDrawer.setData(displayBuilder.buildFiveRange(currentStock));
                currentDrawer = fiveRangeDrawer;
            }
        } else if (switchType == DetailDataType.STOCK_DETAIL_DATA_ONE) {
            if (detailListDrawer == null) {
                detailListDrawer = new DetailListDrawer(getContext());
            }
            // `isPlainDetailStock` decides between the plain and the extended detail row format.
            if (Functions.isPlainDetailStock(currentStock)) {
                detailListDrawer.setData(displayBuilder.buildDetail(currentStock));
            } else {
                detailListDrawer.setData(displayBuilder.buildDetailExt(currentStock));
            }
            currentDrawer = detailListDrawer;
        }
        if (currentDrawer != null) {
            // Drawer bounds are the content area inside the padding; a 300 px wide view with 8 px
            // side padding draws from x=8 to x=292.
            currentDrawer.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            currentDrawer.onDraw(canvas, paint2);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Acts only in portrait. There the long press is always consumed, even when it reaches no
        // drawer; in landscape, returning false leaves it to default handling.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isTradeQueueAvailable() && (currentDrawer != null)) {
                currentDrawer.handleClick(this, touchX2, touchY);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPriceClick(String price, int y) {
        // The `"--"` placeholder becomes `"0"`. The popup is raised by its own height, so a row at
        // y=400 with a 150 px popup opens it 250 px below the view's top.
        String bPrice = "--".equals(price)?"0":price;
        showEditPopup(bPrice, y - popupHeight);
        invalidate();
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        // Software layer rendering is requested; if it throws, the trace is printed and setup
        // continues.
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e)  {
            e.printStackTrace();
        }
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        popupWidth = getResources().getDimensionPixelSize(R.dimen.dip120);
        popupHeight = getResources().getDimensionPixelSize(R.dimen.dip50);
        setOnClickListener(this);
        setOnLongClickListener(this);
        // Applies the app-wide theme with `post` set, so the redraw is queued through
        // `postInvalidate`.
        applyLookFace(AppConfig.getInstance().getLookFace(), true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any change to a positive width or height dismisses the popup, because its screen
        // position was computed for the old size.
        if (((h > 0) && ((h != oldh))) || ((w > 0) && ((w != oldw)))) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event flagged as touching a screen edge is refused, which also ends the rest of
        // that gesture for this view.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (event.getEdgeFlags() != 0)) {
            return false;
        }
        if (holder == null) {
            return false;
        }
        currentStock = holder.getDataModel();
        if (currentStock == null) {
            return false;
        }
        if (currentStock.getMinData() == null) {
            return false;
        }
        // Coordinates are captured only on down. A drag that starts inside the drawer keeps
        // reaching it even after leaving its bounds.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX2 = (int) event.getX();
            touchY = (int)event.getY();
        }
        if ((currentDrawer != null) && (currentDrawer.contains(touchX2, touchY))) {
            currentDrawer.onTouch(this, event);
        }
        // The superclass still runs click and long-click detection, which leads to `onClick` and
        // `onLongClick`.
        return super.onTouchEvent(event);
    }

    @Override
    public void setHolder(MinChartContainer2<F> container) {
        holder = container;
    }

    public void setOnTypeChangeListener(OnTypeChangeListener listener) {
        typeChangeListener = listener;
    }

    /**
     * After this, the next `onDraw` creates fresh drawers and refills them from the current stock.
     */
    public void resetDrawers() {
        if (popupWindow != null) popupWindow.dismiss();
        fiveRangeDrawer = null;
        tradeQueueDrawer = null;
        detailListDrawer = null;
        currentDrawer = null;
    }
    /**
     * The listener fires only on a real change. `setDataType` then sees the matching type and
     * queues a redraw, so every call repaints.
     */
    public void setSwitchType(DetailDataType type) {
        Functions.log(TAG, "setSwitchType type="+type);
        if (switchType != type && typeChangeListener != null) {
            typeChangeListener.onTypeChanged(type);
        }
        switchType = type;
        setDataType(type);
    }

    /**
     * Reached from the popup buttons with the price captured when the popup opened. Nothing
     * happens without a `currentStock`.
     */
    private void onTradeButtonClick(View v, String price) {
        if (currentStock != null) {
            if (v.getId() == R.id.trade_buy_view) {
                // A logged-in session in normal trade mode is reset before placing an order. Entrust
                // screens: 11 buy, 13 sell, 9 trade for the third button.
                if (TradeUtils.isNormalTradeLogin()) {
                    TradeUtils.logout();
                }
                TradeUtils.openTrade(this.getRootView().getContext(), 1, currentStock.getCode(), price, 11);
            } else if (v.getId() == R.id.trade_sell_view) {
                if (TradeUtils.isNormalTradeLogin()) {
                    TradeUtils.logout();
                }
                TradeUtils.openTrade(this.getRootView().getContext(), 1, currentStock.getCode(), price, 13);
            }  else if (v.getId() == R.id.del_view) {
                if (TradeUtils.isNormalTradeLogin()) {
                    TradeUtils.logout();
                }
                TradeUtils.openTrade(this.getRootView().getContext(), 1, currentStock.getCode(), price, 9);
            }

        }
    }

    /**
     * Draws the left, bottom and right borders inset by 1 px, with no top edge. The stroke width
     * is restored afterwards so later drawing with `paint2` keeps its own width.
     */
    @Override
    protected void drawContent2(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.save();
        paint2.setColor(bgLineColor);
        paint2.setStyle(Paint.Style.STROKE);
        float width = paint2.getStrokeWidth();
        paint2.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.stock_chart_line_width));//设置线条宽度
        float left = 0;
        float top = 0;
        float right = w + left;
        float bottom = h + top;
        canvas.drawLine(left + 1, top + 1, left + 1, bottom - 1, paint2);//左边
        canvas.drawLine(left + 1, bottom - 1, right - 1, bottom - 1, paint2);//底边
        canvas.drawLine(right - 1, top + 1, right - 1, bottom - 1, paint2);//右边
        paint2.setStrokeWidth(width);//还原线条宽度
        canvas.restore();
    }

    /**
     * Sets the border line colour, the divider colour and the popup background for the theme.
     * `post` chooses between a queued and a direct invalidate.
     */
    public void applyLookFace(LookFace lookFace, boolean post) {
        Resources resources = getResources();
        if (lookFace == LookFace.BLACK) {
            bgLineColor = ResourcesCompat.getColor(getResources(), R.color.minute_bg_line_color, null);
            if (blackBackground == null) {
                whiteBackground = null;
                blackBackground = ResourcesCompat.getDrawable(resources, R.drawable.kuang, null);
            }
            activeBackground = blackBackground;
            dividerColor = 0xff4c4c4c;
        } else {
            bgLineColor = ResourcesCompat.getColor(getResources(), R.color.minute_bg_line_color_white, null);
            dividerColor = 0xffc8c8c8;
            if (whiteBackground == null) {
                blackBackground = null;
                whiteBackground = ResourcesCompat.getDrawable(resources, R.drawable.kuang_white, null);
            }
            activeBackground = whiteBackground;
        }
        updateBgColor();
        // The stock's deal-detail colours are recalculated so the detail list matches the new
        // theme.
        if (currentStock != null) {
            currentStock.getStockMinDealDetail().changeColor();
        }
        if (post) {
            postInvalidate();
        } else {
            Functions.invalidateView(this);
        }
    }

    @Override
    public void setDataType(DetailDataType type) {
        if (switchType == type) {
            postInvalidate();
        }
    }

    /**
     * The popup is created once and reused. Each call reapplies the theme, leaves only the buy and
     * sell buttons visible, rebinds them to the new price, and shows the popup at the view's
     * screen position plus `offsetY`.
     */
    public void showEditPopup(String price, int offsetY) {
        LinearLayout popupLayout;
        View div1;
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupLayout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.selfstock_edit_min_popup, null);
            div1 = popupLayout.findViewById(R.id.divide_line1);
            popupWindow.setContentView(popupLayout);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setWidth(popupWidth);
            popupWindow.setHeight(popupHeight);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Dismissal clears the order book's long-press highlight and redraws the panel.
            popupWindow.setOnDismissListener(() -> {
                if (currentDrawer instanceof OrderBookDrawer) {
                    ((OrderBookDrawer)currentDrawer).clearLongClick();
                }
                invalidate();
            });
        } else {
            popupLayout = (LinearLayout)popupWindow.getContentView();
            div1 = popupLayout.findViewById(R.id.divide_line1);
        }
        popupLayout.setBackground(this.activeBackground);
        div1.setBackgroundColor(this.dividerColor);
        TextView buy = popupLayout.findViewById(R.id.trade_buy_view);
        TextView sell = popupLayout.findViewById(R.id.trade_sell_view);
        TextView del = popupLayout.findViewById(R.id.del_view);
        TextView move = popupLayout.findViewById(R.id.move_view);
        popupLayout.findViewById(R.id.divide_line1);
        View div2 = popupLayout.findViewById(R.id.divide_line2);
        View div3 = popupLayout.findViewById(R.id.divide_line3);
        move.setVisibility(View.GONE);
        div2.setVisibility(View.GONE);
        div3.setVisibility(View.GONE);
        del.setVisibility(View.GONE);
        del.setText("撤");
        // The listener captures this call's `price`, so each showing trades at the price that was
        // just clicked.
        OnClickListener clickListener = v -> {
            StockBondMinDetailSwitchView.this.onTradeButtonClick(v, price);
            popupWindow.dismiss();
        };
        buy.setOnClickListener(clickListener);
        sell.setOnClickListener(clickListener);
        del.setOnClickListener(clickListener);
        int[] xy = new int[2];
        getLocationOnScreen(xy);
        popupWindow.showAtLocation(this, 0, xy[0], xy[1] + offsetY);
    }

}
