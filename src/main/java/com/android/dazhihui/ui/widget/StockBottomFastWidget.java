package com.android.dazhihui.ui.widget;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.BackgroundListener;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import java.util.ArrayList;

public class StockBottomFastWidget extends RelativeLayout implements View.OnClickListener,
        ResponseListener, IRequestAdapterListener, AccountChangeListener,
        BackgroundListener, KeyboardHelper.KeyboardListener, MinChartDetailSwitchView.MinChartSwitchListener,
        NetworkManager.NetworkListener, DpIndexFrameWidget.DpIndexListener, AppropriatenessFlow.FlowListener {

    /**
     * Both fields start as empty strings, so readers never see null unless a field is explicitly
     * reassigned.
     */
    static class PairHolder {
        String first = "";
        String second = "";
    }

    public interface ActionListener {
        void onAction();
    }

    public interface ChangeFaceListener {
        void onThemeChanged(LookFace lookFace);
    }

    public interface CheckedListener {
        void onStateChanged(boolean checked);
    }

    public class AccountEntry {
        String account;
        String code;
        String accountType;

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String account) {
            this.account = account;
        }

        public void setAccountType(String value) {
            this.accountType = value;
        }

        public String getCode() {
            return this.code;
        }

        public String getName() {
            return this.account;
        }

        public String getAccountType() {
            return this.accountType;
        }
    }

    private TextView buyTabText;
    private RelativeLayout moreMenuLayout;
    private ArrayList<AccountEntry> accountEntries;
    private TextView hintView;
    private PopupWindow accountPopup;
    private CheckedListener itemListener;
    private TextView sellTabText;
    private AccountAdapter accountAdapter;
    private ChangeFaceListener changeFaceListener;
    private TextView moreTabText;
    private ListView accountListView;
    private ActionListener actionListener;
    private TextView refreshTabText;
    private View accountDivider;
    private int businessType;
    private TextView alertTabText;
    private ImageView accountArrow;
    private StockVo stockVo;
    private TextView tradeTabText;
    private TextView accountTitleText;
    private TextView shareTabText;
    private View buySellAnchor;
    private String tradeAccount;
    private ImageView buyTabIcon;
    private RelativeLayout buySellLayout;
    private String tradeHolder;
    private ImageView sellTabIcon;
    private PopupWindow buySellPopup;
    private String tradeMarket;
    private ImageView moreTabIcon;
    private RelativeLayout tradeTypeLayout;
    private String exchangeType;
    private ImageView ivBack;
    private PopupWindow tradeTypePopup;
    private int fixedPrice;
    private ImageView refreshTabIcon;
    private RelativeLayout keyboardLayout;
    private ImageView alertTabIcon;
    private PopupWindow keyboardPopup;
    private boolean priceEdited;
    private ImageView tradeTabIcon;
    private LinearLayout moreMenuContent;
    private String extraInfo;
    private ImageView shareTabIcon;
    private PopupWindow moreMenuPopup;
    private ImageView ivSwitch;
    private ButtonListAdapter buySellAdapter;
    private String[][] tradeTypeNames;
    private ImageView ivRefresh;
    private ButtonListAdapter tradeTypeAdapter;
    private ImageView ivLargeB;
    private ButtonListAdapter moreAdapter;
    private ImageView backView;
    private ListView buySellList;
    private View divideLine;
    private ListView tradeTypeList;
    private View divideLine2;
    private ListView moreList;
    private View divideLine3;
    private Dialog confirmDialog;
    private LofFundDetailsDialog appropriatenessDialog;
    private TextView confirmTitleView;
    private TextView confirmNameView;
    private TextView confirmAccountView;
    Dialog changingAccountDialog;
    private LinearLayout tradePanelLayout;
    private TextView confirmPriceView;
    private Toast toast;
    private TextView stockNameText;
    private TextView confirmCountView;
    private TextView toastText;
    private Context context;
    private TextView stockCodeText;
    private TextView confirmAmountView;
    RelativeLayout rootLayout;
    private TextView accountNameView;
    private TextView confirmHintView;
    String nationalDebtCode;
    private LinearLayout headerLayout;
    private ImageView priceRefreshIcon;
    private Button confirmButton;
    String nationalDebtName;
    private TextView stockPriceText;
    private ImageView ivPriceDown;
    private Button cancelButton;
    boolean nationalDebtFlag;
    private TextView stockChangeText;
    private ImageView closeView2;
    private LinearLayout infoLayout;
    boolean nationalDebtConfirmed;
    private TextView stockRateText;
    private LinearLayout priceLayout;
    private FrameLayout chartContainer;
    private DpIndexFrameWidget dpIndexWidget;
    private TextView refPriceText;
    private TextView dialogMessageText;
    private LinearLayout tabBarLayout;
    private LinearLayout limitLayout;
    private int accountIndex;
    private TradeRequest buyInfoRequest;
    private RelativeLayout headerRoot;
    private TextView refPriceHint;
    private Dialog tipDialog;
    private TradeRequest orderRequest;
    private ImageView closeIcon;
    private EditText priceInput;
    private TextView tipText;
    private int callCount;
    private CustomTextView accountText;
    private LinearLayout buyRowLayout;
    private Button tipSureButton;
    private TradeRequest depthRequest;
    private CustomTextView accountText2;
    private LinearLayout sellRowLayout;
    private Dialog backDialog;
    private RelativeLayout buyButton;
    private TextView availableView;
    private TextView backTipText;
    private RelativeLayout sellButton;
    private TextView maxCountView;
    private Button backSureButton;
    private RelativeLayout moreButton;
    private EditText quantityInput;
    private Button backCancelButton;
    private TradeRequest entrustRequest;
    private RelativeLayout refreshButton;
    private TextView quantityHintText;
    private RelativeLayout selfStockButton;
    private TextView priceHintView;
    private RelativeLayout alertButton;
    private TextView amountText;
    private String[] moreMenuItems;
    private RelativeLayout tradeButton;
    private LinearLayout quickButtonLayout;
    private String[] hhMenuItems;
    private RelativeLayout shareButton;
    private Button btnQc;
    private String[] hkMenuItems;
    private RelativeLayout switchButton;
    private Button btnBc;
    private String[] othersMenuItems;
    private RelativeLayout backButton;
    private Button btnSc;
    private TextView titleText;
    private Button btnEntrust;
    private TextView subTitleText;
    private KeyboardHelper keyboardHelper;
    private int[][] moreMenuIcons;
    private int selectedIndex = 0;
    /**
     * buyLabels and sellLabels pair up by index with the columns of buyIconIds and sellIconIds.
     * The first row of each icon table is the black theme and the second is the white theme.
     * Reordering one array requires reordering the others to match.
     */
    private String[] buyLabels = {"担保买入", "融资买入"};
    private String[] sellLabels = {"担保卖出", "融券卖出"};
    private int[][] buyIconIds = {{R.drawable.icon_ptbuy_black, R.drawable.icon_rzbuy_black},
            {R.drawable.icon_ptbuy_white, R.drawable.icon_rzbuy_white}};
    private int[][] sellIconIds = {{R.drawable.icon_ptsell_black, R.drawable.icon_rqsell_black},
            {R.drawable.icon_ptsell_white, R.drawable.icon_rqsell_white}};
    /**
     * decimalLen is the number of price decimals and selects the price button drawables in
     * updatePriceButton. It starts at 2.
     */
    int decimalLen = 2;
    private String quantityText = "";
    /**
     * The pair starts with both strings empty rather than null.
     */
    private final PairHolder inputPair = new PairHolder();
    /**
     * refPrice and refAmount are kept as strings. The value "0" means unset, as the check on
     * message 3 shows.
     */
    private String refPrice = "0";
    private String refAmount = "0";
    private LookFace theme = LookFace.BLACK;
    private ScreenSize screenMode = ScreenSize.NORMAL;
    private boolean panelShown = false;
    private boolean keyboardShown = false;
    /**
     * The receiver only refreshes the self-stock tab. It reads no data from the intent, so any
     * broadcast it is registered for causes a refresh.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StockBottomFastWidget.this.refreshSelfStockState();
        }
    };
    boolean firstLoad = true;
    private TradeRequest pendingRequest = null;
    private TradeRequest cancelRequest = null;
    private TradeRequest creditRequest = null;
    /**
     * The adapter forwards responses, timeouts and network exceptions to this widget's own
     * handlers, so all request results for the widget arrive through one place.
     */
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        @Override
        public void handleResponseEx(NetRequest request, NetResponse response) {
            StockBottomFastWidget.this.handleResponse(request, response);
        }

        @Override
        public void handleTimeoutEx(NetRequest request) {
            StockBottomFastWidget.this.handleTimeout(request);
        }

        @Override
        public void netExceptionEx(NetRequest request, Exception exception) {
            StockBottomFastWidget.this.netException(request, exception);
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Message 0 drops the trade market, holder and account, shows the tab bar again and
            // hides the trade panel before refreshView runs, so the refresh sees the widget with
            // no trade identity set. tradePanelLayout is null-checked here, but tabBarLayout is
            // not, so this message must not arrive before the tab bar exists.
            if (what == 0) {
                StockBottomFastWidget.this.tradeMarket = null;
                StockBottomFastWidget.this.tradeHolder = null;
                StockBottomFastWidget.this.tradeAccount = null;
                StockBottomFastWidget.this.tabBarLayout.setVisibility(View.VISIBLE);
                if (StockBottomFastWidget.this.tradePanelLayout != null) {
                    StockBottomFastWidget.this.tradePanelLayout.setVisibility(View.GONE);
                }
                StockBottomFastWidget.this.refreshView();
            } else if (what == 1) {
                // Recalculates the amount shown under the quantity input
                if (Functions.isBondType(StockBottomFastWidget.this.stockVo.getType()) && AppConfig.isBondAmountEnabled()) {
                    // In amount mode a bond's quantity is converted to face value and shown with
                    // the face-value suffix instead of a price-times-quantity sum. An empty
                    // quantity hides the line rather than showing zero.
                    if (TradeUtils.isAmountMode()) {
                        if (StockBottomFastWidget.this.quantityInput.getText().toString().length() == 0) {
                            StockBottomFastWidget.this.amountText.setVisibility(View.INVISIBLE);
                        } else {
                            StockBottomFastWidget widget = StockBottomFastWidget.this;
                            String amount = widget.toFaceValue(widget.quantityInput.getText().toString()).toString();
                            StockBottomFastWidget.this.amountText.setVisibility(View.VISIBLE);
                            StockBottomFastWidget.this.amountText.setText("¥" + amount + "元面额");
                        }
                    } else if (StockBottomFastWidget.this.businessType == 2) {
                        if (StockBottomFastWidget.this.fixedPrice > 0
                                && StockBottomFastWidget.this.quantityInput.getText().toString().length() != 0) {
                            String amount = Functions.multiply("" + StockBottomFastWidget.this.fixedPrice,
                                    StockBottomFastWidget.this.quantityInput.getText().toString()).toString();
                            StockBottomFastWidget.this.amountText.setVisibility(View.VISIBLE);
                            StockBottomFastWidget.this.amountText.setText("¥" + amount);
                        } else {
                            StockBottomFastWidget.this.amountText.setVisibility(View.INVISIBLE);
                        }
                    } else if (!StockBottomFastWidget.this.priceInput.getText().toString().equals(".")
                            && StockBottomFastWidget.this.priceInput.length() != 0
                            && StockBottomFastWidget.this.quantityInput.getText().toString().length() != 0) {
                        String amount = Functions.multiply(StockBottomFastWidget.this.priceInput.getText().toString(),
                                StockBottomFastWidget.this.quantityInput.getText().toString()).toString();
                        StockBottomFastWidget.this.amountText.setVisibility(View.VISIBLE);
                        StockBottomFastWidget.this.amountText.setText("¥" + amount);
                    } else {
                        StockBottomFastWidget.this.amountText.setVisibility(View.INVISIBLE);
                    }
                } else if (Functions.isSpecialPriceType(StockBottomFastWidget.this.stockVo.getType()) && TradeUtils.isAmountMode()) {
                    if (!StockBottomFastWidget.this.priceInput.getText().toString().equals(".")
                            && StockBottomFastWidget.this.priceInput.length() != 0
                            && StockBottomFastWidget.this.quantityInput.getText().toString().length() != 0) {
                        StockBottomFastWidget widget = StockBottomFastWidget.this;
                        // The special-price amount comes from calculateAmount, not a plain
                        // multiply, and is formatted to 0 decimals. A raw value of 1234.56 would
                        // therefore show as a whole number.
                        String amount = Functions.formatNumber(widget.calculateAmount(widget.priceInput.getText().toString(),
                                StockBottomFastWidget.this.quantityInput.getText().toString()).toString(), 0, new int[0]);
                        StockBottomFastWidget.this.amountText.setVisibility(View.VISIBLE);
                        StockBottomFastWidget.this.amountText.setText("¥" + amount);
                    } else {
                        StockBottomFastWidget.this.amountText.setVisibility(View.INVISIBLE);
                    }
                } else if (StockBottomFastWidget.this.isAmountCalcNeeded()) {
                    StockBottomFastWidget.this.updateAmountText();
                } else if (!StockBottomFastWidget.this.priceInput.getText().toString().equals(".")
                        && StockBottomFastWidget.this.priceInput.length() != 0
                        && StockBottomFastWidget.this.quantityInput.getText().toString().length() != 0) {
                    String amount = Functions.multiply(StockBottomFastWidget.this.priceInput.getText().toString(),
                            StockBottomFastWidget.this.quantityInput.getText().toString()).toString();
                    StockBottomFastWidget.this.amountText.setVisibility(View.VISIBLE);
                    StockBottomFastWidget.this.amountText.setText("¥" + amount);
                } else {
                    StockBottomFastWidget.this.amountText.setVisibility(View.INVISIBLE);
                }
            } else if (what == 2) {
                StockBottomFastWidget.this.refreshState();
            } else if (what == 3) {
                // updateInputState(0) runs before the reference price fields are written.
                StockBottomFastWidget.this.updateInputState(0);
                // refPrice starts as the string "0" and is compared as a string. While it is still
                // "0" both reference fields are cleared, so a zero reference price is never shown.
                // A value such as "0.00" does not match this check and would be displayed.
                if (StockBottomFastWidget.this.refPrice.equals("0")) {
                    StockBottomFastWidget.this.refPriceText.setText("");
                    StockBottomFastWidget.this.refPriceHint.setText("");
                } else {
                    StockBottomFastWidget.this.refPriceText.setText(StockBottomFastWidget.this.refPrice);
                    StockBottomFastWidget.this.refPriceHint.setText(StockBottomFastWidget.this.refPrice);
                }
            }
        }
    };

    public StockBottomFastWidget(Context context) {
        super(context);
        init(context);
    }

    /**
     * This returns true only when exactly index 10 is selected.
     */
    private boolean isSelectedIndexTen() {
        return this.selectedIndex == 10;
    }

    private boolean isTransferWayMatched() {
        return Functions.checkTransferWay(this.stockVo.getTransferWay());
    }

    /**
     * This redraws the self-stock tab so its icon and label match the current membership. It does
     * nothing while stockVo is null. Only the BLACK and WHITE themes are handled; any other theme
     * leaves the tab unchanged.
     */
    private void refreshSelfStockState() {
        if (this.stockVo == null) {
            return;
        }
        switch (theme) {
            case BLACK:
                // When self-grouping is on, the check depends on how many groups exist. With a
                // single group, the tab toggles add and delete against the selected group. With
                // several groups, the tab shows the neutral label "自选" and only the icon shows
                // whether any group holds the stock. When grouping is off,
                // SelfSelectedStockManager alone decides.
                if (AppConfig.isSelfGrouping()) {
                    if (SelfGroupManager.getInstance().isSingleGroup()) {
                        if (SelfGroupManager.getInstance().isStockInSelectedGroup(this.stockVo.getCode())) {
                            this.ivBack.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_blackstyle);
                            this.hintView.setText("删自选");
                        } else {
                            this.ivBack.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_blackstyle);
                            this.hintView.setText("加自选");
                        }
                    } else {
                        if (SelfGroupManager.getInstance().isStockInGroups(this.stockVo.getCode())) {
                            // The "contain" icon is shared by both themes. Only the "not
                            // contained" icon differs between them.
                            this.ivBack.setImageResource(R.drawable.self_stock_multiple_group_contain);
                        } else {
                            this.ivBack.setImageResource(R.drawable.self_stock_multiple_group_black);
                        }
                        this.hintView.setText("自选");
                    }
                } else if (SelfSelectedStockManager.getInstance().exitSelfStock(this.stockVo.getCode())) {
                    this.ivBack.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_blackstyle);
                    this.hintView.setText("删自选");
                } else {
                    this.ivBack.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_blackstyle);
                    this.hintView.setText("加自选");
                }
                // The text colour is set after the label in every path, so a theme switch
                // recolours the label even when membership has not changed.
                this.hintView.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                break;
            case WHITE:
                if (AppConfig.isSelfGrouping()) {
                    if (SelfGroupManager.getInstance().isSingleGroup()) {
                        if (SelfGroupManager.getInstance().isStockInSelectedGroup(this.stockVo.getCode())) {
                            this.ivBack.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_whitestyle);
                            this.hintView.setText("删自选");
                        } else {
                            this.ivBack.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_whitestyle);
                            this.hintView.setText("加自选");
                        }
                    } else {
                        if (SelfGroupManager.getInstance().isStockInGroups(this.stockVo.getCode())) {
                            this.ivBack.setImageResource(R.drawable.self_stock_multiple_group_contain);
                        } else {
                            this.ivBack.setImageResource(R.drawable.self_stock_multiple_group_white);
                        }
                        this.hintView.setText("自选");
                    }
                } else if (SelfSelectedStockManager.getInstance().exitSelfStock(this.stockVo.getCode())) {
                    this.ivBack.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_whitestyle);
                    this.hintView.setText("删自选");
                } else {
                    this.ivBack.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_whitestyle);
                    this.hintView.setText("加自选");
                }
                this.hintView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                break;
            default:
                break;
        }
    }

    /**
     * closeView2 and ivPriceDown are the up and down price buttons. Their drawable set depends on
     * both the business type and decimalLen. Four decimals use the "pressed...4" drawables, three
     * use the "...2" drawables, and any other length, including the default of 2, falls through to
     * the plain ones.
     */
    private void updatePriceButton() {
        // Business types 1, 5, 7, 9 and 12 use the red price buttons, all others the blue ones
        if (this.businessType == 1 || this.businessType == 5 || this.businessType == 7 ||
                this.businessType == 9 || this.businessType == 12) {
            switch (decimalLen) {
                case 4:
                    this.closeView2.setBackgroundResource(R.drawable.wt_price_up_pressed_red4);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_pressed_red4);
                    break;
                case 3:
                    this.closeView2.setBackgroundResource(R.drawable.wt_price_up_red2);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_red2);
                    break;
                default:
                    this.closeView2.setBackgroundResource(R.drawable.wt_price_up_red);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_red);
                    break;
            }
        } else {
            switch (decimalLen) {
                case 4:
                    this.closeView2.setBackgroundResource(R.drawable.wt_price_up_pressed_blue4);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_pressed_blue4);
                    break;
                case 3:
                    this.closeView2.setBackgroundResource(R.drawable.wt_price_up_blue2);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue2);
                    break;
                default:
                    this.closeView2.setBackgroundResource(R.drawable.wt_price_up_blue);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue);
                    break;
            }
        }
    }
}
