/*
 * Acts as a dropdown picker built from a label, an arrow icon and a PopupWindow list of strings,
 * with the label showing only the first two characters of the chosen string. setData loads the
 * list and the selection. Tapping the row toggles the popup, and picking an entry updates the
 * label, notifies the OnItemChangeListener when the position changed, and clears a linked
 * EditText. Label text shrinks to fit, and the fitted size is cached per string.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountSelectView extends RelativeLayout {
    private Context context;
    private LinearLayout layout;
    private TextView editText;
    private ImageView selectIcon;
    private View popupView;
    private PopupWindow popupWindow = null;
    private ListView listView;
    private DropDownAdapter adapter;
    /**
     * Selection before the latest list pick. setDestET resets it to -1, and the click handler
     * compares it with the new pick to decide whether to clear the linked field.
     */
    private int previousPosition = -1;

    private ColorStateList textColors;// 编辑框字体颜色，动态变色在正常情况下需要

    /**
     * Minimum popup width. The popup takes the larger of this and the view's width when it is
     * first created, so later calls do not resize an existing popup.
     */
    private int popupWidth = 0;

    /**
     * Maps a label string to the text size it was fitted at. onDraw refits only strings missing
     * from here, and entries are never removed.
     */
    private Map<String, Float> widthCache = new HashMap<>();// 适应最小尺寸用的

    /**
     * Set together with selectedPosition by setData and by list picks; setCurrentPositon moves
     * only selectedPosition, so the two can differ.
     */
    private int realPosition = -1;// 实际值
    private int selectedPosition = -1;// 选中的值

    private ArrayList<String> dataList = null;
    private EditText destEditText;

    public AccountSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public AccountSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AccountSelectView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * 是否可以删除！
     */
    boolean canDelItem = false;

    public ArrayList<String> getDataList() {
        return dataList;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public String getCurrentItem() {
        return editText.getText().toString();
    }

    /**
     * Reselects within the current list without notifying the listener. The index must be in range
     * of a non-empty list; a null or empty list clears the label instead.
     */
    public void setCurrentItem(int index) {
        setData(dataList, index, false);

    }

    /**
     * Moves only the selection index and the row highlight; the label text, realPosition and the
     * listener stay untouched.
     */
    public void setCurrentPositon(int pos) {
        this.selectedPosition = pos;
        adapter.setSelected(pos);
    }

    public void setDestET(EditText tet) {
        this.destEditText = tet;
        previousPosition = -1;
    }

    public int getRealPosition() {
        return realPosition;
    }

    public TextView getEditText() {
        return editText;
    }

    /**
     * 设置数据并选中指定项
     *
     * @param data  .
     * @param index .
     * @param ondo  是否通知调用
     */
    public void setData(ArrayList<String> data, int index, boolean ondo) {

        // A non-empty list needs a valid index and an entry of at least two characters, since only
        // the first two are shown; the listener fires only when ondo is true. A null or empty list
        // clears the label and both positions but leaves the arrow and the highlight as they were.
        dataList = data;
        if (data != null && data.size() != 0) {
            setCanDropDown(true);
            realPosition = index;
            selectedPosition = index;
            adapter.setSelected(index);
            String showStr = data.get(index);
            editText.setText(showStr.substring(0, 2));
            if (null != itemChangeListener && ondo) {
                itemChangeListener.onItemChange(data.get(index), index);
            }

        } else {
            editText.setText("");
            realPosition = -1;
            selectedPosition = -1;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setPopupWidth(int width) {
        this.popupWidth = width;
    }

    public void setSelectIcon(int resid) {
        if (resid > 0) {
            selectIcon.setImageResource(resid);
        }
    }

    public void setText(String text) {
        // Only the label and the arrow change. dataList stays, so a tap still opens the existing
        // list when it has more than one entry.
        setCanDropDown(false);// 默认不可以加下拉图标,可以避免之前出现过可选类型的情况，之后也出现下拉
        editText.setText(text);
    }

    public void setEditable(boolean bb) {
        // When disabled, the label uses the default color of the saved ColorStateList as a fixed
        // color; enabling restores the full state list captured in initView.
        if (bb) {
            editText.setTextColor(textColors);
        } else {
            editText.setTextColor(textColors.getDefaultColor());
        }
        editText.setEnabled(bb);
    }

    public void setCanDelItem(boolean canDelItem) {
        // When true, every dropdown row shows its image, and a click on it goes to the
        // OnListItemImageClickListener.
        this.canDelItem = canDelItem;
    }

    /**
     * 在onDraw函数里调整字体大小。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 当前文字还没有调整过字体大小时才调
        if (widthCache.get(editText.getText().toString()) == null) {
            // afterTextChanged already refits the text using the label's width, but it returns
            // early while that width is zero; this pass, using the whole view's width, catches
            // such strings once drawing happens.
            adjustTextSize(getWidth());
        }
    }

    /**
     * 缩小字体使文字适应给定宽度
     */
    private void adjustTextSize(int width) {
        if (width <= 0) {
            return;
        }

        // 这里要同时减去padding
        int max = width - editText.getPaddingLeft() - editText.getPaddingRight();
        TextPaint textPaint = editText.getPaint();
        float textSize = editText.getTextSize();
        // Shrinks one pixel per step from the current size and never grows, so a short string set
        // after a long one keeps the smaller size. For example, text at 30px measuring 250 in a
        // 200px space steps down to 29, 28 and so on until it fits or reaches the 11dp floor.
        while (textPaint.measureText(editText.getText().toString()) > max) {
            textPaint.setTextSize(--textSize);
            if (textSize <= Functions.dip2px(context,
                    11.0f)) { // 文字都缩小到最小尺寸了还不合适
                break;
            }
        }
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        widthCache.put(editText.getText().toString(), textSize);
    }

    /**
     * Inflates the label layout into this view and builds the adapter and the list once; the popup
     * itself is not built until showPopup. textColors is captured here, before setEditable can
     * replace the color.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.account_select_text, this);
        layout = (LinearLayout) findViewById(R.id.rl);
        editText = (TextView) findViewById(R.id.edittext);

        textColors = editText.getTextColors();

        selectIcon = (ImageView) findViewById(R.id.btn_select);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断合法性后才弹
                togglePopup();
            }
        });

        adapter = new DropDownAdapter();

        popupView = LayoutInflater.from(getContext()).inflate(
                R.layout.dropdown_edittext_popup, null);

        listView = (ListView) popupView.findViewById(R.id.dropdown_listview);
        listView.setAdapter(adapter);
        // Picking an entry closes the popup and notifies the listener only for a position
        // different from the current selection, so re-picking the same entry is silent.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String data = dataList.get(position);
                editText.setText(data.substring(0, 2));
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (position != realPosition) {// 实际值必须更新
                    realPosition = position;
                }

                if (itemChangeListener != null && position != selectedPosition) {// 外面真正的回调完全应该由自己发起的！
                    itemChangeListener.onItemChange(data, position);
                }
                // previousPosition takes the old selection before it is replaced. For example,
                // selection 0 followed by a pick of 2 compares 0 with 2 and clears the linked
                // field, while re-picking 2 compares 2 with 2 and leaves it.
                previousPosition = selectedPosition;// 第一次previousPosition为-1
                selectedPosition = position;
                adapter.setSelected(selectedPosition);

                //在combobox切换后，清空目标的edt
                if (previousPosition != selectedPosition) {
                    if (destEditText != null)
                        destEditText.setText("");
                }

            }

        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (null != textChangedListener) {
                    textChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adjustTextSize(editText.getWidth());
            }
        });

    }

    /**
     * 显示下拉框
     */
    private void showPopup() {
        if (popupWindow == null) {
            // Created only once, as focusable, so the popup takes focus from the window; its width
            // is fixed here.
            popupWindow = new PopupWindow(popupView,
                    Math.max(popupWidth, getWidth()), ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        if (adapter.getCount() == 0) {
            return;
        }

        // More than ten entries caps the height at half the screen; otherwise the popup wraps its
        // content. Because the popup is reused and nothing resets the height, a capped height
        // stays for a later shorter list.
        if (dataList.size() > 10) {
            popupWindow.setHeight(AppConfig.getInstance().getScreenHeight() / 2);
        }
        adapter.notifyDataSetChanged();
        popupWindow.showAsDropDown(this);

        // 更改窗口背景
        dimBackground(popupWindow, 0.35f);
    }

    /**
     * 切换弹框显示
     */
    private void togglePopup() {
        // Opens only for two or more entries and hides the keyboard first. With a single entry a
        // tap does nothing, and a tap while the popup is open closes it.
        if (adapter.getCount() <= 0) {
            return;
        }
        if (popupWindow == null || !popupWindow.isShowing()) {
            if (adapter.getCount() > 1) {
                hideSoftKeyboard(); // 显示popup的时候，始终把键盘收起来。
                showPopup();
            }
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {

        // Relies on AppContext reporting a current activity. Sets that window's soft input mode to
        // always hidden and hides the keyboard bound to the label's window token.
        AppContext.getInstance().getCurrentActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getInstance()
                .getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * On API 23 and later the code takes the content view's grandparent as the popup's window
     * root, and before that its parent. That view's window params get FLAG_DIM_BEHIND with the
     * given amount, replacing its other flags rather than adding to them.
     */
    private void dimBackground(final PopupWindow popupWindow, final float darkValue) {
        ViewParent container;
        if (Build.VERSION.SDK_INT>=23) {
            container = popupWindow.getContentView().getParent().getParent();
        }else{
            container = popupWindow.getContentView().getParent();
        }
        WindowManager windowManager = (WindowManager)
                getContext().getSystemService(Context.WINDOW_SERVICE);

        if(container instanceof View) {
            View decorView = (View)container;
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) decorView.getLayoutParams();
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = darkValue;
            windowManager.updateViewLayout(decorView, p);
        }else{
            View decorView = popupWindow.getContentView();
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) decorView.getLayoutParams();
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = darkValue;
            windowManager.updateViewLayout(decorView, p);
        }
    }

    /**
     * Changes only the arrow's visibility; whether a tap opens the popup depends on the list size
     * checked in togglePopup.
     */
    public void setCanDropDown(final boolean bb) {
        if (bb) {
            selectIcon.setVisibility(View.VISIBLE);
        } else {
            selectIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Renders each string of dataList in full, coloring the selected index blue and the rest
     * black. selected starts at 0, so row 0 is highlighted until setSelected runs.
     */
    public class DropDownAdapter extends BaseAdapter {
        int selected = 0;
        int blueColor, blackColor;

        public DropDownAdapter() {
            blueColor = context.getResources().getColor(
                    R.color.bule_color);
            blackColor = context.getResources().getColor(R.color.black);
        }

        public void setSelected(int selected) { // 手动实现的单选
            this.selected = selected;
        }

        @Override
        public int getCount() {
            // Zero for a null or empty list, which togglePopup and showPopup use to skip opening.
            if (dataList == null || dataList.size() < 1) {
                return 0;
            } else {
                return dataList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (dataList == null || dataList.size() < 1) {
                return null;
            } else {
                return dataList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DropDownAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.dropdown_list_item, null);
                holder = new DropDownAdapter.ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(dataList.get(position));
            // 根据selected来设置选中颜色
            if (selected == position) {
                // 一定要在这里设回去，因为有可能上一页的来过这里，这里经常数据滚动
                holder.text.setTextColor(blueColor);
            } else {
                holder.text.setTextColor(blackColor);
            }

            if (canDelItem) {
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }

            // Set again on every bind so it captures this row's current position. It hands that
            // row's string to the image listener and closes the popup, leaving dataList itself
            // unchanged.
            holder.image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(dataList.get(position));
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView text;
            ImageView image;
        }
    }

    public interface OnItemChangeListener {
        void onItemChange(String str, int pos);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.itemChangeListener = listener;
    }

    public OnItemChangeListener getOnItemChangeListener() {
        return itemChangeListener;
    }

    /**
     * Notified from list picks when the position changes and from setData when ondo is true, in
     * both cases with the full string.
     */
    OnItemChangeListener itemChangeListener;

    public interface OnTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public void setAddTextChangedListener(OnTextChangedListener listener) {
        this.textChangedListener = listener;
    }

    OnTextChangedListener textChangedListener;

    public interface OnListItemImageClickListener {
        void onImageClick(String str);
    }

    public void setOnListItemImageClickListener(OnListItemImageClickListener listener) {
        this.imageClickListener = listener;
    }

    OnListItemImageClickListener imageClickListener;

    public void setTransformationMethod(TransformationMethod method) {
        if (editText != null) {
            editText.setTransformationMethod(method);
        }
    }
}
