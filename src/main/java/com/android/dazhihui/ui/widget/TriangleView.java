/*
 * Fills one triangle inside the view's bounds, with its corners chosen by a TriangleType read from
 * the triangle_type XML attribute. onDraw rebuilds the shared Path on every draw, scaling the
 * vertices by the current width and height, and fills it with the stored color. TOP and BOTTOM
 * place their base ends and apex at fractions of the width. The other types use fixed corners and
 * edge midpoints. setColor changes the fill and schedules a redraw.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

/**
 * 不同类型的三角形
 */
public class TriangleView extends View{
    /**
     * 要画的三角形类型
     */
    private TriangleType type = TriangleType.ORIGINAL;
    /**
     * One Path and one Paint are reused for every draw instead of being allocated in onDraw. Each
     * branch resets the path before adding points.
     */
    private Path path;
    private Paint paint;
    private int color = Color.WHITE;

    /**
     * three points' x ratios
     */
    private float point1Ratio;
    /**
     * With these defaults, TOP draws the same shape as TOP_MIDDLE. For a width of 40, the base
     * runs from x=0 to x=40 and the apex sits at x=20.
     */
    private float point2Ratio = 1f;
    private float point3Ratio = 0.5f;

    /**
     * Each constant carries the int used by the triangle_type attribute, and fromValue maps that
     * int back to a constant.
     */
    public enum TriangleType{
        /**Point(0,0),Point(0,getHeight()),Point(getWidth(),getHeight()/2)*/
        ORIGINAL(0),
        /**Point(0,0),Point(getWidth(),0),Point(getWidth(),getHeight())*/
        RIGHT_TOP(1),
        /**Point(0,getHeight()/2),Point(getWidth(),0),Point(getWidth(),getHeight())*/
        LEFT_TOP(2),
        /**Point(0,getHeight()),Point(getWidth(),getHeight()),Point(getWidth()/2,0)*/
        TOP_MIDDLE(3),
        /**Point(0,0),Point(getWidth()/2,getHeight()),Point(getWidth(),0)*/
        BOTTOM_MIDDLE(4),
        /**Point(getWidth()*ratio1,getHeight()),Point(getWidth()*ratio2,getHeight()),Point(getWidth()*ratio3,0)*/
        TOP(5),
        /**Point(getWidth()*ratio1,0),Point(getWidth()*ratio2,0),Point(getWidth()*ratio3,getHeight())*/
        BOTTOM(6);

        private int value;

        TriangleType(int value){
            this.value = value;
        }

        /**
         * Does a linear scan over all constants, and any unmatched int leaves ORIGINAL. For
         * example, 3 gives TOP_MIDDLE and 9 gives ORIGINAL.
         */
        private static TriangleType fromValue(int value) {
            TriangleType type = TriangleType.ORIGINAL;
            final TriangleType[] values = TriangleType.values();
            for(int i = 0;i<values.length;i++){
                if(value==values[i].value){
                    type = values[i];
                }
            }
            return type;
        }
    }

    public TriangleView(Context context) {
        super(context);
        // With no AttributeSet, type keeps its ORIGINAL default. The paint and path are still
        // created.
        initAttributes(null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs){
        if(attrs!=null) {
            // Default style attribute and resource are both 0, so only attributes set directly in
            // the XML are read. The TypedArray must be recycled once the value is taken.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TriangleView, 0, 0);
            type = TriangleType.fromValue(a.getInt(R.styleable.TriangleView_triangle_type,0));
            a.recycle();
        }
        paint = new Paint();
        // FILL_AND_STROKE paints both the interior and the outline. Anti-aliasing smooths the
        // slanted edges.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        path = new Path();
    }

    public TriangleType getType(){
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the drawing so any canvas state change stays local to this
        // view.
        canvas.save();
        if(type==TriangleType.RIGHT_TOP){
            path.reset();
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(this.color);
            path.moveTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }else if(type==TriangleType.LEFT_TOP){
            path.reset();
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(this.color);
            // Integer division: a height of 25 puts the left point at y=12.
            path.moveTo(0, getHeight() / 2);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }else if(type==TriangleType.TOP_MIDDLE){
            path.reset();
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(this.color);
            path.moveTo(0, getHeight());
            path.lineTo(getWidth(), getHeight());
            // Integer division again: a width of 41 puts the apex at x=20.
            path.lineTo(getWidth() / 2, 0);
            path.close();
            canvas.drawPath(path, paint);
        }else if(type==TriangleType.BOTTOM_MIDDLE){
            path.reset();
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(this.color);
            path.moveTo(0, 0);
            path.lineTo(getWidth() / 2, getHeight());
            path.lineTo(getWidth(), 0);
            path.close();
            canvas.drawPath(path, paint);
        }else if(type==TriangleType.TOP){
            path.reset();
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(this.color);
            // Each vertex x is the width times its ratio. For a width of 100 with the defaults,
            // the base spans 0 to 100 along the bottom and the apex is at (50, 0).
            path.moveTo(getWidth()*point1Ratio, getHeight());
            path.lineTo(getWidth()*point2Ratio, getHeight());
            path.lineTo(getWidth()*point3Ratio, 0);
            path.close();
            canvas.drawPath(path, paint);
        }else if(type==TriangleType.BOTTOM) {
            path.reset();
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(this.color);
            path.moveTo(getWidth()*point1Ratio, 0);
            path.lineTo(getWidth()*point2Ratio, 0);
            path.lineTo(getWidth()*point3Ratio, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }else{
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(this.color);
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(getWidth(), getHeight() / 2);
            path.lineTo(0, getHeight());
            path.lineTo(0, 0);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    /**
     * postInvalidate queues the redraw, so the color can also be changed from a non-UI thread.
     */
    public void setColor(int color){
        this.color = color;
        postInvalidate();
    }
}
