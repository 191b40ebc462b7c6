/*
 * Draws a price curve over a dotted grid for a set of samples, with labelled markers at the sample
 * times where the holder reports an alert-type change, and lets the user tap a marker to select
 * it. setData stores the samples, takes the x-axis slot count from the array length, and derives a
 * price range centred on closePrice through getMaxAndMinValue. onDraw then draws the grid, the
 * curve and fill, the markers and the axis labels, in that order. drawTags rebuilds tagRects and
 * tagKeys on each draw, using layoutTag to move each label off earlier ones. onTouchEvent
 * hit-tests those rectangles and passes the matching key back to the holder as the selection.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.AbnormalChangeVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *
 * </br>类或接口骨架说明:异常变动 View
 */
public class PlateAbnormalChangeChartView extends View{



    /**
     * Digits after the decimal point that QuoteFormatter uses for price labels; setData replaces
     * it.
     */
    private int decimalDigits = 2; // 小数位数
    /**最大值**/
    private int maxValue ;
    /** 最小值**/
    private int minValue ;
    /**背景线 颜色**/
    private int bgLineColor ;
    /**
     * Set from the view size in onSizeChanged; every y coordinate is derived from it.
     */
    private int chartHeight ;		// 高
    private int chartWidth;			// 宽
    /**x,y 轴文字 颜色**/
    private int midLabelColor;		// 黑(白皮肤)或者白(黑皮肤)
    /**
     * Number of valid rows in data, which can be fewer than data.length; drawing and range scans
     * stop here.
     */
    private int dataCount;			//数据个数
    /**
     * Divisor for x positions; setData replaces it with data.length, so a full array spans the
     * whole width.
     */
    private int pointSlots = 241;	// 划分点数
    /**
     * Row i holds the sample time in [0], which is the lookup key for the holder, and the integer
     * price in [1].
     */
    private int[][] data ;
    /**
     * Baseline for the y range and for the percent labels; labels are skipped when it is 0, and
     * the range update is skipped when it is -1.
     */
    private int closePrice;	// 昨收(k线周期初价格)
    /**
     * A quarter of the usable height; grid lines sit at one, two and three steps from the top.
     */
    private int gridStep;			// 网格纵轴步长
    private Context context;
    private int circleRadius;		// 圆球半径
    /**
     * When 0, the price labels lose their decimal point and fraction.
     */
    private int truncateLabels = 0; // 为 0 时标签去掉小数部分
    private Path fillPath = new Path();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int priceLineColor; 	// 价格值，股价 曲线 颜色
    /**
     * Created lazily by initPaths, unlike fillPath.
     */
    private Path linePath;
    private int gradientStartColor = 0x4ca4caff; // 分时走势图下方背景渐变
    private int gradientEndColor = 0x4ca4caff; // 分时走势图下方背景渐变
    private Paint.FontMetrics fontMetrics;

    // ------------ 针对个股标注，标签 tag 属性 --------------------------------------------------
    private int tagOffsetBase; // 标签距离点的偏移基准值
    /**
     * Written by layoutTag for the label just placed and read right after by drawTags for the
     * connector line. A positive value puts the label above the point and a negative value puts it
     * below.
     */
    private int tagOffset; // 标签距离点的偏移
    private int tagPaddingX;
    private int tagPaddingY;
    /**
     * Parallel to tagKeys, so index i in both lists refers to the same label; both are rebuilt on
     * every drawTags call.
     */
    private List<RectF> tagRects = new ArrayList<RectF>(); // 保存所有标签的 RectF
    private List<String> tagKeys = new ArrayList<String>(); // 保存所有标签的 时间+代码
    /**
     * layoutTag tries this many positions above the point and this many below before it falls
     * back.
     */
    private int maxTagSteps = 5; // 每个方向移动的最大步长
    private int fontSize;
    private float strokeWidth;
    /**
     * Supplies the items for each sample time and holds the selection; without it no markers are
     * drawn.
     */
    private PlateAbnormalChangeView holder; // 本View的持有者对象


    public PlateAbnormalChangeChartView(Context context) {
        this(context,null,0);
    }

    public PlateAbnormalChangeChartView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public PlateAbnormalChangeChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context=context;
        fontSize = context.getResources().getDimensionPixelSize(R.dimen.font10);
        textPaint.setTextSize(fontSize);
        circleRadius = getResources().getDimensionPixelOffset(R.dimen.dip3); //半径3

        tagOffsetBase = getResources().getDimensionPixelOffset(R.dimen.dip10);  //10
        tagPaddingX = getResources().getDimensionPixelOffset(R.dimen.dip3);
        tagPaddingY = getResources().getDimensionPixelOffset(R.dimen.dip2);
        initColors();

        strokeWidth = getResources().getDimension(R.dimen.dipOneHalf);

        // Stroke width depends on the screen width: 1080 or more gives 4.0 (3.2 for non-white
        // skins), 720 or more gives 2.6 (2.2), and any other non-zero width gives 1.7 (1.55). A
        // width of 0 keeps the dimension resource value.
        if(AppConfig.getInstance().getScreenWidth()>=1080){
            strokeWidth = 4.0f;
            if(AppConfig.getInstance().getLookFace() != LookFace.WHITE){
                strokeWidth = 3.2f;
            }
        }else if(AppConfig.getInstance().getScreenWidth()>=720){
            strokeWidth = 2.6f;
            if(AppConfig.getInstance().getLookFace() != LookFace.WHITE){
                strokeWidth = 2.2f;
            }
        }else if(AppConfig.getInstance().getScreenWidth()!=0){
            strokeWidth = 1.7f;
            if(AppConfig.getInstance().getLookFace() != LookFace.WHITE){
                strokeWidth = 1.55f;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chartWidth=w;
        chartHeight=h;
        // Example: h = 401 gives gridStep 100, so lines fall at y = 100, 200 and 300.
        gridStep = (chartHeight-1) / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order sets layering: the curve lies under the markers, and the axis labels go on
        // top of everything.
        drawGrid(canvas);
        drawCurve(canvas);
        drawTags(canvas);
        drawYAxisLabels(canvas);
    }

    /**
     * 画 背景表格
     * */
    public void drawGrid(Canvas canvas) {

        // textPaint is shared by all draw methods, so each one sets its own color and style before
        // use.
        textPaint.setColor(bgLineColor);;
        textPaint.setStrokeWidth(2.0f);
        textPaint.setStyle(Paint.Style.STROKE);

        //画内部 水平线
        int StartX = 1;
        int EndX = chartWidth-1;
        // The solid middle line sits at roughly the closePrice level, because the price range is
        // symmetric around it.
        canvas.drawLine(StartX, gridStep*2, EndX, gridStep*2, textPaint);

        //画内部 水平虚线
        for (int i = 1; i < chartWidth - 3; i+=6) {
            canvas.drawLine(i, 0 + gridStep, i, 0 + gridStep + 1,
                    textPaint);
            canvas.drawLine(i, 0 + gridStep * 3, i, 0 + gridStep * 3 + 1,
                    textPaint);
        }

        //画 垂直虚线
        for (int i = 1; i <= 3; i++) {
            // The integer division comes first: w = 402 gives 100, so the vertical dotted lines
            // sit at x = 101, 201 and 301, with a dot every 9px.
            int X = (chartWidth - 2) / 4 * i + 1;
            for (int j = 1; j < chartHeight + 0 - 1; j +=9) {
                canvas.drawLine(0 + X, 0 + j, 0 + X, 0 + j + 1, textPaint);
            }
        }
    }

    /**
     * 画左右轴的刻度文字
     *
     * @param canvas
     */
    private void drawYAxisLabels(Canvas canvas) {
        // A zero closePrice would make the percent division below divide by zero.
        if (data == null || closePrice == 0) {
            return;
        }

        // 左右坐标线
        for (int i = 0; i < 3; i++) {

            // Gives the top, middle and bottom prices; for example max 1050 and min 950 give 1050,
            // 1000 and 950.
            int value = (int) (maxValue - (maxValue - minValue) * i / 2);
            if (value < 0) {
                continue;
            }

            // This is the top edge of each label, spread from 2 down to about height - textSize -
            // 3. For example, h = 400 and text size 30 give 2, 184 and 367; the baseline is then
            // found by subtracting ascent.
            int y11 = (int) ((((chartHeight) - textPaint.getTextSize() - 5) * i / 2) + 2);

            String valueStr = QuoteFormatter.formatDecimal(value,
                    decimalDigits);

            // Absolute deviation from closePrice; for example |1050 - 1000| * 100 / 1000 gives
            // "5.0%".
            String PerStr = String.format("%.1f", Float.valueOf((float) Math
                    .abs(value - closePrice) * 100 / closePrice)) + "%";

            // The bottom price is below closePrice, but abs dropped the sign, so it is added back
            // here.
            if (i == 2) {// 最后一个
                PerStr = "-" + PerStr;
            }

            if (truncateLabels == 0) { // 去掉小数部分
                // Removes the fraction digits and the point; for example "10.50" with 2 digits
                // becomes "10".
                valueStr = valueStr.substring(0, valueStr.length()
                        - decimalDigits - 1);
            }

            int color = (i < 1) ? -1099463 : ((i == 1) ? midLabelColor
                    : -11753177);
            textPaint.setColor(color);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setStyle(Paint.Style.FILL);

            int valueY = y11;

            // 左侧文字 价格值，股价
            fontMetrics = textPaint.getFontMetrics();
            canvas.drawText(valueStr, 0 + 2, valueY - fontMetrics.ascent,
                    textPaint);
            // 右侧 幅度百分比
            if (i != 1) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                fontMetrics = textPaint.getFontMetrics();
                canvas.drawText(PerStr, 0 + chartWidth - 2, valueY
                        - fontMetrics.ascent, textPaint);
            }
        }

    }


    /**
     *
     * 更新 y轴 左右轴的线 的显示范围（左轴：成交价，右轴：成交幅度）
     */
    private void getMaxAndMinValue() {
        if(data == null || closePrice == -1){
            return;
        }
        // Starts from the opposite extremes so the first sample sets both bounds. If dataCount is
        // 0 both start at closePrice, so the range is built around it.
        maxValue = dataCount > 0 ? Integer.MIN_VALUE : closePrice;
        minValue = dataCount > 0 ? Integer.MAX_VALUE : closePrice;

        // 根据分时图数据
        for (int i = 0; i < dataCount; i++) {
            if (data[i][1] > maxValue) {
                maxValue = data[i][1];
            }

            if (data[i][1] < minValue) {
                minValue = data[i][1];
            }
        }
        // 取跟最大偏移量值
        int ddm2 = Math.max(Math.abs(maxValue - closePrice),
                Math.abs(minValue - closePrice));

        // When both extremes are 0 and the deviation equals closePrice, a fixed deviation of 28 is
        // used instead.
        if (ddm2 == closePrice && maxValue == 0 && minValue == 0) {
            ddm2 = 28;
        }

        // 昨收(k线周期初价格)和 最大偏移量值之间差距
        if (closePrice == 0) {
            // Fixed 0..2 range that keeps the division below from running with a zero closePrice.
            maxValue = 2;
            minValue = 0;

        } else {
            // Converts the deviation to half-percent steps, truncates, adds one step and converts
            // back. For example, closePrice 1000 and ddm2 50 give 50*200/1000 = 10, then 11, then
            // 11*1000/200 = 55, so the range is 945..1055.
            ddm2 = (ddm2 * 100 * 2 / closePrice + 1) * closePrice / 200;
            maxValue = closePrice + ddm2;
            minValue = closePrice - ddm2;
        }
        // Schedules a redraw with the new range; postInvalidate may be called off the UI thread.
        postInvalidate();

    }


    /**
     * 初始化颜色 白 或着 黑
     */
    private void initColors() {
        // Only the BLACK skin takes the dark colors; every other LookFace value gets the
        // white-skin set.
        if(AppConfig.getInstance().getLookFace() == LookFace.BLACK){
            bgLineColor = getResources().getColor(R.color.minute_bg_line_color); //背景线
            midLabelColor = getResources().getColor(R.color.white); //黑皮肤 白色
            getResources().getColor(R.color.minute_default_jj_color);
            priceLineColor = getResources().getColor(R.color.minute_default_xj_color); // 价格值，股价曲线

        }else{
            bgLineColor = getResources().getColor(R.color.minute_bg_line_color_white);
            midLabelColor = getResources().getColor(R.color.black);
            getResources().getColor(R.color.minute_white_jj_color);
            priceLineColor =  getResources().getColor(R.color.minute_white_xj_color);
        }
    }



    /**
     * 画 曲线主体
     * */
    public void drawCurve(Canvas canvas) {

        // maxValue is 0 after reset(), so a cleared view draws no curve.
        if (data == null || maxValue == 0 || dataCount <= 0) {
            return;
        }
        //只 初始化 2个容器
        initPaths();

        //x轴  base点
        float startY=priceToY((data[0][1] - minValue),(maxValue - minValue));

        // Vertical gradient running from the bottom edge to the top edge of the chart.
        fillPaint.setShader(new LinearGradient(
                1.0f,
                0+chartHeight-1,

                1.0f,
                0+1,

                gradientEndColor,
                gradientStartColor, Shader.TileMode.MIRROR));

        // The fill outline starts at the bottom-left corner and rises to the first sample before
        // following the curve.
        fillPath.moveTo(0+1, 0+chartHeight-1);
        fillPath.lineTo(0+1,startY);

        //底部填充 路径
        for (int i = 0; i < dataCount; i++) {
            float x;
            // For example, width 403 and 241 slots give x = 400*i/241 + 1, so i = 241 would land
            // at 401, just inside the right edge.
            x = (float) (chartWidth-2 - 1)*1.0f * i / pointSlots+1.0f;

            float yy= priceToY(data[i][1] - minValue, maxValue - minValue);
            if (i == 0) { //曲线的开始点 的x,y轴
                linePath.moveTo(0 + x, 0 + yy);
            } else { //曲线画其他点
                // Points after the first are shifted 2px down, matching the yy+2 used for the
                // marker circles in drawTags.
                linePath.lineTo(0 + x, 0 + yy+2);
                fillPath.lineTo(0 + x, 0 + yy+2);
            }
            //曲线到 末尾点 x轴
            if (i == dataCount - 1) {
                // At the last sample the fill drops back to the bottom edge, so close() completes
                // the area under the curve.
                fillPath.lineTo(0 + x, 0 + chartHeight-1);
            }


        }
        //封闭底部填充路径
        if(AppConfig.getInstance().getLookFace() == LookFace.WHITE){
            // The gradient fill is drawn only on the white skin.
            fillPath.close();
            canvas.drawPath(fillPath, fillPaint);
        }



        //曲线画笔 颜色 粗细
        DrawUtils.linePaint.setAntiAlias(true);
        DrawUtils.linePaint.setStyle(Paint.Style.STROKE);
        DrawUtils.linePaint.setColor(priceLineColor);// 价格曲线
        DrawUtils.linePaint.setStrokeWidth(strokeWidth);

        //曲线路径
        canvas.drawPath(linePath, DrawUtils.linePaint);
    }



    /**
     * 画 标注
     * */
    public void drawTags(Canvas canvas) {
        if (data == null || maxValue == 0) {
            return;
        }
        if(holder == null){
            return;
        }
        // Both lists are rebuilt in draw order, so touch hit-testing always uses the layout from
        // the most recent frame.
        tagRects.clear();
        tagKeys.clear();
       List<AbnormalChangeVo.dataItem>list;
       AbnormalChangeVo.dataItem listItem=null;

        for (int i = 0; i < dataCount; i++) {
            float x = (chartWidth - 2 - 1) * 1.0f * i / pointSlots + 1.0f;

            float yy= priceToY((data[i][1] - minValue),(maxValue - minValue));

            // Items are looked up by the sample time as a string, and only the first item for a
            // time is drawn.
            list = holder.getItemsByTime(String.valueOf(data[i][0]));
            if(list != null && list.size()>0){
                AbnormalChangeVo.dataItem item = list.get(0);
                if(item == null){
                    continue;
                }
                // Only alert-type items get a marker and a label.
                if(holder.isAlertType(item))
                {
                    textPaint.setColor(-1099463);
                    textPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(0+x, 0+yy+2, circleRadius, textPaint);

                    // 标签文字
                    String label = item.name;

                    // 标签文字的外接矩形
                    Rect r = new Rect();
                    textPaint.getTextBounds(label, 0, label.length(), r);

                    // layoutTag compares only against labels already added, because the current
                    // rect is added after this call.
                    RectF br = layoutTag(x, yy+2,
                            r.width() + tagPaddingX * 2, r.height() + tagPaddingY * 2);

                    // 画圆心到标签之间的连接线
                    canvas.drawLine(x, yy+2, x, yy + 2 - tagOffset, textPaint);
                    // 画标签的边框线
                    textPaint.setStyle(Paint.Style.STROKE);
                    // The rect and key are added together so their indices stay matched for
                    // onTouchEvent.
                    tagRects.add(br);
                    tagKeys.add(item.time+"+"+ item.code);
                    // The selected label gets a filled box, and its text switches to white below
                    // so it stays readable.
                    if((item.time+"+"+ item.code).equals(holder.getSelectedChangeTime())){
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    }
                    canvas.drawRect(br, textPaint);

                    // 画标签文字
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setStyle(Paint.Style.FILL);
                    fontMetrics = textPaint.getFontMetrics();

                    if((item.time+"+"+ item.code).equals(holder.getSelectedChangeTime())){
                        textPaint.setColor(0xffffffff);
                    }else{
                        textPaint.setColor(-1099463);
                    }
                    canvas.drawText(label, br.left + tagPaddingX,
                            br.top + tagPaddingY - fontMetrics.ascent - 3, textPaint);
                    // Remembers the last alert item drawn, which is the rightmost one.
                    listItem = item;
                }
            }

        }

        // When nothing is selected yet, the selection defaults to the rightmost alert label.
        if(holder != null && TextUtils.isEmpty(holder.getSelectedChangeTime()) && listItem != null){
            holder.setSelectedChangeTime(listItem.time+"+"+ listItem.code);
        }
    }

    /**
     * 计算标注标签的位置
     *
     * @param x
     *            点 x坐标
     * @param y
     *            点 y坐标
     * @param w
     *            标签宽度 = label 外接矩形的宽度 + 2 * 水平间距
     * @param h
     *            标签高度 = label 外接矩形的高度 + 2 * 垂直间距
     * @return 标签的矩形
     */
    private RectF layoutTag(float x, float y, float w, float h) {
        // Without earlier labels the first spot, tagOffsetBase above the point, is returned
        // unchanged. Otherwise step k < maxTagSteps uses offset base + k*h, and later steps go
        // below with -base - (k - maxTagSteps)*h. For example, base 10 and h 20 give offsets 10,
        // 30 … 90, then -10, -30 ….
        RectF br = null;

        tagOffset = tagOffsetBase;
        float top = y - tagOffset - h;
        float right = x + w;
        float bottom = y - tagOffset;

        // 初始位置
        float l = x;
        float r = right;
        float t = top;
        float b = bottom;

        if (tagRects.size() > 0) {
            boolean overlap = true; // 默认已经重叠
            for (int step = 0; step < maxTagSteps * 2; step++) {
                if (step < maxTagSteps) {
                    // 初始位置向上移动
                    tagOffset = tagOffsetBase + (int) (step * h);
                } else {
                    // 初始位置向下移动
                    tagOffset = -tagOffsetBase
                            - (int) ((step - maxTagSteps) * h);
                }
                // A negative offset places the label below the point, with its top edge
                // |tagOffset| under y.
                if (tagOffset < 0) {
                    t = y - tagOffset;
                    b = y - tagOffset + h;
                } else {
                    t = y - tagOffset - h;
                    b = y - tagOffset;
                }

                // 左右位置
                if (x < getPaddingLeft()) {
                    // 左移到头
                    l = getPaddingLeft();
                    r = l + w;

                } else if (right > getWidth() - getPaddingRight()) {
                    // 右移到头
                    r = getWidth() - getPaddingRight();
                    l = r - w;

                } else
                // 默认
                {
                    l = x;
                    r = right;
                }

                br = new RectF(l, t, r, b);

                // 如果移出界上，则减少步长
                if (t < getPaddingTop()
                        && step < maxTagSteps) {
                    // 跳到向下移动的步长开始计算
                    step = maxTagSteps - 1;
                    continue;
                }
                // 如果移出界下，则减少步长
                else if (b > getHeight() - getPaddingBottom()) {

                    // Positions below the bottom are skipped; the later ones are lower still, so
                    // the loop just runs out.
                    continue;
                }
                // 标签之间的重叠判断：与所有标签都不重叠才算找到位置
                else {
                    // overlap becomes false only when the scan reaches the last rect without a
                    // collision.
                    for (int i = 0; i < tagRects.size(); i++) {
                        if (overlaps(br, tagRects.get(i))) {
                            break;
                        }
                        if (i == tagRects.size() - 1) {
                            overlap = false;
                            break;
                        }
                    }
                    if (overlap) {
                        continue;
                    }

                    // 已经找到合适的位置，退出循环
                    break;
                }
            }

            // 找不到不重叠的位置时，先向下后向上取第一个不越界的位置
            if (overlap) {
                // The fallback takes the first position that is not skipped, even if it overlaps:
                // first below the point, then above.
                for (int step = 1; step <= maxTagSteps * 2; step++) {
                    if (step < maxTagSteps) {
                        tagOffset = -tagOffsetBase - (int) (step * h);
                    } else {
                        tagOffset = tagOffsetBase
                                + (int) ((step - maxTagSteps) * h);
                    }
                    if (tagOffset < 0) {
                        t = y - tagOffset;
                        b = y - tagOffset + h;
                    } else {
                        t = y - tagOffset - h;
                        b = y - tagOffset;
                    }

                    if (x < getPaddingLeft()) {
                        l = getPaddingLeft();
                        r = l + w;
                    } else if (right > getWidth() - getPaddingRight()) {
                        r = getWidth() - getPaddingRight();
                        l = r - w;
                    } else {
                        l = x;
                        r = right;
                    }

                    if (t < getPaddingTop() && step < maxTagSteps) {
                        // 跳到向上移动的步长开始计算
                        step = maxTagSteps - 1;
                        continue;
                    }
                    // A position that runs off the bottom is replaced by the initial spot above
                    // the point.
                    if (b > getHeight() - getPaddingBottom()) {
                        // 移出界下，则回到初始位置
                        tagOffset = tagOffsetBase;
                        t = y - tagOffsetBase - h;
                        b = y - tagOffsetBase;
                        l = x;
                        r = right;
                    }
                    br = new RectF(l, t, r, b);
                    break;
                }
            }
        }
        // br stays null only when there were no earlier labels; the initial rect is returned then.
        return br != null ? br : new RectF(l, t, r, b);
    }

    /**
     * 判断两个标签框是否重叠
     *
     * @param br1
     * @param br2
     * @return
     */
    private boolean overlaps(RectF br1, RectF br2) {

        // Two boxes overlap unless their centres are farther apart than half their combined size
        // on either axis; touching counts as overlap. For example, two 40px-wide boxes with
        // centres 40px apart overlap.
        float dx = Math.abs(br1.centerX() - br2.centerX());
        float dy = Math.abs(br1.centerY() - br2.centerY());
        float whSum = (br1.height() + br2.height()) / 2.0f;
        float wwSum = (br1.width() + br2.width()) / 2.0f;

        if (dy > whSum) {
            return false;
        } else if (dx > wwSum) {
            return false;
        } else {
            return true;
        }
    }

    public void initPaths() {
        if (linePath == null) {
            linePath = new Path();
        } else {
            linePath.reset();
        }
        if (fillPath == null) {
            fillPath = new Path();
        } else {
            fillPath.reset();
        }
    }

    /**
     * 计算点的y，相应像素的y
     *
     */
    private float priceToY(int val, int nMax) {
        // Negative offsets are clamped to the bottom edge. Otherwise y = chartHeight - 2 -
        // val*(chartHeight - 2)/nMax, clamped at 0. For example, h = 402, val 50 and nMax 100 give
        // 200.
        int yy = 0;
        if (val < 0) {
            yy = 0;
        } else {
            yy = val;
        }
        float yyyy = yy * (chartHeight-2) * 1.0f;
        float y2 = (float) yyyy / (float) nMax;
        float HB = chartHeight - 2 - y2;
        if (HB > 0) {
            HB = chartHeight - y2 - 2;
        } else {
            HB = 0.0f;
        }
        return HB;
    }


    /**
     * 异动根据点击屏幕 位置 查找 标注
     *
     * @param x
     *            点击屏幕的x坐标
     * @param y
     *            点击屏幕的y坐标
     * @return 点击标签在 tagRects中的列表位置
     */
    private int findTagAt(int x, int y) {
        // A point hits a label only strictly inside it, and the first label in draw order wins.
        if (tagRects != null && tagRects.size() > 0) {
            for (int i = 0; i < tagRects.size(); i++) {
                if (Math.abs(x - tagRects.get(i).centerX()) < tagRects.get(i)
                        .width() / 2 &&
                        Math.abs(y - tagRects.get(i).centerY()) < tagRects.get(i)
                                .height() / 2) {
                    return i;
                }
            }
        }

        return -1;
    }
    /**
     * The label hit on ACTION_DOWN; a tap selects only if ACTION_UP lands on the same label.
     */
    private int pressedIndex; // 按下时命中的标签位置
    /**
     * 异动标签点击 事件
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressedIndex = findTagAt(x, y);
                // Returning true on down is what makes the view receive the matching up event.
                if (pressedIndex != -1) {
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP: {

                int index = findTagAt(x, y);
                // Pressing one label and releasing on another selects nothing.
                if (index != -1 && index == pressedIndex) {
                    if (tagKeys != null) {
                        holder.setSelectedChangeTime(tagKeys.get(index));
                    }
                    return true;
                }
            }
            break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置 前收盘价
     * */
    public void setClosePrice(int closePrice) {
        // The range is not recomputed here; only setData triggers getMaxAndMinValue.
        this.closePrice = closePrice;
    }

    /**
     * 设置 容器（偏移前收盘价值）
     * */
    public void setData(int[][] data, int totalCount, int closePrice,
                        int decimalDigits) {

        this.data = data;
        // x positions scale to the full array length, so a partly filled array draws only part of
        // the width.
        pointSlots = this.data.length;
        this.closePrice = closePrice;
        dataCount = totalCount;
        this.decimalDigits = decimalDigits;
        // Recomputes the y range and schedules the redraw.
        getMaxAndMinValue(); //更新y轴 左右轴的 线的显示数值
    }

    /**
     * 重置变量
     * */
    public void reset() {
        // A zero maxValue and a null data make every draw step return early; no redraw is
        // requested here.
        maxValue = 0;
        minValue = 0;
        dataCount = 0;
        data = null;
    }

    /**
     * 切换皮肤
     *
     * @param lookFace
     */
    public void applyTheme(LookFace lookFace) {
        // Colors come from AppConfig's current skin through initColors, not from the argument.
        initColors();
        postInvalidate();
    }



    /**
     * Must be set before markers are drawn or taps can change the selection.
     */
    public void setHolder(PlateAbnormalChangeView holder) {
        this.holder = holder;
    }
}
