/*
 * Builds and shows a small popup describing a bond item: a single text view with theme colours and
 * lines for name, code, issuer and two ratings, skipping empty values. The window is focusable,
 * with a transparent background and outside touch on, so a tap outside closes it. The caller gets
 * the window back, or null when there is no item.
 */
package com.android.dazhihui.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * 点最新状态的标记弹出的小窗：该债券的名称、代码、发行人与评级，点窗外关闭。
 */
public class BondDetailPopup {

    /** (x, y) 为 anchor 内的坐标，窗口的上边中点对齐到这里；item 为 null 时不弹。 */
    public static PopupWindow show(View anchor, BondDetailItem item, LookFace lookFace, int x, int y) {
        if (item == null) {
            return null;
        }
        TextView text = new TextView(anchor.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, anchor.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        boolean white = lookFace == LookFace.WHITE;
        text.setTextColor(white ? Color.BLACK : Color.WHITE);
        text.setBackgroundColor(white ? 0xfff5f5f5 : 0xff262a33);
        // Empty fields add no line at all; the name line has no label.
        text.setText(line(null, item.name) + line("代码", item.code) + line("发行人", item.publisherName)
                + line("主体评级", item.subjectRating) + line("债项评级", item.bondRating).trim());
        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // Measured before showing because the x offset needs the popup width.
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Screen x is anchor left plus x minus half the text width, centring the window on x;
        // anchor at 100, x 50 and width 120 give 90.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x - text.getMeasuredWidth() / 2, location[1] + y);
        return popup;
    }

    private static String line(String label, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // A null label writes the value alone; otherwise the line is the label, a full-width
        // colon, the value and a newline.
        return (label == null ? value : label + "：" + value) + "\n";
    }
}
