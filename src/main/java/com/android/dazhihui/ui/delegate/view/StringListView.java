/*
 * Wraps a string into lines no wider than the screen and draws them one per row, black and
 * left-aligned. The view's height is the wrapped line count times a line height of one sixteenth
 * of the screen width, scaled by heightZoom, and its width is the screen width.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.widget.RectInfo;
import com.android.dazhihui.util.DrawUtils;

import java.util.ArrayList;

/**
 * 用于处理字符串内容超出屏幕显示范围的特殊显示视图。该视图会将内容自动换行。
 */
public class StringListView extends View {

    /** 待显示字符串拆分后的行列表。 */
    private ArrayList<String> lines;
    /** 每行文本高度。 */
    private int lineHeight;
    /** 可视区域矩形。 */
    private RectInfo layoutRect;

    /**
     * 构造方法，创建字符串显示视图
     * @param context 上下文
     * @param text 要显示的字符串
     * @param width 宽度
     * @param heightZoom 拉伸或压缩高度的浮点量，将字符串的实际高度乘以浮点量指定最终视图大小；如果不需要拉伸或压缩，该值可以指定为1
     */
    public StringListView(Context context, String text, int width, float heightZoom) {
		super(context);
        lines = new ArrayList<>();
		lineHeight = 20;
        // Wrapping runs before lineHeight and layoutRect are set, so the height computed below
        // uses the wrapped line count. Example: screen width 480 gives lineHeight 30; three lines
        // with heightZoom 1 give a rect height of 90.
        setText(text);

        lineHeight = AppConfig.getInstance().getScreenWidth() / 16;
        layoutRect = new RectInfo();
        layoutRect.copyFrom(new RectInfo(0, 0, AppConfig.getInstance().getScreenWidth(), (int) (((float) (lines.size() * lineHeight)) * heightZoom)));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The extra 5 pixels match the 5-pixel top offset used when drawing, so the last line is
        // not clipped.
        params.height = layoutRect.height + 5;
        params.width = layoutRect.width;
        setLayoutParams(params);
	}
    /**
     * 在画布上绘制字符串。
     * @param canvas 画布
     */
    public void onDraw(Canvas canvas) {
        int i;
        // Line height and text size are recomputed on every draw from the screen width, matching
        // the value the constructor used for sizing.
        lineHeight = AppConfig.getInstance().getScreenWidth() / 16;
        DrawUtils.paint.setTextSize((float) lineHeight);
        DrawUtils.paint.setStyle(Paint.Style.FILL);
        for (i = 0; i < lines.size(); i++) {
            String str = (String) lines.get(i);
            int x = layoutRect.left;
            int y = layoutRect.top;
            // Row i is drawn 5 pixels in from the left and at top + 5 + i * lineHeight. With
            // lineHeight 30, the third line (i = 2) is drawn at y = 65.
            DrawUtils.drawColoredText(str, x + 5, y + 5 + (i * lineHeight), -16777216, Paint.Align.LEFT, canvas);
        }
    }
    /**
     * 设置要显示的字符串。
     * @param text 字符串
     */
    public void setText(String text) {
        this.lines.clear();
        // The wrap width is the screen width minus 10, which leaves 5 pixels on each side to match
        // the x + 5 offset in onDraw. Only the constructor sizes layoutRect, so a later call
        // redraws the new lines within the height computed from the first text.
        this.lines = DrawUtils.wrapText(text, AppConfig.getInstance().getScreenWidth() - 10, AppConfig.getInstance().getScreenWidth() - 10);
        invalidate();
    }
}
