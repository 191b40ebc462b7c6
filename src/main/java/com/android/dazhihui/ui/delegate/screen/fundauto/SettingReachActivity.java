/*
 * Lets the user pick one of three end conditions for an auto-investment and enter its value, then
 * returns the choice to the caller. conditionType is shared between the type picker and the
 * confirm handler. Types 0 and 1 take typed text; type 2 makes the field non-focusable, and taps
 * on it open a date picker instead. Both popups are created on first use and reused. On confirm,
 * the screen finishes with result code 1 and extras "data" (a formatted display string),
 * "position" (the type index) and "content" (the value, with a date turned into a yyyyMMdd
 * number).
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.BirthdayPickerPopup;
import com.android.dazhihui.trade.config.OnePickerPopup;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class SettingReachActivity extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener, View.OnClickListener {

    private DzhHeader header;
    private LinearLayout typeLayout;
    private TextView typeView; // 类型
    private EditText valueEdit;
    private ImageView arrowImage;
    private LinearLayout valueLayout;
    private Button confirmButton;
    private OnePickerPopup typePicker;
    private BirthdayPickerPopup datePicker;


    /**
     * Index into buildTypeNames; it starts at 0, so the amount type is in effect until another is
     * picked.
     */
    private int conditionType = 0;

    /**
     * List order defines the type indices: 0 is amount, 1 is period count, and 2 is the end date,
     * which onClick treats as a date.
     */
    private List<String> buildTypeNames() {
        List<String> names = new ArrayList<String>();
        names.add("累计定投金额");
        names.add("累计定投期数");
        names.add("终止日期");
        return names;
    }

    private void setupHeader() {
        this.header.setup(this, this);
    }

    private void bindClickListeners() {
        this.typeLayout.setOnClickListener(this);
        // The edit field gets a listener too, because under type 2 it is not focusable and taps on
        // it must open the date picker.
        this.valueEdit.setOnClickListener(this);
        this.valueLayout.setOnClickListener(this);
        this.typeLayout.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    // "yyyy-MM-dd" -> yyyyMMdd
    private String convertDateToNumber(String date) {
        String[] strs = date.split("-");
        // Builds the number arithmetically, so a month or day without a leading zero is padded;
        // for example "1234-5-6" gives 12340506. Fewer than three dash-separated parts throws.
        int a = Functions.toInt(strs[0]) * 10000 + Functions.toInt(strs[1]) * 100 + Functions.toInt(strs[2]);
        return String.valueOf(a);
    }

    private void bindViews() {
        this.header = (DzhHeader) findViewById(R.id.dzh_header);
        this.typeLayout = (LinearLayout) findViewById(R.id.ll_type);
        this.typeView = (TextView) findViewById(R.id.tv_type);
        this.valueEdit = (EditText) findViewById(R.id.et_val);
        this.valueLayout = (LinearLayout) findViewById(R.id.ll_val);
        this.arrowImage = (ImageView) findViewById(R.id.img_arrow);
        this.confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public boolean OnChildClick(View view) {
        if ((Integer) view.getTag() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace mLookFace) {
        super.changeLookFace(mLookFace);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "期满设置";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void init(Bundle icicle) {
        super.init(icicle);
        setContentView(R.layout.setting_reach_activity);
        bindViews();
        bindClickListeners();
        setupHeader();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_type) {
            if (this.typePicker == null) {
                this.typePicker = new OnePickerPopup(this);
                this.typePicker.setItems(buildTypeNames());
                this.typePicker.setOnPickListener(new OnePickerPopup.OnPickListener() {
                    @Override
                    public void onPicked(String value, int position) {
                        // Acts only when the type changes; the old value is cleared because it no
                        // longer fits the new type.
                        if (conditionType != position) {
                            conditionType = position;
                            valueEdit.setText("");
                            typeView.setText(value);
                            if (conditionType == 2) {
                                arrowImage.setVisibility(View.VISIBLE);
                                // Making the field non-focusable blocks keyboard input, so the
                                // date can only come from the picker.
                                valueEdit.setFocusable(false);
                                valueEdit.setHint("请点击选择日期");
                            } else {
                                arrowImage.setVisibility(View.GONE);
                                // setFocusable(false) also clears focusable-in-touch-mode, so both
                                // are set back before focus is requested again.
                                valueEdit.setFocusable(true);
                                valueEdit.setFocusableInTouchMode(true);
                                valueEdit.requestFocus();
                                valueEdit.requestFocusFromTouch();
                                if (position == 0) {
                                    valueEdit.setHint("请输入累计定投金额");
                                } else {
                                    valueEdit.setHint("请输入累计定投期数");
                                }
                            }
                        }
                    }
                });
            }
            // Marks the current type as selected before each show.
            this.typePicker.setSelectedIndex(conditionType);
            this.typePicker.show(typeLayout);
        } else if (id == R.id.ll_val || id == R.id.et_val) {
            // Taps on the value field are ignored unless the date type is chosen.
            if (conditionType != 2) return;
            if (this.datePicker == null) {
                this.datePicker = new BirthdayPickerPopup(this);
                this.datePicker.setDateListener(new BirthdayPickerPopup.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        datePicker.setRestoreSelection(true);
                        valueEdit.setText(date);
                        // Moves the cursor to the end of the picked date.
                        valueEdit.setSelection(date.length());
                    }
                });
            }
            this.datePicker.restoreSelection();
            this.datePicker.showAt(valueEdit);
        } else if (id == R.id.btn_confirm) {
            String condition = valueEdit.getText().toString();
            // An empty value is refused with a prompt, and the screen stays open.
            if (TextUtils.isEmpty(condition)) {
                promptTrade("请输入条件");
                return;
            } else {
                Intent intent = new Intent();
                Bundle data = new Bundle();
                if (conditionType == 0) {
                    data.putString("data", String.format(getResources().getString(R.string.condition_money), condition));
                } else if (conditionType == 1) {
                    data.putString("data", String.format(getResources().getString(R.string.condition_issue), condition));
                } else {
                    // The display string is formatted before the conversion, so "data" keeps the
                    // dashed date while "content" gets the yyyyMMdd number.
                    data.putString("data", String.format(getResources().getString(R.string.condition_time), condition));
                    condition = convertDateToNumber(condition);
                }
                data.putInt("position", conditionType);
                data.putString("content", condition);
                intent.putExtras(data);
                // The result code is 1, not RESULT_OK, so the caller must check for 1.
                setResult(1, intent);
                finish();
            }
        }
    }
}
