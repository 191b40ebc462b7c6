/*
 * Lets the user create or edit an offline capital entrust account: a name, an available-funds
 * amount, and a sync flag for records that carry an account. init runs readIntent, inflates the
 * layout, finds the views and then calls setupViewState, so the session mode and the stored record
 * are known before any view is filled. readIntent decides between new and edit from CapitalSession
 * rather than from the intent. For a new entrust it builds a fresh OfflineCapitalEntrust; for an
 * edit it looks one up through EntrustUtils. Save, delete and back clicks all pass through
 * onClick; saving validates the inputs, writes through EntrustUtils, then either opens
 * EntrustDetailActivity for a new entrust or returns RESULT_OK to the caller.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalEntrust;

import java.util.List;

public class AddEditEntrustActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText amountEdit;
    private Button deleteButton;
    private LinearLayout editLayout;
    private EditText entrustNameEdit;
    private RelativeLayout headerLayout;
    /**
     * True when the amount must be at least 100 on save; it is set for every new entrust and, when
     * editing, copied from the session's detail mode.
     */
    private boolean isHoldingMode;
    /**
     * Set from the session's list mode in readIntent; it picks insert versus update on save and
     * which title and controls setupViewState shows.
     */
    private boolean isNewEntrust;
    private View menuLeftView;
    private Button saveButton;
    private CheckBox syncCheckBox;
    private TextView titleView;
    /**
     * Full stored name, which differs from entrustName only when the intent name contains an
     * underscore; only the edit path sets it.
     */
    private String entrustStandardName;
    private String entrustName;
    private String entrustAmount;
    /**
     * The record that save, delete and the sync toggle all write; readIntent must leave it
     * non-null because setupViewState and the handlers use it without checks.
     */
    private OfflineCapitalEntrust entrustRecord;

    /**
     * Both fields are read fresh from the views, so the values on screen, not those from
     * readIntent, are what get validated and stored.
     */
    private void saveEntrust() {
        entrustName = entrustNameEdit.getEditableText().toString().trim();
        entrustAmount = amountEdit.getEditableText().toString().trim();
        if (isNewEntrust) {
            if (TextUtils.isEmpty(entrustName)) {
                Toast.makeText(this, "请输入开户公司", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The duplicate check runs only for new entrusts, since an edited entrust's name
                // field is disabled and cannot change.
                List<OfflineCapitalEntrust> entrusts = EntrustUtils.loadEntrusts();
                boolean isDuplicate = false;
                for (OfflineCapitalEntrust entrust : entrusts) {
                    if (entrustName.equals(entrust.getName())) {
                        isDuplicate = true;
                    }
                }
                // Both dialog buttons only dismiss it; returning here keeps the screen open so the
                // user can change the name.
                if (isDuplicate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.warn);
                    builder.setMessage(entrustName + "已存在,请重新输入");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(entrustAmount)) {
            Toast.makeText(this, "请输入资金池数目", Toast.LENGTH_SHORT).show();
            return;
        }
        // A text that does not parse leaves amount at 0, so in holding mode it is rejected by the
        // 100 floor below.
        float amount = 0.0f;
        try {
            amount = Float.parseFloat(entrustAmount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (isHoldingMode && amount < 100.0f) {
            Toast.makeText(this, "持仓不能小于100", Toast.LENGTH_SHORT).show();
            return;
        }
        entrustRecord.setTongbuTime(EntrustUtils.getCurrentUserKey());
        entrustRecord.setKeyongzijin(entrustAmount);
        // The sync flag is copied only when the checkbox itself is visible; otherwise the record
        // keeps its previous state.
        if (syncCheckBox.getVisibility() == View.VISIBLE) {
            entrustRecord.setStateTongbu(syncCheckBox.isChecked() ? "1" : "0");
        }
        if (isNewEntrust) {
            entrustRecord.setName(entrustName);
            EntrustUtils.saveEntrust(entrustRecord);
        } else {
            EntrustUtils.updateEntrust(entrustRecord);
        }
        // A new entrust continues to its detail screen with the name and amount as extras, while
        // an edit returns RESULT_OK (-1) so the caller can refresh.
        if (isNewEntrust) {
            Intent intent = new Intent(this, EntrustDetailActivity.class);
            intent.putExtra("entrustName", entrustName);
            intent.putExtra("entrustAmount", entrustAmount);
            startActivity(intent);
        } else {
            setResult(-1);
        }
        finish();
    }

    /**
     * Fills the views from the values readIntent produced; a non-empty name locks the name field,
     * so a name adjusted by nextEntrustName is kept.
     */
    private void setupViewState() {
        if (!TextUtils.isEmpty(entrustAmount)) {
            amountEdit.setText(entrustAmount);
        }
        if (!TextUtils.isEmpty(entrustName)) {
            entrustNameEdit.setText(entrustName);
            entrustNameEdit.setEnabled(false);
        }
        if (isNewEntrust) {
            // A new entrust without a preset name gets the custom-account title; one with a name
            // gets the new A-share account title.
            if (TextUtils.isEmpty(entrustName)) {
                titleView.setText("自定义账户");
            } else {
                titleView.setText("新建A股账户");
            }
        } else {
            this.titleView.setText("编辑A股账户");
            this.deleteButton.setVisibility(View.VISIBLE);
            // The sync controls are shown only for records that carry an account; for other
            // records editLayout stays hidden.
            if (TextUtils.isEmpty(this.entrustRecord.getAccount())) {
                this.editLayout.setVisibility(View.GONE);
            } else {
                this.editLayout.setVisibility(View.VISIBLE);
                this.syncCheckBox.setChecked("1".equals(this.entrustRecord.getStateTongbu()));
            }
            this.entrustNameEdit.setEnabled(false);
            // Outside detail mode the amount of an existing entrust is read-only.
            if (!CapitalSession.getInstance().isDetailMode()) {
                this.amountEdit.setEnabled(false);
            }
        }
        // Listeners are attached last, after the checkbox was set above, so that programmatic
        // setChecked does not fire onCheckedChanged and write the record.
        this.syncCheckBox.setOnCheckedChangeListener(this);
        this.menuLeftView.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
    }

    /**
     * Deletes at once, without a confirmation, and finishes without setting a result.
     */
    private void deleteEntrust() {
        EntrustUtils.deleteEntrust(this.entrustRecord);
        finish();
    }

    private void findViews() {
        this.headerLayout = (RelativeLayout) findViewById(R.id.header);
        this.menuLeftView = findViewById(R.id.head_menu_left);
        this.titleView = (TextView) findViewById(R.id.activity_title);
        this.entrustNameEdit = (EditText) findViewById(R.id.et_entrust_name);
        this.amountEdit = (EditText) findViewById(R.id.et_money_amount);
        this.editLayout = (LinearLayout) findViewById(R.id.ll_edit);
        this.syncCheckBox = (CheckBox) findViewById(R.id.cb_synchronized);
        this.saveButton = (Button) findViewById(R.id.btn_save);
        this.deleteButton = (Button) findViewById(R.id.btn_delete);
    }

    private void readIntent() {
        Intent intent = getIntent();
        this.isNewEntrust = CapitalSession.getInstance().isListMode();
        this.entrustName = intent.getStringExtra("entrustName");
        intent.getStringExtra("entrustAccount");
        if (this.isNewEntrust) {
            // If an entrust with this name already exists, nextEntrustName is asked for another
            // name before the new record is built.
            this.entrustRecord = EntrustUtils.findEntrust(this.entrustName);
            if (this.entrustRecord != null) {
                this.entrustName = EntrustUtils.nextEntrustName(this.entrustName);
            }
            this.entrustRecord = new OfflineCapitalEntrust(this.entrustName, "0", "0", "", this.entrustAmount, "0", "0");
            this.isHoldingMode = true;
            return;
        }
        // A name with an underscore keeps its full form; the part before it is used as the entrust name
        this.entrustStandardName = this.entrustName;
        // For example "abc_2" gives entrustName "abc" and entrustStandardName "abc_2"; the edit
        // path needs a non-null name here.
        if (this.entrustName.contains("_")) {
            this.entrustStandardName = this.entrustName;
            this.entrustName = this.entrustStandardName.split("_")[0];
        }
        this.isHoldingMode = CapitalSession.getInstance().isDetailMode();
        // In detail mode the lookup uses the short name; otherwise it uses the full name, which
        // is the name itself when it had no underscore.
        if (this.isHoldingMode) {
            this.entrustRecord = EntrustUtils.findEntrust(this.entrustName);
        } else {
            this.entrustRecord = EntrustUtils.findEntrustByName(this.entrustStandardName);
        }
        // When no record is found the amount stays unset and its field is left empty.
        if (this.entrustRecord != null) {
            this.entrustAmount = this.entrustRecord.getKeyongzijin();
        }
    }

    /**
     * Only the header color follows the theme; a null face, or any face other than WHITE and
     * BLACK, leaves it unchanged.
     */
    @Override // com.android.dazhihui.ui.screen.BaseActivity
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        if (face != null) {
            switch (face) {
                case WHITE:
                    this.headerLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                    return;
                case BLACK:
                    this.headerLayout.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
                    return;
                default:
                    return;
            }
        }
    }

    @Override // com.android.dazhihui.ui.screen.BaseActivity
    protected void init(Bundle savedInstanceState) {
        // readIntent must come first because setupViewState fills the views from its results, and
        // findViews must follow setContentView because the views exist only after inflation.
        readIntent();
        setContentView(R.layout.activity_add_entrust);
        findViews();
        setupViewState();
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each toggle is written at once through updateEntrust, independent of the save button.
        this.entrustRecord.setStateTongbu(isChecked ? "1" : "0");
        EntrustUtils.updateEntrust(this.entrustRecord);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            saveEntrust();
        } else if (id == R.id.head_menu_left) {
            // Back from the header returns RESULT_CANCELED (0) without saving.
            setResult(0);
            finish();
        } else if (id == R.id.btn_delete) {
            deleteEntrust();
        }
    }
}
