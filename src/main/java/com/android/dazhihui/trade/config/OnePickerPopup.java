/*
 * Bottom single-column picker: a PopupWindow holding a LoopView wheel with cancel and OK buttons,
 * which reports the chosen string and its index to an OnPickListener. The constructor only
 * configures the window. Views, listeners and the starting selection are bound in setupViews,
 * which runs from setItems, so setTitle must be called before setItems to show. setSelectedIndex
 * works before or after setItems. The wheel callback, setSelectedIndex and the delayed OK task all
 * share selectedIndex and selectedItem, and OK reports whatever was last written to them.
 */
package com.android.dazhihui.trade.config;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.List;

public class OnePickerPopup {
    private View contentView;
    private PopupWindow popupWindow;
    private List<String> items;//字符串列表
    private int selectedIndex;//选中的索引
    /**
     * Kept even before the views exist, so a setSelectedIndex call made before setItems still
     * positions the wheel when setupViews runs.
     */
    private int initialIndex;//初始化时选中的索引
    /**
     * Stays null until an in-range index is bound, so with an empty or too-short list OK would
     * report null.
     */
    private String selectedItem;//选中的字符串
    private String title;

    private LoopView loopView;
    private OnPickListener listener;

    public OnePickerPopup(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.picker_one, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setupPopup();
    }

    private void setupViews() {
        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        Button btnOK = (Button) contentView.findViewById(R.id.btnOK);
        Button btnCircle = (Button) contentView.findViewById(R.id.btnCircle);
        if (!TextUtils.isEmpty(title)) {
            btnCircle.setText(title);
        }
        loopView = (LoopView) contentView.findViewById(R.id.loopView);
        // A null list becomes an empty one, so the later size checks work and show will not open
        // the popup.
        if (items == null) {
            items = new ArrayList<String>();
        }
        loopView.setList(items);
        loopView.prepare();
        loopView.setCurrentItem(initialIndex);
        selectedIndex = initialIndex;
        // Example: items A, B, C with initialIndex 1 gives selectedItem B, while initialIndex 5
        // leaves selectedItem as it was even though selectedIndex becomes 5.
        if (initialIndex >= 0 && items.size() > initialIndex) {
            selectedItem = items.get(initialIndex);
        }

        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The index is always taken, but the item changes only when the index is below the
                // list size.
                selectedIndex = index;
                if (items.size() > index) {
                    selectedItem = items.get(index);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The pick is reported 500 ms after dismissal, on the looper of the clicking
                // thread. The listener must be set by then or the call fails.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // selectedItem and selectedIndex start from the initial index bound in
                        // setupViews if the wheel never fired onItemSelected.
                        listener.onPicked(selectedItem, selectedIndex);
                    }
                }, 500);
            }
        });
    }

    private void setupPopup() {
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void show(View view) {
        // An empty or never-set list opens nothing, so the caller gets no callback.
        if (items != null && items.size() > 0) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Each call rebinds the wheel and all listeners and resets the selection to initialIndex.
     */
    public void setItems(List<String> items) {
        this.items = items;
        setupViews();//必须在这里初始化各种数据信息
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelectedIndex(int index) {
        // Only -1 is rejected. Other negative values are stored, and the range check below then
        // skips updating selectedItem.
        if (index == -1) return;//无效的索引
        this.initialIndex = index;
        // Before setItems the loop view does not exist yet, so only initialIndex is recorded and
        // applied later in setupViews.
        if (loopView != null) {
            loopView.setCurrentItem(index);
            selectedIndex = index;
            if (index >= 0 && items.size() > index) {
                selectedItem = items.get(index);
            }
        }
    }

    public void setOnPickListener(OnPickListener listener) {
        this.listener = listener;
    }

    public interface OnPickListener {
        public void onPicked(String selectedItem, int selectedIndex);
    }
}
