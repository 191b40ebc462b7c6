/*
 * Numeric keypad that builds an amount string and reports it through PayClickListener. A 12-key
 * grid is backed by the keys list: positions 0–8 and 10 hold digits, position 9 is the decimal
 * point, and position 11 holds a delete drawable's resource id. Each key click edits inputText,
 * then updateAmount redraws the amount label and passes the text, or "0" when it is empty, to
 * onAmountChanged. The confirm button passes inputText to onConfirm, and the close button clears
 * it and calls onClose. The listener must be set before any key, confirm or close click.
 */
package com.android.dazhihui.ui.widget.fundKeyBoard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayPassView extends RelativeLayout {

    private View rootView;
    private GridView passGrid;
    private TextView amountTv;
    private Button confirmButton;
    private ImageView closeView;
    private Activity activity;
    /**
     * Twelve entries in both layouts: the digits, the value 10 at index 9 standing for the decimal
     * point, and a drawable resource id at index 11 for delete.
     */
    private List<Integer> keys;
    private TextView profitTv;
    private TextView profitUnitTv;
    private TextView termTv;

    private PayClickListener listener;
    /**
     * Amount typed so far; it starts empty and changes only through key clicks and clearInput.
     */
    private String inputText = "";
    /**
     * When true, initKeys shuffles the digit positions instead of using the fixed order.
     */
    private boolean randomKeys = false;

    public PayPassView(Context context) {
        super(context);
    }

    public void setPayClickListener(PayClickListener n) {
        this.listener = n;
    }

    /**
     * Relies on initViews having found the view, and only the two-argument constructor runs
     * initViews.
     */
    public void setTvProfit(String s) {
        profitTv.setText(s);
    }

    public void setTvProfitUnit(String s) {
        profitUnitTv.setText(s);
    }

    public void setTvTerm(String s) {
        termTv.setText(s);
    }

    /**
     * Fills keys for the chosen layout, then attaches keyAdapter to the grid.
     */
    private void initKeys() {
        if (randomKeys) {
            keys = new ArrayList<>();
            for (int i = 0; i <= 10; i++) {
                keys.add(i);
            }
            // After shuffling 0..10, the loop moves 10 to index 9, so the decimal point always
            // sits in the same cell whatever the order; for example, if 10 landed at index 10, it
            // is removed and reinserted at 9.
            Collections.shuffle(keys);
            for (int i = 0; i <= 10; i++) {
                if (keys.get(i) == 10) {
                    keys.remove(i);
                    keys.add(9, 10);
                }
            }
            // The delete key is stored as its drawable id, which getView uses as the cell's
            // background.
            keys.add(R.drawable.ic_pay_del0);
        } else {
            // Fixed order: 1–9, then the point (10), 0 and delete.
            keys = new ArrayList<>();
            for (int i = 1; i <= 9; i++) {
                keys.add(i);
            }
            keys.add(10);
            keys.add(0);
            keys.add(R.drawable.ic_pay_del0);
        }
        passGrid.setAdapter(keyAdapter);
    }

    private void initViews() {
        // Inflated without a parent; the constructor then adds it as a child of this view.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_paypass_layout, null);
        closeView = (ImageView) rootView.findViewById(R.id.iv_close);
        passGrid = (GridView) rootView.findViewById(R.id.gv_pass);
        amountTv = (TextView) rootView.findViewById(R.id.tv_amount);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        profitTv = (TextView) rootView.findViewById(R.id.tv_profit);
        profitUnitTv = (TextView) rootView.findViewById(R.id.tv_profit_unit);
        termTv = (TextView) rootView.findViewById(R.id.tv_term);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the stored text before notifying the listener; the amount label is not
                // redrawn here.
                clearInput();
                listener.onClose();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the raw text, which can be empty or end with a point, because no check
                // runs on confirm.
                listener.onConfirm(inputText);
            }
        });
        initKeys();
    }

    /**
     * Gate for the point key: it shows a toast and refuses when the input is empty or already
     * holds a point, so "12" becomes "12." while "" and "1.5" stay unchanged.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(inputText)) {
            Toast.makeText(getContext(), "输入不合法", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (inputText.contains(".")) {
            Toast.makeText(getContext(), "输入不合法", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (inputText.endsWith(".")) {
            Toast.makeText(getContext(), "输入不合法", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public PayPassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty text shows the grey placeholder and reports "0"; any other text is shown in black and
     * reported as it is. The parameter shadows the field.
     */
    private void updateAmount(String inputText) {
        if (TextUtils.isEmpty(inputText)) {
            amountTv.setTextColor(ContextCompat.getColor(getContext(), R.color.about_colorallrights));
            amountTv.setText("输入理财金额");
            listener.onAmountChanged("0");
        } else {
            amountTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            amountTv.setText(inputText);
            listener.onAmountChanged(inputText);
        }
    }

    /**
     * The only constructor that builds the keypad; it casts the context to Activity, so it must be
     * given one.
     */
    public PayPassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initViews();
        addView(rootView);
    }

    /**
     * Binds each key cell and sets its listeners on every bind; each handler captures the position
     * it was bound with.
     */
    BaseAdapter keyAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            KeyHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.view_paypass_gridview_item, null);
                holder = new KeyHolder();
                holder.keyText = (TextView) convertView.findViewById(R.id.btNumber);
                convertView.setTag(holder);
            } else {
                holder = (KeyHolder) convertView.getTag();
            }
            // The default label is the key's number; positions 9 and 11 override it below.
            holder.keyText.setText("" + keys.get(position));
            if (position == 9) {
                holder.keyText.setText("·");
            }
            if (position == 11) {
                holder.keyText.setText("");
                // keys.get(11) is a drawable resource id, so it becomes the background rather than
                // text.
                holder.keyText.setBackgroundResource(keys.get(position));
            }

            if (position == 11) {
                final KeyHolder finalHolder = holder;
                // Switches to the pressed drawable on down and move, and back on up; returning
                // false lets the click listener still receive the tap.
                holder.keyText.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (position == 11) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    finalHolder.keyText.setBackgroundResource(R.drawable.ic_pay_del1);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    finalHolder.keyText.setBackgroundResource(R.drawable.ic_pay_del1);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    finalHolder.keyText.setBackgroundResource(R.drawable.ic_pay_del0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        return false;
                    }
                });
            }

            holder.keyText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 11) { //删除
                        // Delete on empty input changes nothing, but the empty amount is still
                        // reported below.
                        if (inputText.length() > 0) {
                            inputText = inputText.substring(0, inputText.length() - 1);
                        }
                    } else if (position == 9) { //小数点
                        if (checkInput()) {
                            inputText = inputText + ".";
                        }
                    } else {
                        // Digit key: it is appended unless it is a leading 0, so "" plus 0 is
                        // refused while "1" plus 0 gives "10".
                        if (checkKey(keys.get(position))) {
                            inputText = inputText + keys.get(position);
                        }
                    }
                    // Runs after every key click, even a refused one, so the label and the
                    // listener get the current text each time.
                    updateAmount(inputText);
                }
            });
            return convertView;
        }
    };

    /**
     * Blocks only a 0 typed as the first character; "0.5" therefore cannot be entered, while a 0
     * after a point, as in "1.0", is allowed.
     */
    private boolean checkKey(Integer key) {
        if (TextUtils.isEmpty(inputText) && key == 0) {
            Toast.makeText(getContext(), "输入不合法", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Resets only the stored text and returns this for chaining.
     */
    public PayPassView clearInput() {
        inputText = "";
        return this;
    }

    static class KeyHolder {
        public TextView keyText;
    }

    /**
     * onAmountChanged receives the text or "0", onConfirm receives the raw input text, and onClose
     * follows a clear.
     */
    public interface PayClickListener {
        void onAmountChanged(String amount);

        void onConfirm(String pwd);

        void onClose();
    }

}
