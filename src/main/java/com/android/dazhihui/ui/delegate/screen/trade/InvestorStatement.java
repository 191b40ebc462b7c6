/*
 * Shows a list of investor statements, each with a checkbox, plus a manager picker, and keeps the
 * confirm button disabled until a countdown ends. The statements come from a JSON string stored in
 * preferences, and the manager list comes from an intent extra. The handler lowers the countdown
 * once per second while the screen is resumed, and each tick refreshes the button. Confirm becomes
 * usable only when the countdown is zero and every statement is checked. On confirm, the incoming
 * "data" extra and the chosen manager's marks go to one of two commitment detail screens, chosen
 * by the agreement count, and this screen finishes.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class InvestorStatement extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private Button confirmButton;
    private LinearLayout statementLayout;
    private DzhHeader header;
    /**
     * Seconds left before confirming is allowed; the tick chain stops once this reaches zero.
     */
    private int countdown = 10;
    private String[] statements;
    /**
     * Holds one flag per statement, at the same index as the statements array. It stays null when
     * no statements load, so allChecked returns false and confirm is never enabled.
     */
    private boolean[] checkedStates;
    private TextView timeView;
    private TextView signView;
    private DropDownEditTextView managerView;
    private List<ManagerItem> managers;
    /**
     * Each message lowers the count and calls scheduleCountdown, which posts the next tick one
     * second later. Starting from 10, ten ticks bring it to 0 and the chain stops.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            InvestorStatement.this.countdown--;
            InvestorStatement.this.scheduleCountdown();
        }
    };

    /**
     * The name is shown in the picker; marks is sent on as the "key_marks" extra.
     */
    static class ManagerItem {
        String name;
        String marks;
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.investor_statement_layout);
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.header);
        this.statementLayout = (LinearLayout) findViewById(R.id.llStatement);
        this.confirmButton = (Button) findViewById(R.id.btnConfirm);
        this.managerView = (DropDownEditTextView) findViewById(R.id.spManager);
        this.signView = (TextView) findViewById(R.id.tvSign);
        this.timeView = (TextView) findViewById(R.id.tvTime);
    }

    private void initData() {
        this.header.setup(this, this);
        this.statements = loadStatementTexts();
        // An empty or unreadable statement list shows a message and leaves checkedStates null.
        if (this.statements == null || this.statements.length == 0) {
            showMessage("未获取到投资者声明内容！", true);
        } else {
            addStatementViews();
        }
        this.managerView.setEditable(false);
        // An absent extra defaults to an empty string, which splits into one empty record with
        // fewer than five fields. That leaves the manager list empty.
        parseManagers(getIntent().getExtras().getString("key_manager", ""));
        this.signView.setText(TradeConstants.customerName + "\n\n" + DataUtils.formatDate(TradeUtils.getDate(0)) + "\n\n示例机构\n" + DataUtils.formatDate(TradeUtils.getDate(0)));
        this.timeView.setText(DataUtils.formatDate(TradeUtils.getDate(0)));
    }

    private void addStatementViews() {
        LayoutInflater from = LayoutInflater.from(this);
        this.checkedStates = new boolean[this.statements.length];
        for (int i = 0; i < this.statements.length; i++) {
            View inflate = from.inflate(R.layout.statement_item_layout, null);
            // Each listener captures its own index, so each checkbox writes only its own slot.
            final int index = i;
            ((CheckBox) inflate.findViewById(R.id.cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    InvestorStatement.this.checkedStates[index] = checked;
                    InvestorStatement.this.refreshConfirmButton();
                }
            });
            ((TextView) inflate.findViewById(R.id.tvStatement)).setText(this.statements[i]);
            // The item spans the full width and wraps its content in height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dip10);
            this.statementLayout.addView(inflate, layoutParams);
        }
    }

    // Each manager entry is a comma separated record; entries are separated by '|'
    private void parseManagers(String str) {
        String[] split = str.split("\\|");
        List<String> arrayList = new ArrayList<>();
        this.managers = new ArrayList<>();
        for (String item : split) {
            String[] fields = item.split(",");
            // Short records are skipped. Because picker entries are added in the same order as
            // managers, a picker position indexes managers directly.
            if (fields.length >= 5) {
                ManagerItem manager = new ManagerItem();
                manager.name = fields[3];
                // Field 0 is unused. For example, the record "a,b,c,d,e" gives name "d" and marks
                // "c|b|d|e|".
                manager.marks = fields[2] + "|" + fields[1] + "|" + fields[3] + "|" + fields[4] + "|";
                arrayList.add(manager.name);
                this.managers.add(manager);
            }
        }
        // Loads the names with position 0 preselected.
        this.managerView.setDataList(arrayList, 0, false);
    }

    /**
     * Runs from onResume and from each tick. It posts the next tick only while the count is
     * positive, clears pending ticks at zero, and always refreshes the button.
     */
    private void scheduleCountdown() {
        if (this.countdown > 0) {
            this.handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            this.handler.removeMessages(0);
        }
        refreshConfirmButton();
    }

    private void refreshConfirmButton() {
        if (this.countdown > 0) {
            this.confirmButton.setEnabled(false);
            this.confirmButton.setBackgroundResource(R.drawable.btn_gray);
            this.confirmButton.setText("已阅读并同意（" + this.countdown + "s）");
        } else if (this.countdown == 0 && allChecked(this.checkedStates)) {
            this.confirmButton.setEnabled(true);
            this.confirmButton.setBackgroundResource(R.drawable.btn_blue_corner_selector);
            this.confirmButton.setText("已阅读并同意");
        } else if (this.countdown == 0 && !allChecked(this.checkedStates)) {
            this.confirmButton.setEnabled(false);
            this.confirmButton.setBackgroundResource(R.drawable.btn_gray);
            this.confirmButton.setText("已阅读并同意");
        }
    }

    /**
     * A null array counts as not all checked, while an empty array counts as all checked.
     */
    private boolean allChecked(boolean[] states) {
        if (states != null) {
            for (boolean checked : states) {
                if (!checked) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void initListener() {
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When extras are missing, nothing is forwarded and the screen just closes.
                if (InvestorStatement.this.getIntent().getExtras() != null) {
                    Bundle extras = InvestorStatement.this.getIntent().getExtras();
                    FundCommitmentData fundCommitmentData = (FundCommitmentData) extras.getSerializable("data");
                    int type = extras.getInt("type");
                    Bundle bundle = new Bundle();
                    // Marks are added only when managers parsed; the picker's selected position
                    // picks the manager.
                    if (!(InvestorStatement.this.managers == null || InvestorStatement.this.managers.isEmpty())) {
                        bundle.putString("key_marks", InvestorStatement.this.managers.get(InvestorStatement.this.managerView.getSelectedItemPosition()).marks);
                    }
                    bundle.putSerializable("data", fundCommitmentData);
                    // An agreement count of 1 opens the single detail screen. There, type 2 clears
                    // "isneedsign", so the checkbox is hidden and confirm simply closes that
                    // screen.
                    if (Functions.parseInt(fundCommitmentData.getAgreementNum()) == 1) {
                        if (type == 2) {
                            bundle.putBoolean("isneedsign", false);
                        }
                        InvestorStatement.this.startScreen(FundsSingleCommitmentDetail.class, bundle);
                    } else {
                        bundle.putString("title", extras.getString("title"));
                        bundle.putInt("type", type);
                        InvestorStatement.this.startScreen(FundsCommitmentDetail.class, bundle);
                    }
                }
                // Closes in every case, so this screen is not returned to.
                InvestorStatement.this.finish();
            }
        });
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes ticking from the remaining count; onStop drops pending ticks, so the countdown
        // pauses while the screen is stopped.
        scheduleCountdown();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the tick chain while the screen is not visible.
        this.handler.removeMessages(0);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "投资者声明";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public boolean OnChildClick(View view) {
        // The header child tagged 0 closes the screen.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Expects a JSON array whose first object holds data.tzzsm, an array of objects with an "info"
     * string. An empty preference or any parse error returns null, which initData treats as no
     * content.
     */
    public String[] loadStatementTexts() {
        String string = AppPreferences.getInstance(this).getString("TIP_JSON");
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            JSONArray jSONArray = new JSONArray(string).getJSONObject(0).getJSONObject("data").getJSONArray("tzzsm");
            String[] strArr = new String[jSONArray.length()];
            for (int i = 0; i < jSONArray.length(); i++) {
                strArr[i] = jSONArray.getJSONObject(i).getString("info");
            }
            return strArr;
        } catch (Exception e) {
            Functions.logException(e);
            return null;
        }
    }
}
