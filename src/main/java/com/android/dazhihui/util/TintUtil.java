/*
 * Recolours images at runtime: drawables get a colour filter on a resource loaded through the
 * Context, and bitmaps are redrawn into a new bitmap through a colour matrix.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * 通用着色器,对颜色或图片着色
 */
public class TintUtil {

	/**
	 * 对Drawable对象进行着色
	 */
	public static Drawable tintDrawable(Context context,int drawableResId,int color){
		// mutate() gives this drawable its own state, so the SRC_IN filter, which keeps the
		// image's alpha and replaces its colour, does not carry over to other drawables from the
		// same resource.
		Drawable drawable = context.getResources().getDrawable(drawableResId).mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	/**
	 * 清除Drawable对象的着色
	 */
	public static Drawable clearDrawableTint(Context context,int drawableResId){
		Drawable drawable = context.getResources().getDrawable(drawableResId);
		drawable.clearColorFilter();
		return drawable;
	}

	/**
	 * 对Bitmap进行着色
	 */
	public static Bitmap tintBitmap(Bitmap source,int color){

		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		// The matrix drops the source RGB and writes the tint's channels with the source alpha;
		// e.g. tint 0xFF3366 makes every visible pixel red 0xFF, green 0x33, blue 0x66. The tint's
		// own alpha is not used.
		ColorMatrix tintColorMatrix = new ColorMatrix(new float[]{
				0f,0f,0f,0f,Color.red(color),
				0f,0f,0f,0f,Color.green(color),
				0f,0f,0f,0f,Color.blue(color),
				0f,0f,0f,1f,0f});

		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(tintColorMatrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(colorFilter);
		canvas.drawBitmap(source, 0, 0, paint);

		return result;
	}

}
