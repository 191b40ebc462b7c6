/*
 * Builds a minus button, a decimal text field and a plus button in one row, all in code. Each
 * button calls adjust, which reads the field, optionally snaps it down to the step grid, moves it
 * by one step, clamps it at zero and writes it back with the set number of decimals. The setters
 * change the step, start value, decimals and snapping for later presses. Callers read or watch the
 * field through getText, getEdAmount and setTextChangedListener.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 数值调整控件：输入框两侧各有一个减、加按钮，按步长调整价格或数量。
 */
public class AmountAdjustView extends LinearLayout {
    private final TextView minusView;
    private final TextView plusView;
    private final EditText edAmount;
    /** 步长 */
    private float stepRange = 0.001f;
    /** 输入为空时按加号得到的起始值 */
    private float startNum = 0f;
    /** 小数位数 */
    private int decimalNum = 3;
    /** 精确模式：调整后的值对齐到步长的整数倍 */
    private boolean exactMode = true;

    public AmountAdjustView(Context context) {
        this(context, null);
    }

    public AmountAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        minusView = createButton(context, "-");
        edAmount = new EditText(context);
        edAmount.setGravity(Gravity.CENTER);
        edAmount.setSingleLine(true);
        edAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        plusView = createButton(context, "+");
        addView(minusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(edAmount, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(plusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        minusView.setOnClickListener(v -> adjust(-1));
        plusView.setOnClickListener(v -> adjust(1));
    }

    private static TextView createButton(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth((int) (40 * context.getResources().getDisplayMetrics().density));
        view.setTextSize(18);
        return view;
    }

    private void adjust(int direction) {
        String text = getText();
        // Going through Float.toString gives the short decimal form, so 0.001f becomes exactly
        // 0.001 rather than the float's binary expansion.
        BigDecimal step = new BigDecimal(Float.toString(stepRange));
        BigDecimal value;
        // An empty field or a lone point yields startNum for either button, with no step added or
        // subtracted.
        if (text.length() == 0 || text.equals(".")) {
            value = new BigDecimal(Float.toString(startNum));
        } else {
            try {
                value = new BigDecimal(text);
            } catch (NumberFormatException e) {
                // Text that is not a number leaves the field unchanged.
                return;
            }
            if (exactMode && step.signum() > 0) {
                // Snapping divides to a whole number of steps, rounding toward zero. With step
                // 0.001, 10.0047 becomes 10004 steps, that is 10.004, so plus gives 10.005 and
                // minus gives 10.003.
                value = value.divide(step, 0, BigDecimal.ROUND_DOWN).multiply(step);
            }
            value = direction > 0 ? value.add(step) : value.subtract(step);
        }
        // Results below zero are shown as zero. For example, minus on 0.0005 with step 0.001 snaps
        // to 0, subtracts to -0.001 and writes 0.000.
        if (value.signum() < 0) {
            value = BigDecimal.ZERO;
        }
        setText(value.setScale(decimalNum, BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    public EditText getEdAmount() {
        return edAmount;
    }

    public String getText() {
        return edAmount.getText().toString().trim();
    }

    public void setText(String text) {
        // Moving the cursor to the end lets typing continue after the new value.
        edAmount.setText(text);
        edAmount.setSelection(edAmount.getText().length());
    }

    public void setDecimalNum(int decimalNum) {
        this.decimalNum = decimalNum;
    }

    public void setExactMode(boolean exactMode) {
        this.exactMode = exactMode;
    }

    public void setStepRange(float stepRange) {
        this.stepRange = stepRange;
    }

    public void setStartNum(float startNum) {
        this.startNum = startNum;
    }

    public void setControlBackground(int color) {
        minusView.setBackgroundColor(color);
        plusView.setBackgroundColor(color);
    }

    public void setEtFrame(int resId) {
        edAmount.setBackgroundResource(resId);
    }

    public void setTextChangedListener(AmountTextWatcher watcher) {
        edAmount.addTextChangedListener(watcher);
    }

    /** 输入框内容变化的监听，只需实现 afterTextChanged。 */
    public abstract static class AmountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
