package com.android.dazhihui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.TypefaceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DrawUtils {
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint linePaint = new Paint();

	//预先创建绘图对象
	static {
		new Paint(Paint.ANTI_ALIAS_FLAG);
		new Paint(Paint.ANTI_ALIAS_FLAG);
		new Paint(Paint.ANTI_ALIAS_FLAG);
		new Rect();
	}

	public static Drawable getDrawable(Resources resource, int id) {
		Drawable drawable = resource.getDrawable(id);
		return drawable;
	}

	public static Bitmap decodeBitmap(Resources resource, int id) {
		Bitmap bmp = BitmapFactory.decodeResource(resource, id);
		return bmp;
	}
	
	public static Bitmap rotateBitmap(Bitmap bmp,int angle){
		Matrix m = new Matrix();
		m.postRotate(angle);
		Bitmap bit = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),m,true);
		return bit;
	}

	public static Bitmap scaleBitmap(Resources resource, int id, float scaleX, float scaleY) {
		 Bitmap BitmapOrg = BitmapFactory.decodeResource(resource, id);

		 int width = BitmapOrg.getWidth();
		 int height = BitmapOrg.getHeight();

		 Matrix matrix = new Matrix();
		 matrix.postScale(scaleX*1.0f, scaleY*1.0f);

		 Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);

		 return resizedBitmap;
	}

	public static void drawText(String base, int x, int y, Paint.Align halign, Canvas canvas) {
		paint.setTextAlign(halign);
		// fontMetrics is a shared static field, overwritten by every text draw.
		fontMetrics = paint.getFontMetrics();
		// Subtracting ascent (negative) makes y the top of the text rather than the baseline.
		canvas.drawText(base, x, y-fontMetrics.ascent, paint);
	}

	public static void drawTextWithPaint(String text, int x, int y, Paint.Align halign, Canvas canvas, Paint paint) {
		paint.setTextAlign(halign);
		if(text == null)
			text = "--";
		// The literal text "null" is drawn as empty, while a null reference is drawn as "--".
		if(text.equals("null"))
			text = "";
		fontMetrics = paint.getFontMetrics();
		canvas.drawText(text, x, y-fontMetrics.ascent, paint);
	}

	public static void drawStrokeRect(int x,int y,int w,int h,Canvas canvas){
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x+w, y+h, paint);
	}

	public static void drawColoredText(String base, int x, int y, int color, Paint.Align halign, Canvas canvas) {
		paint.setColor(color);
		paint.setTextAlign(halign);
		fontMetrics = paint.getFontMetrics();
		canvas.drawText(base, x, y-fontMetrics.ascent, paint);
	}
	
	public static int defaultTextSize = 20;

	public static void fillRect(int x, int y, int width, int height, int color, Canvas canvas) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x+width, y+height, paint);
	}

	public static void drawColoredRect(int x, int y, int width, int height, int color, Canvas canvas) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x+width, y+height, paint);
	}

	/**
	 * @param rx  x-radius of oval
	 * @param ry  y-radis of oval
	 */
	public static void drawRoundRect(int x, int y, int width, int height, int rx, int ry, int color, Canvas canvas) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		RectF oval = new RectF(x, y, (x+width), (y+height));
		canvas.drawRoundRect(oval, rx, ry, paint);
	}

	public static void drawBitmap(Bitmap bmp, int x, int y, Canvas canvas){
		canvas.drawBitmap(bmp, x, y, paint);
	}

	/**
	 * @param sx  选中需要绘制的部分X坐标
	 * @param sy  选中需要绘制的部分Y坐标
	 * @param width  绘制部分的宽度
	 * @param height 绘制部分的高度
	 * @param x	绘制目标的X坐标
	 * @param y 绘制目标的Y坐标
	 */
	public static void drawBitmapRect(Bitmap bmp, int sx, int sy, int width, int height, int x, int y,Canvas canvas){
		Rect rSrc = new Rect(sx, sy, sx+width, sy+height);
		RectF rDst = new RectF(x, y, x+width, y+height);

		canvas.drawBitmap(bmp, rSrc, rDst, paint);
	}

	public static void drawBitmapAligned(Bitmap bmp, int x, int y, int align, Canvas canvas){
		// 按对齐标志调整绘制位置
		if((align&32)==32){
			y -= bmp.getHeight();
		}

		if((align&8)==8){
			x -= bmp.getWidth();
		}

		if((align&2)==2){
			y -= bmp.getHeight()/2;
		}

		if((align&1)==1){
			x -= bmp.getWidth()/2;
		}

		canvas.drawBitmap(bmp, x, y, paint);
	}

	public static void clipRect(int x, int y, int width, int height, Canvas canvas) {
		canvas.clipRect(x, y, x+width, y+height);
	}

	public static int getTextWidthFloat(String text, float fontSize){
		if(text == null)
			return 0;
		if(text.length() == 0)
			return 0;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);

		//得到使用该paint写上text的时候,像素为多少
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		// Bounds width is the inked extent of the glyphs, which can be narrower than the advance
		// width that measureText returns.
		return bounds.width();
	}

    /**
     * Computes the width of the text to draw at the specified font size with a specific style.
     *
     * @param text The text of which the width will be computed.
     * @param fontSize The font size at which to measure the text.
     * @param useBold true if the text to measure should be bold, false if it shall not be measured as bold.
     *
     * @return The width of the text when it would be drawn at the specified size and style.
     */
    public static int getTextWidthWithFont(String text, int fontSize, boolean useBold){
        if(text == null)
            return 0;
        if(text.length() == 0)
            return 0;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        if (useBold) {
            TypefaceManager.getInstance().applyBoldTypeface(paint);
        }

        //得到使用该paint写上text的时候,像素为多少
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        return bounds.width();
    }
	
	public static int getTextWidthWithPaint(String text, Paint p) {
		if(text == null) {
			return 0;
		}
		if(text.length() == 0) {
			return 0;
		}
		
		//得到使用该paint写上text的时候,像素为多少
		Rect bounds = new Rect();
		p.getTextBounds(text, 0, text.length(), bounds);
		
		return bounds.width();
	}
	
	public static String formatNumberString (String numStr,String pattern){
		
		DecimalFormat df = new DecimalFormat(pattern);
		
		// Unparsable input is formatted as 0.
		double numD = DrawUtils.parseDoubleSafe(numStr);
		
		return df.format(numD);
	}
	
	public static double parseDoubleSafe(String value){
		double d = 0;
		try {
			// A null or malformed value is logged and yields 0, so 0 cannot be told apart from a
			// failed parse.
			d = Double.parseDouble(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return d;
	}
	
	public static float parseFloatSafe(String value){
		float d = 0;
		try {
			d = Float.parseFloat(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return d;
	}
	
	public static String formatNumber (double num,String pattern){
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(num);
	}
	
	public static int parseIntSafe(String value){
		int i = 0;
		try {
			i = Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return i;
	}

	public static void drawLine(int x1, int y1, int x2, int y2, Canvas canvas) {
		drawThickLine(x1, y1, x2, y2, canvas);
	}
	
	/**
	 * @param text 字符串
	 * @return
	 */
	public static int getScaledTextWidth(String text){
		if(text==null){
			return 0;
		}else if(text.length()==0){
			return 0;
		}
		int size = AppConfig.getInstance().getScreenWidth()/16;
		// Measuring here also overwrites defaultTextSize and the shared paint's text size, e.g.
		// 1080 / 16 = 67 on a screen 1080 pixels wide.
		DrawUtils.defaultTextSize = size;
		paint.setTextSize(size);
		
		//得到使用该paint写上text的时候,像素为多少
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		return bounds.width();
	}

	/**
	 * @param text 字符串
	 * @return
	 */
	public static int getSmallTextWidth(String text){
		if(text==null){
			return 0;
		}else if(text.length()==0){
			return 0;
		}
		// This changes the text size of the shared paint used by the draw methods.
		paint.setTextSize(QuoteFormatter.baseTextSizeAlt);

		//得到使用该paint写上text的时候,像素为多少
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		return bounds.width();
	}

	/**
	 * Computes the width of the text to draw at the specified font size.
	 *
	 * @param text The text of which the width will be computed.
	 * @param fontSize The font size at which to measure the text.
	 *
	 * @return The width of the text when it would be drawn at the specified size.
	 */
	public static int getTextWidthAtSize(String text, int fontSize){
		if(text == null) {
			return 0;
		}else if(text.length() == 0) {
			return 0;
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);

		//得到使用该paint写上text的时候,像素为多少
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		return bounds.width();
	}
	
	public static int getTextHeight(String text, int fontSize){
		if(text==null){
			return 0;
		}else if(text.length()==0){
			return 0;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);

		//得到使用该paint写上text的时候,像素为多少
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		return bounds.height();
	}

	/**
	 * Computes the height of the text to draw at the specified font size.
	 *
	 * @param text The text of which the height will be computed.
	 * @param fontSize The font size at which to measure the text.
	 *
	 * @return The height of the text when it would be drawn at the specified size.
	 */
	public static int getTextHeightAtSize(String text, int fontSize){
		if(text==null){
			return 0;
		}else if(text.length()==0){
			return 0;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);

		//得到使用该paint写上text的时候,像素为多少
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		return bounds.height();
	}

	public static Paint.FontMetrics fontMetrics = null;

	public static void drawColoredLine(float x1, float y1, float x2, float y2, int color, Canvas canvas) {
		linePaint.setAntiAlias(true);
		linePaint.setColor(color);
		// Each end is pushed one pixel further in the direction of travel, so the last point is
		// also covered.
		if (x1 == x2) canvas.drawLine(x1, y1, x2, y2+1, linePaint);
		else if (y1 == y2) canvas.drawLine(x1, y1, x2+1, y2, linePaint);
		else {
			if (y2 > y1){
				if (x2 > x1) canvas.drawLine(x1, y1, x2+1, y2+1, linePaint);
				else canvas.drawLine(x1, y1, x2-1, y2+1, linePaint);
			}
			else {
				if (x2 > x1) canvas.drawLine(x1, y1, x2+1, y2-1, linePaint);
				else canvas.drawLine(x1, y1, x2-1, y2-1, linePaint);
			}
		}
	}

	public static void drawThickLine(float x1, float y1, float x2, float y2, Canvas canvas) {
		linePaint.setAntiAlias(true);
		// The stroke width of the shared linePaint stays 2 for later drawColoredLine calls as
		// well.
		linePaint.setStrokeWidth(2);
		if (x1 == x2) canvas.drawLine(x1, y1, x2, y2+1, linePaint);
		else if (y1 == y2) canvas.drawLine(x1, y1, x2+1, y2, linePaint);
		else {
			if (y2 > y1){
				if (x2 > x1) canvas.drawLine(x1, y1, x2+1, y2+1, linePaint);
				else canvas.drawLine(x1, y1, x2-1, y2+1, linePaint);
			}
			else {
				if (x2 > x1) canvas.drawLine(x1, y1, x2+1, y2-1, linePaint);
				else canvas.drawLine(x1, y1, x2-1, y2-1, linePaint);
			}
		}
	}

	public static void drawLineWithPaint(float x1, float y1, float x2, float y2, Canvas canvas, Paint p){
		if (x1 == x2) canvas.drawLine(x1, y1, x2, y2+1, p);
		else if (y1 == y2) canvas.drawLine(x1, y1, x2+1, y2, p);
		else {
			if (y2 > y1){
				if (x2 > x1) canvas.drawLine(x1, y1, x2+1, y2+1, p);
				else canvas.drawLine(x1, y1, x2-1, y2+1, p);
			}
			else {
				if (x2 > x1) canvas.drawLine(x1, y1, x2+1, y2-1, p);
				else canvas.drawLine(x1, y1, x2-1, y2-1, p);
			}
		}
	}
	
	/**
     * Splits a string by line feeds, carriage returns or carriage return - line feed combinations.
     *
     * @param str The string to split.
     *
     * @return A list of strings containing the individual lines.
     */
    public static ArrayList<String> splitLines(String str) {
    	// Always input a String object, don't pass a null reference
        if (str == null) throw new NullPointerException();
        ArrayList<String> result = null;	// Define as late as possible to reduce number of lists being created
        int index = 0;
        int length = str.length();
        do {
            int next1 = str.indexOf('\n',index);    // U+000A
            int next2 = str.indexOf('\r',index);    // U+000D
            if (next1 < 0) next1 = length;
            if (next2 < 0) next2 = length;
            // The next break is the earlier of '\n' and '\r'; length stands for "none found".
            int next = (next1 > next2)? next2:next1;
            if (result == null) result = new ArrayList<String>();   // Define as late as possible to reduce number of lists being created
            result.add(str.substring(index,next));
            // The last line has no terminator, so it is returned without an empty entry after it.
            if (next == length) return result;
            index = next+1;
            // "\r\n" is consumed as a single break; e.g. "a\r\nb" gives ["a", "b"].
            if ((str.charAt(next) == '\r') && (index < length) && (str.charAt(index) == '\n')) index++;
        } while (index != length);
        // Reached only when the text ends with a terminator; an empty line is appended, e.g. "a\n"
        // gives ["a", ""]. An empty input returns [""] from the loop.
        if (result == null) result = new ArrayList<String>();   // Define as late as possible to reduce number of lists being created
        result.add("");
        return result;
    }

	/**
     * Wraps a long string of text so it fits within a specific width.
	 *
	 * @param srcStr The source string to wrap.
     * @param width The maximum width of each line.
	 * @param firstLineWidth The maximum width of the first line of each paragraph.
	 * @return The string wrapped to fit the specified width.
	 */
	public static ArrayList<String> wrapText(String srcStr,int width, int firstLineWidth) {
		if (srcStr == null) throw new NullPointerException();
		ArrayList<String> strArr = splitLines(srcStr.replaceAll("\t", " "));   // Tab characters make the wrapping of the string inconsistent
        ArrayList<String> list = new ArrayList<String>();
        // This is a first estimate of characters per line, based on the width of one wide
        // character, and is at least 1.
        int minChars = Math.max(width/getScaledTextWidth("国"),1);
        int lineWidth = firstLineWidth;
        for (String str : strArr) {
            if (str.length() < 1) list.add(str);
            else {
                while (true) {
                    int length = str.length();
                    // Starting from the estimate, the cut is shrunk while too wide, or grown while
                    // the next character still fits.
                    int idx = (minChars > length)? length:minChars;
                    int val = getScaledTextWidth(str.substring(0,idx));
                    // At least one character is always taken per line, so a single character wider
                    // than the line cannot stall the loop.
                    if ((val > lineWidth) && (idx > 1)) {
                        while ((--idx > 1) && (getScaledTextWidth(str.substring(0, idx)) > lineWidth));
                    }
                    else if ((val < lineWidth) && (idx < length)) {
                        while (idx < length) {
                            if (getScaledTextWidth(str.substring(0, idx + 1)) > lineWidth) break;
                            idx++;
                        }
                    }
                    if (idx >= length) {
                        list.add(str);
                        break;
                    }
                    list.add(str.substring(0,idx));
                    str = str.substring(idx);
                    // Only the first line of each paragraph uses firstLineWidth.
                    lineWidth = width;
                }
            }
            lineWidth = width;
        }
        return list;
    }
	
	/**
     * Wraps a long string of text so it fits within a specific width.
	 *
	 * @param text The string to wrap.
     * @param width The maximum width of each line.
	 * @param p The paint with which to measure the text.
	 * @return The string wrapped to fit the specified width.
	 */
	public static List<String> wrapTextWithPaint(String text, int width, Paint p){
		List<String> list = new ArrayList<String>();
		// 文字宽度只宽于显示框时,进行换行处理
		if (DrawUtils.getTextWidthWithPaint(text, p) > width) {
			// 当前截取文本的宽度
			int tempWidth = 0;
			//初始文本截断下标首位 
			int indexS = 0;
			int moreSize = 1;
			//根据每行第一个文字长度求出显示行的文字个数
			int lineChars = Math.max(width / Math.max(DrawUtils.getTextWidthWithPaint(text.substring(0, 1), p), 1), 1);
			//初始文本截断下标末位
			int indexE = lineChars;
			if(indexE > text.length()){
				indexE = text.length();
		    }
			// 循环设置从text中每次截取的文字
			while (true) {
				//本次截取的文本
				String subText = text.substring(indexS, indexE);
				tempWidth = DrawUtils.getTextWidthWithPaint(subText, p);
				// 根据上面求出的text长度，截取字符串
				if(tempWidth > width && indexE - indexS > 1) {
					indexE--;
					continue;
	            }
				if(tempWidth <= width || indexE - indexS == 1) {
					//下一个字符的下标
					int nextIndexE = indexE+moreSize;
					// The rest of the text fits, so it becomes the last line.
					if(nextIndexE > text.length()){
						list.add(text.substring(indexS, text.length()));
						break;
		            }
					String moreText =  text.substring(indexS, nextIndexE);
					//新增的后一个字符的长度width
					int nextWidth = DrawUtils.getTextWidthWithPaint(moreText, p);
					// 若新增字符大于显示框，本行应添加截取的字符，并做重新截取操作
					if(nextWidth >= width){
						list.add(text.substring(indexS, indexE));

						indexS = indexE;
						indexE = indexE + lineChars;
						if(indexE > text.length()){
							indexE = text.length();
		                }
		            } else{
						indexE++;
		            }
		        }
		    }
	    } else {
			// 不需要换行时，直接添加整行文字
			list.add(text);
	    }
		return list;
    }

	public static void drawSubText(String text, int x, int y, Paint.Align align, Canvas canvas) {
		textPaint.setTextAlign(align);
		fontMetrics = textPaint.getFontMetrics();
		canvas.drawText(text, x, y-fontMetrics.ascent, textPaint);
	}
}
