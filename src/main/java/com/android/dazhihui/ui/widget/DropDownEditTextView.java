package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：左边是输入框（可设为不可编辑），右边的箭头弹出选项列表；选中一项时显示它的文字，
 * 并通知 {@link OnItemChangeListener}。
 */
public class DropDownEditTextView extends LinearLayout {

    public interface OnItemChangeListener {
        void onItemChange(String item, int position);
    }

    private final EditText editText;
    private final ImageView arrowView;
    private final ArrayList<String> dataList = new ArrayList<>();
    private int selectedPosition = -1;
    private boolean canDropDown = true;
    private OnItemChangeListener listener;
    private EditText destEditText;
    private ListPopupWindow popup;

    public DropDownEditTextView(Context context) {
        this(context, null);
    }

    public DropDownEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackground(null);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        arrowView = new ImageView(context);
        arrowView.setImageDrawable(new android.graphics.drawable.ColorDrawable(0xFF999999));
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = size;
        addView(arrowView, lp);
        OnClickListener open = new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        };
        arrowView.setOnClickListener(open);
        setOnClickListener(open);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 换一组选项并选中第 position 项（越界时不选）；notify 为 true 时通知 listener。
     */
    public void setDataList(List<String> list, int position, boolean notify) {
        if (list != dataList) {
            dataList.clear();
            if (list != null) {
                dataList.addAll(list);
            }
        }
        selectedPosition = -1;
        if (position >= 0 && position < dataList.size()) {
            setSelection(position, notify);
        } else {
            editText.setText("");
        }
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    /** 选中第 position 项；notify 为 true 时通知 listener。越界时不变。 */
    public void setSelection(int position, boolean notify) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        selectedPosition = position;
        String item = dataList.get(position);
        editText.setText(item);
        if (destEditText != null) {
            destEditText.setText(item);
        }
        if (notify && listener != null) {
            listener.onItemChange(item, position);
        }
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** 选中项的文字；没有选中时为输入框里的文字。 */
    public String getCurrentItem() {
        if (selectedPosition >= 0 && selectedPosition < dataList.size()) {
            return dataList.get(selectedPosition);
        }
        return editText.getText().toString();
    }

    /** 把选项 oldItem 的文字换成 newItem（包括正在显示的）。 */
    public void replaceItem(String oldItem, String newItem) {
        for (int i = 0; i < dataList.size(); i++) {
            if (TextUtils.equals(dataList.get(i), oldItem)) {
                dataList.set(i, newItem);
            }
        }
        if (TextUtils.equals(editText.getText().toString(), oldItem)) {
            editText.setText(newItem);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditable(boolean editable) {
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
        if (!editable) {
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown();
                }
            });
        } else {
            editText.setOnClickListener(null);
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void clearText() {
        editText.setText("");
        selectedPosition = -1;
    }

    /** 清空选项。 */
    public void clear() {
        dataList.clear();
        clearText();
    }

    /** 为 false 时不弹出选项，箭头隐藏。 */
    public void setCanDropDown(boolean canDropDown) {
        this.canDropDown = canDropDown;
        arrowView.setVisibility(canDropDown ? View.VISIBLE : View.GONE);
    }

    public void setSelectIcon(int resId) {
        arrowView.setImageResource(resId);
    }

    /** 大字号。 */
    public void setLargeStyle() {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    /** 选中一项时，同时把文字填到 dest。 */
    public void setDestET(EditText dest) {
        destEditText = dest;
    }

    /** 准备选项列表（不可编辑时点输入框也弹出）。 */
    public void initDropDown() {
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
        }
    }

    /** 弹出选项列表。 */
    public void showDropDown() {
        if (!canDropDown || dataList.isEmpty() || getWindowToken() == null) {
            return;
        }
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, dataList));
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                setSelection(position, true);
            }
        });
        popup.show();
    }
}
