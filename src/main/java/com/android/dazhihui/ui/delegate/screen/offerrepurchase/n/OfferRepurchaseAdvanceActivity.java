/*
 * Drives a screen where the user picks one holding row and submits one of two trade requests for
 * it. Holdings are fetched by loadHoldings with the query id for the current mode (12198 or 12202)
 * and shown in a dropdown list through HoldingAdapter. Tapping a row copies its fields into the
 * activity's fields through fillFromHolding. Submitting sends function 12200 in amount mode or
 * 12204 in date mode after a confirm dialog. The selection fields start from intent extras when
 * present. handleResponse tells the replies apart by comparing the request object with the three
 * stored TradeRequest fields, and after a successful submit it clears the display and lists and
 * reloads.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.BirthdayPickerPopup;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class OfferRepurchaseAdvanceActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener {
    private TextView advanceRateView;
    private String account;
    private TextView amountView;
    /**
     * True while the amount operation is chosen. onClick always sets exactly one of this and
     * dateMode, so after setupViews they are never both true.
     */
    private boolean amountMode;
    private ImageView amountCheck;
    private RelativeLayout amountRow;
    private String amountLabel;
    /**
     * Key of the holding field read into repurchaseAmount by fillFromHolding: 1040 under
     * quantityMode, otherwise 1044.
     */
    private String amountKey;
    /**
     * The three TradeRequest fields are kept only so handleResponse can match a reply to its
     * request by identity. Each send replaces the stored object.
     */
    private TradeRequest dateRepurchaseRequest;
    private String callback;
    private Calendar calendar;
    private Button confirmButton;
    private HoldingAdapter adapter;
    private String dealDate;
    private String dealId;
    private boolean dateMode;
    private ImageView emptyImage;
    /**
     * Rows shown by HoldingAdapter. Every path that fills it adds the same row objects as
     * holdings, so the two lists share their Hashtables.
     */
    private ArrayList<Hashtable<String, String>> filteredHoldings;
    /**
     * Set when readArguments found extras. While true, refreshModeViews keeps the displayed
     * selection instead of clearing it. A row tap sets it back to false.
     */
    private boolean hasExtras;
    private DzhHeader header;
    private ListView holdList;
    private ArrayList<Hashtable<String, String>> holdings;
    private String dealUU;
    private TextView productView;
    private String entrustDate;
    private LinearLayout listLayout;
    private String markCode;
    private String markRate;
    private String markName;
    private String markEndDate;
    private String markStartDate;
    private LinearLayout clickLayout;
    private String dealAmount;
    private TextView labelView;
    private TextView dateView;
    private RelativeLayout dateRow;
    private String seatId;
    private ImageView toggleIcon;
    private TradeRequest queryRequest;
    /**
     * Function id that loadHoldings queries with. refreshModeViews sets it to 12198 in amount mode
     * and 12202 in date mode.
     */
    private int requestId;
    private RelativeLayout orderRow;
    private ImageView orderCheck;
    private String quantity;
    private TradeRequest repurchaseRequest;
    private String repurchaseAmount;
    private EditText tradeAmountEdit;
    private boolean quantityMode;
    private String title;
    private String unitLabel;

    /**
     * Chooses the amount label, unit word and holding key from AppConfig.getFlag(). Flags 8661 and
     * 8635 switch to quantity mode with key 1040. Every other flag uses key 1044, and flag 8660
     * gets a different label text.
     */
    public OfferRepurchaseAdvanceActivity() {
        new SimpleDateFormat("yyyyMMdd");
        this.hasExtras = false;
        this.amountLabel = "";
        this.unitLabel = "";
        this.amountKey = "";
        if (AppConfig.getFlag() != 8661 && AppConfig.getFlag() != 8635) {
            this.amountLabel = "可购回金额(元)";
            if (AppConfig.getFlag() == 8660) {
                this.amountLabel = "购回金额(元)";
            }
            this.unitLabel = "金额";
            this.amountKey = "1044";
            this.quantityMode = false;
        } else {
            this.amountLabel = "可购数量";
            this.unitLabel = "数量";
            this.amountKey = "1040";
            this.quantityMode = true;
        }
    }

    /**
     * Copies the preselected holding from the extras; each missing key becomes "". The lists,
     * adapter and calendar are created even without extras, so this must run before setupViews,
     * which binds the adapter and starts the first query.
     */
    private void readArguments() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            this.title = args.getString("title", "");
            this.markName = args.getString("name_Mark", "");
            this.markCode = args.getString("code_mark", "");
            this.markRate = args.getString("mark_rate", "");
            this.markStartDate = args.getString("mark_start_date", "");
            this.markEndDate = args.getString("mark_end_date", "");
            this.repurchaseAmount = args.getString("repurchase_amount", "");
            this.quantity = args.getString("num", "");
            this.account = args.getString("account", "");
            this.dealUU = args.getString("tradeid", "");
            this.dealDate = args.getString("cjdate", "");
            this.dealId = args.getString("cjid", "");
            this.dealAmount = args.getString("tradenum", "");
            this.entrustDate = args.getString("owtdate", "");
            this.seatId = args.getString("xiweiid", "");
            this.callback = args.getString("callback", "");
            this.hasExtras = true;
        }
        // Matches the amount mode that setupViews selects first.
        this.requestId = 12198;
        this.holdings = new ArrayList<>();
        this.filteredHoldings = new ArrayList<>();
        this.adapter = new HoldingAdapter();
        this.calendar = Calendar.getInstance();
    }

    /**
     * Refuses to open while markEndDate is empty; it is set only from extras or by
     * fillFromHolding. An existing date text is split on '-' to seed the picker. The second part
     * becomes a zero-based Calendar month, so "3" gives month index 2.
     */
    private void showDatePicker() {
        if (TextUtils.isEmpty(this.markEndDate)) {
            showShortToast("到期日期为空");
            return;
        }
        final BirthdayPickerPopup picker = new BirthdayPickerPopup(this);
        picker.setTipText("设置日期");
        picker.setDimBackground(true);
        String text = this.dateView.getText().toString();
        // With no date text the picker is not seeded, and calendar keeps whatever it was last set
        // to.
        if (!TextUtils.isEmpty(text)) {
            String[] parts = text.split("-");
            if (parts.length >= 3) {
                this.calendar.set(DataUtils.parseIntSafe(parts[0]), DataUtils.parseIntSafe(parts[1]) - 1, DataUtils.parseIntSafe(parts[2]));
            }
            picker.setSelectedDate(this.calendar);
        }
        // Only a lower bound is given; the upper bound is left open with null.
        picker.setDateRange(DataUtils.toCalendar("", 1), null);
        picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts the window alpha back to full when the popup closes, after it was dimmed
                // while open.
                picker.setWindowAlpha(1.0f);
            }
        });
        picker.setDateListener(new BirthdayPickerPopup.DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                // The picked string goes straight into dateView. sendDateRepurchaseRequest later
                // splits this same text on '-'.
                OfferRepurchaseAdvanceActivity.this.dateView.setText(date);
            }
        });
        picker.showAt(this.dateView);
    }

    private void showHoldings() {
        this.listLayout.setVisibility(View.VISIBLE);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Checks run in order, and the first one that fails shows a toast and stops: product chosen, a
     * mode chosen, a date in date mode, and for flag 8660 in amount mode a typed amount. That
     * typed amount overwrites dealAmount, which is sent as field 1040.
     */
    private void submitRepurchase() {
        if (TextUtils.isEmpty(this.productView.getText().toString())) {
            showShortToast("请选择产品");
            return;
        }
        if (!this.amountMode && !this.dateMode) {
            showShortToast("请选择操作");
            return;
        }
        if (this.dateMode && TextUtils.isEmpty(this.dateView.getText().toString())) {
            showShortToast("请选择日期");
            return;
        }
        if (this.amountMode && AppConfig.getFlag() == 8660) {
            String amount = this.tradeAmountEdit.getText().toString();
            if (TextUtils.isEmpty(amount)) {
                showShortToast("请输入提前购回金额");
                return;
            }
            this.dealAmount = amount;
        }
        ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // Only one request is sent, with amount mode taking precedence.
                if (OfferRepurchaseAdvanceActivity.this.amountMode) {
                    OfferRepurchaseAdvanceActivity.this.sendRepurchaseRequest();
                } else if (OfferRepurchaseAdvanceActivity.this.dateMode) {
                    OfferRepurchaseAdvanceActivity.this.sendDateRepurchaseRequest();
                }
                // Clears the displayed selection as soon as the request is sent, without waiting
                // for a reply. Because productView is now empty, another submit fails the product
                // check until a row is picked again.
                OfferRepurchaseAdvanceActivity.this.resetState(true, false);
            }
        };
        final ConfirmDialog dialog = new ConfirmDialog();
        if (this.amountMode) {
            dialog.setTitle("温馨提示");
            dialog.setContentText("是否仍需要提前购回?");
        } else if (this.dateMode) {
            dialog.setTitle("确认预约购回");
            dialog.setContentText("是否仍需要预约提前购回?");
            DialogModel model = DialogModel.create();
            model.add("产品：", this.productView.getText().toString());
            model.add(this.unitLabel + "：", this.amountView.getText().toString());
            model.add("预约时间：", this.dateView.getText().toString());
            model.add("提前购回利率：", DataUtils.formatPercent(this.markRate));
            dialog.setListData(model.getTableList());
        }
        dialog.setMainContentText(getResources().getString(R.string.offerrepurchase_advance_tip2));
        dialog.setContentGravity(17);
        dialog.setCancelable(true);
        dialog.setConfirmButton(getResources().getString(R.string.confirm), confirmListener);
        dialog.setCancelButton(getResources().getString(R.string.cancel), null);
        dialog.showIn(this);
    }

    /**
     * Returns silently when not logged in. Otherwise it wraps a packet for requestId in a
     * CryptoPacket and stores the request as queryRequest. Storing it replaces any earlier query,
     * so a late reply to an older query no longer matches in handleResponse and is dropped.
     */
    public void loadHoldings(boolean showLoading) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket req = TradeUtils.createPacket(String.valueOf(this.requestId));
        CryptoPacket[] encrypted = {new CryptoPacket(req.getBytes())};
        this.queryRequest = new TradeRequest(encrypted);
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, showLoading);
    }

    /**
     * The two flags act independently. resetSelected blanks the five selection views, and
     * clearList empties both holding lists without notifying the adapter.
     */
    private void resetState(boolean resetSelected, boolean clearList) {
        if (resetSelected) {
            this.productView.setText("");
            this.amountView.setText("");
            this.tradeAmountEdit.setText("");
            this.dateView.setText("");
            this.advanceRateView.setText("");
        }
        if (clearList) {
            this.holdings.clear();
            this.filteredHoldings.clear();
        }
    }

    /**
     * Requires a loaded holding whose field 1036 equals markCode; otherwise nothing is sent,
     * though the confirm listener still clears the display.
     */
    private void sendRepurchaseRequest() {
        Hashtable<String, String> data = findHolding(this.markCode);
        if (data == null) {
            return;
        }
        // Every field value comes from the activity's fields, which were set either by
        // readArguments or by fillFromHolding.
        TradePacket req = TradeUtils.createPacket(String.valueOf(12200));
        req.setField("1038", this.markStartDate);
        req.setField("1221", this.quantity);
        req.setField("1036", this.markCode);
        req.setField("1019", this.account);
        req.setField("1684", this.markRate);
        req.setField("1042", this.dealUU);
        req.setField("1046", this.dealDate);
        req.setField("1050", this.dealId);
        req.setField("1040", this.dealAmount);
        req.setField("1800", this.callback);
        CryptoPacket[] encrypted = {new CryptoPacket(req.getBytes())};
        this.repurchaseRequest = new TradeRequest(encrypted);
        registRequestListener(this.repurchaseRequest);
        sendRequest(this.repurchaseRequest, true);
    }

    /**
     * Sends without checking the loaded holdings. The date text split on '-' is reformatted with
     * pattern yyyyMMdd into field 1287.
     */
    private void sendDateRepurchaseRequest() {
        String selectedDate = this.dateView.getText().toString();
        String[] parts = selectedDate.split("-");
        TradePacket req = TradeUtils.createPacket(String.valueOf(12204));
        req.setField("1038", this.markStartDate);
        req.setField("1221", this.quantity);
        req.setField("1039", this.entrustDate);
        req.setField("1059", this.seatId);
        req.setField("1287", DataUtils.formatDateParts(parts, "yyyyMMdd"));
        req.setField("1800", this.callback);
        CryptoPacket[] encrypted = {new CryptoPacket(req.getBytes())};
        this.dateRepurchaseRequest = new TradeRequest(encrypted);
        registRequestListener(this.dateRepurchaseRequest);
        sendRequest(this.dateRepurchaseRequest, true);
    }

    /**
     * Header tag 0 closes the screen; any other tag is ignored, and false is always returned.
     */
    @Override
    public boolean OnChildClick(View v) {
        int tagValue = ((Integer) v.getTag()).intValue();
        if (tagValue == 0) {
            finish();
        }
        return false;
    }

    /**
     * readArguments must come first because setupViews shows the extras and binds the adapter it
     * creates. setupViews in turn issues the first holdings query through refreshModeViews.
     */
    @Override
    protected void init(Bundle icicle) {
        super.init(icicle);
        setContentView(R.layout.offerrepurchase_advance_layout);
        readArguments();
        findViews();
        setupViews();
    }

    private void findViews() {
        this.header = findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        RelativeLayout chooseProduct = findViewById(R.id.product_rl);
        this.productView = findViewById(R.id.product_tv);
        this.toggleIcon = findViewById(R.id.show_iv);
        this.advanceRateView = findViewById(R.id.advance_rate_tv);
        this.labelView = findViewById(R.id.all_tv0);
        this.amountView = findViewById(R.id.all_tv);
        this.tradeAmountEdit = findViewById(R.id.edit_tv);
        this.amountRow = findViewById(R.id.select_rl);
        this.amountCheck = findViewById(R.id.check_iv);
        this.orderRow = findViewById(R.id.order_select_rl);
        this.orderCheck = findViewById(R.id.order_check_iv);
        this.dateRow = findViewById(R.id.select_date_rl);
        this.dateView = findViewById(R.id.order_date_tv);
        TextView hintText = findViewById(R.id.advance_tip_tv);
        // The hint text follows the mode chosen in the constructor.
        if (this.quantityMode) {
            hintText.setText(getResources().getString(R.string.offerrepurchase_advance_tip3));
        } else {
            hintText.setText(getResources().getString(R.string.offerrepurchase_advance_tip));
        }
        this.confirmButton = findViewById(R.id.confirm_btn);
        this.emptyImage = findViewById(R.id.img_nothing);
        this.holdList = findViewById(R.id.hold_list);
        this.listLayout = findViewById(R.id.list_ll);
        this.clickLayout = findViewById(R.id.click_ll);
    }

    /**
     * Starts in amount mode and calls refreshModeViews, which clears the lists and sends the first
     * query. The product TextWatcher refills filteredHoldings from holdings whenever the product
     * text changes, and does nothing while holdings is empty.
     */
    private void setupViews() {
        this.toggleIcon.setOnClickListener(this);
        this.amountRow.setOnClickListener(this);
        this.orderRow.setOnClickListener(this);
        this.amountMode = true;
        this.dateMode = false;
        refreshModeViews();
        this.dateRow.setVisibility(View.GONE);
        this.dateRow.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.clickLayout.setOnClickListener(this);
        this.holdList.setAdapter(this.adapter);
        this.labelView.setText(this.amountLabel);
        this.productView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips while nothing is loaded, so a text change during the first load leaves the
                // list alone.
                if (OfferRepurchaseAdvanceActivity.this.holdings == null || OfferRepurchaseAdvanceActivity.this.holdings.size() == 0) {
                    return;
                }
                if (TextUtils.isEmpty(OfferRepurchaseAdvanceActivity.this.productView.getText().toString())) {
                    OfferRepurchaseAdvanceActivity.this.filteredHoldings.clear();
                    for (Hashtable<String, String> item : OfferRepurchaseAdvanceActivity.this.holdings) {
                        OfferRepurchaseAdvanceActivity.this.filteredHoldings.add(item);
                    }
                } else {
                    OfferRepurchaseAdvanceActivity.this.filteredHoldings.clear();
                    for (Hashtable<String, String> item : OfferRepurchaseAdvanceActivity.this.holdings) {
                        OfferRepurchaseAdvanceActivity.this.filteredHoldings.add(item);
                    }
                }
                OfferRepurchaseAdvanceActivity.this.adapter.notifyDataSetChanged();
            }
        });
        // Shows the values from the extras. Without extras these fields are null, so the product
        // text stays unchanged because name and code are empty.
        showSelectedHolding(this.markName, this.markCode, this.repurchaseAmount, this.markRate);
    }

    /**
     * Runs on every mode tap, including a tap on the mode already chosen. It empties both lists,
     * clears the display unless extras are pending, updates the check icons and date row, and
     * reloads with the mode's query id. For example, tapping the order row gives dateMode true,
     * requestId 12202 and a visible date row.
     */
    private void refreshModeViews() {
        resetState(!this.hasExtras, true);
        // Only flag 8660 swaps the read-only amount view for the editable field in amount mode.
        if (AppConfig.getFlag() == 8660) {
            if (this.amountMode) {
                this.amountView.setVisibility(View.GONE);
                this.tradeAmountEdit.setVisibility(View.VISIBLE);
            } else {
                this.amountView.setVisibility(View.VISIBLE);
                this.tradeAmountEdit.setVisibility(View.GONE);
            }
        }
        if (this.amountMode) {
            this.requestId = 12198;
            this.amountCheck.setImageResource(R.drawable.point_sel);
        } else {
            this.amountCheck.setImageResource(R.drawable.point_nor);
        }
        if (this.dateMode) {
            this.requestId = 12202;
            this.orderCheck.setImageResource(R.drawable.point_sel);
            this.dateRow.setVisibility(View.VISIBLE);
        } else {
            this.orderCheck.setImageResource(R.drawable.point_nor);
            this.dateRow.setVisibility(View.GONE);
        }
        loadHoldings(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.show_iv) {
            if (this.listLayout.getVisibility() == View.VISIBLE) {
                this.listLayout.setVisibility(View.GONE);
            } else {
                showHoldings();
            }
        } else if (id == R.id.select_rl) {
            // Each mode row forces the other mode off before refreshing.
            this.dateMode = false;
            if (!this.amountMode) {
                this.amountMode = true;
            }
            refreshModeViews();
        } else if (id == R.id.order_select_rl) {
            this.amountMode = false;
            if (!this.dateMode) {
                this.dateMode = true;
            }
            refreshModeViews();
        } else if (id == R.id.confirm_btn) {
            submitRepurchase();
        } else if (id == R.id.select_date_rl) {
            showDatePicker();
        } else if (id == R.id.click_ll) {
            this.listLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan that returns the first row whose field 1036 equals code. It returns null when
     * the list is empty or no row matches. holdings is replaced by each query, so only rows of the
     * current mode are searched.
     */
    private Hashtable<String, String> findHolding(String code) {
        if (this.holdings == null || this.holdings.size() <= 0) {
            return null;
        }
        for (Hashtable<String, String> item : this.holdings) {
            if (item.get("1036").equals(code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Copies the tapped row into the fields that the two send methods use. Name and code become a
     * dash when empty, and the other text fields pass through Functions.nonNull. The end date is
     * read from field 1598 for flag 8661 and from 1691 otherwise.
     */
    private void fillFromHolding(Hashtable<String, String> holding, Hashtable<String, String> extra) {
        this.markName = DataUtils.dashIfEmpty(holding.get("1037"));
        this.markCode = DataUtils.dashIfEmpty(holding.get("1036"));
        this.markStartDate = holding.get("1038");
        this.markEndDate = AppConfig.getFlag() == 8661 ? holding.get("1598") : holding.get("1691");
        this.repurchaseAmount = holding.get(this.amountKey);
        this.quantity = Functions.nonNull(holding.get("1221"));
        this.account = Functions.nonNull(holding.get("1019"));
        this.dealUU = Functions.nonNull(holding.get("1042"));
        this.dealDate = Functions.nonNull(holding.get("1046"));
        this.dealId = Functions.nonNull(holding.get("1050"));
        this.dealAmount = Functions.nonNull(holding.get("1040"));
        this.entrustDate = Functions.nonNull(holding.get("1039"));
        this.seatId = Functions.nonNull(holding.get("1059"));
        this.callback = Functions.nonNull(holding.get("1800"));
        // The rate and the displayed selection change only when a matching holding was found; the
        // list closes either way.
        if (extra != null) {
            this.markRate = extra.get("1684");
            showSelectedHolding(this.markName, this.markCode, this.repurchaseAmount, extra.get("1684"));
        }
        this.listLayout.setVisibility(View.GONE);
    }

    /**
     * The product line is written only when both name and code are non-empty. For flag 8660 in
     * amount mode the amount prefills the editable field; otherwise it goes into the read-only
     * view.
     */
    private void showSelectedHolding(String name, String code, String amount, String rate) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)) {
            this.productView.setText(name + " " + code);
        }
        if (AppConfig.getFlag() == 8660 && this.amountMode) {
            this.tradeAmountEdit.setText(amount);
            // Puts the cursor after the prefilled amount; a null amount leaves the field empty.
            this.tradeAmountEdit.setSelection(this.tradeAmountEdit.getText().length());
        } else {
            this.amountView.setText(amount);
        }
        this.advanceRateView.setText(DataUtils.formatPercent(rate));
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // The header title comes from the "title" extra, which is empty when the key is missing.
        config.title = this.title;
        config.style = 40;
        config.listener = this;
    }

    /**
     * Only TradeRequest replies are handled. A null payload shows a centered retry toast.
     * Otherwise processing goes on only when CryptoPacket.checkConnected accepts the packet, and
     * the reply is then matched by identity against the stored requests.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (request instanceof TradeRequest) {
            CryptoPacket crypted = ((TradeResponse2) response).getTradePack();
            if (crypted == null) {
                Toast toast = Toast.makeText(this, "　　连接失败，请重试!", 0);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (CryptoPacket.checkConnected(crypted, this)) {
                if (request == this.queryRequest) {
                    TradePacket p = TradePacket.parse(crypted.getPayload());
                    if (!p.isSuccess()) {
                        promptTrade(p.getErrorMessage());
                        return;
                    }
                    int quantity = p.getRowCount();
                    // Zero rows shows the empty image and returns. The lists were already emptied
                    // by refreshModeViews or resetState before any reload.
                    if (quantity == 0) {
                        this.emptyImage.setVisibility(View.VISIBLE);
                        this.holdList.setVisibility(View.GONE);
                        return;
                    }
                    this.emptyImage.setVisibility(View.GONE);
                    this.holdList.setVisibility(View.VISIBLE);
                    this.holdings.clear();
                    this.filteredHoldings.clear();
                    if (quantity > 0) {
                        String[] headers = p.getHeaders(0);
                        // Each row becomes a Hashtable keyed by the column headers, with trimmed
                        // non-null values. The same object is added to both lists; for example, 3
                        // rows with 2 headers give 3 tables of 2 entries each.
                        for (int i = 0; i < quantity; i++) {
                            Hashtable<String, String> item = new Hashtable<>();
                            for (int j = 0; j < headers.length; j++) {
                                item.put(headers[j], Functions.nonNull(p.getValue(i, headers[j])).trim());
                            }
                            this.holdings.add(item);
                            this.filteredHoldings.add(item);
                        }
                        this.adapter.notifyDataSetChanged();
                    }
                } else if (request == this.repurchaseRequest) {
                    TradePacket p = TradePacket.parse(crypted.getPayload());
                    // On failure only the display is cleared. Success prompts with field 1042 of
                    // the first row, clears the display and lists, and reloads without a loading
                    // indicator.
                    if (!p.isSuccess()) {
                        promptTrade(p.getErrorMessage());
                        resetState(true, false);
                        return;
                    }
                    promptTrade("赎回成功,委托编号为:" + Functions.nonNull(p.getValue(0, "1042")));
                    resetState(true, true);
                    loadHoldings(false);
                } else if (request != this.dateRepurchaseRequest) {
                } else {
                    TradePacket p = TradePacket.parse(crypted.getPayload());
                    if (!p.isSuccess()) {
                        promptTrade(p.getErrorMessage());
                        resetState(true, false);
                        return;
                    }
                    // The date-mode success message is taken from field 1208 of the first row.
                    promptTrade(Functions.nonNull(p.getValue(0, "1208")));
                    resetState(true, true);
                    loadHoldings(false);
                }
            }
        }
    }

    /**
     * Exposes filteredHoldings to the list; a position maps straight to the list index.
     */
    class HoldingAdapter extends BaseAdapter {
        HoldingAdapter() {
        }

        @Override
        public int getCount() {
            return filteredHoldings.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredHoldings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row's holder when one is given. The second rate is read from
         * findHolding on the row's code, so it comes from the first loaded row that has that code.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Hashtable<String, String> item;
            final Hashtable<String, String> holding;
            View rowView;
            HoldingViewHolder holder;
            if (convertView == null) {
                rowView = LayoutInflater.from(OfferRepurchaseAdvanceActivity.this).inflate(R.layout.hold_item, null);
                holder = new HoldingViewHolder();
                holder.nameView = rowView.findViewById(R.id.name_tv);
                holder.codeView = rowView.findViewById(R.id.code_tv);
                holder.rateView = rowView.findViewById(R.id.rate_tv);
                holder.rate2View = rowView.findViewById(R.id.rate_tv2);
                holder.dayView = rowView.findViewById(R.id.day_tv);
                holder.dayView.setTextSize(16.0f);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (HoldingViewHolder) convertView.getTag();
            }
            item = filteredHoldings.get(position);
            holding = findHolding(item.get("1036"));
            if (holding != null) {
                holder.rate2View.setText(DataUtils.dashIfEmpty(DataUtils.formatPercent(holding.get("1684"))));
            }
            holder.nameView.setText(DataUtils.dashIfEmpty(item.get("1037")));
            holder.codeView.setText(DataUtils.dashIfEmpty(item.get("1036")));
            holder.rateView.setText(DataUtils.dashIfEmpty(DataUtils.formatPercent(item.get("1683"))));
            holder.dayView.setText(DataUtils.dashIfEmpty(item.get("1598")));
            // The click captures this row and its lookup. Clearing hasExtras lets the next mode
            // change clear the display before fillFromHolding copies the row.
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    hasExtras = false;
                    fillFromHolding(item, holding);
                }
            });
            return rowView;
        }
    }

    /**
     * Caches one row's views and is stored as that row's tag.
     */
    class HoldingViewHolder {
        CustomTextView dayView;
        TextView codeView;
        TextView nameView;
        CustomTextView rate2View;
        CustomTextView rateView;

        HoldingViewHolder() {
        }
    }
}
