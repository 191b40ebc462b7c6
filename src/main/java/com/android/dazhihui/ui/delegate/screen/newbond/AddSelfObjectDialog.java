/*
 * Shows a centred dialog for entering the user's own trader code and name and main-part code and
 * name, and picking a counterparty type. It hands them to BondRecordStore.saveRecord; this class
 * sends no network request. The confirm button validates the two required codes, then saves,
 * notifies the SelfObjectCallback and closes the dialog, in that order. Cancel closes the dialog
 * without saving.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 添加数据弹窗
 * 本方信息编辑
 */
public class AddSelfObjectDialog extends DialogFragment {
    private TextView cancelView;
    private TextView confirmView;
    private DropDownEditTextView typeSpinner;
    private EditText traderCodeEdit;
    private EditText traderNameEdit;
    private EditText mainPartCodeEdit;
    private EditText mainPartNameEdit;
    private SelfObjectCallback callback;

    public AddSelfObjectDialog() {
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.real_name_dialog);
    }

    public static AddSelfObjectDialog newInstance() {
        return new AddSelfObjectDialog();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // The values 1 here and 17 below are the raw values of Window.FEATURE_NO_TITLE and
        // Gravity.CENTER. The feature request must come before super.onActivityCreated sets the
        // dialog content.
        getDialog().getWindow().requestFeature(1);
        super.onActivityCreated(bundle);
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        window.setGravity(17);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog width is three quarters of the value from ScreenUtils.getScreenWidth(). Integer maths: 1080 gives
        // 810.
        lp.width = ScreenUtils.getScreenWidth() * 3 / 4;
        window.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_self_object, container, false);
        traderCodeEdit = view.findViewById(R.id.edt_man_code);
        traderNameEdit = view.findViewById(R.id.edt_man_name);
        mainPartCodeEdit = view.findViewById(R.id.edt_main_part_code);
        mainPartNameEdit = view.findViewById(R.id.edt_main_part_name);
        typeSpinner = view.findViewById(R.id.spinner_select_type);
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has no failure path after saving, so validation is the only thing
                // that can keep it open.
                if (validateInput()) {
                    submitSelfObject();
                    dismiss();
                }
            }
        });

        typeSpinner.setEditable(false);
        // Unlike the deal-object dialog, the choices here are the keys of
        // BondDictionary.counterpartyTypes.
        ArrayList<String> typeList = new ArrayList<>(BondDictionary.counterpartyTypes.keySet());
        typeSpinner.setDataList(typeList, 0, true);
        return view;
    }

    /**
     * Only the trader code and the main-part code are required; the first empty one is reported in
     * a toast.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(traderCodeEdit.getText().toString())) {
            ToastUtils.showShort("请输入交易员代码");
            return false;
        }
        if (TextUtils.isEmpty(mainPartCodeEdit.getText().toString())) {
            ToastUtils.showShort("请输入交易主体代码");
            return false;
        }
        return true;
    }

    /**
     * Passes "1" first, then trader code and name, main-part code and name, and the selected type
     * text. The callback fires after saveRecord returns and before dismiss.
     */
    private void submitSelfObject() {
        BondRecordStore.saveRecord("1",
                traderCodeEdit.getText().toString(),
                traderNameEdit.getText().toString(),
                mainPartCodeEdit.getText().toString(),
                mainPartNameEdit.getText().toString(),
                typeSpinner.getCurrentItem());
        if (callback != null) {
            callback.onSaved();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Optional: with no callback, the record is still saved and the dialog still closes.
     */
    public void setCallback(SelfObjectCallback callback) {
        this.callback = callback;
    }

    public interface SelfObjectCallback {
        void onSaved();
    }
}
