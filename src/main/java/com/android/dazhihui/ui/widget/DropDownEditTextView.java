/*
 * A horizontal row of a single-line EditText and a small arrow image that works as a drop-down
 * picker over dataList. Tapping the arrow or the row opens a ListPopupWindow of the items. Picking
 * a row calls setSelection, which stores the item as mRealContent and a masked copy from hidePart
 * as mHiddenContent. It then shows one of the two in the box, copies the full item to an optional
 * destination EditText and can notify OnItemChangeListener. A TextWatcher keeps both contents in
 * step with typed text, except when the box is only showing the masked copy. selectedPosition is
 * -1 while nothing is chosen, and getCurrentItem then falls back to the box text.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;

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

    /** 输入框被点按（抬起）时。 */
    public interface MyOnTouchListener {
        void onTouch(View v, MotionEvent event);
    }

    public interface MyOnFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    /** 输入框文字变化时；s 为真实内容（隐藏部分内容时也是未隐藏的）。 */
    public interface AddTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    /** 点了选项列表中的一项时。 */
    public interface MyOnItemClickedListener {
        void onItemClicked();
    }

    /** 点了选项后面的删除图标时（选项不会自动删去）。 */
    public interface OnListItemImageClickListener {
        void onImageClick(String item);
    }

    /**
     * Takes all width the arrow leaves (width 0, weight 1); every text, focus and touch hook of
     * this view goes through it.
     */
    private final EditText editText;
    private final ImageView arrowView;
    /**
     * Owned copy of the options; getDataList hands out this live list, so outside changes show up
     * in the next popup.
     */
    private final ArrayList<String> dataList = new ArrayList<>();
    /**
     * -1 means no option chosen; setDataList and clearText reset it, and setSelection sets it only
     * for an in-range index.
     */
    private int selectedPosition = -1;
    private boolean canDropDown = true;
    private OnItemChangeListener listener;
    private EditText destEditText;
    /**
     * Rebuilt by every showDropDown call, so it always reflects the current list and canDelItem.
     */
    private ListPopupWindow popup;
    private boolean canDelItem;
    private boolean hiddenPartContentFlag;
    /**
     * Full text of the box or of the chosen item, kept even while the box shows the masked form.
     */
    private String mRealContent = "";
    /**
     * Always hidePart(mRealContent) after the watcher, setSelection or refreshContent runs.
     */
    private String mHiddenContent = "";
    private AddTextChangedListener textChangedListener;
    private MyOnItemClickedListener itemClickedListener;
    private OnListItemImageClickListener imageClickListener;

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
        // A plain grey color fill serves as the arrow image until setSelectIcon gives a resource.
        arrowView.setImageDrawable(new android.graphics.drawable.ColorDrawable(0xFF999999));
        // 10dp in pixels, used for the arrow's width, height and right margin alike.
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
        // The row also opens the list, so taps on its own area outside the two children, such as
        // the arrow's margin, work too.
        setOnClickListener(open);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // 显示的是隐藏后的内容时，真实内容不变
                if (!(hiddenPartContentFlag && text.equals(mHiddenContent))) {
                    mRealContent = text;
                    mHiddenContent = hidePart(text);
                }
                if (textChangedListener != null) {
                    // The listener is given mRealContent rather than s, so it sees the full text
                    // even while the box shows stars.
                    textChangedListener.onTextChanged(mRealContent, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** 中间部分换成 *：保留前后各至多三位（不超过长度的一半）。 */
    static String hidePart(String text) {
        // Keeps at most three characters at each end and always leaves at least one star, since
        // 2*keep ≤ length-1; e.g. length 11 keeps 3 ("123*****901"), length 4 keeps 1 ("1**4"),
        // and lengths 0 to 2 give keep 0 and return the text unchanged.
        int keep = Math.min(3, (text.length() - 1) / 2);
        if (keep <= 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, keep));
        for (int i = keep; i < text.length() - keep; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - keep)).toString();
    }

    /** 为 true 时选中的内容显示为隐藏了中间部分的样子，getmRealContent 仍是完整内容。 */
    public void setHiddenPartContentFlag(boolean flag) {
        // Only affects later setSelection calls and the watcher; the text already in the box is
        // not redrawn.
        hiddenPartContentFlag = flag;
    }

    /** 由真实内容重算隐藏后的内容。 */
    public void refreshContent() {
        // Updates only the stored masked copy; the box is not changed.
        mHiddenContent = hidePart(mRealContent);
    }

    public String getmRealContent() {
        return mRealContent;
    }

    public String getmHiddenContent() {
        return mHiddenContent;
    }

    /** 为 true 时选项列表每项后面有删除图标。 */
    public void setCanDelItem(boolean canDelItem) {
        // Read when rows are built, so it takes effect the next time the list opens.
        this.canDelItem = canDelItem;
    }

    public void setMyOnTouchListener(final MyOnTouchListener l) {
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event reaches the listener; returning false leaves the touch
                // to the EditText's own handling such as focus and cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    l.onTouch(v, event);
                }
                return false;
            }
        });
    }

    public void setMyOnFocusChangeListener(final MyOnFocusChangeListener l) {
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                l.onFocusChange(v, hasFocus);
            }
        });
    }

    public void setAddTextChangedListener(AddTextChangedListener l) {
        textChangedListener = l;
    }

    public void setMyOnItemClickedListener(MyOnItemClickedListener l) {
        itemClickedListener = l;
    }

    public void setOnListItemImageClickListener(OnListItemImageClickListener l) {
        imageClickListener = l;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 换一组选项并选中第 position 项（越界时不选）；notify 为 true 时通知 listener。
     */
    public void setDataList(List<String> list, int position, boolean notify) {
        // Passing the list from getDataList back in is allowed: the identity check skips clear(),
        // which would otherwise empty the very list being copied.
        if (list != dataList) {
            dataList.clear();
            if (list != null) {
                dataList.addAll(list);
            }
        }
        // Reset first, so an out-of-range position leaves nothing chosen instead of keeping the
        // old index.
        selectedPosition = -1;
        if (position >= 0 && position < dataList.size()) {
            setSelection(position, notify);
        } else {
            // Clearing the box also makes the watcher set mRealContent to "".
            editText.setText("");
        }
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    /** 选中第 position 项；notify 为 true 时通知 listener。越界时不变。 */
    public void setSelection(int position, boolean notify) {
        // An out-of-range index changes nothing, not even the previous selection.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        selectedPosition = position;
        String item = dataList.get(position);
        // Both contents are set before setText so that, with masking on, the watcher sees the
        // masked text and keeps the full value.
        mRealContent = item;
        mHiddenContent = hidePart(item);
        editText.setText(hiddenPartContentFlag ? mHiddenContent : item);
        if (destEditText != null) {
            // The destination always receives the full item, never the masked one.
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
        // Checked against the current size because the live list from getDataList can be changed
        // from outside.
        if (selectedPosition >= 0 && selectedPosition < dataList.size()) {
            return dataList.get(selectedPosition);
        }
        return editText.getText().toString();
    }

    /** 把选项 oldItem 的文字换成 newItem（包括正在显示的）。 */
    public void replaceItem(String oldItem, String newItem) {
        // Every matching entry is replaced; TextUtils.equals also matches null entries, and
        // selectedPosition is left as it is.
        for (int i = 0; i < dataList.size(); i++) {
            if (TextUtils.equals(dataList.get(i), oldItem)) {
                dataList.set(i, newItem);
            }
        }
        // Compares the text shown in the box, which is the masked copy when masking was applied.
        if (TextUtils.equals(editText.getText().toString(), oldItem)) {
            editText.setText(newItem);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditable(boolean editable) {
        // A non-focusable box cannot take typing, so taps on it become clicks that open the list.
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
        // The watcher then sets mRealContent to "", and the selection index is cleared as well.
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
        // showDropDown also checks the flag, so hiding the arrow alone is not what stops the list.
        arrowView.setVisibility(canDropDown ? View.VISIBLE : View.GONE);
    }

    public void setSelectIcon(int resId) {
        arrowView.setImageResource(resId);
    }

    /** 文字居中，20sp。 */
    public void styleTextView() {
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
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
            // showDropDown always builds its own new popup, so this instance is replaced the first
            // time the list opens.
            popup = new ListPopupWindow(getContext());
        }
    }

    /** 弹出选项列表。 */
    public void showDropDown() {
        // Nothing opens when picking is off, the list is empty, or the view is not attached (no
        // window token to anchor a popup).
        if (!canDropDown || dataList.isEmpty() || getWindowToken() == null) {
            return;
        }
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ItemAdapter());
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes first, and MyOnItemClickedListener runs before the selection
                // changes the text and calls OnItemChangeListener.
                popup.dismiss();
                if (itemClickedListener != null) {
                    itemClickedListener.onItemClicked();
                }
                setSelection(position, true);
            }
        });
        popup.show();
    }

    /** 选项行：文字，可删除时后面是删除图标。 */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads dataList live, so the count follows changes made before the list opened.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, android.view.ViewGroup parent) {
            // A new row is built on every call; convertView is not reused.
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            TextView text = new TextView(getContext());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setText(dataList.get(position));
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (canDelItem) {
                ImageView del = new ImageView(getContext());
                del.setImageResource(R.drawable.history_clear);
                del.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        if (imageClickListener != null) {
                            // The item is looked up by position at click time, and only the
                            // listener is told; the popup closes first.
                            imageClickListener.onImageClick(dataList.get(position));
                        }
                    }
                });
                row.addView(del);
            }
            return row;
        }
    }
}
