package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.keyupdate.KeyFileUpdater;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;
import java.math.BigDecimal;

public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter> implements AppropriatenessFlow.FlowListener,
        TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener, TradeQueryView {
    public static String contractName;
    public static String debtDueDate;
    public static final String[] REPAY_ITEMS = {"还款总额", "还款利息"};
    private DropDownEditTextView repayCategoryDropdown;
    private TextView holdingText;
    private DropDownEditTextView codeDropDown;
    private TextView availableText;
    private TextView tipText;
    private boolean autoRepayEnabled;
    private EditText priceEdit;
    private EditText quantityEdit;
    private PriceHeartbeatThread heartbeatThread;
    private ImageView leftIcon;
    private int entrustType;
    private ImageView rightIcon;
    public String stockCode;
    private String marketPrefix;
    private String branchCode;
    private String accountId;
    private Button confirmButton;
    private LinearLayout countLayout;
    private String availableQuantity;
    private TextView labelText;
    private TextView valueText;
    private long featureFlags;
    private DropDownEditTextView accountDropDown;
    private DropDownEditTextView dropSecurity;
    private View contentView;
    private RecyclerView stockListView;
    private TradeStockFuzzyQueryView fuzzyQueryView;
    private LinearLayout contentLayout;
    private boolean checkAppropriate = true;
    private int accountTypeFlag = -1;
    private String[] queryFields = {"1036", "1065", "1019", "1021"};
    private boolean firstLoad = true;
    private boolean dataLoaded = false;
    private boolean skipQuery = false;
    private String contractNumbers = "";
    private String quantityUnit = "";
    private boolean initialized = false;
    private TradeRequest queryRequest = null;

    class PriceHeartbeatThread extends Thread {
        public int priceTicks = 0;
        public boolean kRefreshEnabled = false;
        public int countCounter = 0;
        public boolean fRefreshEnabled = false;

        @Override
        public void run() {
            Thread.currentThread().setName("PriceheartThread");
            // The loop runs until the fragment is destroyed. Each pass sleeps 500 ms and then
            // advances both counters, so 4 ticks come to about 2 s and 10 ticks to about 5 s.
            while (!MarginEntrustScreen.this.isDestroyed) {
                // This fires only on the pass where priceTicks is exactly 4. Nothing here resets
                // priceTicks, so submitRepay runs at most once unless other code sets it back to
                // 0.
                if (this.kRefreshEnabled && this.priceTicks == 4) {
                    MarginEntrustScreen.this.submitRepay();
                }
                // countCounter reaches 10 roughly every 5 s. requestPriceQuote sets it back to 0
                // after each send, which gives a periodic quote refresh while fRefreshEnabled is
                // true.
                if (this.fRefreshEnabled && this.countCounter == 10) {
                    MarginEntrustScreen.this.requestPriceQuote(false);
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Functions.logDebug("EntrustNew", e.toString());
                }
                this.priceTicks++;
                this.countCounter++;
            }
        }
    }

    public void showConfirmDialog() {
        DialogModel model = DialogModel.create();
        model.add("股东账号:", this.branchCode);
        model.add("证券代码:", this.stockCode);
        model.add("证券名称:", this.fuzzyQueryView.getStockName());
        if (AppConfig.getFlag() == 8626 && this.entrustType == 5) {
            model.add("还款类别:", this.repayCategoryDropdown.getCurrentItem());
        }
        if (this.initialized) {
            int i = this.entrustType;
            if (i == 5) {
                model.add("还款方式:", this.codeDropDown.getCurrentItem());
            } else if (i == 4) {
                model.add("还券方式:", this.codeDropDown.getCurrentItem());
            }
            if (this.accountTypeFlag == -2) {
                if (this.autoRepayEnabled) {
                    model.add("合  约  号:", this.contractNumbers);
                } else {
                    model.add("合  约  号:", contractName);
                }
            }
        }
        if (this.checkAppropriate && isPanelVisible()) {
            model.add("委托价格:", this.dropSecurity.getCurrentItem());
        } else {
            model.add("委托价格:", this.priceEdit.getText().toString());
        }
        model.add("委托数量:", this.quantityEdit.getText().toString());
        if (AppConfig.getFlag() == 8628 && !TextUtils.isEmpty(debtDueDate)) {
            model.add("负债到期日期:", debtDueDate);
        }
        String str = "";
        // The price and quantity warnings below apply only when the typed price field is in use,
        // that is, when the appropriateness panel is not being shown.
        if (!this.checkAppropriate || !isPanelVisible()) {
            String str2 = "卖出";
            String str3 = "卖出";
            // The warning applies only when the reference value is non-empty, not "--", and not
            // near zero. An unset or zero value therefore never triggers it.
            if (!this.availableText.getText().toString().equals("") && !this.availableText.getText().toString().equals("--") && !DataUtils.isZero(DataUtils.parseFloatSafe(this.availableText.getText().toString())) && Functions.toFloat(this.priceEdit.getText().toString()) > Functions.toFloat(this.availableText.getText().toString())) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("");
                int i2 = this.entrustType;
                if (i2 == 0 || i2 == 2 || i2 == 4) {
                    str3 = "买入";
                }
                sb2.append(str3);
                sb2.append("的价格高于涨停价,交易可能不会成功!\n");
                str = sb2.toString();
            }
            if (!this.holdingText.getText().toString().equals("") && !this.holdingText.getText().toString().equals("--") && !DataUtils.isZero(DataUtils.parseFloatSafe(this.holdingText.getText().toString())) && Functions.toFloat(this.priceEdit.getText().toString()) < Functions.toFloat(this.holdingText.getText().toString())) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(str);
                int i3 = this.entrustType;
                if (i3 == 0 || i3 == 2 || i3 == 4) {
                    str2 = "买入";
                }
                sb3.append(str2);
                sb3.append("的价格低于跌停价,交易可能不会成功!\n");
                str = sb3.toString();
            }
            // The available quantity is parsed as a float and truncated to int before comparing.
            // For example, "300.9" allows up to 300.
            if (this.availableQuantity != null && !this.availableQuantity.equals("") && Functions.toInt(this.quantityEdit.getText().toString()) > ((int) Functions.toFloat(this.availableQuantity))) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append(str);
                int i4 = this.entrustType;
                // Entrust types 0, 2 and 4 are worded as buy ("买入" / "可买"); all other types are
                // worded as sell.
                sb4.append(i4 == 0 || i4 == 2 || i4 == 4 ? "买入" : "卖出");
                sb4.append("数量大于最大");
                int i5 = this.entrustType;
                sb4.append(i5 == 0 || i5 == 2 || i5 == 4 ? "可买" : "可卖");
                sb4.append(",交易可能不会成功!\n");
                str = sb4.toString();
            }
            if (isSpecialMarket()) {
                // new BigDecimal throws NumberFormatException on an empty or non-numeric quantity,
                // so the quantity must already hold a valid number when this dialog opens.
                BigDecimal bigDecimal = new BigDecimal(this.quantityEdit.getText().toString());
                // For type 1 with less than 200 available, the only rule is that the whole
                // remainder must be sold. In every other case the quantity must lie between 200
                // and 100000 inclusive.
                if (this.entrustType != 1 || TextUtils.isEmpty(this.availableQuantity) || DataUtils.parseDoubleSafe(this.availableQuantity) >= 200.0d) {
                    if (bigDecimal.compareTo(new BigDecimal(200)) == -1 || bigDecimal.compareTo(new BigDecimal(100000)) == 1) {
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append(str);
                        sb5.append("超出委托上限/下限!\n");
                        str = sb5.toString();
                    }
                } else if (bigDecimal.compareTo(new BigDecimal(this.availableQuantity)) == -1) {
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append(str);
                    sb6.append("低于200股，需一次性卖出!\n");
                    str = sb6.toString();
                }
            }
        } else if (isSpecialMarket()) {
            // The protection limit price is re-rendered through BigDecimal, so it must parse as a
            // number. In this branch the upper bound is 50000 rather than 100000.
            model.add("保护限价:", new BigDecimal(this.priceEdit.getText().toString()).toString());
            BigDecimal bigDecimal2 = new BigDecimal(this.quantityEdit.getText().toString());
            if (this.entrustType != 1 || TextUtils.isEmpty(this.availableQuantity) || DataUtils.parseDoubleSafe(this.availableQuantity) >= 200.0d) {
                if (bigDecimal2.compareTo(new BigDecimal(200)) == -1 || bigDecimal2.compareTo(new BigDecimal(50000)) == 1) {
                    StringBuilder sb9 = new StringBuilder();
                    sb9.append(str);
                    sb9.append("超出委托上限/下限!\n");
                    str = sb9.toString();
                }
            } else if (bigDecimal2.compareTo(new BigDecimal(this.availableQuantity)) == -1) {
                StringBuilder sb10 = new StringBuilder();
                sb10.append(str);
                sb10.append("低于200股，需一次性卖出!\n");
                str = sb10.toString();
            }
        }
        if (isSpecialMarket()) {
            String marketTip = TradeUtils.getMarketTip(getActivity(), this.entrustType);
            if (!TextUtils.isEmpty(marketTip)) {
                StringBuilder sb11 = new StringBuilder();
                sb11.append(str);
                sb11.append(marketTip);
                sb11.append("\n");
                str = sb11.toString();
            }
        }
        // Bit 19 of the feature flags enables an extra trade tip.
        if (((this.featureFlags >>> 19) & 1) == 1) {
            String extraTip = TradeUtils.getExtraTip((Context) getActivity(), this.entrustType);
            if (!TextUtils.isEmpty(extraTip)) {
                StringBuilder sb12 = new StringBuilder();
                sb12.append(str);
                sb12.append(extraTip);
                sb12.append("\n");
                str = sb12.toString();
            }
        }
        ConfirmDialog confirmDialog = new ConfirmDialog();
        int i6 = this.entrustType;
        if ((i6 == 0 || i6 == 2) && isSpecialAccount()) {
            Object riskNotice = TradeUtils.getRiskNotice(getActivity());
            // A string notice is appended to the dialog text, whereas an array notice configures
            // the dialog itself.
            if ((riskNotice instanceof String) && !TextUtils.isEmpty((String) riskNotice)) {
                StringBuilder sb13 = new StringBuilder();
                sb13.append(str);
                sb13.append("\n");
                sb13.append((String) riskNotice);
                sb13.append("\n");
                str = sb13.toString();
            } else if (riskNotice instanceof String[]) {
                String[] strArr = (String[]) riskNotice;
                // An array risk notice is used only when it has exactly four entries; the third
                // and fourth are flags where "1" means true. Arrays of any other length are
                // ignored.
                if (strArr.length == 4) {
                    confirmDialog.setRiskNotice(strArr[0], strArr[1], strArr[2].equals("1"), strArr[3].equals("1"));
                }
            }
        }
        int i7 = this.entrustType;
        // Types 4 and 5 get a generic confirmation title, types 0 and 2 get a buy title, and all
        // other types get a sell title.
        confirmDialog.setTitle((i7 == 5 || i7 == 4) ? "您确认委托么？" : (i7 == 0 || i7 == 2) ? "您确认买入吗？" : "您确认卖出吗？");
        confirmDialog.setListData(model.getTableList());
        confirmDialog.setContentText(str);
        confirmDialog.setTableMode(true);
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // When the security policy is on and the send-interval check fails, confirming
                // does nothing: no request is sent and the form is not cleared.
                if (AppConfig.isSecurityPolicy() && !KeyFileUpdater.getInstance().checkSendInterval()) {
                    return;
                }
                // Types 0, 2 and 3 go through the appropriateness flow instead of sending
                // directly. Because the checks run in order, the 8661 contract notice is reached
                // only for type 5.
                if (AppConfig.isNewAppropriateness() && MarginEntrustScreen.this.entrustType == 0) {
                    AppropriatenessFlow.getInstance().start(MarginEntrustScreen.this.getActivity(), MarginEntrustScreen.this, MarginEntrustScreen.this.stockCode, MarginEntrustScreen.this.accountId, MarginEntrustScreen.this.branchCode, MarginEntrustScreen.this.isSpecialAccount() ? "32" : "22", "1", "0");
                } else if (AppConfig.isNewAppropriateness() && (MarginEntrustScreen.this.entrustType == 2 || MarginEntrustScreen.this.entrustType == 3)) {
                    AppropriatenessFlow.getInstance().start(MarginEntrustScreen.this.getActivity(), MarginEntrustScreen.this, MarginEntrustScreen.this.stockCode, MarginEntrustScreen.this.accountId, MarginEntrustScreen.this.branchCode, "21", MarginEntrustScreen.this.entrustType == 2 ? "10" : "11", "0");
                } else if (AppConfig.getFlag() == 8661 && MarginEntrustScreen.this.entrustType == 5 && MarginEntrustScreen.this.isContractMode()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.setTitle(MarginEntrustScreen.this.getResources().getString(R.string.tishixinxi));
                    confirmDialog.setContentText("尊敬的投资者：根据监管规定：“投资者卖出信用账户内融资买入尚未了结合约的证券所得价款，须先偿还该投资者的融资欠款”。您使用卖券还款指定合约方式归还负债后如有剩余资金，请继续使用现金还款方式偿还您的剩余融资负债，切实履行投资者义务。");
                    confirmDialog.setConfirmButton(MarginEntrustScreen.this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            MarginEntrustScreen.this.sendEntrustRequest(null, null);
                            MarginEntrustScreen.this.fuzzyQueryView.clearCode();
                            if (MarginEntrustScreen.this.isContractMode()) {
                                MarginEntrustScreen.this.resetContract();
                            }
                        }
                    });
                    confirmDialog.setCancelButton(MarginEntrustScreen.this.getString(R.string.cancel), null);
                    confirmDialog.showIn(MarginEntrustScreen.this.getActivity());
                } else {
                    MarginEntrustScreen.this.sendEntrustRequest(null, null);
                    MarginEntrustScreen.this.fuzzyQueryView.clearCode();
                    if (MarginEntrustScreen.this.isContractMode()) {
                        MarginEntrustScreen.this.resetContract();
                    }
                }
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        // The dialog cannot be dismissed with back; the user must choose confirm or cancel.
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(getActivity());
    }

    public void showValidationToast(int type) {
        if (type == 0) {
            Toast makeText = Toast.makeText(getActivity(), "\u3000\u3000股票代码、价格、数量都必须填写。", 0);
            // Gravity 17 is CENTER, and a duration of 0 is LENGTH_SHORT.
            makeText.setGravity(17, 0, 0);
            makeText.show();
        } else if (type == 1) {
            Toast makeText2 = Toast.makeText(getActivity(), "\u3000\u3000股票代码须为完整 6 位。", 0);
            makeText2.setGravity(17, 0, 0);
            makeText2.show();
        } else if (type == 2) {
            Toast makeText3 = Toast.makeText(getActivity(), "\u3000\u3000没有匹配的股东账号，无法交易。", 0);
            makeText3.setGravity(17, 0, 0);
            makeText3.show();
        } else if (type == 3) {
            Toast makeText4 = Toast.makeText(getActivity(), "\u3000\u3000正在获取数据中，请稍候……", 0);
            makeText4.setGravity(17, 0, 0);
            makeText4.show();
        } else if (type == 4) {
            Toast makeText5 = Toast.makeText(getActivity(), "\u3000\u3000请输入委托数量", 0);
            makeText5.setGravity(17, 0, 0);
            makeText5.show();
        } else if (type == 5) {
            Toast makeText6 = Toast.makeText(getActivity(), "\u3000\u3000流水号不能为空。", 0);
            makeText6.setGravity(17, 0, 0);
            makeText6.show();
        } else if (type == 6) {
            Toast makeText7 = Toast.makeText(getActivity(), "请先填写保护限价， 价格区间大于0小于1万", 0);
            makeText7.setGravity(17, 0, 0);
            makeText7.show();
        } else {
            Toast makeText8 = Toast.makeText(getActivity(), "\u3000\u3000委托请求提交中，请稍候……", 0);
            makeText8.setGravity(17, 0, 0);
            makeText8.show();
        }
    }

    @Override
    public void onCodeCleared() {
        resetFormWithText();
        AppropriatenessFlow.getInstance().reset();
    }

    // Converts the entered quantity into base units according to the quantity unit.
    private BigDecimal convertQuantity(String quantity) {
        BigDecimal decimal = new BigDecimal(quantity);
        // The unit check is an exact string comparison, so any other unit falls through to the
        // ×100 default.
        if (this.quantityUnit.equals("手")) {
            return decimal.multiply(new BigDecimal("1000")).setScale(0, 4);
        }
        if (this.quantityUnit.equals("张")) {
            return decimal.multiply(new BigDecimal("100")).setScale(0, 4);
        }
        return decimal.multiply(new BigDecimal("100")).setScale(0, 4);
    }

    private void sendQueryRequest(boolean showProgress) {
        TradePacket packet = TradeUtils.createPacket("22054");
        // queryRequest keeps a reference to the last query sent, so responses can be matched to
        // it.
        packet.setField("2315", "0");
        packet.setField("1022", "");
        packet.setField("1023", "");
        packet.setField("1972", "");
        packet.setField("1206", "");
        packet.setField("1277", "");
        CryptoPacket[] requestItems = {new CryptoPacket(packet.getData())};
        registRequestListener(this.queryRequest = new TradeRequest(requestItems));
        sendRequest(this.queryRequest, showProgress);
    }

    // Limits the group's height to 10/17 of its width once it has been laid out.
    private void adjustHeightRatio(ViewGroup group) {
        group.post(() -> {
            // 0.5882353 is 10/17. When a laid-out view is taller than that ratio of its width, its
            // height is set to width × 10 / 17; for example, a width of 340 gives a height of 200.
            // Posting the check defers it until after layout, and the width > 0 guard skips views
            // that have not been measured yet.
            if (group.getWidth() > 0 && (float) group.getHeight() / group.getWidth() > 0.5882353F) {
                ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
                layoutParams.height = (int) (group.getWidth() / 17.0F * 10.0F);
                group.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onCodeSelected(String code) {
        this.stockCode = code;
        // skipQuery lets a code be set without triggering a stock info query. The appropriateness
        // state is still reset either way.
        if (!this.skipQuery) {
            queryStockInfo();
        }
        AppropriatenessFlow.getInstance().reset();
    }

    public void requestPriceQuote(boolean showProgress) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        String code = this.stockCode;
        if (code == null) {
            return;
        }
        // When marketPrefix is empty, the full code is derived from the code and accountId.
        // Otherwise the prefix is prepended directly to the code.
        String fullCode = TextUtils.isEmpty(this.marketPrefix) ? Functions.combineCode(code, this.accountId) : this.marketPrefix + code;
        PacketWriter[] packetWriterArr;
        // Before the data has loaded, both packet 2939 and packet 2940 are sent. Afterwards only
        // 2940 is sent.
        if (!this.dataLoaded) {
            packetWriterArr = new PacketWriter[2];
            packetWriterArr[0] = new PacketWriter(2939);
            packetWriterArr[0].writeString(fullCode);
            packetWriterArr[1] = new PacketWriter(2940);
            packetWriterArr[1].writeString(fullCode);
        } else {
            packetWriterArr = new PacketWriter[]{new PacketWriter(2940)};
            packetWriterArr[0].writeString(fullCode);
        }
        BatchRequest batchRequest = new BatchRequest(packetWriterArr);
        registRequestListener(batchRequest);
        sendRequest(batchRequest, showProgress);
        // Resetting the counter here delays the heartbeat's next automatic quote request by
        // another 10 ticks, even when this call was made by the user. This assumes heartbeatThread
        // is not null.
        this.heartbeatThread.countCounter = 0;
    }

    private void disableSoftInput(EditText editText) {
        // SDK 10 and below simply disable input. Newer releases try the two known method names by
        // reflection and fall back to an input type of 0 if neither can be found or invoked.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(0);
            return;
        }
        // Soft input mode 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN.
        getActivity().getWindow().setSoftInputMode(3);
        Method method = null;
        try {
            method = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
        } catch (Exception unused) {
            try {
                method = EditText.class.getMethod("setSoftInputShownOnFocus", Boolean.TYPE);
            } catch (NoSuchMethodException unused2) {
            }
        }
        if (method != null) {
            method.setAccessible(false);
            try {
                method.invoke(editText, Boolean.valueOf(false));
                return;
            } catch (Exception unused3) {
                editText.setInputType(0);
                return;
            }
        }
        editText.setInputType(0);
    }
}
