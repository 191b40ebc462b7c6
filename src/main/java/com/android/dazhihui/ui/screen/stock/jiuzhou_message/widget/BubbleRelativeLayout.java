/*
 * Draws a RelativeLayout's background as a rounded rectangle with a triangular arrow. The shape is
 * first filled in the shadow colour with a drop shadow, then drawn again slightly smaller in
 * white, so a thin coloured rim shows. The constructor reads sizes and colours from XML attributes
 * and builds both paints and the arrow path once. onDraw rebuilds the outline on every draw and
 * places the arrow through arrowMatrix on the side held in arrowSide. Nothing in the class changes
 * arrowSide from LEFT.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;

/**
 * 带箭头的气泡布局
 */
public class BubbleRelativeLayout extends RelativeLayout {
    /**
     * Arrow orientation
     */
    public enum ArrowSide {TOP, LEFT, RIGHT, BOTTOM, NONE}

    /**
     * These sizes are static, so attributes read by any instance replace the values every instance
     * draws with.
     */
    public static int padding = 30;

    public static int halfBaseOfLeg = 30;

    public static int shadowColor = Color.argb(100, 0, 0, 0);

    /**
     * Distance from the edge to the arrow's tip position: 30 + 30 = 60 with defaults, recomputed
     * after attributes are read.
     */
    public static float arrowSpan = padding + halfBaseOfLeg;

    public static float strokeWidth = 2f;
    public static float cornerRadius = 8f;

    private Paint gradientPaint = null;
    private final Path bubblePath = new Path();
    private final Path arrowPath = new Path();
    private final Paint fillPaint = new Paint(Paint.DITHER_FLAG);
    private float minArrowOffset = 0.75f;// 小尖角的最小位置
    private ArrowSide arrowSide = ArrowSide.LEFT;// 箭头默认在左边

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layout container skips onDraw unless told otherwise; the bubble is drawn there.
        setWillNotDraw(false);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.bubble);
            try {
                padding = array.getDimensionPixelSize(R.styleable.bubble_padding, padding);
                shadowColor = array.getInt(R.styleable.bubble_shadowColor, shadowColor);
                halfBaseOfLeg = array.getDimensionPixelSize(R.styleable.bubble_halfBaseOfLeg, halfBaseOfLeg);
                arrowSpan = padding + halfBaseOfLeg;
                strokeWidth = array.getFloat(R.styleable.bubble_bubbleStrokeWidth, strokeWidth);
                cornerRadius = array.getFloat(R.styleable.bubble_corner_radius, cornerRadius);
            } finally {
                if (array != null) {
                    array.recycle();
                }
            }
        }
        fillPaint.setColor(shadowColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.BUTT);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeJoin(Paint.Join.MITER);
        fillPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A software layer lets the shadow layer set on fillPaint render for a path.
            setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);
        }
        // The copy takes the style, stroke width and corner effect, but not the shadow, which is
        // added to fillPaint only afterwards.
        gradientPaint = new Paint(fillPaint);
        gradientPaint.setColor(Color.WHITE);
        gradientPaint.setShader(new LinearGradient(100, 0, 100, 200, Color.WHITE, Color.WHITE, Shader.TileMode.CLAMP));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, gradientPaint);
        }
        fillPaint.setShadowLayer(2.0f, 2.0f, 5.0f, shadowColor);
        buildArrowPath();
        // Children are inset by padding so they sit inside the rectangle, which starts padding
        // pixels from each edge.
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float width = canvas.getWidth();
        final float height = canvas.getHeight();
        bubblePath.rewind();
        // Rebuilt from the canvas size on each draw, so the shape follows resizing.
        final RectF rect = new RectF(padding, padding, width - padding, height - padding);
        bubblePath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        bubblePath.addPath(arrowPath, arrowMatrix(width, height));
        canvas.drawPath(bubblePath, fillPaint);

        // Drawing the white copy scaled about the centre leaves a rim of fill colour: width 300
        // with stroke 2 gives scale 298/300, about one pixel per side.
        float scaleX = (width - strokeWidth) / width;
        float scaleY = (height - strokeWidth) / height;
        canvas.scale(scaleX, scaleY, width / 2, height / 2);
        canvas.drawPath(bubblePath, gradientPaint);
    }

    private void buildArrowPath() {
        // Tip at the origin pointing left, base 1.5×padding away spanning ±padding/1.5: with
        // padding 30 the base is at x 45 from y -20 to 20, overlapping the rectangle that starts
        // at x 30.
        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(padding * 1.5f, -padding / 1.5f);
        arrowPath.lineTo(padding * 1.5f, padding / 1.5f);
        arrowPath.close();
    }

    private Matrix arrowMatrix(float width, float height) {
        // Offset is 60 with defaults; the min against size minus arrowSpan keeps the arrow clear
        // of the far end: height 100 gives y = min(60, 40) = 40.
        final float offset = Math.max(minArrowOffset, arrowSpan);
        final Matrix matrix = new Matrix();
        float x = 0;
        float y = 0;
        switch (arrowSide) {
            case TOP:
                x = Math.min(offset, width - arrowSpan);
                matrix.postRotate(90);
                break;
            // LEFT and NONE both land here, so NONE still draws a left arrow.
            default:
                y = Math.min(offset, height - arrowSpan);
                break;
            case RIGHT:
                x = width;
                y = Math.min(offset, height - arrowSpan);
                // Rotated to point right and moved to the right edge.
                matrix.postRotate(180);
                break;
            case BOTTOM:
                x = Math.min(offset, width - arrowSpan);
                y = height;
                matrix.postRotate(270);
                break;
        }
        matrix.postTranslate(x, y);
        return matrix;
    }

}
