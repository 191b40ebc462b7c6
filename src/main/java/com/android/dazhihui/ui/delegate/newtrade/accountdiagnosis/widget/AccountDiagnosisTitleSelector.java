/*
 * Renders a three-tab header by inflating a layout into this LinearLayout and reporting tab clicks
 * as indexes 0, 1 or 2. The constructor's order matters: findViews must fill the three button
 * fields before showDefaultSelection and setClickListeners use them. No field records the current
 * tab; the selection exists only as the buttons' text colours and backgrounds, which setSelected
 * rewrites for all three buttons at once. A click first notifies the listener, if one is set, and
 * then restyles the buttons.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

public class AccountDiagnosisTitleSelector extends LinearLayout implements View.OnClickListener {
    private Button actionButton;
    /**
     * Stays null until setPositionDiagnosisTitleSelectorListener is called; while null, clicks
     * still restyle the tabs but report nothing.
     */
    private OnTitleSelectedListener selectorListener;
    private Button stockButton;
    private Button positionButton;

    public interface OnTitleSelectedListener {
        void onTitleSelected(int index);
    }

    public AccountDiagnosisTitleSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the layout's children directly to this view, which is
        // what lets findViewById in findViews locate the buttons.
        LayoutInflater.from(context).inflate(R.layout.accountdoagnosis_title_selector_layout, this);
        findViews();
        showDefaultSelection();
        setClickListeners();
    }

    public void findViews() {
        positionButton = (Button) findViewById(R.id.btn_positon);
        stockButton = (Button) findViewById(R.id.btn_stock);
        actionButton = (Button) findViewById(R.id.btn_action);
    }


    public void showDefaultSelection() {
        setSelected(0);
    }


    public void setClickListeners() {
        positionButton.setOnClickListener(this);
        stockButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * The chosen button gets blue text and the bottom-line drawable, and the other two get gray
     * text and the plain background colour; an index outside 0 to 2 leaves every button unchanged.
     */
    private void setSelected(int index) {
        switch (index) {
            case 0:
                positionButton.setTextColor(getResources().getColor(R.color.captial_stock_blue));
                positionButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
                stockButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                stockButton.setBackgroundResource(R.color.captial_analysis_bg);
                actionButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                actionButton.setBackgroundResource(R.color.captial_analysis_bg);
                break;
            case 1:
                stockButton.setTextColor(getResources().getColor(R.color.captial_stock_blue));
                stockButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
                positionButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                positionButton.setBackgroundResource(R.color.captial_analysis_bg);
                actionButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                actionButton.setBackgroundResource(R.color.captial_analysis_bg);
                break;
            case 2:
                actionButton.setTextColor(getResources().getColor(R.color.captial_stock_blue));
                actionButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
                positionButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                positionButton.setBackgroundResource(R.color.captial_analysis_bg);
                stockButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                stockButton.setBackgroundResource(R.color.captial_analysis_bg);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons fall through and do nothing.
        if (v.getId() == R.id.btn_positon) {
            if (selectorListener != null) {
                selectorListener.onTitleSelected(0);
            }
            setSelected(0);
        } else if (v.getId() == R.id.btn_stock) {
            if (selectorListener != null) {
                selectorListener.onTitleSelected(1);
            }
            setSelected(1);
        } else if (v.getId() == R.id.btn_action) {
            if (selectorListener != null) {
                selectorListener.onTitleSelected(2);
            }
            setSelected(2);
        }
    }

    /**
     * Replaces any earlier listener. The default tab chosen in the constructor is never reported,
     * because it is applied before any listener can be set.
     */
    public void setPositionDiagnosisTitleSelectorListener(OnTitleSelectedListener listener) {
        this.selectorListener = listener;
    }
}
