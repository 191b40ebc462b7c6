/*
 * A TextView whose setTypeface swaps in bundled asset fonts when the app-wide font switch in
 * AppConfig is on; otherwise it behaves like AppCompatTextView.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.dazhihui.AppConfig;

import java.util.regex.Pattern;

public class DzhNewTffTextView extends AppCompatTextView {
    private Typeface originalTypeface;

    static {
        Pattern.compile("[a-zA-Z]");
    }

    public DzhNewTffTextView(Context context) {
        super(context);
    }

    public DzhNewTffTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DzhNewTffTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }


    @Override
    public void setTypeface(Typeface tf, int style) {
        // With the switch on, the passed typeface is ignored: only BOLD selects the medium font,
        // and every other style, including the italic ones, gets the regular font, each loaded
        // from assets on every call.
        if(AppConfig.getInstance().useDzhFont()){//字体开关已经打开，修改字体
            // Records the typeface in use before the first replacement.
            if(originalTypeface == null){
                originalTypeface = getTypeface();
            }
            if(style == Typeface.BOLD){
                super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/dzh_medium.ttf"));
            }else {
                super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/dzh_regular.ttf"));
            }
        }else {
            super.setTypeface(tf, style);
        }
    }
}
