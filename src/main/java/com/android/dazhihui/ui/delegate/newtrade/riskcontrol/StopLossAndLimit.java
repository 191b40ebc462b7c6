/*
 * Activity screen for setting an upper and a lower price alert on one stock, each linked to a
 * percentage change from the cost price passed in the launching intent. init reads the intent
 * extras and binds the views. It then wires two price inputs and two percentage inputs to
 * PriceWatcher instances, which are attached only while their field has focus, and sends a batch
 * request whose reply sets marketType. When an existing alert is being edited, init fills the
 * inputs from the stored list. While the user types, each watcher limits decimals and computes the
 * paired field from costPrice. checkPriceColor then colours the price input against lastPrice.
 */
package com.android.dazhihui.ui.delegate.newtrade.riskcontrol;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.stock.WarningItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CustomImgview;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.text.DecimalFormat;
import java.util.List;

public class StopLossAndLimit extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, ResponseListener {
    /**
     * Taken from the "screenId" extra; the value 8002, together with a non-negative warningIndex,
     * makes init prefill the inputs from an existing alert.
     */
    private int screenId;
    private int requestField;
    private String stockCode;
    private String stockName;
    private PriceWatcher upWarningWatcher;
    private PriceWatcher downWarningWatcher;
    private EditText upWarningInput;
    private EditText downWarningInput;
    private CustomImgview upWarningCheck;
    private CustomImgview downWarningCheck;
    private TextView nameView;
    private TextView costView;
    private TextView profitView;
    private DzhHeader header;
    /**
     * Position in ConfigManager's warning list of the alert being edited; it stays -1 unless the
     * intent supplies "index".
     */
    private int warningIndex;
    private WarningItem warningItem;
    /**
     * Reference price for checkPriceColor; while it is empty or "--", that method returns before
     * colouring anything.
     */
    private String lastPrice;
    private String costPrice;
    private String profitAndLoss;
    private EditText upScaleInput;
    private EditText downScaleInput;
    private PriceWatcher upScaleWatcher;
    private PriceWatcher downScaleWatcher;
    /**
     * Filled only by onWarningLoaded. Until the reply arrives it keeps the default 0, which is not
     * 1, so price inputs accept three decimals.
     */
    private int marketType;

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Only ResponsePacket replies carry a payload to read; any other response type is ignored.
        if (response instanceof ResponsePacket) {
            this.onWarningLoaded(((ResponsePacket) response).getPayload());
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
    }

    @Override
    public void netException(NetRequest request, Exception e) {
    }

    public StopLossAndLimit() {
        // Sent as the second short of the 2955 packet in requestWarnings.
        this.requestField = 16;
        // -1 means no stored alert is selected, so init skips the prefill branch unless the extras
        // override it.
        this.warningIndex = -1;
        this.lastPrice = "";
    }

    @Override
    protected void changeLookFace(LookFace lf) {
        super.changeLookFace(lf);
        if (lf != null) {
            switch (lf) {
                case WHITE: {
                    if (this.header != null) {
                        this.header.changeLookFace(lf);
                    }
                    break;
                }
                case BLACK: {
                    if (this.header != null) {
                        this.header.changeLookFace(lf);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean OnChildClick(View child) {
        // The header reports its buttons by an Integer tag: 3 triggers save and 0 closes the
        // screen. Any other tag returns false, so the click is not consumed here.
        if (((Integer) child.getTag()).intValue() == 3) {
            this.save();
            return true;
        }
        if (((Integer) child.getTag()).intValue() == 0) {
            this.finish();
            return true;
        }
        return false;
    }

    @Override
    public void getTitle(DzhHeader title) {
        this.header = title;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
        config.style = 16424;
        config.title = "\u6b62\u76c8\u6b62\u635f";
        config.rightText = ctx.getString(R.string.save);
        config.listener = this;
    }

    @Override
    public void init(Bundle bundle) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        this.setContentView(R.layout.stop_loss_limit_screen);
        this.header = (DzhHeader) this.findViewById(R.id.addWarnTitle);
        this.header.setup(this, this);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.screenId = extras.getInt("screenId");
            this.stockCode = extras.getString("code");
            this.stockName = extras.getString("name");
            Functions.formatStockCode(this.stockCode);
            this.warningIndex = extras.getInt("index");
            this.costPrice = extras.getString("costPrice");
            this.profitAndLoss = extras.getString("profitAndLoss");
        }
        this.findViewById(R.id.add_warn_layout_ll);
        this.nameView = (TextView) this.findViewById(R.id.add_warn_name);
        this.costView = (TextView) this.findViewById(R.id.add_warn_zx);
        this.costView.setText("\u6210\u672c\u4ef7 " + this.costPrice);
        this.profitView = (TextView) this.findViewById(R.id.add_warn_zf);
        this.profitView.setText("\u6da8\u8dcc\u5e45 " + this.profitAndLoss);
        this.upWarningInput = (EditText) this.findViewById(R.id.warning_up_value);
        this.downWarningInput = (EditText) this.findViewById(R.id.warning_down_value);
        this.upScaleInput = (EditText) this.findViewById(R.id.upScaleValue);
        this.downScaleInput = (EditText) this.findViewById(R.id.downScaleValue);
        this.upWarningCheck = (CustomImgview) this.findViewById(R.id.wraning_cb_one);
        this.downWarningCheck = (CustomImgview) this.findViewById(R.id.wraning_cb_two);
        this.nameView.setText(this.stockName);
        UserManager.getInstance().getUserName();
        UserManager.getInstance().getPhoneNumber();
        UserManager.getInstance().getUserId();
        AppConfig.getInstance().getAccountInfo();
        AppConfig.getInstance().getAccountState();
        AppConfig.getInstance().getAccountType();
        new WindowManager.LayoutParams();
        // The first argument picks the decimal rule (1 = price field, 0 = percentage field). The
        // second is the target field index that afterTextChanged and checkPriceColor branch on: 0
        // up price, 1 down price, 2 up percentage, 3 down percentage.
        this.upWarningWatcher = new PriceWatcher(1, 0);
        this.downWarningWatcher = new PriceWatcher(1, 1);
        this.upScaleWatcher = new PriceWatcher(0, 2);
        this.downScaleWatcher = new PriceWatcher(0, 3);
        // Each watcher is added on focus gain and removed on focus loss, so only the field being
        // typed in drives its partner. Text written into the partner by code does not fire the
        // partner's watcher back, which would otherwise loop between the two fields.
        this.upWarningInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String currentPrice = ((EditText) v).getText().toString();
                if (hasFocus) {
                    StopLossAndLimit.this.upWarningCheck.setChecked(true);
                    StopLossAndLimit.this.upWarningInput.addTextChangedListener(StopLossAndLimit.this.upWarningWatcher);
                } else if (currentPrice == null || "".equals(currentPrice)) {
                    StopLossAndLimit.this.upWarningCheck.setChecked(false);
                    StopLossAndLimit.this.upWarningInput.removeTextChangedListener(StopLossAndLimit.this.upWarningWatcher);
                } else {
                    StopLossAndLimit.this.upWarningInput.removeTextChangedListener(StopLossAndLimit.this.upWarningWatcher);
                }
            }
        });
        this.downWarningInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String currentPrice = ((EditText) v).getText().toString();
                if (hasFocus) {
                    StopLossAndLimit.this.downWarningCheck.setChecked(true);
                    StopLossAndLimit.this.downWarningInput.addTextChangedListener(StopLossAndLimit.this.downWarningWatcher);
                } else if (currentPrice == null || "".equals(currentPrice)) {
                    StopLossAndLimit.this.downWarningCheck.setChecked(false);
                    StopLossAndLimit.this.downWarningInput.removeTextChangedListener(StopLossAndLimit.this.downWarningWatcher);
                } else {
                    StopLossAndLimit.this.downWarningInput.removeTextChangedListener(StopLossAndLimit.this.downWarningWatcher);
                }
            }
        });
        // Shared by both check boxes; each click flips the state of whichever box was tapped.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomImgview imgv = (CustomImgview) v;
                imgv.setChecked(!imgv.isChecked());
            }
        };
        this.upWarningCheck.setOnClickListener(listener);
        this.downWarningCheck.setOnClickListener(listener);
        // Focusing a percentage field checks the alert box of the matching price, because editing
        // it will rewrite that price.
        this.upScaleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StopLossAndLimit.this.upScaleInput.addTextChangedListener(StopLossAndLimit.this.upScaleWatcher);
                    StopLossAndLimit.this.upWarningCheck.setChecked(true);
                } else {
                    StopLossAndLimit.this.upScaleInput.removeTextChangedListener(StopLossAndLimit.this.upScaleWatcher);
                }
            }
        });
        this.downScaleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StopLossAndLimit.this.downScaleInput.addTextChangedListener(StopLossAndLimit.this.downScaleWatcher);
                    StopLossAndLimit.this.downWarningCheck.setChecked(true);
                } else {
                    StopLossAndLimit.this.downScaleInput.removeTextChangedListener(StopLossAndLimit.this.downScaleWatcher);
                }
            }
        });
        // The batch request is sent before the stored list is read, and its reply arrives later
        // through handleResponse. The prefill below therefore does not wait on it.
        this.requestWarnings();
        List<WarningItem> warningList = ConfigManager.getInstance().getWarningList();
        if (this.screenId == 8002 && this.warningIndex >= 0) {
            this.warningItem = warningList.get(this.warningIndex);
            float onPrice = this.warningItem.getmOverPrice();
            int decimalount = this.warningItem.getmDecimalNum();
            // Each stored price is written only when it is zero or more; a negative value leaves
            // its input empty and its box unchecked. Watchers are not attached yet, so these
            // setText calls compute no percentages.
            if (onPrice >= 0.0f) {
                this.upWarningInput.setText(Functions.formatDecimal(Float.valueOf(onPrice), decimalount));
                this.upWarningCheck.setChecked(true);
            }
            float belowPrice = this.warningItem.getmBelowPrice();
            if (belowPrice >= 0.0f) {
                String s = Functions.formatDecimal(Float.valueOf(belowPrice), decimalount);
                if (this.downWarningInput == null) {
                    return;
                }
                this.downWarningInput.setText(s);
                this.downWarningCheck.setChecked(true);
            }
        } else {
            // A new alert, or an edit without a valid index, starts with both boxes unchecked.
            // onWindowFocusChanged later re-checks the up box.
            this.upWarningCheck.setChecked(false);
            this.downWarningCheck.setChecked(false);
        }
        this.changeLookFace(mLookFace);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Android back key; the event is still passed to the superclass after
        // finish.
        if (keyCode == 4) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every window focus change, gain or loss. It moves focus to the up-price input,
        // places the cursor after its text and checks its box. The focus gain also attaches
        // upWarningWatcher through the focus listener.
        this.upWarningInput.requestFocus();
        this.upWarningInput.setSelection(this.upWarningInput.getText().toString().length());
        this.upWarningCheck.setChecked(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public void save() {
    }

    public void onWarningLoaded(ResponsePacket.Payload pack) {
        // The 2939 reply gives the stock's type after its code and name; it sets how many
        // decimals the price inputs take.
        if (pack != null && pack.protocol == 2939 && pack.data != null && pack.data.length > 0) {
            PacketReader reader = new PacketReader(pack.data);
            reader.readString();
            reader.readString();
            this.marketType = reader.readByte();
            reader.close();
        }
    }

    private void requestWarnings() {
        // Two packets travel in one BatchRequest: 2955 carries two shorts and a one-element code
        // array, and 2939 carries the code alone. Both replies come back to this activity, but
        // onWarningLoaded reads only protocol 2939.
        PacketWriter[] ps = new PacketWriter[]{new PacketWriter(2955), new PacketWriter(2939)};
        ps[0].writeShort(106);
        ps[0].writeShort(this.requestField);
        String[] str = new String[]{this.stockCode};
        ps[0].writeStringArray(str);
        ps[1].writeString(this.stockCode);
        BaseRequest request = new BatchRequest(ps);
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * The argument is the watcher's target field index, so only 0 (up price) and 1 (down price)
     * reach a branch; indices 2 and 3 leave colours unchanged.
     */
    private void checkPriceColor(int watchType) {
        String upcheck = this.upWarningInput.getText().toString();
        String downcheck = this.downWarningInput.getText().toString();
        // Without a usable last price there is nothing to compare against, so the colours stay as
        // they are.
        if (this.lastPrice == null || this.lastPrice.equals("") || this.lastPrice.equals("--")) {
            return;
        }
        if (watchType == 0) {
            float upfloog;
            try {
                // An empty or malformed input, such as "" or "1.2.3", makes Float.valueOf throw,
                // and the field turns red (ARGB 0xFFFF0000).
                upfloog = Float.valueOf(upcheck).floatValue();
            }
            catch (Exception e) {
                this.upWarningInput.setTextColor(-65536);
                return;
            }
            try {
                // An up alert below the last price is shown red. For example, with lastPrice
                // "10.00", "9.80" turns red, while "10.50" turns black (ARGB 0xFF000000) and
                // checks the up box.
                if (!upcheck.equals("") && upfloog < Float.valueOf(this.lastPrice).floatValue()) {
                    this.upWarningInput.setTextColor(-65536);
                } else {
                    this.upWarningInput.setTextColor(-16777216);
                    this.upWarningCheck.setChecked(true);
                }
            }
            catch (NumberFormatException e) {
                // invalid last price, leave the color unchanged
            }
        } else if (watchType == 1) {
            float downfloog;
            try {
                downfloog = Float.valueOf(downcheck).floatValue();
            }
            catch (Exception e) {
                this.downWarningInput.setTextColor(-65536);
                return;
            }
            try {
                // Mirror of the up case: a down alert above the last price is red. With lastPrice
                // "10.00", "10.20" is red and "9.50" is black with the down box checked.
                if (!downcheck.equals("") && downfloog > Float.valueOf(this.lastPrice).floatValue()) {
                    this.downWarningInput.setTextColor(-65536);
                } else {
                    this.downWarningCheck.setChecked(true);
                    this.downWarningInput.setTextColor(-16777216);
                }
            }
            catch (Exception e) {
                // invalid last price, leave the color unchanged
            }
        }
    }

    // Keeps the price and percentage inputs in sync and limits the number of decimals.
    class PriceWatcher
    implements TextWatcher {
        /**
         * Set in onTextChanged when the new text has more decimals than allowed; afterTextChanged
         * then removes the last character.
         */
        private boolean deleteLast = false;
        /**
         * True when the text has exactly decimalDigits decimals. Only then does a price watcher
         * compute the percentage, and an up-price watcher moves focus on.
         */
        private boolean decimalsMatch = false;
        private int decimalDigits = 2;
        private int watchType;
        private int targetField;

        public PriceWatcher(int watchType, int targetField) {
            this.watchType = watchType;
            this.targetField = targetField;
        }

        /**
         * Counts the characters after the first dot. "12.345" gives 3. "12" gives 0 because index
         * 1 is missing and the exception is caught, and "12." also gives 0 because split drops
         * trailing empty strings.
         */
        private int countDecimals(String price) {
            try {
                String priceArray[] = price.split("\\.");
                return priceArray[1].length();
            }
            catch (Exception e) {
                return 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Price to percentage: (price - cost) / cost * 100, formatted with two decimals. With
            // cost "10.00" and price "11.00", (11 - 10) / 10 = 0.1 gives "10.00".
            if (this.decimalsMatch && this.targetField < 2) {
                Float change = (Functions.parseFloat(s.toString()) - Functions.parseFloat(StopLossAndLimit.this.costPrice)) / Functions.parseFloat(StopLossAndLimit.this.costPrice);
                DecimalFormat df = new DecimalFormat("0.00");
                String tem = df.format(change.floatValue() * 100.0f);
                if (this.targetField == 0) {
                    // Once the up price reaches its full decimal count, focus jumps to the
                    // down-price input with the cursor at its end. The focus change also swaps
                    // which watcher is attached.
                    StopLossAndLimit.this.downWarningInput.requestFocus();
                    int downlen = StopLossAndLimit.this.downWarningInput.getText().toString().length();
                    if (downlen > 0) {
                        StopLossAndLimit.this.downWarningInput.setSelection(downlen);
                    }
                    StopLossAndLimit.this.upScaleInput.setText(tem);
                    StopLossAndLimit.this.upWarningCheck.setChecked(true);
                } else if (this.targetField == 1) {
                    StopLossAndLimit.this.downScaleInput.setText(tem);
                    StopLossAndLimit.this.downWarningCheck.setChecked(true);
                }
            } else if (this.targetField >= 2) {
                float scale;
                String tem = "";
                if (this.targetField == 2) {
                    scale = Functions.parseFloat(StopLossAndLimit.this.upScaleInput.getText().toString());
                    Float change = Functions.parseFloat(StopLossAndLimit.this.costPrice);
                    Float tem_float = change.floatValue() * (scale / 100.0f + 1.0f);
                    if (this.decimalDigits == 2) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        tem = df.format(tem_float.floatValue());
                    } else if (this.decimalDigits == 3) {
                        DecimalFormat df = new DecimalFormat("0.000");
                        tem = df.format(tem_float.floatValue());
                    }
                    StopLossAndLimit.this.upWarningInput.setText(tem);
                } else if (this.targetField == 3) {
                    scale = Functions.parseFloat(StopLossAndLimit.this.downScaleInput.getText().toString());
                    Float change = Functions.parseFloat(StopLossAndLimit.this.costPrice);
                    Float tem_float = change.floatValue() * (scale / 100.0f + 1.0f);
                    if (this.decimalDigits == 2) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        tem = df.format(tem_float.floatValue());
                    } else if (this.decimalDigits == 3) {
                        DecimalFormat df = new DecimalFormat("0.000");
                        tem = df.format(tem_float.floatValue());
                    }
                    StopLossAndLimit.this.downWarningInput.setText(tem);
                }
            }
            // Trims a single extra decimal. With two allowed decimals, typing "9.501" becomes
            // "9.50". Editing s here makes the TextWatcher run again on the shortened text.
            if (this.deleteLast) {
                s.delete(s.length() - 1, s.length());
            }
            // Passes the target field index as the type, which checkPriceColor compares with 0 and
            // 1.
            StopLossAndLimit.this.checkPriceColor(this.targetField);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Price fields allow two decimals only when marketType is 1 and the code starts with
            // "SH" or "SZ"; any other price gets three. Percentage fields always get two.
            if (this.watchType == 1) {
                if (StopLossAndLimit.this.marketType == 1 && (StopLossAndLimit.this.stockCode.startsWith("SH") || StopLossAndLimit.this.stockCode.startsWith("SZ"))) {
                    this.decimalDigits = 2;
                } else {
                    this.decimalDigits = 3;
                }
            } else {
                this.decimalDigits = 2;
            }
            // Both flags are recomputed on every change, so afterTextChanged always sees the state
            // of the latest text.
            this.decimalsMatch = this.countDecimals(String.valueOf(s)) == this.decimalDigits;
            this.deleteLast = this.countDecimals(String.valueOf(s)) > this.decimalDigits;
        }
    }

}
