/*
 * Draws a five-axis radar chart. onDraw first calls drawGrid, which works out the outer radius
 * once from the view height and then has drawAxes stroke the spokes, the outer pentagon and the
 * axis labels. It then calls drawData, which fills a translucent polygon through each value's
 * point and prints the score in the middle. Angles are measured clockwise from the top spoke and
 * turned into pixels by calcX and calcY, which share toQuadrantAngle and getQuadrant. setMap
 * supplies labels and values, and setScore supplies the centre number; both request a redraw, and
 * drawAxes and drawData share the prevX/prevY and pointX/pointY fields as scratch state.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.LinkedHashMap;
import java.util.Map;

public class RadoView extends View {
    private int score = 0;
    /**
     * Outer ring radius in pixels, computed once in drawGrid and reused by drawData to scale the
     * values.
     */
    private int radius;
    /**
     * Number of spokes; angles step by 360 / count, so 5 gives 72 degrees. init sizes values from
     * it once, so changing it later leaves values and labels at their original length.
     */
    private int count = 5;
    /**
     * Chart values in setMap's insertion order; drawData only draws when this holds exactly five
     * entries.
     */
    private int[] values;
    /**
     * Non-null once radius has been computed, which makes drawGrid skip recalculating it on later
     * draws. For example, radius 212 fills it with 42, 84, 126, 168 and 212.
     */
    private int[] gridRadii;// 网格半径
    /**
     * Last vertex drawn, so drawAxes can join consecutive outer points with an edge.
     */
    private double prevX;
    private double prevY;
    private double pointX;
    private double pointY;
    private Paint linePaint;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint scorePaint;
    private String[] labels;
    private int labelPadding;
    /**
     * Map last passed to setMap; drawData checks that its size is 5 before drawing anything.
     */
    LinkedHashMap<String, Integer> dataMap = new LinkedHashMap<String, Integer>();


    public RadoView(Context context) {
        super(context);
        init();
    }

    public RadoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        values = new int[count];
        labels = new String[]{"","","","",""};
        // Gap between an outer vertex and its label; it is also subtracted twice from the height
        // when sizing the radius.
        labelPadding = getResources().getDimensionPixelOffset(R.dimen.dip5);

        // 线条的画笔
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.action_diagosis_rado_line_color));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));

        // 文字的画笔
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.action_diagosis_rado_textcolor));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_medium));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 字体画笔
        scorePaint = new Paint();
        scorePaint.setColor(Color.WHITE);
        scorePaint.setStyle(Paint.Style.STROKE);
        // STROKE style makes the score draw as outlined glyphs.
        scorePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip2));
        scorePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_medium));

        // 展示数据的画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.action_diagosis_rado_inside_color));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 127 of 255 leaves the data polygon about half transparent, so the grid drawn before it
        // stays visible underneath.
        fillPaint.setAlpha(127);//0 ~255
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawData(canvas);
    }

    // 画网格结构
    private void drawGrid(Canvas canvas) {
        // 获得控件的半径
        if (getWidth() == 0) {
            // Before layout the view has no size, so neither the grid nor the radius is computed.
            return;
        }
        if (gridRadii == null) {
            // 获取文本的高度
            String maxText = "";
            int textHeight = DrawUtils.getTextHeight(maxText, (int) textPaint.getTextSize());
            // Leaves room above and below the chart for one line of label text plus padding on
            // each side, then halves what remains to get the radius.
            radius = (getHeight() - labelPadding * 2 - textHeight * 2) / 2;
            gridRadii = new int[]{radius / 5, radius / 5 * 2, radius / 5 * 3, radius / 5 * 4, radius};
        }
        // Integer division; with five spokes each one is 72 degrees clockwise from the previous
        // one.
        int angle = 360 / count;
        // 绘制坐标
        drawAxes(canvas, angle, radius);
    }

    /**
     * 得到数据的个数
     *
     * @return count
     */
    public int getCount() {
        return count;
    }

    public LinkedHashMap<String, Integer> getMap() {
        return dataMap;
    }

    public int getScore() {
        return score;
    }

    /**
     * 绘制数据
     */
    private void drawData(Canvas canvas) {
        // Skips drawing until the view is laid out and setMap has supplied exactly five entries.
        if (getWidth() == 0 || dataMap.size() != 5 || values.length != 5) {
            return;
        }
        float r;
        canvas.save();
        Path templatePath = new Path();
        templatePath.reset();

        int angle = 360 / this.count;
        for (int i = 0; i < values.length; i++) {
            // Scales each value against the outer radius by dividing it by "100" and multiplying
            // by radius through Functions. For example, a value of 80 with radius 200 puts the
            // vertex 160 pixels from the centre.
            r = Functions.multiply(Functions.divide(values[i] + "", "100", 2).toString(), radius + "").floatValue();
            pointX = calcX(angle * i, r);
            pointY = calcY(angle * i, r);
            // The first vertex starts the contour and later ones extend it; filling the path
            // closes it back to the first vertex.
            if (i == 0) {
                templatePath.moveTo((float) pointX, (float) pointY);
            } else {
                templatePath.lineTo((float) pointX, (float) pointY);
            }
            prevX = pointX;
            prevY = pointY;
        }
        canvas.restore();
        canvas.drawPath(templatePath, fillPaint);
        // Centres the score horizontally and lowers its baseline from the view centre by half the
        // text's measured width.
        canvas.drawText(score + "", getMeasuredWidth() / 2 - scorePaint.measureText(score + "") / 2f, getMeasuredHeight() / 2 + scorePaint.measureText(score + "") / 2f, scorePaint);
    }

    /**
     * 绘制轴
     */
    private void drawAxes(Canvas canvas, double angle, double gridRadius) {
        canvas.save();
        // 获取文本的高度
        for (int i = 0; i < count; i++) {
            // Each label's measured size is used below to push it outward from its vertex so it
            // does not overlap the pentagon.
            int textHeight = DrawUtils.getTextHeight(labels[i], (int) textPaint.getTextSize());
            int textWidth = DrawUtils.getTextWidthAtSize(labels[i], (int) textPaint.getTextSize());
            pointX = calcX(i * angle, gridRadius);
            pointY = calcY(i * angle, gridRadius);
            // 绘制直线
            canvas.drawLine(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, (float) pointX, (float) pointY,
                    linePaint);

            // 绘制边界线
            if (i > 0) {
                // Edge from the previous outer vertex; skipped at i == 0 because this pass has no
                // earlier vertex yet.
                canvas.drawLine((float) prevX, (float) prevY, (float) pointX, (float) pointY,
                        linePaint);
            }
            if (i == (count - 1)) {
                // Closes the pentagon from the last vertex back to the angle-0 vertex at the top.
                canvas.drawLine((float) pointX, (float) pointY, (float) calcX(0, gridRadius), (float) calcY(0, gridRadius), linePaint);
            }
            prevX = pointX;
            prevY = pointY;

            // 绘制文本
            if (gridRadius == radius) {
                // Label offsets by spoke index: 0 sits above the top vertex, 1 to the right, 2 and
                // 3 below, and 4 to the left. Because textAlign is CENTER, the x value is the
                // label's centre.
                if (i == 0) {
                    canvas.drawText(labels[i], (float) pointX, (float) (pointY - labelPadding), textPaint);
                } else if (i == 1) {
                    canvas.drawText(labels[i], (float) (pointX + textWidth / 2 + labelPadding), (float) (pointY + textHeight / 2), textPaint);
                } else if (i == 2) {
                    canvas.drawText(labels[i], (float) (pointX), (float) (pointY + textHeight + labelPadding), textPaint);
                } else if (i == 3) {
                    canvas.drawText(labels[i], (float) (pointX), (float) (pointY + textHeight + labelPadding), textPaint);
                } else if (i == 4) {
                    canvas.drawText(labels[i], (float) (pointX - textWidth / 2 - labelPadding), (float) (pointY + textHeight / 2), textPaint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * 计算角度的x
     *
     * @param angle 角度
     * @param r     与对应的半径
     */
    private double calcX(double angle, double r) {
        // toQuadrantAngle gives the angle from the horizontal axis and getQuadrant picks the side.
        // For example, angle 144 is in quadrant 2 with a = 54, so x = centre + r·cos 54° ≈ centre
        // + 0.588r, right of the centre.
        double a = toQuadrantAngle(angle);
        double aSin = Math.cos(a / 180 * Math.PI);
        double x = r * aSin;
        int quadrant = getQuadrant(angle);
        switch (quadrant) {
            case 1:
            case 2:
                x = getMeasuredWidth() / 2 + x;
                break;
            case 3:
            case 4:
                x = getMeasuredWidth() / 2 - x;
                break;
            default:
                // Angles outside 0..360 fall into quadrant 0 and map to the left edge.
                x = 0;
                break;
        }
        return x;
    }


    /**
     * 计算角度的y
     */
    private double calcY(double angle, double r) {
        // Same mapping for y, with screen y growing downward. Angle 0 gives a = 90 and y = centre
        // − r, which is the top vertex. Angle 144 gives centre + r·sin 54° ≈ centre + 0.809r,
        // below the centre.
        double a = toQuadrantAngle(angle);
        double aSin = Math.sin(a / 180 * Math.PI);
        double y = r * aSin;
        int quadrant = getQuadrant(angle);
        switch (quadrant) {
            case 1:
            case 4:
                y = getMeasuredHeight() / 2 - y;
                break;
            case 2:
            case 3:
                y = getMeasuredHeight() / 2 + y;
                break;
            default:
                y = 0;
                break;
        }
        return y;
    }

    /**
     * 将角度转换为适合象限角度，如角度大于90时转换成90-180之间的角度
     */
    private double toQuadrantAngle(double angle) {
        // Converts a clockwise-from-top angle into its angle from the horizontal axis: for example
        // 72 becomes 18 and 216 becomes 54.
        if ((angle >= 0 && angle <= 90)) {
            return 90 - angle;
        } else if (angle > 90 && angle <= 180) {
            return angle - 90;
        } else if (angle > 180 && angle <= 270) {
            return 270 - angle;
        } else if (angle > 270 && angle <= 360) {
            return angle - 270;
        } else {
            return angle;
        }
    }

    /**
     * 获得象限值
     */
    private int getQuadrant(double angle) {
        // Quadrants run clockwise from the top: 1 upper right, 2 lower right, 3 lower left, 4
        // upper left. Boundary angles belong to the lower-numbered quadrant, and anything outside
        // 0..360 yields 0.
        if (angle >= 0 && angle <= 90) {
            return 1;
        } else if (angle > 90 && angle <= 180) {
            return 2;
        } else if (angle > 180 && angle <= 270) {
            return 3;
        } else if (angle > 270 && angle <= 360) {
            return 4;
        } else {
            return 0;
        }
    }


    /**
     * 设置数据的个数
     */
    public void setCount(int number) {
        // Only stores the number; the arrays init created keep their length.
        this.count = number;
    }


    /**
     * 设置数据
     */
    public void setMap(LinkedHashMap<String, Integer> map) {
        // Copies entries in insertion order, so the first entry sits on the top spoke and the rest
        // follow clockwise. The map itself is kept for drawData's size check.
        this.dataMap = map;
        int i = 0;
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            String key = e.getKey();
            Integer value = e.getValue();
            labels[i] = key;
            values[i] = value;
            i++;
        }
        invalidate();
    }

    /**
     * 设置总分
     */
    public void setScore(int sc) {
        // postInvalidate queues the redraw, so this may be called from a thread other than the UI
        // thread.
        this.score = sc;
        postInvalidate();
    }
}
