/*
 * Draws one fixed-size row of a stock ranking: an optional rank badge, the stock name above its
 * code, a horizontal bar whose length scales with the absolute change rate, the signed rate as
 * text, and a trailing "more" icon. The constructor takes every size and data value and resolves
 * all drawables, colours, paddings and font sizes from resources at once. The widths used by
 * onDraw are therefore computed a single time from the width passed in, not from the measured
 * size. The badge, bar and texts share one Paint whose colour and text size are reset before each
 * element is drawn.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;

/**
 * 资金分析个股单个item
 */

public class CapitalStockItemView extends View {
    // 整个view的宽度
    private int viewWidth;
    private int viewHeight;
    // 进度条最大宽度
    private int progressMaxWidth;
    // 比例
    private float ratio;
    // 数据
    private float changeRate;
    /**
     * Only ranks 1 to 3 get a badge; any other value leaves rankIcon null while the badge width is
     * still reserved.
     */
    private int rank;
    private String stockName;
    private String stockCode;
    // 绘制相关资源
    // 进度条颜色
    private int progressColor;
    // 排名
    private Drawable rankIcon;
    // 更多icon
    private Drawable moreIcon;
    // 内边边距
    private int topPadding;
    private int bottomPadding;
    private int leftPadding;
    private int rightPadding;
    // 行间距
    private int lineSpacing;
    // 图片和文字间距
    private int iconGap;
    private int textGap;
    /**
     * Gap between the end of the longest possible bar and the "more" icon; it only shrinks
     * progressMaxWidth.
     */
    private int endGap;
    // 文字颜色
    private int nameColor;
    private int codeColor;
    private int valueColor;
    // 文字大小
    private int nameFontSize;
    private int codeFontSize;
    private int valueFontSize;
    // 文字离进度条边沿的距离
    private int valueGap;
    // 画笔
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // icon绘制区域
    private int rankIconWidth;
    private int rankIconHeight;
    private int moreIconWidth;
    private int moreIconHeight;
    // 股票名称的宽度
    private int nameWidth;

    /**
     * width and height must be the pixel size the row is laid out at, because drawing uses these
     * values rather than getWidth and getHeight; there are no setters, so new data needs a new
     * instance.
     */
    public CapitalStockItemView(Context context, int width, int height, float cmp, float rate, int ranking, String cptialStockName,
                                String cptialCode) {
        super(context);
        viewWidth = width;
        viewHeight = height;
        // A row whose absolute changeRate equals this value gets a bar exactly progressMaxWidth
        // long; 0 suppresses the bar and its label.
        ratio = cmp;
        changeRate = rate;
        rank = ranking;
        stockName = cptialStockName;
        stockCode = cptialCode;

        initFromResources();
    }

    /**
     * Resolves resources and derives progressMaxWidth as the width left after paddings, badge,
     * name column, gaps and icon, e.g. 720 - 20 - 40 - 10 - 72 - 10 - 8 - 30 - 20 = 510 px.
     */
    private void initFromResources() {
        // 前三名
        if (rank == 1) {
            rankIcon = getResources().getDrawable(R.drawable.rank_1);
        } else if (rank == 2) {
            rankIcon = getResources().getDrawable(R.drawable.rank_2);
        } else if (rank == 3) {
            rankIcon = getResources().getDrawable(R.drawable.rank_3);
        }
        // 更多
        moreIcon = getResources().getDrawable(R.drawable.icon_plate_more);
        // 进度条颜色
        if (changeRate >= 0) {
            // A changeRate of exactly 0 takes the rising colours, matching the "+" prefix given to
            // its label.
            progressColor = getResources().getColor(R.color.captial_stock_progress_z);
            valueColor = getResources().getColor(R.color.captial_stock_progress_text_z);
        } else {
            progressColor = getResources().getColor(R.color.captial_stock_progress_d);
            valueColor = getResources().getColor(R.color.captial_stock_progress_tezt_d);
        }
        // 边距
        leftPadding = getResources().getDimensionPixelOffset(R.dimen.dip20);
        rightPadding = getResources().getDimensionPixelOffset(R.dimen.dip20);
        topPadding = getResources().getDimensionPixelOffset(R.dimen.dip10);
        bottomPadding = getResources().getDimensionPixelOffset(R.dimen.dip10);
        // icon绘制区域
        Drawable rankSize = rankIcon != null ? rankIcon : getResources().getDrawable(R.drawable.rank_1);
        rankIconWidth = rankSize.getMinimumWidth();
        rankIconHeight = rankSize.getMinimumHeight();
        moreIconWidth = moreIcon.getMinimumWidth();
        moreIconHeight = moreIcon.getMinimumHeight();
        // 行间距
        lineSpacing = getResources().getDimensionPixelOffset(R.dimen.dip2);
        // 图片和文字间距
        iconGap = getResources().getDimensionPixelOffset(R.dimen.dip10);
        textGap = getResources().getDimensionPixelOffset(R.dimen.dip10);
        endGap = getResources().getDimensionPixelOffset(R.dimen.dip8);
        valueGap = getResources().getDimensionPixelOffset(R.dimen.dip8);
        // 文字颜色
        int black = getResources().getColor(R.color.captial_stock_stock_name);
        nameColor = black;
        codeColor = getResources().getColor(R.color.captial_stock_stock_code);
        // 文字大小
        nameFontSize = getResources().getDimensionPixelSize(R.dimen.font18);
        codeFontSize = getResources().getDimensionPixelSize(R.dimen.font14);
        valueFontSize = getResources().getDimensionPixelSize(R.dimen.font16);
        // 股票名称的宽度（按四个字计算）
        nameWidth = DrawUtils.getTextWidthAtSize("大大大大", nameFontSize);
        // 最大宽度
        progressMaxWidth = viewWidth - leftPadding - rankIconWidth - iconGap - nameWidth - textGap - endGap - moreIconWidth - rightPadding;
    }

    /**
     * Draws in a fixed order (badge, "more" icon, name and code, bar, value text), and the value
     * text must come after the bar so it stays visible on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        // 1.绘制前三名
        if (rankIcon != null) {
            rankIcon.setBounds(leftPadding, topPadding, leftPadding + rankIconWidth, topPadding + rankIconHeight);
            rankIcon.draw(canvas);
        }
        // 2.绘制更多
        if (moreIcon != null) {
            // Centres the icon between the paddings, e.g. height 100, paddings 10 and icon 30 give
            // top (100 - 20 - 30) / 2 + 10 = 35.
            int top = (viewHeight - topPadding - bottomPadding - moreIconHeight) / 2
                    + topPadding;
            moreIcon.setBounds(viewWidth - moreIconWidth - rightPadding, top,
                    viewWidth - rightPadding, top + moreIconHeight);
            moreIcon.draw(canvas);
        }
        // 3.绘制股票名称和代码
        if (stockName != null && stockCode != null) {
            paint.setColor(nameColor);
            paint.setTextSize(nameFontSize);
            int nameHeight = DrawUtils.getTextHeightAtSize(stockName, nameFontSize);
            // The name is drawn from the top padding, and the code sits below it offset by the
            // name's height plus lineSpacing.
            DrawUtils.drawTextWithPaint(stockName, leftPadding + rankIconWidth + iconGap, topPadding, Paint.Align.LEFT, canvas, paint);
            paint.setColor(codeColor);
            paint.setTextSize(codeFontSize);
            DrawUtils.getTextHeightAtSize(stockCode, codeFontSize);
            DrawUtils.drawTextWithPaint(stockCode, leftPadding + rankIconWidth + iconGap, topPadding + nameHeight + lineSpacing, Paint.Align.LEFT, canvas, paint);
        }
        // 4.绘制进度条
        if (ratio != 0) {
            // Skipped when ratio is 0, which also avoids dividing by it below.
            paint.setColor(progressColor);
            paint.setStyle(Paint.Style.FILL);
            // 相对进度的位置
            int startX = leftPadding + rankIconWidth + iconGap + nameWidth + textGap;
            // 当前进度条的宽度
            float currentProgressWidth = progressMaxWidth / ratio * Math.abs(changeRate);
            // E.g. progressMaxWidth 510, ratio 10 and changeRate -4 give a 204 px bar starting
            // after the name column; the bar fills the height between the paddings.
            float stopX = startX + currentProgressWidth;
            canvas.drawRect(startX, topPadding, stopX, viewHeight - bottomPadding, paint);
            // 绘制文字
            paint.setColor(valueColor);
            paint.setTextSize(valueFontSize);
            String change;
            // Zero and positive rates get an explicit "+", while negative floats already print
            // their "-", e.g. 2.5 gives "+2.5".
            if (changeRate >= 0) {
                change = "+" + changeRate;
            } else {
                change = "" + changeRate;
            }
            // 内容的宽度
            int contentWidth = DrawUtils.getTextWidthAtSize(change, valueFontSize) + valueGap;
            int vHeight = DrawUtils.getTextHeight(change, valueFontSize);
            // 画文字的起点
            if (contentWidth > currentProgressWidth) {
                // If the label plus valueGap is wider than the bar, e.g. 60 px of text on a 40 px
                // bar, it is drawn left-aligned valueGap past the bar end; otherwise it is
                // right-aligned valueGap inside the bar end. Both cases use the same vertical
                // centring.
                int startY = (viewHeight - topPadding - bottomPadding - vHeight) / 2
                        + topPadding;
                DrawUtils.drawTextWithPaint(change, (int) (stopX + valueGap), startY, Paint.Align.LEFT, canvas, paint);
            } else {
                int startY = (viewHeight - topPadding - bottomPadding - vHeight) / 2
                        + topPadding;
                DrawUtils.drawTextWithPaint(change, (int) (stopX - valueGap), startY, Paint.Align.RIGHT, canvas, paint);
            }
        }

    }
}
