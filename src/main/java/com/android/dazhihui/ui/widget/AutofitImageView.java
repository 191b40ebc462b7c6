/*
 * Sizes a GIF-capable image view from its width. The height comes either from a fixed scaleHeight
 * to scaleWidth ratio read from XML, or, when the width is exact, from the drawable's intrinsic
 * aspect ratio. With the MATRIX scale type, setImageDrawable also scales the image so its
 * intrinsic width matches the screen width from AppConfig.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;

import pl.droidsonroids.gif.GifImageView;

public class AutofitImageView extends GifImageView {
    private int scaleHeight;
    private int scaleWidth;

    public AutofitImageView(Context context) {
        // Reads no attributes, so both ratios stay 0 and only the intrinsic-ratio rule applies.
        super(context);
    }

    public AutofitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0, 0);
    }

    public AutofitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, 0, 0);
    }

    public AutofitImageView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        loadAttributes(attrs, defStyle, defStyleRes);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle,
            int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.AutofitImageView, defStyle, defStyleRes);
        scaleHeight = a.getInt(R.styleable.AutofitImageView_scaleHeight, 0);
        scaleWidth = a.getInt(R.styleable.AutofitImageView_scaleWidth, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Applies only when both ratio values are non-zero. For example, scaleWidth 16,
        // scaleHeight 9 and width 320 give height 180.
        if (scaleHeight * scaleWidth != 0) {
            // custom rule
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * scaleHeight / scaleWidth);
        }
        else {
            int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            if (mode == View.MeasureSpec.EXACTLY) {
                Drawable d = getDrawable();
                if (d != null) {
                    int width = View.MeasureSpec.getSize(widthMeasureSpec);
                    // For example, a 200x100 drawable with an exact width of 360 gets height
                    // ceil(360*100/200) = 180.
                    int height = (int) Math.ceil((float) width
                            * (float) d.getIntrinsicHeight()
                            / (float) d.getIntrinsicWidth());

                    setMeasuredDimension(width, height);
                }
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (getScaleType() == ImageView.ScaleType.MATRIX) {
            if (drawable != null) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                applyScreenScale(intrinsicWidth);
            }
        }
        super.setImageDrawable(drawable);
    }

    private void applyScreenScale(int intrinsicWidth) {
        // Prevents division by zero in the scale below.
        if (intrinsicWidth == 0)
            return;

        AppConfig instance = AppConfig.getInstance();
        // A uniform scale; for example, a 1080 px screen and a 540 px image give 2.0 on both axes.
        float scale = (float) instance.getScreenWidth() / (float) intrinsicWidth;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
