/*
 * Lets the user set up to seven alert conditions for one stock and submit them: a target price
 * above, a target price below, a daily rise, a daily fall, a five-minute rise, a five-minute fall
 * and a turnover rate. Each time the screen is created, resumed or shown, refreshWarnings reads
 * the stock from the host activity's intent, fills the form from a stored WarningItem when
 * editing, and calls requestWarnData for a quote. Replies reach handleData through handleResponse,
 * which stores the latest price and its scale, paints the header and rechecks the two price
 * fields. Each edit box has a DecimalTextWatcher that limits decimals, recolours the field through
 * validateField and posts a delayed message that makes showPriceHint float a percentage popup
 * through WindowManager. Save runs submitWarning, which checks every ticked field, encodes the
 * values as JSON with -1 for each disabled condition, and sends them.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.push.NotificationHelper;
import com.android.dazhihui.ui.model.stock.JsonWarnVo;
import com.android.dazhihui.ui.model.stock.WarningItem;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.CustomImgview;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.List;

/**
 * The fragment is its own click listener, header child-click listener and network response
 * listener, so all three kinds of callback land in this one object.
 */
public class AddWarningScreen extends ScreenFragment implements View.OnClickListener, DzhHeader.OnChildClickListener, ResponseListener {
    private String accountId;
    private String accountToken;
    private TextView changeView;
    private CustomImgview cbDayFall;
    private CustomImgview cbDayIncrease;
    private CustomImgview cbDownPrice;
    private CustomImgview cbFiveMinFall;
    private CustomImgview cbFiveMinIncrease;
    private CustomImgview cbHandOver;
    private CustomImgview cbUpPrice;
    private TextView codeView;
    private View contentLayout;
    private WarningItem currentWarning;
    private EditText dayFallEdit;
    private EditText dayIncreaseEdit;
    private String displayCode;
    private EditText downValueEdit;
    private EditText fiveMinFallEdit;
    private EditText fiveMinIncreaseEdit;
    private Button gotoSettingButton;
    private EditText handOverEdit;
    /**
     * Raw integer quote price, to be read with priceScale decimals; it stays 0 until a quote
     * arrives, and showPriceHint treats 0 as no price known.
     */
    private int latestPriceValue;
    private TextView latestPriceView;
    private int marketType;
    private TextView nameView;
    private WindowManager.LayoutParams popupParams;
    private View popupView;
    private View rateLayout;
    private View saveView;
    private int screenId;
    private View settingLayout;
    private String stockCode;
    private String stockName;
    private TextView tipTextView;
    private EditText upValueEdit;
    private String userName;
    private WindowManager windowManager;
    private TextView warningRateText;
    View rootView;
    /**
     * Written into the quote request as a short right after the request type.
     */
    private int decimalDigits = 16;
    /**
     * Position in ConfigManager's warning list of the warning being edited; -1 or any index
     * outside the list means a new warning.
     */
    private int listIndex = -1;
    /**
     * One flag per condition, in the index order also used by DecimalTextWatcher.thisIndex,
     * validateField and the handler message: 0 up price, 1 down price, 2 day rise, 3 day fall, 4
     * five-minute rise, 5 five-minute fall, 6 turnover. submitWarning only ever sets an entry to
     * the ticked state of its box after the value passes its checks.
     */
    private boolean[] warnEnabledFlags = new boolean[7];
    /**
     * Latest price as decimal text; empty until a 2955 reply sets it, and validateField does
     * nothing while it is empty or "--".
     */
    private String latestPriceStr = "";
    private String priceChangePercent = "";
    /**
     * Number of decimals in the raw quote prices; showPriceHint uses it to scale an entered price
     * to the raw integer form.
     */
    private int priceScale = 2;
    /**
     * Cleared just before the rate activity opens, so the next refreshWarnings keeps what the user
     * typed and only redraws the rate text.
     */
    private boolean needRefresh = true;
    /**
     * Receives the delayed messages posted by DecimalTextWatcher: msg.what is the field index and
     * msg.obj the trimmed text. A Handler built this way is bound to the thread that creates the
     * fragment, so showPriceHint runs there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddWarningScreen.this.showPriceHint(msg.what, (String) msg.obj);
        }
    };

    /**
     * Sends one batch with two packets, a 2955 packet of request type 106 for this single code and
     * a 2939 packet for the same code. The fragment is the listener, so both replies come back
     * through handleResponse into handleData.
     */
    private void requestWarnData() {
        PacketWriter countWriter = new PacketWriter(2955);
        countWriter.writeShort(106);
        countWriter.writeShort(this.decimalDigits);
        String[] codes = {this.stockCode};
        countWriter.writeStringArray(codes);
        // The second packet carries only the stock code; its reply is parsed in the 2939 branch of
        // handleData.
        PacketWriter settingsWriter = new PacketWriter(2939);
        settingsWriter.writeString(this.stockCode);
        BaseRequest request = new BatchRequest(new PacketWriter[]{countWriter, settingsWriter});
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Checks the seven conditions in a fixed order and builds one AddWarnVo. Any toast-and-return
     * aborts the whole save with nothing sent. A condition whose box is not ticked always ends as
     * -1 whatever its text holds. Only when at least one condition has its flag set is the object
     * turned into JSON and sent inside a 3001 batch that wraps a 340 sub-packet carrying the user
     * name, account id, client type and token.
     */
    private void submitWarning() {
        PacketWriter batchWriter = new PacketWriter(3001);
        batchWriter.writeByte(2);
        PacketWriter warnWriter = new PacketWriter(340);
        warnWriter.writeString(this.userName);
        warnWriter.writeString(this.accountId);
        warnWriter.writeByte(AppConfig.getInstance().getClientType());
        warnWriter.writeString(this.accountToken);
        JsonWarnVo.AddWarnVo vo = new JsonWarnVo.AddWarnVo();
        vo.SC = this.stockCode;
        // Frequency code read from shared preferences; setRateText shows 1 as once a day and any
        // other value as a single reminder.
        vo.VA = SharedPrefsHelper.getInstance().getInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name");
        // Example with latest price "11.80": up text "12.5" with the box ticked passes the check,
        // so PG becomes 12.5 and flag 0 becomes true. Text "11.5" is rejected with a toast. Empty
        // text with the box unticked makes parseFloat throw, and the catch sets PG to -1.
        String upValStr = this.upValueEdit.getText().toString().trim();
        try {
            if (TextUtils.isEmpty(upValStr) && this.cbUpPrice.isChecked()) {
                showToast("上涨目标设置无效");
                return;
            }
            float upPrice = Float.parseFloat(upValStr);
            // latestPriceStr starts as "" and can be "--" before a quote arrives. The comparison is
            // then skipped, since there is no latest price to compare with.
            if (!TextUtils.isEmpty(this.latestPriceStr) && !"--".equals(this.latestPriceStr) && upPrice <= Float.parseFloat(this.latestPriceStr) && this.cbUpPrice.isChecked()) {
                showToast("上涨目标价低于最新");
                return;
            } else {
                // A target of exactly 0 hands an empty string to parseFloat, which throws; the
                // catch then sets PG to -1 and flag 0 keeps its earlier value.
                vo.PG = Float.parseFloat(upPrice == 0.0f ? "" : upValStr);
                this.warnEnabledFlags[0] = this.cbUpPrice.isChecked();
            }
        } catch (Exception e2) {
            vo.PG = -1.0f;
        }
        // Runs after the try in every case that did not return, so an unticked box always
        // overrides a parsed value with -1.
        if (!this.cbUpPrice.isChecked()) {
            vo.PG = -1.0f;
        }
        // Same pattern as the up price but mirrored: a ticked target at or above the latest price
        // is refused, and a target of 0 again falls into the catch and becomes -1.
        String downValStr = this.downValueEdit.getText().toString().trim();
        try {
            if (TextUtils.isEmpty(downValStr) && this.cbDownPrice.isChecked()) {
                showToast("下跌目标设置无效");
                return;
            }
            float downPrice = Float.parseFloat(downValStr);
            if (!TextUtils.isEmpty(this.latestPriceStr) && !"--".equals(this.latestPriceStr) && downPrice >= Float.parseFloat(this.latestPriceStr) && this.cbDownPrice.isChecked()) {
                showToast("下跌目标价高于最新");
                return;
            } else {
                vo.PS = Float.parseFloat(downPrice != 0.0f ? downValStr : "");
                this.warnEnabledFlags[1] = this.cbDownPrice.isChecked();
            }
        } catch (Exception e3) {
            vo.PS = -1.0f;
        }
        if (!this.cbDownPrice.isChecked()) {
            vo.PS = -1.0f;
        }
        // The four percentage fields and turnover share one rule: when the box is ticked, empty
        // text or a value equal to 0 is refused with a toast. They are never compared with the
        // latest price, and any positive or negative number is kept as typed.
        String upValStr3 = this.dayIncreaseEdit.getText().toString().trim();
        try {
            // When the text is not a number, parseFloat throws inside the condition itself, so the
            // catch stores -1 instead of showing the toast.
            if ((TextUtils.isEmpty(upValStr3) || Float.parseFloat(upValStr3) == 0.0f) && this.cbDayIncrease.isChecked()) {
                showToast("涨幅设置无效");
                return;
            }
            vo.Inc = Float.parseFloat(upValStr3);
            this.warnEnabledFlags[2] = this.cbDayIncrease.isChecked();
        } catch (Exception e4) {
            vo.Inc = -1.0f;
        }
        if (!this.cbDayIncrease.isChecked()) {
            vo.Inc = -1.0f;
        }
        String upValStr4 = this.dayFallEdit.getText().toString().trim();
        try {
            if ((TextUtils.isEmpty(upValStr4) || Float.parseFloat(upValStr4) == 0.0f) && this.cbDayFall.isChecked()) {
                showToast("跌幅设置无效");
                return;
            }
            vo.Dec = Float.parseFloat(upValStr4);
            this.warnEnabledFlags[3] = this.cbDayFall.isChecked();
        } catch (Exception e5) {
            vo.Dec = -1.0f;
        }
        if (!this.cbDayFall.isChecked()) {
            vo.Dec = -1.0f;
        }
        String upValStr5 = this.fiveMinIncreaseEdit.getText().toString().trim();
        try {
            if ((TextUtils.isEmpty(upValStr5) || Float.parseFloat(upValStr5) == 0.0f) && this.cbFiveMinIncrease.isChecked()) {
                showToast("5分钟涨幅设置无效");
                return;
            }
            vo.HS = Float.parseFloat(upValStr5);
            this.warnEnabledFlags[4] = this.cbFiveMinIncrease.isChecked();
        } catch (Exception e6) {
            vo.HS = -1.0f;
        }
        if (!this.cbFiveMinIncrease.isChecked()) {
            vo.HS = -1.0f;
        }
        String upValStr6 = this.fiveMinFallEdit.getText().toString().trim();
        try {
            if ((TextUtils.isEmpty(upValStr6) || Float.parseFloat(upValStr6) == 0.0f) && this.cbFiveMinFall.isChecked()) {
                showToast("5分钟跌幅设置无效");
                return;
            }
            vo.FS = Float.parseFloat(upValStr6);
            this.warnEnabledFlags[5] = this.cbFiveMinFall.isChecked();
        } catch (Exception e7) {
            vo.FS = -1.0f;
        }
        if (!this.cbFiveMinFall.isChecked()) {
            vo.FS = -1.0f;
        }
        // Turnover follows the same rule as the rise and fall fields; its value goes to Exc and
        // its flag is index 6.
        String upValStr7 = this.handOverEdit.getText().toString().trim();
        try {
            if ((TextUtils.isEmpty(upValStr7) || Float.parseFloat(upValStr7) == 0.0f) && this.cbHandOver.isChecked()) {
                showToast("换手率设置无效");
                return;
            }
            vo.Exc = Float.parseFloat(upValStr7);
            this.warnEnabledFlags[6] = this.cbHandOver.isChecked();
        } catch (Exception e8) {
            vo.Exc = -1.0f;
        }
        if (!this.cbHandOver.isChecked()) {
            vo.Exc = -1.0f;
        }
        // Looks for any true flag; when none is set the save stops with the no-warning toast and
        // no packet is built.
        boolean flag = false;
        int i = 0;
        while (true) {
            boolean[] flags = this.warnEnabledFlags;
            if (i >= flags.length) {
                break;
            } else if (flags[i]) {
                flag = true;
                break;
            } else {
                i++;
            }
        }
        if (!flag) {
            showToastById(R.string.no_warn_set);
            return;
        }
        GsonBuilder mapper = new GsonBuilder();
        mapper.disableHtmlEscaping();
        String value = mapper.create().toJson(vo, new com.google.gson.reflect.TypeToken<JsonWarnVo.AddWarnVo>() {}.getType());
        System.out.println("warn----jsonParam = " + value);
        warnWriter.writeString(value);
        // The 340 sub-packet is nested into the 3001 batch packet together with a parameter taken
        // from ConfigManager, and the batch is then sent.
        batchWriter.writeSubPacket(warnWriter, 1, ConfigManager.getInstance().getWarnParam());
        BatchRequest request = new BatchRequest(batchWriter);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Called from onCreateView, onResume and show. When needRefresh is false (the user just came
     * back from the rate screen) it re-arms the flag and only redraws the rate text, so the typed
     * values survive. Otherwise it switches the layout on the notification permission, reloads the
     * stock from the intent, fills or clears the boxes and always ends by requesting a fresh
     * quote.
     */
    public void refreshWarnings() {
        if (!this.needRefresh) {
            this.needRefresh = true;
            SharedPrefsHelper inst = SharedPrefsHelper.getInstance();
            setRateText(inst.getInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name"));
            return;
        }
        // Without notification permission the form and save button are hidden and a settings
        // prompt is shown instead; the goto_setting button opens the app's notification settings.
        if (NotificationHelper.isPostNotificationAllowed(getActivity())) {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.saveView.setVisibility(View.VISIBLE);
            this.settingLayout.setVisibility(View.GONE);
        } else {
            this.contentLayout.setVisibility(View.GONE);
            this.saveView.setVisibility(View.GONE);
            this.settingLayout.setVisibility(View.VISIBLE);
            // Puts the app's display name into the tip text where the placeholder "应用名称" appears;
            // once replaced, later calls find nothing left to replace.
            this.tipTextView.setText(this.tipTextView.getText().toString().replace("应用名称", getString(R.string.app_name)));
        }
        // When the intent has no extras, the stock code, name, screen id and list index keep
        // whatever values they already had.
        Intent it = AddWarningScreen.this.getActivity().getIntent();
        Bundle data = it.getExtras();
        if (data != null) {
            this.screenId = data.getInt("screenId");
            this.stockCode = data.getString("code");
            this.stockName = data.getString("name");
            this.displayCode = Functions.getDisplayCode(this.stockCode);
            this.listIndex = data.getInt("index");
        }
        this.nameView.setText(this.stockName);
        this.codeView.setText(this.displayCode);
        List<WarningItem> l = ConfigManager.getInstance().getWarningList();
        // Edit mode needs screen id 8002 and an index inside the stored list; anything else falls
        // to the new-warning branch. In edit mode each stored value of 0 or more fills its box and
        // ticks it, while a negative value clears the text and unticks it, matching the -1 that
        // submitWarning sends for an off condition.
        if (this.screenId == 8002 && this.listIndex >= 0 && this.listIndex < l.size()) {
            this.currentWarning = l.get(this.listIndex);
            float overPrice = this.currentWarning.getmOverPrice();
            int decimalNum = this.currentWarning.getmDecimalNum();
            if (overPrice >= 0.0f) {
                // Every field is formatted with the decimal count stored in the warning item,
                // including the percentage and turnover fields.
                this.upValueEdit.setText(Functions.formatDecimal(Float.valueOf(overPrice), decimalNum));
                this.cbUpPrice.setChecked(true);
            } else {
                this.upValueEdit.setText("");
                this.cbUpPrice.setChecked(false);
            }
            float belowPrice = this.currentWarning.getmBelowPrice();
            if (belowPrice >= 0.0f) {
                String belowPriceText = Functions.formatDecimal(Float.valueOf(belowPrice), decimalNum);
                this.downValueEdit.setText(belowPriceText);
                this.cbDownPrice.setChecked(true);
            } else {
                this.downValueEdit.setText("");
                this.cbDownPrice.setChecked(false);
            }
            float dayIncrease = this.currentWarning.getmDayIncrease();
            if (dayIncrease >= 0.0f) {
                this.dayIncreaseEdit.setText(Functions.formatDecimal(Float.valueOf(dayIncrease), decimalNum));
                this.cbDayIncrease.setChecked(true);
            } else {
                this.dayIncreaseEdit.setText("");
                this.cbDayIncrease.setChecked(false);
            }
            float dayFall = this.currentWarning.getmDayFall();
            if (dayFall >= 0.0f) {
                this.dayFallEdit.setText(Functions.formatDecimal(Float.valueOf(dayFall), decimalNum));
                this.cbDayFall.setChecked(true);
            } else {
                this.dayFallEdit.setText("");
                this.cbDayFall.setChecked(false);
            }
            float fiveMinIncrease = this.currentWarning.getMfiveMinIncrease();
            if (fiveMinIncrease >= 0.0f) {
                this.fiveMinIncreaseEdit.setText(Functions.formatDecimal(Float.valueOf(fiveMinIncrease), decimalNum));
                this.cbFiveMinIncrease.setChecked(true);
            } else {
                this.fiveMinIncreaseEdit.setText("");
                this.cbFiveMinIncrease.setChecked(false);
            }
            float fiveMinFall = this.currentWarning.getMfiveMinFall();
            if (fiveMinFall >= 0.0f) {
                this.fiveMinFallEdit.setText(Functions.formatDecimal(Float.valueOf(fiveMinFall), decimalNum));
                this.cbFiveMinFall.setChecked(true);
            } else {
                this.fiveMinFallEdit.setText("");
                this.cbFiveMinFall.setChecked(false);
            }
            float handOver = this.currentWarning.getmDayHandOver();
            if (handOver >= 0.0f) {
                this.handOverEdit.setText(Functions.formatDecimal(Float.valueOf(handOver), decimalNum));
                this.cbHandOver.setChecked(true);
            } else {
                this.handOverEdit.setText("");
                this.cbHandOver.setChecked(false);
            }
            // Copies the stored frequency into shared preferences, so a save sent without visiting
            // the rate screen reuses the same frequency.
            SharedPrefsHelper inst3 = SharedPrefsHelper.getInstance();
            inst3.putInt2("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", this.currentWarning.getVA());
            setRateText(this.currentWarning.getVA());
        } else {
            // New warning: every box is unticked, but the edit text is left as it was, and the
            // frequency shown is whatever is already saved in preferences.
            this.cbUpPrice.setChecked(false);
            this.cbDownPrice.setChecked(false);
            this.cbDayIncrease.setChecked(false);
            this.cbDayFall.setChecked(false);
            this.cbFiveMinIncrease.setChecked(false);
            this.cbFiveMinFall.setChecked(false);
            this.cbHandOver.setChecked(false);
            SharedPrefsHelper inst4 = SharedPrefsHelper.getInstance();
            setRateText(inst4.getInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name"));
        }
        // The quote is requested on every full refresh, whether editing or adding, so the price
        // checks use a current value.
        requestWarnData();
    }

    /**
     * popupView is kept after removal, so a later call tries to remove a view that is no longer
     * attached; the catch absorbs the exception WindowManager throws then. windowManager is only
     * set in showPopup, and this path relies on popupView being set only after that.
     */
    public void dismissPopup() {
        if (this.popupView != null) {
            try {
                this.windowManager.removeView(this.popupView);
            } catch (Exception e2) {
                // the popup may not be attached to the window
            }
        }
    }

    /**
     * Either branch ends in submitWarning, so a save always takes the same path.
     */
    public void onSaveClicked() {
        if (this.screenId == 8002 && Functions.getCodeIndex(this.stockCode) >= 0) {
            submitWarning();
        } else {
            submitWarning();
        }
    }

    /**
     * Hides the keyboard before the screen is hidden; hideSoftInputFromWindow only needs a token
     * from this window, so the up-price box serves for every field.
     */
    @Override
    public void beforeHidden() {
        setSoftInputVisible((Boolean) false, this.upValueEdit);
        super.beforeHidden();
    }

    /**
     * Only ResponsePacket replies are handled; any other NetResponse is ignored.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (response instanceof ResponsePacket) {
            ResponsePacket pack = (ResponsePacket) response;
            handleData(pack.getPayload());
        }
    }

    /**
     * Must run before refreshWarnings, which writes into the views found here; onCreateView keeps
     * that order.
     */
    public void initView(View cv) {
        this.saveView = cv.findViewById(R.id.save);
        this.saveView.setOnClickListener(this);
        this.nameView = (TextView) cv.findViewById(R.id.add_warn_name);
        this.codeView = (TextView) cv.findViewById(R.id.add_warn_code);
        this.latestPriceView = (TextView) cv.findViewById(R.id.add_warn_zx);
        this.changeView = (TextView) cv.findViewById(R.id.add_warn_zf);
        this.tipTextView = (TextView) cv.findViewById(R.id.tv_tip);
        this.upValueEdit = (EditText) cv.findViewById(R.id.warning_up_value);
        this.downValueEdit = (EditText) cv.findViewById(R.id.warning_down_value);
        this.dayIncreaseEdit = (EditText) cv.findViewById(R.id.warning_down_zf_value);
        this.dayFallEdit = (EditText) cv.findViewById(R.id.warning_down_df_value);
        this.fiveMinIncreaseEdit = (EditText) cv.findViewById(R.id.warning_down_five_zf_value);
        this.fiveMinFallEdit = (EditText) cv.findViewById(R.id.warning_down_five_df_value);
        this.handOverEdit = (EditText) cv.findViewById(R.id.warning_hsl_value);
        this.cbUpPrice = (CustomImgview) cv.findViewById(R.id.wraning_cb_one);
        this.cbDownPrice = (CustomImgview) cv.findViewById(R.id.wraning_cb_two);
        this.cbDayIncrease = (CustomImgview) cv.findViewById(R.id.wraning_cb_three);
        this.cbDayFall = (CustomImgview) cv.findViewById(R.id.wraning_cb_four);
        this.cbFiveMinIncrease = (CustomImgview) cv.findViewById(R.id.wraning_cb_five);
        this.cbFiveMinFall = (CustomImgview) cv.findViewById(R.id.wraning_cb_six);
        this.cbHandOver = (CustomImgview) cv.findViewById(R.id.wraning_cb_seven);
        this.settingLayout = cv.findViewById(R.id.setting_ll);
        this.contentLayout = cv.findViewById(R.id.content_ll);
        this.gotoSettingButton = (Button) cv.findViewById(R.id.goto_setting);
        this.gotoSettingButton.setOnClickListener(this);
        // The user name, account id and token are read once when the view is built, and
        // submitWarning sends these cached values.
        this.userName = UserManager.getInstance().getUserName();
        UserManager.getInstance().getPhoneNumber();
        UserManager.getInstance().getUserId();
        this.accountId = AppConfig.getInstance().getAccountId();
        AppConfig.getInstance().getClientType();
        this.accountToken = UserManager.getInstance().getToken();
        this.popupParams = new WindowManager.LayoutParams();
        // Each watcher gets mode 0 and the index of its field, and that index later selects the
        // validateField branch and the handler message.what.
        this.upValueEdit.addTextChangedListener(new DecimalTextWatcher(0, 0));
        this.downValueEdit.addTextChangedListener(new DecimalTextWatcher(0, 1));
        this.dayIncreaseEdit.addTextChangedListener(new DecimalTextWatcher(0, 2));
        this.dayFallEdit.addTextChangedListener(new DecimalTextWatcher(0, 3));
        this.fiveMinIncreaseEdit.addTextChangedListener(new DecimalTextWatcher(0, 4));
        this.fiveMinFallEdit.addTextChangedListener(new DecimalTextWatcher(0, 5));
        this.handOverEdit.addTextChangedListener(new DecimalTextWatcher(0, 6));
        // For the two price boxes, gaining focus ticks the box and losing focus with empty text
        // unticks it; losing focus with text leaves the tick as it was. This listener also removes
        // the popup 100 ms later, while the down-price listener does not remove it.
        this.upValueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText ev = (EditText) v;
                String text = ev.getText().toString();
                if (hasFocus) {
                    AddWarningScreen.this.cbUpPrice.setChecked(true);
                } else if (text == null || "".equals(text)) {
                    AddWarningScreen.this.cbUpPrice.setChecked(false);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AddWarningScreen.this.dismissPopup();
                    }
                }, 100L);
            }
        });
        this.downValueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText ev = (EditText) v;
                String text = ev.getText().toString();
                if (hasFocus) {
                    AddWarningScreen.this.cbDownPrice.setChecked(true);
                } else if (text == null || "".equals(text)) {
                    AddWarningScreen.this.cbDownPrice.setChecked(false);
                }
            }
        });
        // One listener toggles whichever box was tapped and removes any open price popup.
        View.OnClickListener viewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomImgview cbView = (CustomImgview) v;
                cbView.setChecked(!cbView.isChecked());
                AddWarningScreen.this.dismissPopup();
            }
        };
        this.cbUpPrice.setOnClickListener(viewListener);
        this.cbDownPrice.setOnClickListener(viewListener);
        this.cbDayIncrease.setOnClickListener(viewListener);
        this.cbDayFall.setOnClickListener(viewListener);
        this.cbFiveMinIncrease.setOnClickListener(viewListener);
        this.cbFiveMinFall.setOnClickListener(viewListener);
        this.cbHandOver.setOnClickListener(viewListener);
        // For the rise, fall and turnover boxes the tick follows the text on focus loss: non-empty
        // text ticks the box and empty text unticks it, and the popup is removed each time.
        this.dayIncreaseEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText ev = (EditText) v;
                String text = ev.getText().toString();
                if (hasFocus) {
                    AddWarningScreen.this.cbDayIncrease.setChecked(true);
                } else if (text != null && !"".equals(text)) {
                    AddWarningScreen.this.cbDayIncrease.setChecked(true);
                } else {
                    AddWarningScreen.this.cbDayIncrease.setChecked(false);
                }
                AddWarningScreen.this.dismissPopup();
            }
        });
        this.dayFallEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText ev = (EditText) v;
                String text = ev.getText().toString();
                if (hasFocus) {
                    AddWarningScreen.this.cbDayFall.setChecked(true);
                } else if (text != null && !"".equals(text)) {
                    AddWarningScreen.this.cbDayFall.setChecked(true);
                } else {
                    AddWarningScreen.this.cbDayFall.setChecked(false);
                }
                AddWarningScreen.this.dismissPopup();
            }
        });
        this.fiveMinIncreaseEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText ev = (EditText) v;
                String text = ev.getText().toString();
                if (hasFocus) {
                    AddWarningScreen.this.cbFiveMinIncrease.setChecked(true);
                } else if (text != null && !"".equals(text)) {
                    AddWarningScreen.this.cbFiveMinIncrease.setChecked(true);
                } else {
                    AddWarningScreen.this.cbFiveMinIncrease.setChecked(false);
                }
                AddWarningScreen.this.dismissPopup();
            }
        });
        this.fiveMinFallEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText ev = (EditText) v;
                String text = ev.getText().toString();
                if (hasFocus) {
                    AddWarningScreen.this.cbFiveMinFall.setChecked(true);
                } else if (text != null && !"".equals(text)) {
                    AddWarningScreen.this.cbFiveMinFall.setChecked(true);
                } else {
                    AddWarningScreen.this.cbFiveMinFall.setChecked(false);
                }
                AddWarningScreen.this.dismissPopup();
            }
        });
        this.handOverEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText ev = (EditText) v;
                String text = ev.getText().toString();
                if (hasFocus) {
                    AddWarningScreen.this.cbHandOver.setChecked(true);
                } else if (text != null && !"".equals(text)) {
                    AddWarningScreen.this.cbHandOver.setChecked(true);
                } else {
                    AddWarningScreen.this.cbHandOver.setChecked(false);
                }
                AddWarningScreen.this.dismissPopup();
            }
        });
        this.rateLayout = cv.findViewById(R.id.warning_rate_rl);
        this.warningRateText = (TextView) cv.findViewById(R.id.warning_rate_tv);
        this.rateLayout.setOnClickListener(this);
        // Applies the current theme value mLookFace to the freshly built views.
        changeLookFace(mLookFace);
    }

    /**
     * Dispatches on view id for the three clickable views wired in initView: save, the
     * notification settings button and the rate row.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save) {
            onSaveClicked();
        } else if (id == R.id.goto_setting) {
            NotificationHelper.openAppNotificationSettings(getActivity());
        } else if (id == R.id.warning_rate_rl) {
            // needRefresh must be false before the new activity starts, because returning from it
            // triggers onResume, and the full refresh there would reset the form.
            this.needRefresh = false;
            Intent intent = new Intent();
            intent.setClass(getActivity(), AddWarningSetRateActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Inflates without a parent, fills the view and runs the first refresh, which also sends the
     * first quote request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.add_warn_screen, null);
        initView(this.rootView);
        refreshWarnings();
        return this.rootView;
    }

    /**
     * Re-reads the intent and quote on every resume, except right after the rate screen, where
     * only the rate text is redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshWarnings();
    }

    /**
     * Shown again as a screen: the same refresh runs as on resume.
     */
    @Override
    public void show() {
        super.show();
        refreshWarnings();
    }

    /**
     * Recolours one field by index and may tick its box, but only once a latest price is known;
     * before that it does nothing. Text that fails to parse, including empty text, turns red and
     * returns, and for indexes 2 to 6 also unticks the box. A parsed value that passes turns the
     * text black and ticks the box.
     */
    private void validateField(int i) {
        String upValStr = this.upValueEdit.getText().toString();
        String downValStr = this.downValueEdit.getText().toString();
        String upbValStr = this.dayIncreaseEdit.getText().toString();
        String dbValStr = this.dayFallEdit.getText().toString();
        String upFValStr = this.fiveMinIncreaseEdit.getText().toString();
        String dfValStr = this.fiveMinFallEdit.getText().toString();
        String handOverValStr = this.handOverEdit.getText().toString();
        if (this.latestPriceStr != null && !this.latestPriceStr.equals("") && !this.latestPriceStr.equals("--")) {
            if (i == 0) {
                float value;
                try {
                    value = Float.valueOf(upValStr).floatValue();
                } catch (Exception e2) {
                    this.upValueEdit.setTextColor(-65536);
                    return;
                }
                try {
                    // Example with latest "10.00": typing 9.5 turns the up price red, while 10.5
                    // or exactly 10.00 turns it black and ticks it. submitWarning still refuses a
                    // target equal to the latest price, since it uses <=.
                    if (!upValStr.equals("") && value < Float.valueOf(this.latestPriceStr).floatValue()) {
                        this.upValueEdit.setTextColor(-65536);
                    } else {
                        this.upValueEdit.setTextColor(-16777216);
                        this.cbUpPrice.setChecked(true);
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            } else if (i == 1) {
                float value;
                try {
                    value = Float.valueOf(downValStr).floatValue();
                } catch (Exception e3) {
                    this.downValueEdit.setTextColor(-65536);
                    return;
                }
                try {
                    // Mirror of the up-price rule: a down target above the latest price is red,
                    // and one at or below it is black and ticked.
                    if (!downValStr.equals("") && value > Float.valueOf(this.latestPriceStr).floatValue()) {
                        this.downValueEdit.setTextColor(-65536);
                    } else {
                        this.cbDownPrice.setChecked(true);
                        this.downValueEdit.setTextColor(-16777216);
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            } else if (i == 2) {
                float value;
                try {
                    value = Float.valueOf(upbValStr).floatValue();
                } catch (Exception e5) {
                    this.cbDayIncrease.setChecked(false);
                    this.dayIncreaseEdit.setTextColor(-65536);
                    return;
                }
                try {
                    // Percentage and turnover fields have no price rule; only a value equal to 0
                    // is red, and any other number, negative ones included, passes.
                    if (!upbValStr.equals("") && value == 0.0f) {
                        this.dayIncreaseEdit.setTextColor(-65536);
                    } else {
                        this.cbDayIncrease.setChecked(true);
                        this.dayIncreaseEdit.setTextColor(-16777216);
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            } else if (i == 3) {
                float value;
                try {
                    value = Float.valueOf(dbValStr).floatValue();
                } catch (Exception e6) {
                    this.cbDayFall.setChecked(false);
                    this.dayFallEdit.setTextColor(-65536);
                    return;
                }
                try {
                    if (!dbValStr.equals("") && value == 0.0f) {
                        this.dayFallEdit.setTextColor(-65536);
                    } else {
                        this.cbDayFall.setChecked(true);
                        this.dayFallEdit.setTextColor(-16777216);
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            } else if (i == 4) {
                float value;
                try {
                    value = Float.valueOf(upFValStr).floatValue();
                } catch (Exception e7) {
                    this.cbFiveMinIncrease.setChecked(false);
                    this.fiveMinIncreaseEdit.setTextColor(-65536);
                    return;
                }
                try {
                    if (!upFValStr.equals("") && value == 0.0f) {
                        this.fiveMinIncreaseEdit.setTextColor(-65536);
                    } else {
                        this.cbFiveMinIncrease.setChecked(true);
                        this.fiveMinIncreaseEdit.setTextColor(-16777216);
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            } else if (i == 5) {
                float value;
                try {
                    value = Float.valueOf(dfValStr).floatValue();
                } catch (Exception e8) {
                    this.cbFiveMinFall.setChecked(false);
                    this.fiveMinFallEdit.setTextColor(-65536);
                    return;
                }
                try {
                    if (!dfValStr.equals("") && value == 0.0f) {
                        this.fiveMinFallEdit.setTextColor(-65536);
                    } else {
                        this.cbFiveMinFall.setChecked(true);
                        this.fiveMinFallEdit.setTextColor(-16777216);
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            } else if (i == 6) {
                float value;
                try {
                    value = Float.valueOf(handOverValStr).floatValue();
                } catch (Exception e9) {
                    this.cbHandOver.setChecked(false);
                    this.handOverEdit.setTextColor(-65536);
                    return;
                }
                try {
                    if (!handOverValStr.equals("") && value == 0.0f) {
                        this.handOverEdit.setTextColor(-65536);
                    } else {
                        this.cbHandOver.setChecked(true);
                        this.handOverEdit.setTextColor(-16777216);
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Only 1 shows the once-a-day label; every other value, 0 and unknown codes included, shows
     * the single-reminder label.
     */
    public void setRateText(int rate) {
        if (rate == 1) {
            this.warningRateText.setText("每日一次");
        } else {
            this.warningRateText.setText("仅提醒一次");
        }
    }

    /**
     * Removes any earlier popup first, so at most one is shown. The view is added straight to
     * WindowManager, not through a PopupWindow, so dismissPopup is the only way it goes away. The
     * position is taken from the anchor's on-screen location: the left edge is the anchor's right
     * edge minus dip160, and the top is dip48 above the anchor's top.
     */
    private void showPopup(View v, String info) {
        dismissPopup();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        this.popupView = inflater.inflate(R.layout.warning_pop_window, null);
        int[] viewLocation = new int[2];
        v.getLocationOnScreen(viewLocation);
        TextView tv = (TextView) this.popupView.findViewById(R.id.warning_tv_tips);
        tv.setText(info);
        this.popupParams.gravity = 51;
        int dip160 = getResources().getDimensionPixelOffset(R.dimen.dip160);
        this.popupParams.x = viewLocation[0] + v.getWidth() - dip160;
        this.popupParams.y = viewLocation[1] - getResources().getDimensionPixelOffset(R.dimen.dip48);
        this.popupParams.width = -2;
        this.popupParams.height = -2;
        this.popupParams.flags = 408;
        this.popupParams.format = -3;
        this.popupParams.windowAnimations = 0;
        this.windowManager = (WindowManager) getActivity().getSystemService("window");
        this.windowManager.addView(this.popupView, this.popupParams);
    }

    /**
     * Called through messageHandler about 100 ms after each text change. With no quote yet (raw
     * price 0) or empty text it only removes the popup; text that does not parse shows a toast and
     * leaves any existing popup in place. Only index 0 (up price) and index 1 (down price) get a
     * popup, and every other index removes it.
     */
    public void showPriceHint(int type, String value) {
        if (this.latestPriceValue == 0 || value.equals("")) {
            dismissPopup();
            return;
        }
        Float result;
        try {
            result = Float.valueOf(value);
        } catch (Exception e2) {
            Toast.makeText(getActivity(), "输入数字不合法", Toast.LENGTH_SHORT).show();
            return;
        }
        String changeValue = "";
        if (!value.equals("")) {
            // The entered price is scaled to the quote's integer form before the ratio. Example:
            // priceScale 2 and "10.5" give 1050, compared with a raw latest price of 1000. The int
            // cast truncates, so 10.555 becomes 1055.
            double entered = result.floatValue();
            double scale = Math.pow(10.0d, this.priceScale);
            changeValue = QuoteFormatter.formatRatio((int) (entered * scale), this.latestPriceValue);
        }
        // Both the up and the down popup use the same label text; for a down target the formatted
        // ratio carries the sign.
        String text = "较当前价涨" + changeValue + "%";
        new PopupWindow(getActivity());
        if (type == 0) {
            showPopup(this.upValueEdit, text);
        } else if (type == 1) {
            showPopup(this.downValueEdit, text);
        } else {
            dismissPopup();
        }
    }

    /**
     * Parses one reply from the batch sent by requestWarnData, chosen by protocol id. Reads must
     * follow the packet layout exactly, because each read advances the reader; adding or dropping
     * one shifts every later field. An empty buffer is skipped in both branches.
     */
    public void handleData(ResponsePacket.Payload payload) {
        int id = payload.protocol;
        byte[] buffer = payload.data;
        // From the 2939 reply only the market type is kept, and DecimalTextWatcher reads it in
        // mode 1. The other values are read to move past them, and a parse error is only printed.
        if (id == 2939) {
            try {
                if (buffer != null && buffer.length > 0) {
                    PacketReader reader = new PacketReader(buffer);
                    reader.readString();
                    reader.readString();
                    this.marketType = reader.readByte();
                    int decimals = reader.readByte();
                    reader.readShort();
                    reader.readInt();
                    int firstValue = reader.readInt();
                    int secondValue = reader.readInt();
                    QuoteFormatter.formatDecimal(firstValue, decimals);
                    QuoteFormatter.formatDecimal(secondValue, decimals);
                    reader.close();
                }
            } catch (Exception e2) {
                System.out.println("Read 2960 error!!!");
            }
        } else if (id == 2955 && buffer != null && buffer.length > 0) {
            PacketReader reader2 = new PacketReader(buffer);
            int requestType = reader2.readShort();
            reader2.readShort();
            if (requestType != 106) {
                reader2.close();
                return;
            }
            reader2.readShort();
            if (reader2.readShort() != 1) {
                reader2.close();
                return;
            }
            reader2.readString();
            reader2.readString();
            // The decimal count comes first, then the previous close and, after one skipped int,
            // the latest price, all as raw integers at that scale.
            this.priceScale = reader2.readByte();
            reader2.readByte();
            int preClose = reader2.readInt();
            reader2.readInt();
            this.latestPriceValue = reader2.readInt();
            reader2.readInt();
            reader2.readInt();
            reader2.readInt();
            reader2.readShort();
            reader2.close();
            // latestPriceStr is derived from the raw price with priceScale decimals, and the
            // percentage from the latest price against the previous close.
            this.latestPriceStr = QuoteFormatter.formatDecimal(this.latestPriceValue, this.priceScale);
            this.priceChangePercent = QuoteFormatter.formatRatio(this.latestPriceValue, preClose);
            QuoteFormatter.formatDiff(this.latestPriceValue, preClose, this.priceScale);
            this.latestPriceView.setText(this.latestPriceStr);
            // A change string starting with "-" selects one colour for the change and price views;
            // zero or positive change selects the other.
            if (this.priceChangePercent.startsWith("-")) {
                this.changeView.setText(this.priceChangePercent + "%");
                this.changeView.setTextColor(-11753174);
                this.latestPriceView.setTextColor(-11753174);
                this.latestPriceView.setTextColor(-11753174);
            } else {
                this.changeView.setText(this.priceChangePercent + "%");
                this.changeView.setTextColor(-1900544);
                this.latestPriceView.setTextColor(-1900544);
                this.latestPriceView.setTextColor(-1900544);
            }
            // Recheck both price fields now that a latest price exists; any validation that ran
            // before the quote arrived did nothing.
            validateField(0);
            validateField(1);
        }
    }

    /**
     * Removes the popup on any touch event passed in; the event itself is not read.
     */
    public void dismissOnTouch(MotionEvent ev) {
        dismissPopup();
    }

    /**
     * The Boolean is unboxed in the if, so null would throw. Showing also moves focus to the view
     * first, since showSoftInput acts on the focused view; hiding needs only the view's window
     * token.
     */
    public void setSoftInputVisible(Boolean visible, View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
        if (visible) {
            view.requestFocus();
            imm.showSoftInput(view, 2);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returning false leaves header child clicks unhandled here.
     */
    @Override
    public boolean OnChildClick(View v) {
        return false;
    }

    /**
     * Limits the decimals typed into one field and drives its validation and popup. onTextChanged
     * sets isInputMax before afterTextChanged reads it. Every watcher made in initView uses mode
     * 0, which always allows 2 decimals; mode 1 would allow 2 for market type 1 with an SH or SZ
     * code and 3 otherwise.
     */
    class DecimalTextWatcher implements TextWatcher {
        private boolean isInputMax = false;
        private int target = 2;
        private int mode;
        private int thisIndex;

        public DecimalTextWatcher(int mode, int thisIndex) {
            this.mode = mode;
            this.thisIndex = thisIndex;
        }

        /**
         * Counts the characters after the first dot. Examples: "1.234" gives 3, "12" gives 0, and
         * "12." also gives 0, because String.split drops trailing empty parts, leaving one item.
         * "1.2.3" gives 1.
         */
        private int changeDecimal(String str) {
            int decimalLength = 0;
            try {
                String[] items = str.split("\\.");
                if (items.length > 1) {
                    decimalLength = items[1].length();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return decimalLength;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // drop the last character once more decimals than allowed were typed
            if (this.isInputMax) {
                s.delete(s.length() - 1, s.length());
            }
            // Validation runs on every change, then the popup update is deferred 100 ms through
            // the handler; earlier pending messages are not removed, so each keystroke leads to
            // its own showPriceHint call.
            AddWarningScreen.this.validateField(this.thisIndex);
            Message message = AddWarningScreen.this.messageHandler.obtainMessage();
            message.what = this.thisIndex;
            message.obj = s.toString().trim();
            AddWarningScreen.this.messageHandler.sendMessageDelayed(message, 100L);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The limit is recomputed on every change because marketType can arrive from a 2939
            // reply after the watcher was made.
            if (this.mode == 1) {
                if (AddWarningScreen.this.marketType == 1 && (AddWarningScreen.this.stockCode.startsWith("SH") || AddWarningScreen.this.stockCode.startsWith("SZ"))) {
                    this.target = 2;
                } else {
                    this.target = 3;
                }
            } else {
                this.target = 2;
            }
            // Only the second call's result is used; the limit is exceeded when the count is
            // strictly greater than target.
            changeDecimal(String.valueOf(s));
            this.isInputMax = changeDecimal(String.valueOf(s)) > this.target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
