/*
 * Bottom popup with a LoopView wheel over a fixed list of strings, a cancel button and an OK
 * button; it can optionally dim the activity behind it. The wheel writes selectedIndex. The OK
 * button's ConfirmClickListener reads the package-private fields dimBackground, popupWindow,
 * selectedIndex and selectListener to restore the window, close the popup and report the chosen
 * string after a delay.
 */
package com.android.dazhihui.trade.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.pickerview.LoopView;
import com.android.dazhihui.ui.widget.pickerview.OnItemSelectedListener;

import java.util.List;

//PopupWindow and LoopView
public class SelectPopup {
    /**
     * Set by setDimBackground. When true, confirming restores the window alpha to 1.0.
     */
    boolean dimBackground = false;
    private Context context;
    private View contentView;
    PopupWindow popupWindow;
    /**
     * Starts at 0, so confirming without moving the wheel reports the first item.
     */
    int selectedIndex;
    OnSelectListener selectListener;
    private Button tipsButton;

    /**
     * Views and listeners are bound here, so unlike OnePickerPopup the popup is ready right after
     * construction.
     */
    public SelectPopup(Context context, List<String> list) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.pop_sel_layout, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setupPopup();
        initViews(list);
    }

    /**
     * Outside-touchable with a background drawable, so a tap outside can close the popup without
     * going through either button.
     */
    private void setupPopup() {
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initViews(List<String> list) {
        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        Button btnOK = (Button) contentView.findViewById(R.id.btnOK);
        tipsButton = (Button) contentView.findViewById(R.id.btn_tips);
        LoopView loopView = (LoopView) contentView.findViewById(R.id.loopView);
        loopView.prepare();
        loopView.setList(list);
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedIndex = index;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The same list instance goes to the confirm listener, which indexes it with
        // selectedIndex.
        btnOK.setOnClickListener(new ConfirmClickListener(this, list));
    }

    /**
     * Null or empty tips are ignored, leaving the tips button as the layout defines it.
     */
    public void setTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            tipsButton.setText(tips);
            tipsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dims at once, even before show. Passing false only clears the flag and leaves the current
     * alpha.
     */
    public void setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
        if (dimBackground) {
            setWindowAlpha(0.5f);
        }
    }

    /**
     * The context must be an Activity or the casts throw. FLAG_DIM_BEHIND is added on every call,
     * including when alpha is restored to 1.0.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Anchored to the bottom of the window that contains view, with no offset.
     */
    public void show(View view) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(String selectedItem);
    }

}
