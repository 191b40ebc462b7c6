/*
 * Runs the bottom bar of a stock screen: a row of tabs chosen by stock category, plus a quick
 * order panel that can take its place. A buy or sell tap either opens an external trade screen or
 * calls showPanel with a businessType. The stock info reply that showPanel triggers sets
 * exchangeType, accountCode and shareholderAccount, fills the price, and posts handler message 2
 * so that sendOrder fetches the available quantity. Confirming an order goes through
 * showEntrustConfirmDialog, checkAppropriateness and submitEntrust, and every reply comes back
 * through requestAdapter to handleResponse, which matches each reply to its request by identity.
 * Panel views stay null until initViews runs, and setStockVo must be called before any tap.
 */
package com.android.dazhihui.ui.widget;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.core.TradeSession;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.hk.HkNoticeDialog;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.screen.stock.MessageWarnScreen;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingKlineIndicator;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupStockManage;
import com.android.dazhihui.trade.base.fund.ConstantsSec;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.FileLogger;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StatusBarUtil;
import com.android.dazhihui.util.StockNavigator;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the click listener, the widget receives callbacks from several sources. Network replies
 * arrive through ResponseListener and IRequestAdapterListener, account switches through
 * AccountChangeListener, and idle ticks through BackgroundListener. The custom keyboard reports
 * quick-fill and entrust taps through KeyboardListener, DpIndexListener supplies index quotes for
 * the header, and AppropriatenessFlow reports its result through FlowListener.
 */
public class StockBottomFastWidget extends RelativeLayout implements View.OnClickListener,
        ResponseListener, IRequestAdapterListener, AccountChangeListener,
        BackgroundTimer.BackgroundListener, KeyboardHelper.KeyboardListener, MinChartDetailSwitchView.MinChartSwitchListener,
        NetworkManager.NetworkListener, DpIndexFrameWidget.DpIndexListener, AppropriatenessFlow.FlowListener {

    /**
     * Holds two strings from the quote reply. parseOrderInfo writes field 1224 into second, and
     * writes field 6024 or 6025 into first. updateTotal multiplies price, quantity and first to
     * get the amount. Both start empty, so updateTotal keeps the amount hidden until a quote reply
     * has arrived.
     */
    static class PairHolder {
        String first = "";
        String second = "";
    }

    /**
     * Runs when the refresh tab is tapped. It is set through setRefreshListener, and while it is
     * null the tap does nothing.
     */
    public interface ActionListener {
        void onAction();
    }

    /**
     * Receives the new theme after toggleTheme has stored it in the app config and in the
     * database. The widget does not recolour itself in toggleTheme, so the listener (or the
     * caller) is expected to call applyTheme.
     */
    public interface ChangeFaceListener {
        void onThemeChanged(LookFace lookFace);
    }

    /**
     * Receives true when the order panel is about to open and false when it closes. showPanel,
     * hideTradeView and onShow report through it, and showPanel only reports true when the panel
     * was not already open.
     */
    public interface CheckedListener {
        void onStateChanged(boolean checked);
    }

    /**
     * One row of the account popup, built by loadOptions from UserSession.tradeAccounts. Column 2
     * becomes the code, column 0 the account type, and column 6, when present, the display name.
     * setName and getName store and return the name in the field called account.
     */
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
    /**
     * loadOptions replaces this list on each call, so it holds the accounts other than the current
     * one in the reverse order of UserSession.tradeAccounts. It is null before the first call, and
     * AccountAdapter reports an empty list in that case.
     */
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
    /**
     * The order kind chosen by showPanel. It selects which packet sendOrder and submitEntrust
     * build, and which reply field holds the available quantity. Values 1, 5, 7, 9 and 12 get the
     * red styling in bindStockInfo and updatePriceButtons, and every other value gets the blue
     * styling.
     */
    private int businessType;
    private TextView alertTabText;
    private ImageView accountArrow;
    private StockVo stockVo;
    private TextView tradeTabText;
    private TextView accountTitleText;
    private TextView shareTabText;
    private View buySellAnchor;
    /**
     * The first column of the matched TradeUtils.accounts row, the same market value that was
     * compared against exchangeType. sendOrder, the confirm dialog and submitEntrust all refuse to
     * proceed while this field or shareholderAccount is null.
     */
    private String accountCode;
    private ImageView buyTabIcon;
    private RelativeLayout buySellLayout;
    /**
     * The second column of the matched TradeUtils.accounts row. It becomes "" when there are no
     * account rows at all, which still lets orders proceed with an empty field 1019.
     */
    private String shareholderAccount;
    private ImageView sellTabIcon;
    private PopupWindow buySellPopup;
    /**
     * Taken from field 1021 of the stock info or quote reply and also written into stockVo.
     * setStockVo and handler message 0 clear it. The value "22" makes isSpecialSubType true, and
     * "3" selects the coarser price step for businessType 2.
     */
    private String exchangeType;
    private ImageView moreTabIcon;
    private RelativeLayout tradeTypeLayout;
    private ImageView ivBack;
    private PopupWindow tradeTypePopup;
    /**
     * Set from field 6211 of the available-quantity reply, only for businessType 2 on
     * Functions.isNationalDebt stocks. Handler message 1 multiplies it by the quantity when it is
     * positive.
     */
    private int fixedPrice;
    private ImageView refreshTabIcon;
    private RelativeLayout keyboardLayout;
    private ImageView alertTabIcon;
    private PopupWindow keyboardPopup;
    /**
     * When true, the next non-empty price change posts message 2 immediately and resets the flag.
     * When false, a price typed on a buy-side panel posts message 2 after 2000 ms instead.
     * resetInputs and setInputPrice set the flag to true.
     */
    private boolean priceEdited;
    private ImageView tradeTabIcon;
    private LinearLayout moreMenuContent;
    /**
     * Unit text from field 6203. The available label turns "张" into "百面" and "手" into "千面" when
     * the bond volume unit applies, and otherwise appends the text unchanged.
     */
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
    private LinearLayout contentLayout;
    private TextView confirmPriceView;
    private Toast toast;
    private TextView stockNameText;
    private TextView confirmCountView;
    private TextView toastText;
    private Context context;
    private TextView stockCodeText;
    private TextView confirmAmountView;
    RelativeLayout rootLayout;
    private CustomTextView accountNameView;
    private TextView confirmHintView;
    String nationalDebtCode;
    private RelativeLayout headerLayout;
    private ImageView priceRefreshIcon;
    private Button confirmButton;
    String nationalDebtName;
    private TextView stockPriceText;
    private ImageView ivPriceDown;
    private RelativeLayout cancelButton;
    boolean nationalDebtFlag;
    private TextView stockChangeText;
    private ImageView ivPriceUp;
    private LinearLayout infoLayout;
    boolean nationalDebtConfirmed;
    private TextView stockRateText;
    private LinearLayout priceLayout;
    private FrameLayout chartContainer;
    private DpIndexFrameWidget dpIndexWidget;
    private TextView refPriceText;
    private TextView dialogMessageText;
    private LinearLayout bottomLayout;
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
    /**
     * Incremented for each depth reply before cacheMenuData runs. cacheMenuData ignores a reply
     * once the count passes 2, which limits the fallback requests that alternate between market
     * types 0 and 1.
     */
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
    /**
     * The more-menu texts after initMoreMenuIcons has filtered them. The more popup matches taps
     * against these texts, not against positions.
     */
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
    /**
     * The icon table indexed [theme row][menu position]. Row 0 is used for BLACK and row 1 for
     * WHITE, and it has one column per entry of moreMenuItems.
     */
    private int[][] moreMenuIcons;
    /**
     * The stock category set by updateTypeByStock, from 0 to 12, which updateMenuByType maps to a
     * tab set. Value 10 is what isFullQuota tests and 11 is what isEntrustModeSell tests, and both
     * change the buy, sell and quick-fill routes.
     */
    private int selectedIndex = 0;
    /**
     * Position 0 of this popup opens panel 5 when logged in, or trade window 17 when logged out;
     * position 1 opens panel 7 or window 3. The sell labels below work the same way, with panel 6
     * or window 18 for position 0 and panel 8 or window 4 for position 1.
     */
    private String[] buyLabels = {"担保买入", "融资买入"};
    private String[] sellLabels = {"担保卖出", "融券卖出"};
    /**
     * Icons indexed [theme row][position]: row 0 for BLACK, row 1 for WHITE. Each row must have as
     * many entries as the matching label array, because ButtonListAdapter indexes it by list
     * position.
     */
    private int[][] buyIconIds = {{R.drawable.icon_ptbuy_black, R.drawable.icon_rzbuy_black},
            {R.drawable.icon_ptbuy_white, R.drawable.icon_rzbuy_white}};
    private int[][] sellIconIds = {{R.drawable.icon_ptsell_black, R.drawable.icon_rqsell_black},
            {R.drawable.icon_ptsell_white, R.drawable.icon_rqsell_white}};
    /**
     * decimalLen is the number of price decimals and selects the price button drawables in
     * updatePriceButtons. It starts at 2.
     */
    int decimalLen = 2;
    /**
     * The available quantity from the last order reply, as text. It is "0" when the reply has no
     * rows and null after resetInputs, and while it is null updateAvailableText and every
     * quick-fill button do nothing.
     */
    private String quantityText = "";
    /**
     * Filled by parseOrderInfo from the quote reply. updateTotal uses first as a multiplier, and
     * second is shown as the per-lot share count.
     */
    private final PairHolder inputPair = new PairHolder();
    /**
     * The step found by refreshRatio for the current price, shown under the add and reduce buttons
     * by handler message 3. Every refreshRatio call first resets it to "0", which blanks those
     * labels.
     */
    private String refPrice = "0";
    /**
     * The step the add and reduce buttons apply. Unlike refPrice it is only overwritten when a
     * non-zero step is found, so it keeps the last good step. Those buttons act only when both
     * fields differ from "0".
     */
    private String refAmount = "0";
    /**
     * The theme used by every repaint and adapter in the widget. applyTheme and toggleTheme change
     * it.
     */
    private LookFace theme = LookFace.BLACK;
    /**
     * Read once in init from the app config; applyDisplayMode swaps the small and large buy/sell
     * icons by this value.
     */
    private ScreenSize screenMode = ScreenSize.NORMAL;
    private boolean panelShown = false;
    private boolean keyboardShown = false;
    /**
     * Registered in init for the self-stock add/delete broadcast so the self-stock tab follows
     * changes made elsewhere. release unregisters it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StockBottomFastWidget.this.refreshSelfStockState();
        }
    };
    boolean firstLoad = true;
    /**
     * Holds the latest status query sent by queryEntrustStatus. handleResponse2 only resubmits
     * when a reply belongs to this request.
     */
    private TradeRequest pendingRequest = null;
    private TradeRequest cancelRequest = null;
    private TradeRequest creditRequest = null;
    /**
     * Forwards each reply, timeout or network error to the widget's own handlers. The
     * registRequestListener, removeRequest, sendRequest and setAutoRequest overrides delegate to
     * it.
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
    /**
     * Four message codes: 0 clears the trade identity and reloads accounts, 1 recomputes the
     * amount label, 2 runs sendOrder, and 3 refreshes the price step. The input watchers remove
     * any pending 1 and 3 before posting them again after 500 ms, so a burst of typing triggers
     * one recomputation. The Handler has no explicit Looper, so it runs on the looper of the
     * thread that constructs the widget.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Message 0 drops the trade market, holder and account, shows the tab bar again and
            // hides the trade panel before refreshView runs, so the refresh sees the widget with
            // no trade identity set. contentLayout is null-checked here, but bottomLayout is
            // not, so this message must not arrive before the tab bar exists.
            if (what == 0) {
                StockBottomFastWidget.this.exchangeType = null;
                StockBottomFastWidget.this.shareholderAccount = null;
                StockBottomFastWidget.this.accountCode = null;
                StockBottomFastWidget.this.bottomLayout.setVisibility(View.VISIBLE);
                if (StockBottomFastWidget.this.contentLayout != null) {
                    StockBottomFastWidget.this.contentLayout.setVisibility(View.GONE);
                }
                // Rebuilds the account list and the account labels now that the trade identity is
                // cleared.
                StockBottomFastWidget.this.loadOptions();
            } else if (what == 1) {
                // Recalculates the amount shown under the quantity input
                if (Functions.isBondType(StockBottomFastWidget.this.stockVo.getType()) && AppConfig.isBondAmountEnabled()) {
                    // The branches are tested in order: bond types with the bond amount config,
                    // then special price types in face value mode, then isHkMarket stocks, then
                    // the plain price times quantity. In face value mode the amount is the
                    // quantity converted by toShareCount, so 5 with the unit "手" gives 5000, and
                    // the label appends the face value suffix.
                    if (TradeUtils.isFaceValueMode()) {
                        if (StockBottomFastWidget.this.quantityInput.getText().toString().length() == 0) {
                            StockBottomFastWidget.this.amountText.setVisibility(View.INVISIBLE);
                        } else {
                            StockBottomFastWidget widget = StockBottomFastWidget.this;
                            String amount = widget.toShareCount(widget.quantityInput.getText().toString()).toString();
                            StockBottomFastWidget.this.amountText.setVisibility(View.VISIBLE);
                            StockBottomFastWidget.this.amountText.setText("¥" + amount + "元面额");
                        }
                    } else if (StockBottomFastWidget.this.businessType == 2) {
                        // For businessType 2 the server's fixedPrice replaces the typed price. For
                        // example, fixedPrice 100 and quantity 3 give the product 300 from
                        // Functions.multiply, and a zero fixedPrice or an empty quantity hides the
                        // label.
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
                        // The guards keep an empty field or a lone "." from reaching
                        // Functions.multiply.
                        String amount = Functions.multiply(StockBottomFastWidget.this.priceInput.getText().toString(),
                                StockBottomFastWidget.this.quantityInput.getText().toString()).toString();
                        StockBottomFastWidget.this.amountText.setVisibility(View.VISIBLE);
                        StockBottomFastWidget.this.amountText.setText("¥" + amount);
                    } else {
                        StockBottomFastWidget.this.amountText.setVisibility(View.INVISIBLE);
                    }
                } else if (Functions.isSpecialPriceType(StockBottomFastWidget.this.stockVo.getType()) && TradeUtils.isFaceValueMode()) {
                    // This branch uses calculateAmount, which scales the price by "手" and by the
                    // stock's precision, and then formats the result with 0 decimals for display.
                    if (!StockBottomFastWidget.this.priceInput.getText().toString().equals(".")
                            && StockBottomFastWidget.this.priceInput.length() != 0
                            && StockBottomFastWidget.this.quantityInput.getText().toString().length() != 0) {
                        StockBottomFastWidget widget = StockBottomFastWidget.this;
                        String amount = TradeUtils.formatDecimal(widget.calculateAmount(widget.priceInput.getText().toString(),
                                StockBottomFastWidget.this.quantityInput.getText().toString()).toString(), 0);
                        StockBottomFastWidget.this.amountText.setVisibility(View.VISIBLE);
                        StockBottomFastWidget.this.amountText.setText("¥" + amount);
                    } else {
                        StockBottomFastWidget.this.amountText.setVisibility(View.INVISIBLE);
                    }
                } else if (StockBottomFastWidget.this.isHkMarket()) {
                    // updateTotal takes the amount from inputPair.first as well as the price and
                    // quantity.
                    StockBottomFastWidget.this.updateTotal();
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
                // Sends the available-quantity request for the current price. It is posted by
                // stock info and quote replies and by the price watcher.
                StockBottomFastWidget.this.sendOrder();
            } else if (what == 3) {
                // refreshRatio(0) runs before the reference price fields are written.
                StockBottomFastWidget.this.refreshRatio(0);
                // refreshRatio resets refPrice to "0" first, so an empty price or a price with no
                // matching range clears both labels.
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

    private RelativeLayout accountPopupView;
    private View accountSetLayout;
    private ImageView addAccountIcon;
    private TextView addAccountText;
    private RelativeLayout tradeTypePopupView;
    private ImageView ivBuy;
    private View bottomDivider;
    private TextView changeView;
    private TextView dateView;
    /**
     * The quote request sent instead of the stock info request for isHkMarket stocks. Its reply
     * also runs parseOrderInfo.
     */
    private TradeRequest quoteRequest;
    private RelativeLayout anchorLayout;
    /**
     * The stock info request sent by showPanel and by onResume. Its reply is what sets the trade
     * identity for ordinary stocks.
     */
    private TradeRequest stockInfoRequest = null;
    private TextView priceHintText;
    private TextView tabTextMore;
    private TextView tabTextYj;
    private TextView tabTextRefresh;
    private TextView buyLabel;
    private TextView sellLabel;
    private ImageView buyIcon;
    private ImageView arrowView;
    private ImageView closeView;
    private ImageView downView;
    private PopupWindow confirmPopup;
    private ImageView arrowIcon;
    private ImageView ivSm;
    private View cancelButtonView;
    private LinearLayout accountLayout;
    private TextView dpNameText;
    private RelativeLayout layoutBuySell;
    private RelativeLayout layoutBar3;
    private RelativeLayout buttonBar;
    private RelativeLayout footerLayout;
    private RelativeLayout hfButton;
    private RelativeLayout layoutBar7;
    private RelativeLayout bottomPanel;
    private TextView tabTextBuy;
    private TextView hintView3;
    /**
     * Field 6001 of the buy info reply. isNationalDebtAccount is true only when this is "3" and
     * the config flag is on. resetInputs clears it.
     */
    private String pendingCode;
    private TextView tvLimitUp;
    private TextView downLimitText;
    private Dialog dialog;
    private TextView tvTip;
    private TextView backTip;
    private int availableCount;
    /**
     * Set true by the buy info reply when businessType is 1, field 6001 is "2" and field 1123 is
     * "1". When true and both LOF detail configs are on, the confirm button shows the fund details
     * dialog before the appropriateness check. showPanel clears it.
     */
    private boolean isMarginSell = false;
    private Button btnAction;
    /**
     * The day count supplied by setActualDay. A value of 0 hides the panel label and shows "--" in
     * the confirm dialog.
     */
    private int actualDay;
    private TextView actualDaysView;
    private TextView codeView;
    private TextView confirmCodeView;
    private TextView nameView;
    private TextView actualDayView;
    private LinearLayout addPriceLayout;
    private LinearLayout reducePriceLayout;
    private Button confirmCancelButton;
    private LinearLayout nationalDebtLayout;
    /**
     * Must be true for the confirm button to proceed. showProtocolCheck sets it false when
     * confirmation is required, the check image toggles it, and resetInputs restores true.
     */
    boolean agreementSigned = true;
    private LinearLayout limitUpLayout;
    private LinearLayout llLimitDown;
    private PopupWindow sharePopup;
    private TextView hintTextView;
    /**
     * When true, account numbers are shown through DataUtils.maskExceptLast in the labels and in
     * the popup rows.
     */
    private boolean formatAmount = false;
    private LinearLayout shareLayout;
    private ImageView closeImage;
    private TextView tvAddPrice;
    private TextView tvReducePrice;
    private TextView handNumView;
    private LinearLayout llFunc;
    private boolean protectAccount = false;
    private TextView dpChangeText;
    /**
     * Compared with "手" and "张" by toShareCount and calculateAmount. It starts empty, which makes
     * both methods use their default factors.
     */
    private String quantityUnit = "";
    /**
     * Price-range rows cached by cacheMenuData from depth replies. refreshRatio treats columns 0
     * and 1 as the range bounds and column 2 as the step.
     */
    private String[][] menuItems;
    private LinearLayout quotaLayout;
    private LinearLayout optionLayout;
    private int tradeType = 0;
    /**
     * The last status query. onRequestTimeout shows its non-cancelable dialog only for this
     * request.
     */
    private TradeRequest statusRequest;

    /**
     * Every constructor delegates to init, which inflates and binds only the tab layout.
     */
    public StockBottomFastWidget(Context context) {
        super(context);
        init(context);
    }

    /**
     * Category 10 is set by updateTypeByStock when one of the two board checks passes with
     * isSupportNewThreeBan and isNotCustomVersion.
     */
    private boolean isFullQuota() {
        return this.selectedIndex == 10;
    }

    /**
     * Delegates to Functions.checkTransferWay on the stock's transfer way. The quick-fill code
     * uses it to pick scaleValue over rounding to whole hundreds.
     */
    private boolean isTransferWayEnabled() {
        return Functions.checkTransferWay(this.stockVo.getTransferWay());
    }

    /**
     * Sets the self-stock tab icon and text for the current stock and theme. With grouping and a
     * single group, membership in the selected group picks the delete or add state. With several
     * groups the text is fixed and only the icon shows whether any group holds the stock. Without
     * grouping the plain self-stock list decides. It does nothing before setStockVo, and themes
     * other than BLACK and WHITE are ignored.
     */
    private void refreshSelfStockState() {
        if (this.stockVo == null) {
            return;
        }
        switch (theme) {
            case BLACK:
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
                            this.ivBack.setImageResource(R.drawable.self_stock_multiple_group_contain);
                        } else {
                            this.ivBack.setImageResource(R.drawable.self_stock_multiple_group_black);
                        }
                        this.hintView.setText("自选");
                    }
                } else if (SelfSelectedStockManager.getInstance().isSelfStock(this.stockVo.getCode())) {
                    this.ivBack.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_blackstyle);
                    this.hintView.setText("删自选");
                } else {
                    this.ivBack.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_blackstyle);
                    this.hintView.setText("加自选");
                }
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
                } else if (SelfSelectedStockManager.getInstance().isSelfStock(this.stockVo.getCode())) {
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
     * ivPriceUp and ivPriceDown are the up and down price buttons. Their drawable set depends on
     * both the business type and decimalLen. Four decimals use the "pressed...4" drawables, three
     * use the "...2" drawables, and any other length, including the default of 2, falls through to
     * the plain ones.
     */
    private void updatePriceButtons() {
        // Business types 1, 5, 7, 9 and 12 use the red price buttons, all others the blue ones
        if (this.businessType == 1 || this.businessType == 5 || this.businessType == 7 ||
                this.businessType == 9 || this.businessType == 12) {
            // decimalLen is copied from stockVo by bindStockInfo and updateOrderPanel before this
            // runs, so the drawable set follows the current stock.
            switch (decimalLen) {
                case 4:
                    this.ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_pressed_red4);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_pressed_red4);
                    break;
                case 3:
                    this.ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_red2);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_red2);
                    break;
                default:
                    this.ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_red);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_red);
                    break;
            }
        } else {
            switch (decimalLen) {
                case 4:
                    this.ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_pressed_blue4);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_pressed_blue4);
                    break;
                case 3:
                    this.ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue2);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue2);
                    break;
                default:
                    this.ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue);
                    this.ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue);
                    break;
            }
        }
    }


    /**
     * Asks the server how much can be traded for the open panel. The reply reaches handleResponse
     * as orderRequest and fills quantityText and the available label. The method returns without
     * any message when logged out, when no shareholder account is matched, or when a 1, 5, 7 or 9
     * panel has an empty price.
     */
    private void sendOrder() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if(shareholderAccount == null || accountCode == null){
            return;
        }
        // Sell-side types query without a price, so only these buy-side types require one.
        if ((businessType == 1 || businessType == 5 || businessType == 7 || businessType == 9)
                && priceInput.getText().toString().length() == 0) {
            return;
        }
        TradePacket packet;
        // Types 1 and 5 share packet 11110, and field 1003 falls back to "0" while exchangeType is
        // still unknown.
        if (businessType == 1 || businessType == 5) {
            packet = TradeUtils.createPacket("11110");
            packet.setString("1021", accountCode);
            packet.setString("1019", shareholderAccount);
            packet.setString("1003", exchangeType == null ? "0" : exchangeType);
            // Stock codes carry a two-character market prefix, which is stripped for field 1036
            // throughout the widget.
            packet.setString("1036", stockVo.getCode().substring(2));
            packet.setString("1041", priceInput.getText().toString());
            packet.setString("1078", "0");
            packet.setString("1247", "0");
        } else if (businessType == 2) {
            packet = TradeUtils.createPacket("11146");
            packet.setString("1019", shareholderAccount);
            packet.setString("1036", stockVo.getCode().substring(2));
            packet.setString("1206", "0");
            packet.setString("1277", "1");
        } else if (businessType == 6) {
            packet = TradeUtils.createPacket("12130");
            packet.setString("1019", shareholderAccount);
            packet.setString("1036", stockVo.getCode().substring(2));
            packet.setString("1206", "0");
            packet.setString("1277", "1");
            packet.setString("1026", "2");
        } else if (businessType == 7) {
            packet = TradeUtils.createPacket("12124");
            packet.setString("1021", accountCode);
            packet.setString("1019", shareholderAccount);
            packet.setString("1036", stockVo.getCode().substring(2));
            packet.setString("1041", priceInput.getText().toString());
            packet.setString("1026", "1");
        } else if (businessType == 8) {
            packet = TradeUtils.createPacket("12124");
            packet.setString("1021", accountCode);
            packet.setString("1019", shareholderAccount);
            packet.setString("1036", stockVo.getCode().substring(2));
            packet.setString("1041", priceInput.getText().toString());
            packet.setString("1026", "2");
        } else if (businessType == 9) {
            packet = TradeUtils.createPacket("12124");
            packet.setString("1026","44");
            packet.setString("1021", accountCode);
            packet.setString("1019", shareholderAccount);
            packet.setString("1036", stockVo.getCode().substring(2));
            packet.setString("1041", priceInput.getText().toString());
        } else if (businessType == 10) {
            packet = TradeUtils.createPacket("12124");
            packet.setString("1026","45");
            packet.setString("1021", accountCode);
            packet.setString("1019", shareholderAccount);
            packet.setString("1036", stockVo.getCode().substring(2));
            packet.setString("1041", priceInput.getText().toString());
        } else {
            // Types without their own branch, including 12 and 13, are sent only for isHkMarket
            // stocks. Type 12 sends 1026 "54" and every other type sends "55".
            if (!isHkMarket()) {
                return;
            }
            packet = TradeUtils.createPacket("12124");
            packet.setString("1026", businessType == 12 ? "54" : "55");
            packet.setString("1021", accountCode);
            packet.setString("1019", shareholderAccount);
            packet.setString("1036", stockVo.getCode().substring(2));
            packet.setString("1041", priceInput.getText().toString());
            packet.setString("2315", "3");
        }
        // The request is registered before it is sent, so the reply is routed back through
        // requestAdapter and matched against orderRequest.
        CryptoPacket[] array = new CryptoPacket[1];
        array[0] = new CryptoPacket(packet.getData());
        orderRequest = new TradeRequest(array);
        registRequestListener(orderRequest);
        // 交易连接状态为5时发送，否则按网络异常处理
        if (TradeManager.getInstance().getStatus() == TradeManager.STATUS_CONNECTED) {
            NetworkManager.getInstance().sendRequest(orderRequest);
        } else {
            // Without a connection the error path runs at once. netException only reports for the
            // entrust and status requests, so this query fails silently.
            netException(orderRequest, null);
        }
    }


    /**
     * The isHkMarket variant of requestStockInfo. It first asks for depth rows so that
     * refreshRatio has a step table, using type 1 for Shanghai codes and 0 otherwise, and then
     * sends quote packet 12670.
     */
    private void requestQuoteInfo(){
        requestMarketData(Functions.isShStock(stockVo.getCode()) ? 1 : 0);

        TradePacket packet = TradeUtils.createPacket("12670");
        packet.setString("1036", Functions.stripMarketPrefix(stockVo.getCode()));
        // Field 1021 carries "21" for Shanghai codes and "17" otherwise, and field 6738 repeats
        // the type used for the depth request.
        packet.setString("1021", Functions.isShStock(stockVo.getCode()) ? "21" : "17");
        packet.setInt("6738", Functions.isShStock(stockVo.getCode()) ? 1 : 0);
        packet.setString("2315", "3");

        CryptoPacket[] array = new CryptoPacket[1];
        array[0] = new CryptoPacket(packet.getData());
        quoteRequest = new TradeRequest(array);
        registRequestListener(quoteRequest);
        if (TradeManager.getInstance().getStatus() == TradeManager.STATUS_CONNECTED) {
            NetworkManager.getInstance().sendRequest(quoteRequest);
        } else {
            netException(quoteRequest, null);
        }
    }


    /**
     * Called by showPanel and by onResume when no account is known yet. Ordinary stocks send
     * packet 11102 with the code prefix in field 1003. Its reply sets the trade identity, fills
     * the price and posts message 2.
     */
    private void requestStockInfo() {
        String stockCode = stockVo.getCode().substring(2);
        if (stockCode == null) {
            return;
        }
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // isHkMarket stocks skip 11102 and go through the quote request, whose reply also fills
        // inputPair.
        if(isHkMarket()){
            requestQuoteInfo();
        }else{
            TradePacket packet = TradeUtils.createPacket("11102");
            packet.setString("1003", stockVo.getCode().substring(0, 2));
            packet.setString("1036", stockCode);
            CryptoPacket[] array = new CryptoPacket[1];
            array[0] = new CryptoPacket(packet.getData());
            stockInfoRequest = new TradeRequest(array);
            registRequestListener(stockInfoRequest);
            if (TradeManager.getInstance().getStatus() == TradeManager.STATUS_CONNECTED) {
                NetworkManager.getInstance().sendRequest(stockInfoRequest);
            } else {
                netException(stockInfoRequest, null);
            }
        }
    }


    /**
     * Builds the account popup once, then re-themes it, resizes its list and toggles it on every
     * call. The rows come from accountEntries as last built by loadOptions, and tapping a row runs
     * switchAccount and dismisses the popup.
     */
    private void showAccountPopup() {

        if (accountPopup == null) {
            // 没有创建
            accountPopup = new PopupWindow(context);
            accountPopup.setWidth(LayoutParams.WRAP_CONTENT);
            accountPopup.setHeight(LayoutParams.WRAP_CONTENT);
            accountPopup.setFocusable(true);
            accountPopup.setBackgroundDrawable(new ColorDrawable(0));
            accountPopupView = (RelativeLayout) RelativeLayout.inflate(getContext(),R.layout.fest_trade_accout_pop_layout, null);
            accountListView = (ListView) accountPopupView.findViewById(R.id.trade_title_list);
            accountSetLayout = accountPopupView.findViewById(R.id.entrust_set_layout);

            // Flag 8650 hides the add-account row, and the drop-down offset below leaves out one
            // item height to match.
            if(AppConfig.getFlag() == 8650){
                accountSetLayout.setVisibility(View.GONE);
            }
            addAccountText = (TextView) accountPopupView.findViewById(R.id.trade_entrust_set);
            addAccountIcon = (ImageView) accountPopupView.findViewById(R.id.entrust_add_image);
            accountDivider = accountPopupView.findViewById(R.id.deliver);
            addAccountText.setText("\u6dfb\u52a0\u8d26\u6237");
            addAccountIcon.setVisibility(View.VISIBLE);
            accountAdapter = new AccountAdapter(getContext());
            accountListView.setAdapter(accountAdapter);
            accountPopup.setContentView(accountPopupView);
            accountSetLayout.setOnClickListener(this);

            // Logged in, tapping the current account does nothing and any other row switches
            // through switchAccount(code, type). Logged out, every row starts login with that
            // account preset.
            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    TradeAccount account = TradeManager.getInstance().getCurrentAccount();
                    if (TradeUtils.isLoggedIn()){
                        // Only two cases are handled. When logged in, tapping the current account,
                        // matched by both code and type, does nothing. When logged out, any tap
                        // switches accountEntries.
                        accountEntries.get(position).getName();
                        String code = accountEntries.get(position).getCode();
                        String type = accountEntries.get(position).getAccountType();
                        if (code.equals(account.getAccount()) && type.equals(""+account.getAccountType())) {
                            //点击与当前账号相同，就不进行处理。
                        }else{
                            switchAccount(false, type, code);
                        }
                    }else{
                        accountEntries.get(position).getName();
                        String code = accountEntries.get(position).getCode();
                        String type = accountEntries.get(position).getAccountType();
                        switchAccount(false, type, code);
                    }

                    if (accountPopup.isShowing()) {
                        accountPopup.dismiss();
                    }

                }
            });
        }

        // Under flag 8650 the add account row is hidden, so with no accountEntries there would be
        // nothing to show.
        if (AppConfig.getFlag() == 8650 && accountEntries.size() == 0) {
            return;
        }
        accountListView.invalidate();
        // The list shows at most five rows and scrolls past that. For example, 8 accountEntries with an
        // item height of 48 give a list height of 5 × 48 = 240.
        int contentValue = accountAdapter.getCount();
        // Caps the visible rows at five, so eight entries with a 48 px item height give a 240 px
        // list that scrolls.
        if (contentValue > 5) {
            contentValue = 5;
        }
        // 是否显示分割线
        if(contentValue == 0){
            accountDivider.setVisibility(View.GONE);
        }else{
            accountDivider.setVisibility(View.VISIBLE);
        }

        switch (theme) {
        case BLACK:
            accountListView.setDivider(new ColorDrawable(getResources().getColor(R.color.trade_list_pressed)));
            accountDivider.setBackgroundResource(R.color.trade_list_pressed);
            accountListView.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
            accountPopupView.setBackgroundResource(R.drawable.popshow_bg_black);
            break;
        case WHITE:
            accountListView.setDivider(new ColorDrawable(getResources().getColor(R.color.theme_white_stock_bottom_divide_line4)));
            accountDivider.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line4);
            accountListView.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
            accountPopupView.setBackgroundResource(R.drawable.popshow_bg_white);

            break;
        default:
            break;
        }

        // Tapping the anchor while the popup is showing closes it; otherwise the list height is
        // set before the popup is shown.
        if (accountPopup.isShowing()) {
            accountPopup.dismiss();
        } else {
            accountListView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_height) * (contentValue);

            // The popup opens above the anchor, lifted by the list height plus four thirds of an
            // item. With a 48 px item and three rows, flag 8650 gives −144 − 64 = −208 px, and
            // otherwise the add row adds 48 for −256 px.
            if(AppConfig.getFlag() == 8650){
                accountPopup.showAsDropDown(anchorLayout, 0, -accountListView.getLayoutParams().height - ((int) getResources().getDimension(R.dimen.item_height)/3)*4);
            }else{
                accountPopup.showAsDropDown(anchorLayout, 0,-accountListView.getLayoutParams().height - (int) getResources().getDimension(R.dimen.item_height)-((int) getResources().getDimension(R.dimen.item_height)/3)*4);
            }

        }
    }


    /**
     * The popup for the tradeType 1 buy tap, built once and placed above buyButton. Logged out,
     * its rows open trade windows 17 or 3; logged in, they open panel 5 or 7 inside the widget.
     */
    private void showTradeTypePopup() {
        if (tradeTypePopup == null) {
            tradeTypePopup = new PopupWindow(context);
            tradeTypePopup.setWidth(LayoutParams.WRAP_CONTENT);
            tradeTypePopup.setHeight(LayoutParams.WRAP_CONTENT);
            tradeTypePopup.setFocusable(true);
            tradeTypePopup.setBackgroundDrawable(new ColorDrawable(0));

            tradeTypePopupView = (RelativeLayout) RelativeLayout.inflate(getContext(),R.layout.fest_trade_buyorsell_pop_layout, null);
            tradeTypeList = (ListView) tradeTypePopupView.findViewById(R.id.trade_list);
            tradeTypeList.setDivider(null);

            tradeTypeAdapter = new ButtonListAdapter(context);
            tradeTypeAdapter.setLabels(buyLabels);
            tradeTypeAdapter.setImages(buyIconIds);
            tradeTypeList.setAdapter(tradeTypeAdapter);
            tradeTypePopup.setContentView(tradeTypePopupView);

            tradeTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // Positions follow the order of buyLabels and buyIconIds, so those arrays and
                    // these checks must change together.
                    if (!TradeUtils.isLoggedIn()){
                        if(position == 0){
                            TradeUtils.openTrade(context,stockVo.getType(), stockVo.getCode().substring(2), null, 17);
                        }else if(position == 1){
                            TradeUtils.openTrade(context,stockVo.getType(), stockVo.getCode().substring(2), null, 3);
                        }
                    }else{
                        if (position == 0) {
                            showPanel(5);
                        } else if (position == 1) {
                            showPanel(7);
                        }
                    }

                    if (tradeTypePopup.isShowing()){
                        tradeTypePopup.dismiss();
                    }

                }
            });
        }

        switch (theme) {
        case BLACK:
            tradeTypeList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
            tradeTypePopupView.setBackgroundResource(R.drawable.popshow_bg_black);
            break;
        case WHITE:
            tradeTypeList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
            tradeTypePopupView.setBackgroundResource(R.drawable.popshow_bg_white);
            break;
        default:
            break;
        }
        if (tradeTypePopup.isShowing()){
            tradeTypePopup.dismiss();
        }else{
            // The height is fixed by the label count, so two labels with a 48 px item make a 96 px
            // list.
            int contentValue = buyLabels.length;
            tradeTypeList.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_height) * (contentValue);
            // 弹出框相对买卖按钮水平居中
            int contentWidth = (tradeTypeList.getLayoutParams().width - buyButton.getWidth()) / 2;
            // If the list is 300 px wide and the button 100 px, (300 − 100) / 2 = 100, and the
            // popup starts 100 px left of the button. Lifting it by the list height plus four
            // thirds of an item places it above the tab bar.
            tradeTypePopup.showAsDropDown(buyButton, -contentWidth,
                    -tradeTypeList.getLayoutParams().height - ((int) getResources().getDimension(R.dimen.item_height)/3)*4);
        }
    }


    /**
     * NORMAL shows the small buy/sell icons with their texts and hides the big icons; LARGE does
     * the reverse. Any other screen size leaves visibility unchanged.
     */
    private void applyDisplayMode() {
        switch (screenMode) {
            case NORMAL:
                closeIcon.setVisibility(View.GONE);
                ivLargeB.setVisibility(View.GONE);
                ivBuy.setVisibility(View.VISIBLE);
                tabTextBuy.setVisibility(View.VISIBLE);
                buyIcon.setVisibility(View.VISIBLE);
                hintView3.setVisibility(View.VISIBLE);
                break;
            // In the bound views, closeIcon is the big buy icon, ivLargeB the big sell icon,
            // buyIcon the small sell icon and hintView3 the sell text.
            case LARGE:
                closeIcon.setVisibility(View.VISIBLE);
                ivLargeB.setVisibility(View.VISIBLE);
                ivBuy.setVisibility(View.GONE);
                tabTextBuy.setVisibility(View.GONE);
                buyIcon.setVisibility(View.GONE);
                hintView3.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Recolours every tab text, icon and tab background for the current theme. It touches only
     * views bound by bindViews, so it works before the order panel exists.
     */
    private void applyThemeColors() {
        switch (theme) {
            case BLACK:
                dpNameText.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                tabTextBuy.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                hintView3.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                priceHintText.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                tabTextMore.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                accountNameView.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_account_name_text));
                tabTextYj.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                tabTextRefresh.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                buyLabel.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                sellLabel.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                dateView.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                ivBuy.setImageResource(R.drawable.img_fest_trade_buy);
                buyIcon.setImageResource(R.drawable.img_fest_trade_sell);
                arrowView.setImageResource(R.drawable.img_fest_trade_cancel);
                closeView.setImageResource(R.drawable.img_fest_more_black);

                // The switch icon is made visible in both themes.
                ivSwitch.setVisibility(View.VISIBLE);
                ivSwitch.setImageResource(R.drawable.switch_black);

                downView.setImageResource(R.drawable.stockchart_bottom_tab_warning_blackstyle);
                ivRefresh.setImageResource(R.drawable.stockchart_bottom_tab_refresh_blackstyle);
                backView.setImageResource(R.drawable.stockchart_bottom_tab_hf_blackstyle);
                arrowIcon.setImageResource(R.drawable.stockchart_bottom_tab_share_blackstyle);
                ivSm.setImageResource(R.drawable.stockchart_bottom_tab_disclaimer_blackstyle);
                accountLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                buyButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                layoutBuySell.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                cancelButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                layoutBar3.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                buttonBar.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                headerLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                footerLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                hfButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                layoutBar7.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                bottomPanel.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                bottomDivider.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line1);
                divideLine2.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line2);
                cancelButtonView.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line3);
                break;
            case WHITE:
                dpNameText.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                tabTextBuy.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                hintView3.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                priceHintText.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                tabTextMore.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                accountNameView.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_account_name_text));
                tabTextYj.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                tabTextRefresh.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                buyLabel.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                sellLabel.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                dateView.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                ivBuy.setImageResource(R.drawable.img_fest_trade_buy_white);
                buyIcon.setImageResource(R.drawable.img_fest_trade_sell_white);
                arrowView.setImageResource(R.drawable.img_fest_trade_cancel_white);
                closeView.setImageResource(R.drawable.img_fest_more_white);

                ivSwitch.setVisibility(View.VISIBLE);
                ivSwitch.setImageResource(R.drawable.switch_black);

                downView.setImageResource(R.drawable.stockchart_bottom_tab_warning_whitestyle);
                ivRefresh.setImageResource(R.drawable.stockchart_bottom_tab_refresh_whitestyle);
                backView.setImageResource(R.drawable.stockchart_bottom_tab_hf_whitestyle);
                arrowIcon.setImageResource(R.drawable.stockchart_bottom_tab_share_whitestyle);
                ivSm.setImageResource(R.drawable.stockchart_bottom_tab_disclaimer_whitestyle);

                accountLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                buyButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                layoutBuySell.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                cancelButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                layoutBar3.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                buttonBar.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                headerLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                footerLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                hfButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                layoutBar7.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                bottomPanel.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                bottomDivider.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line1);
                divideLine2.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line2);
                cancelButtonView.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line3);
                break;
            default:
                break;
        }
    }


    /**
     * Builds the more popup, kept in confirmPopup, on first use and toggles it on every call.
     * initMoreMenuIcons runs only at that first build, so the items are fixed from then on. Taps
     * are dispatched by comparing item text with the literals and resource strings used here.
     */
    private void showMoreMenu() // 显示更多菜单
    {

        if (confirmPopup == null) {
            confirmPopup = new PopupWindow(context);
            confirmPopup.setWidth(LayoutParams.WRAP_CONTENT);
            confirmPopup.setHeight(LayoutParams.WRAP_CONTENT);
            confirmPopup.setFocusable(true); // 设置PopupWindow可获得焦点
            confirmPopup.setBackgroundDrawable(new ColorDrawable(0x000000));

            moreMenuLayout = (RelativeLayout) RelativeLayout.inflate(getContext(),
                    R.layout.fest_trade_buyorsell_pop_layout, null);
            moreList = (ListView) moreMenuLayout.findViewById(R.id.trade_list);
            moreList.setDivider(null);

            // Must run before the adapter is created, because it produces both moreMenuItems and
            // the icon table the adapter reads.
            initMoreMenuIcons();

            moreAdapter = new ButtonListAdapter(context);
            moreAdapter.setLabels(moreMenuItems);
            moreAdapter.setImages(moreMenuIcons);
            moreList.setAdapter(this.moreAdapter);
            confirmPopup.setContentView(moreMenuLayout);

            moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // These two items are compared with literals, and the others with resource
                    // strings, so the string array must contain matching texts.
                    if (moreMenuItems[position].equals("分享")) {
                        toggleSharePopup();
                    } else if (moreMenuItems[position].equals("预警")) {
                        openMessageWarn();
                    } else if (moreMenuItems[position].equals(context.getResources().getString(
                            R.string.stock_bottom_more_menu_xzzg))) {
                        String url;
                        if (AppConfig.getFlag() == 8646) { // 定制版本从配置读取诊股地址
                            // The JSON config is read from preferences and, if absent, loaded from
                            // an asset and cached back. A parse failure leaves the URL empty, and
                            // that empty URL is still passed to StockNavigator.
                            AppPreferences appP = AppPreferences.getInstance(context);
                            String xyzgUrl = appP.getString("CD_PUBLIC_OBJECT");
                            if (TextUtils.isEmpty(xyzgUrl)) {
                                try {
                                    xyzgUrl = Functions.readString(context.getAssets()
                                            .open("8646_WebService.txt"));
                                    appP.putString("CD_PUBLIC_OBJECT", xyzgUrl);
                                } catch (IOException e) {
                                    Functions.printException(e);
                                }
                            }
                            try {
                                url = new JSONObject(xyzgUrl).getString("CDZQDiagnosisStockURL") + "&CDZQCODE=" + stockVo.getCode();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                url = "";
                            }
                        } else {
                            url = "http://diagnosis.example/index.php?c=robot&DZHSPECIAL=36&a=index&stock=" + stockVo.getCode();
                        }
                        StockNavigator.openUrl(url, context, null, null);
                    } else if (moreMenuItems[position].equals("添至桌面")) {
                        Functions.addToDesktop(context, stockVo);
                    } else if (moreMenuItems[position].equals("换肤")) {
                        toggleTheme();
                    } else if(moreMenuItems[position].equals(getResources().getString(R.string.stock_bottom_more_cssz))){
                        openKlineIndicatorSetting();
                    } else if(moreMenuItems[position].equals(getResources().getString(R.string.stock_bottom_more_dpsz))){
                        // This item needs a trade session: logged in, it redirects with funcId
                        // 10070 and the stock details; logged out, it starts login.
                        if (TradeUtils.isLoggedIn()) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("funcId", "10070");
                            bundle.putString("stockCode", stockVo.getCode());
                            bundle.putString("stockName", stockVo.getName());
                            bundle.putString("stockMarket", stockVo.getMarketType() + "");
                            intent.putExtras(bundle);
                            RedirectUtil.resolveIntent(new RedirectServiceData(context, intent,
                                    5019));
                        } else {
                            TradeUtils.startLogin(context, 0);
                        }
                    }
                    if (confirmPopup.isShowing()) {
                        confirmPopup.dismiss();
                    }
                }
            });
        }

        switch (theme) {
            case BLACK:
                moreList.setSelector(getResources().getDrawable(
                        R.drawable.bg_fest_trade_menu_tab_menu_black));
                moreMenuLayout.setBackgroundResource(R.drawable.popshow_bg_black);
                break;
            case WHITE:
                moreList.setSelector(getResources().getDrawable(
                        R.drawable.bg_fest_trade_menu_tab_menu_white));
                moreMenuLayout.setBackgroundResource(R.drawable.popshow_bg_white);
                break;
        }

        if (confirmPopup.isShowing()) {
            confirmPopup.dismiss();
        } else {
            // The list is as tall as all the items, so six items at 48 px give 288 px with no
            // scrolling.
            moreList.getLayoutParams().height = (int) this.getResources().getDimension(
                    R.dimen.item_height)
                    * moreMenuItems.length;
            // The popup is centred on the more tab the same way the buy popup is centred on its
            // button.
            int left = moreList.getLayoutParams().width - buttonBar.getWidth();
            left = left / 2;

            confirmPopup.showAsDropDown(buttonBar, -left, -(moreList.getLayoutParams().height)
                    - ((int) (this.getResources().getDimension(R.dimen.item_height)) / 3 * 4));
        }
    }


    /**
     * The popup for the tradeType 1 sell tap, anchored on the sell tab, layoutBuySell. Its
     * structure matches showTradeTypePopup, using sellLabels and sellIconIds.
     */
    private void showBuySellMenu() { // 显示买卖菜单
        if (buySellPopup == null) {
            buySellPopup = new PopupWindow(context);
            buySellPopup.setWidth(LayoutParams.WRAP_CONTENT);
            buySellPopup.setHeight(LayoutParams.WRAP_CONTENT);
            buySellPopup.setFocusable(true); // 设置PopupWindow可获得焦点
            buySellPopup.setBackgroundDrawable(new ColorDrawable(0x000000));

            buySellLayout = (RelativeLayout) RelativeLayout.inflate(getContext(),
                    R.layout.fest_trade_buyorsell_pop_layout, null);
            buySellList = (ListView) buySellLayout.findViewById(R.id.trade_list);
            buySellList.setDivider(null);

            buySellAdapter = new ButtonListAdapter(context);
            buySellAdapter.setLabels(sellLabels);
            buySellAdapter.setImages(sellIconIds);
            buySellList.setAdapter(buySellAdapter);

            buySellPopup.setContentView(buySellLayout);

            buySellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Logged out, position 0 opens trade window 18 and position 1 opens window 4,
                    // both with the code without its prefix.
                    if (!TradeUtils.isLoggedIn()) {
                        if (position == 0) {
                            TradeUtils
                                    .openTrade(context, stockVo.getType(), stockVo
                                            .getCode().substring(2), null, 18);
                        } else if (position == 1) {
                            TradeUtils
                                    .openTrade(context, stockVo.getType(), stockVo
                                            .getCode().substring(2), null, 4);
                        }
                    } else {
                        // When already logged in, entry 0 shows panel 6 and entry 1 shows panel 8
                        // inside this widget. Positions follow the order of sellLabels and
                        // sellIconIds.
                        if (position == 0) {
                            showPanel(6);
                        } else if (position == 1) {
                            showPanel(8);
                        }

                    }
                    if (buySellPopup.isShowing()) {
                        buySellPopup.dismiss();
                    }
                }
            });

        }

        switch (theme) {
            case BLACK:
                buySellList.setSelector(getResources().getDrawable(
                        R.drawable.bg_fest_trade_menu_tab_menu_black));
                buySellLayout.setBackgroundResource(R.drawable.popshow_bg_black);
                break;
            case WHITE:
                buySellList.setSelector(getResources().getDrawable(
                        R.drawable.bg_fest_trade_menu_tab_menu_white));
                buySellLayout.setBackgroundResource(R.drawable.popshow_bg_white);
                break;
        }

        if (buySellPopup.isShowing()) {
            buySellPopup.dismiss();
        } else {
            buySellList.getLayoutParams().height = (int) this.getResources().getDimension(
                    R.dimen.item_height)
                    * sellLabels.length;
            // Centres the popup over the sell tab: half of the width difference is used as the
            // left shift.
            int left = buySellList.getLayoutParams().width - layoutBuySell.getWidth();
            left = left / 2;
            buySellPopup.showAsDropDown(layoutBuySell, -left, -(buySellList.getLayoutParams().height)
                    - ((int) (this.getResources().getDimension(R.dimen.item_height)) / 3 * 4));
        }

    }


    /**
     * Only flag 8682 makes this false. updateTypeByStock needs it true to reach category 10.
     */
    private boolean isNotCustomVersion() { //不是定制版本
        return AppConfig.getFlag() != 8682;
    }


    /**
     * Built once and reused. It is shown while an account switch is running, and onAccountChanged,
     * onAccountChangeFailed and the session-check failure all cancel it.
     */
    private Dialog getChangingAccountDialog() {
        if (changingAccountDialog == null) {
            changingAccountDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            changingAccountDialog.setContentView(R.layout.trade_relogin_dialog);
            changingAccountDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            changingAccountDialog.setCancelable(true);
        }
        return changingAccountDialog;
    }


    /**
     * Keeps the system keyboard from opening for the field, so that KeyboardHelper's keyboard is
     * the only input. The reflection path tries two setter names, because the one taking a boolean
     * differs between platform versions.
     */
    private void setInputType(final EditText editText) {
        // On API 10 and below, input type 0 is the only way used here to suppress the keyboard.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(0);
        } else {
            // Soft input mode 3 is the always-hidden state, applied to the window of the current
            // activity.
            AppContext.getInstance().getCurrentActivity().getWindow().setSoftInputMode(3);
            Method method = null;
            try {
                method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            } catch (Exception e) {
                try {
                    method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                } catch (NoSuchMethodException ignored) {
                    // neither method exists; falls back to setInputType below
                }
            }
            // If neither setter exists or the call throws, input type 0 is set instead.
            if (method != null) {
                method.setAccessible(false);
                try {
                    method.invoke(editText, false);
                } catch (Exception e) {
                    editText.setInputType(0);
                }
            } else {
                editText.setInputType(0);
            }
        }
    }


    /**
     * Every key event is reported to BackgroundTimer through resume before normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BackgroundTimer.getInstance(this.context).resume();
        return super.dispatchKeyEvent(event);
    }


    /**
     * Touches are reported to BackgroundTimer the same way as keys.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BackgroundTimer.getInstance(this.context).resume();
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Dispatches on which stored request this reply belongs to, so only the latest request of each
     * kind is handled. A reply to an older request skips the chain and reaches only the entrust
     * check and handleResponse2. A null response is dropped before anything else.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (response == null) {
            return;
        }
        int i;
        // The stock info reply sets exchangeType from field 1021 and writes it into stockVo, so
        // later quote formatting sees the market.
        if (request == this.stockInfoRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp, this.context)) {
                TradePacket pk = TradePacket.parse(cp.getPayload());
                if (!pk.isOk()) {
                    return;
                }
                this.exchangeType = pk.getString(0, "1021");
                this.stockVo.setMarket(this.exchangeType);
                // The arrow style is chosen here, rather than in bindStockInfo, because
                // businessType 2 depends on exchangeType, which is only known after this reply.
                if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(this.stockVo.getType())) {
                    if (!TradeUtils.isPriceStepMode()) {
                        if (this.businessType == 2) {
                            if (TextUtils.equals(this.exchangeType, "3")) {
                                updatePriceArrows(35);
                            } else {
                                updatePriceArrows(31);
                            }
                        } else {
                            updatePriceButtons();
                        }
                    }
                }

                String code = pk.getString(0, "1021");
                // Only the 1 and 2 panels and the 5 to 8 panels ask for buy info, sending the
                // market code as the account type.
                if (isNormalOrderMode() || isCreditMode()) {
                    requestBuyInfo(code);
                }
                if (TradeUtils.accounts != null) {
                    boolean found = false;
                    // 按市场查找股东账号，优先取标记为"1"的一项
                    for (i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                        // Scanning from the last row, the first match whose third column is "1"
                        // wins and stops the loop. Without such a row, the earliest matching row
                        // wins because later hits overwrite. For example, rows (1, A, null), (1,
                        // B, null), (1, C, "1") give C, and without C they give A.
                        if (TradeUtils.accounts[i][0].equals(code)) {
                            if (TradeUtils.accounts[i][2] == null || !TradeUtils.accounts[i][2].equals("1")) {
                                this.accountCode = TradeUtils.accounts[i][0];
                                this.shareholderAccount = TradeUtils.accounts[i][1];
                                found = true;
                            } else {
                                this.accountCode = TradeUtils.accounts[i][0];
                                this.shareholderAccount = TradeUtils.accounts[i][1];
                                found = true;
                                break;
                            }
                        }
                    }
                    // 市场"22"未找到账号时改用市场"3"的账号
                    if (!found && ("22".equals(this.exchangeType))) {
                        for (int j = (TradeUtils.accounts.length - 1); j >= 0; j--) {
                            if ("3".equals(TradeUtils.accounts[j][0])) {
                                if (TradeUtils.accounts[j][2] == null || !TradeUtils.accounts[j][2].equals("1")) {
                                    this.accountCode = TradeUtils.accounts[j][0];
                                    this.shareholderAccount = TradeUtils.accounts[j][1];
                                } else {
                                    this.accountCode = TradeUtils.accounts[j][0];
                                    this.shareholderAccount = TradeUtils.accounts[j][1];
                                    break;
                                }
                            }
                        }
                    }
                }

                // The six reply prices are read before the 8661 override and the limit display
                // below can replace them.
                String buyPrice = pk.getString(0, "1156");
                String buyHint = pk.getString(0, "1167");
                String sellPrice = pk.getString(0, "1178");
                String sellHint = pk.getString(0, "1181");
                String maxPrice = pk.getString(0, "1172");
                String minPrice = pk.getString(0, "1173");
                // Under flag 8661, local quote arrays replace the server prices. mData2939
                // supplies the decimals (index 1), the limits (4 and 5) and the sell price (3),
                // and the middle of the deals array supplies the buy prices. For example, a
                // 10-element deals array gives index 5 for buyPrice and index 3 for buyHint.
                if (AppConfig.getFlag() == 8661 && stockVo != null) {
                    int digits = 2;
                    if (stockVo.getmData2939() != null && stockVo.getmData2939().length > 5) {
                        digits = stockVo.getmData2939()[1];
                        maxPrice = formatPrice(stockVo.getmData2939()[4], digits);
                        minPrice = formatPrice(stockVo.getmData2939()[5], digits);
                        sellPrice = formatPrice(stockVo.getmData2939()[3], digits);
                    }
                    if (stockVo.get2940DealsData() != null && stockVo.get2940DealsData().length > 4) {
                        buyPrice = formatPrice(
                                stockVo.get2940DealsData()[stockVo.get2940DealsData().length / 2],
                                digits);
                        buyHint = formatPrice(
                                stockVo.get2940DealsData()[stockVo.get2940DealsData().length / 2 - 2],
                                digits);
                        sellHint = formatPrice(
                                stockVo.getZxj(), digits);
                    }
                }
                // For exchangeType "22" any non-empty limit is shown, even zero; elsewhere a zero
                // limit shows as "--". The limit buttons ignore "--", so a zero limit cannot be
                // copied into the price.
                if (isSpecialSubType()) {
                    if (TextUtils.isEmpty(maxPrice)) {
                        this.tvLimitUp.setText("--");
                    } else {
                        this.tvLimitUp.setText(maxPrice);
                    }
                    if (TextUtils.isEmpty(minPrice)) {
                        this.downLimitText.setText("--");
                    } else {
                        this.downLimitText.setText(minPrice);
                    }
                } else {
                    if (TextUtils.isEmpty(maxPrice)
                            || DataUtils.parseDoubleSafe(maxPrice) == 0.0) {
                        this.tvLimitUp.setText("--");
                    } else {
                        this.tvLimitUp.setText(maxPrice);
                    }
                    if (TextUtils.isEmpty(minPrice)
                            || DataUtils.parseDoubleSafe(minPrice) == 0.0) {
                        this.downLimitText.setText("--");
                    } else {
                        this.downLimitText.setText(minPrice);
                    }
                }
                // Arguments are passed by position, so setPriceText uses field 1167, then 1181,
                // then 1178 on buy-side panels, and field 1156, then 1181, then 1178 otherwise.
                setPriceText(buyPrice, buyHint, sellPrice, sellHint);
                // When no row matched, the first account row is used, or with no rows an empty
                // holder with the market code, so sendOrder and submitEntrust are never blocked at
                // this point.
                if (this.shareholderAccount == null) {
                    if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
                        this.shareholderAccount = "";
                        this.accountCode = code;
                    } else {
                        this.shareholderAccount = TradeUtils.accounts[0][1];
                        this.accountCode = TradeUtils.accounts[0][0];
                    }
                }
                // Message 2 runs sendOrder on the handler, now that the account and price are
                // filled.
                this.handler.sendEmptyMessage(2);
            }
        } else if (request == this.quoteRequest) {
            // The quote reply sets the account the same way as above but without the fallback for
            // market "22", and it also runs parseOrderInfo.
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp, this.context)) {
                TradePacket pk = TradePacket.parse(cp.getPayload());
                if (!pk.isOk()) {
                    return;
                }
                this.exchangeType = pk.getString(0, "1021");
                this.stockVo.setMarket(this.exchangeType);
                // Field 1021 is read again as the market code for the account search.
                String code = pk.getString(0, "1021");
                if (TradeUtils.accounts != null) {
                    for (i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                        if (TradeUtils.accounts[i][0].equals(code)) {
                            if (TradeUtils.accounts[i][2] == null || !TradeUtils.accounts[i][2].equals("1")) {
                                this.accountCode = TradeUtils.accounts[i][0];
                                this.shareholderAccount = TradeUtils.accounts[i][1];
                            } else {
                                this.accountCode = TradeUtils.accounts[i][0];
                                this.shareholderAccount = TradeUtils.accounts[i][1];
                                break;
                            }
                        }
                    }
                }
                // Must run before updateTotal can show anything, because it fills inputPair.first.
                parseOrderInfo(pk);
                String buyPrice = pk.getString(0, "1156");
                String buyHint = pk.getString(0, "1167");
                String sellPrice = pk.getString(0, "1178");
                String sellHint = pk.getString(0, "1181");
                setPriceText(buyPrice, buyHint, sellPrice, sellHint);
                // When the reply's prices were all empty or zero, setPriceText left the field
                // empty, and local quote data is tried instead, with the same array indexes as the
                // 8661 branch.
                if (TextUtils.isEmpty(this.priceInput.getText().toString())) {
                    int[] array = this.stockVo.get2940DealsData();
                    int digits = 2;
                    if (this.stockVo.getmData2939() != null && this.stockVo.getmData2939().length > 5) {
                        digits = this.stockVo.getmData2939()[1];
                        sellPrice = formatPrice(this.stockVo.getmData2939()[3],
                                digits);
                    }
                    if (array != null && array.length > 4) {
                        buyPrice = formatPrice(array[array.length / 2], digits);
                        buyHint = formatPrice(array[array.length / 2 - 2],
                                digits);
                        sellHint = formatPrice(stockVo.getZxj(), digits);
                    }
                    setPriceText(buyPrice, buyHint, sellPrice, sellHint);
                }
                if (this.shareholderAccount == null) {
                    if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
                        this.shareholderAccount = "";
                        this.accountCode = code;
                    } else {
                        this.shareholderAccount = TradeUtils.accounts[0][1];
                        this.accountCode = TradeUtils.accounts[0][0];
                    }
                }
                this.handler.sendEmptyMessage(2);
            }
        } else if (request == this.depthRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp, this.context)) {
                TradePacket pk = TradePacket.parse(cp.getPayload());
                if (!pk.isOk()) {
                    return;
                }
                int menuID = (Integer) request.getTag();
                this.callCount++;
                cacheMenuData(pk, menuID);
            }
        } else if (request == this.orderRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp, this.context)) {
                TradePacket pk = TradePacket.parse(cp.getPayload());
                if (!pk.isOk()) {
                    return;
                }
                // A reply with no rows means nothing can be traded, so the quick-fill buttons will
                // fill "0".
                if (pk.getRowCount() == 0) {
                    this.quantityText = "0";
                } else {
                    if (this.businessType == 1
                            || this.businessType == 2
                            || this.businessType == 5
                            || this.businessType == 6) {
                        this.quantityText = pk.getString(0, "1061");
                    } else if (this.businessType == 8
                            || this.businessType == 7
                            || this.businessType == 9
                            || this.businessType == 10
                            || this.businessType == 13
                            || this.businessType == 12) {
                        this.quantityText = pk.getString(0, "1462");
                    }
                }
                // For a businessType 2 sell of an isNationalDebt stock, the reply also carries the
                // fixed price used by message 1 and the unit text.
                if (businessType == 2 && Functions.isNationalDebt(stockVo.getType())) {
                    fixedPrice = pk.getInt(0, "6211");
                    extraInfo = Functions.nonNull(pk.getString(0, "6203"));
                }
                updateAvailableText();
            }
        } else if (request == this.buyInfoRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp, this.context)) {
                TradePacket pk = TradePacket.parse(cp.getPayload());
                // Field 6001 is stored for every businessType, while the margin check below
                // applies only to type 1.
                pendingCode = Functions.nonNull(pk.getString(0, "6001"));
                if (businessType == 1) {
                    String stockTypeID = Functions.nonNull(pk.getString(0, "6001"));
                    String ssxz = Functions.nonNull(pk.getString(0, "1123"));
                    isMarginSell = "2".equals(stockTypeID) && "1".equals(ssxz);
                }
                extraInfo = Functions.nonNull(pk.getString(0, "6203"));
                updateAvailableText();
            }
        }
        // This is a separate test, not part of the chain above, because the entrust reply needs
        // its own dialogs.
        if (request == this.entrustRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp,
                    this.context)) {
                final TradePacket pk = TradePacket.parse(cp.getPayload());
                // A failed packet goes to TradeUtils.showErrorDialog; an accepted one goes to
                // either the warning dialog or the contract dialog.
                if (pk.isOk()) {
                    // Under this flag the reply goes to the result dialog; handleResponse2 is
                    // skipped.
                    if (AppConfig.getFlag() == 8677) {
                        showDialogResult(pk);
                        return;
                    }
                    // A non-null message in field 1208 is a warning that needs a second
                    // confirmation. Its sure button resends the packet kept as the request tag
                    // through submitEntrust, which marks it as a resend.
                    String errMsg = pk.getString(0, "1208");
                    if (errMsg != null) {
                        // The dialog is inflated once and reused, and only its text and button
                        // colours change per reply.
                        if (this.backDialog == null) {
                            this.backDialog = new Dialog(this.context);
                            View view = LayoutInflater.from(this.context)
                                    .inflate(
                                            R.layout.fest_trade_entrust_backinfo_dialog,
                                            null);
                            this.backDialog
                                    .requestWindowFeature(Window.FEATURE_NO_TITLE);
                            this.backDialog.getWindow().setContentView(view);
                            this.backTip = (TextView) view
                                    .findViewById(R.id.tv_tip);
                            this.backSureButton = (Button) view
                                    .findViewById(R.id.btn_sure);
                            this.backCancelButton = (Button) view
                                    .findViewById(R.id.btn_cancel);
                            this.backSureButton
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            StockBottomFastWidget.this
                                                    .submitEntrust(
                                                            (TradePacket) StockBottomFastWidget.this.entrustRequest
                                                                    .getTag(),
                                                            null);
                                            if (StockBottomFastWidget.this.backDialog
                                                    .isShowing()) {
                                                StockBottomFastWidget.this.backDialog
                                                        .dismiss();
                                            }
                                        }
                                    });
                            this.backCancelButton
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (StockBottomFastWidget.this.backDialog
                                                    .isShowing()) {
                                                StockBottomFastWidget.this.backDialog
                                                        .dismiss();
                                            }
                                        }
                                    });
                        }
                        // The colour follows businessType: the same buy-side set as elsewhere gets
                        // the buy background, and every other type the sell background.
                        if (this.businessType == 1
                                || this.businessType == 5
                                || this.businessType == 7
                                || this.businessType == 9) {
                            this.backSureButton
                                    .setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
                            this.backSureButton
                                    .setTextColor(getResources()
                                            .getColorStateList(
                                                    R.color.wt_button_buy_text_color));
                        } else {
                            this.backSureButton
                                    .setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
                            this.backSureButton
                                    .setTextColor(getResources()
                                            .getColorStateList(
                                                    R.color.wt_button_sell_text_color));
                        }
                        this.backTip.setText(errMsg);
                        this.backDialog.show();
                        return;
                    }
                    // The contract number from field 1042 is shown in a second reusable dialog.
                    String cont_no = pk.getString(0, "1042");
                    // This dialog reuses the warning layout, hides the sure button and turns the
                    // cancel button into the single OK button.
                    if (this.dialog == null) {
                        this.dialog = new Dialog(this.context);
                        View customView;
                        customView = LayoutInflater.from(this.context).inflate(
                                R.layout.fest_trade_entrust_backinfo_dialog,
                                null);
                        this.dialog
                                .requestWindowFeature(Window.FEATURE_NO_TITLE);
                        this.dialog.getWindow().setContentView(customView);
                        this.tvTip = (TextView) customView
                                .findViewById(R.id.tv_tip);
                        this.tipSureButton = (Button) customView
                                .findViewById(R.id.btn_sure);
                        this.btnEntrust = (Button) customView
                                .findViewById(R.id.btn_cancel);
                        this.tipSureButton.setVisibility(View.GONE);
                        this.btnEntrust.setText("确定");
                        this.btnEntrust
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (StockBottomFastWidget.this.dialog
                                                .isShowing()) {
                                            StockBottomFastWidget.this.dialog
                                                    .dismiss();
                                        }
                                    }
                                });
                    }
                    this.tvTip.setText("委托请求提交成功。合同号为：" + cont_no);
                    this.dialog.show();
                } else {
                    // The context is cast to Activity for the error dialog, so the widget must be
                    // created with an Activity context.
                    TradeUtils.showErrorDialog(pk.getValue("6274"), (Activity) this.context, pk);
                }
            }
        }
        // Every reply that is not dropped earlier reaches handleResponse2, which acts only on
        // pendingRequest.
        handleResponse2(request, response);
    }


    /**
     * Only an entrust timeout shows a toast. onRequestTimeout then shows a dialog only for the
     * status query, so other timeouts are silent.
     */
    @Override
    public void handleTimeout(NetRequest request) {
        if (request == this.entrustRequest) {
            showToast("委托请求超时，请至当日委托查询界面查看是否提交成功。");
        }
        onRequestTimeout(request);
    }


    /**
     * Senders also call this directly when the trade connection is down, passing a null exception.
     */
    @Override
    public void netException(NetRequest request, Exception e) {
        if (request == this.entrustRequest) {
            showToast("委托请求异常，请至当日委托查询界面查看是否提交成功。");
        }
        onRequestTimeout(request);
    }


    /**
     * A single handler serves the tabs, the order panel buttons, the account popup's add row and
     * the share rows. Each branch is chosen by view id, and most branches read stockVo.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the index block toggles the index chart in dpIndexWidget.
        if (id == R.id.ll_dpindex) {
            this.dpIndexWidget.toggleIndex();
        } else if (id == R.id.trade_account_layout) {
            showAccountPopup();
        } else if (id == R.id.entrust_set_layout) {
            switchAccount(true, null, null);
            if (this.accountPopup.isShowing()) {
                this.accountPopup.dismiss();
            }
        } else if (id == R.id.btn_buy) {
            if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 1) {
                if (isFullQuota() || isEntrustModeSell() || isHkMarket()) {
                    showCreditWarning(id);
                } else {
                    showTradeTypePopup();
                }
            } else if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
                if (isFullQuota() || isEntrustModeSell()) {
                    showPanel(9);
                } else if (Functions.isSpecialMarket(this.stockVo.getMarketType())) {
                    showPanel(12);
                } else {
                    showPanel(1);
                }
            } else if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 2) {
                showOptionWarning(id);
            } else if ((AppConfig.useNormalTradeEntry() && isFullQuota()) || isEntrustModeSell()) {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 0);
            } else if (!isFullQuota() && !isEntrustModeSell()) {
                int tradeWinType = 0;
                if (isHkMarket()) {
                    if (Functions.isShanghaiCode(this.stockVo.getCode())) {
                        tradeWinType = 53;
                    } else {
                        tradeWinType = 55;
                    }
                }
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, tradeWinType);
            } else {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 34);
            }
        } else if (id == R.id.btn_sell) {
            if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 1) {
                if (isFullQuota() || isEntrustModeSell() || isHkMarket()) {
                    showCreditWarning(id);
                } else {
                    showBuySellMenu();
                }
            } else if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
                if (isFullQuota() || isEntrustModeSell()) {
                    showPanel(10);
                } else if (Functions.isSpecialMarket(this.stockVo.getMarketType())) {
                    showPanel(13);
                } else {
                    showPanel(2);
                }
            } else if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 2) {
                showOptionWarning(id);
            } else if ((AppConfig.useNormalTradeEntry() && isFullQuota()) || isEntrustModeSell()) {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 1);
            } else if (isFullQuota()) {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 35);
            } else if (isHkMarket()) {
                int sellType;
                if (Functions.isShanghaiCode(this.stockVo.getCode())) {
                    sellType = 54;
                } else {
                    sellType = 56;
                }
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, sellType);
            } else {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 1);
            }
        } else if (id == R.id.btn_cancel) {
            if (isFullQuota() && !AppConfig.useNormalTradeEntry()) {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 36);
            } else {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 2);
            }
        } else if (id == R.id.img_close) {
            hideTradeView();
        } else if (id == R.id.img_price_down) {
            // An empty price leaves the down button without effect.
            if (this.priceInput.getText().toString() != null && !this.priceInput.getText().toString().equals("")) {
                double dPrice = DrawUtils.parseDoubleSafe(this.priceInput.getText().toString());
                // National debt steps depend on the price mode: 0.005 with three-decimal prices,
                // 0.005 or 0.001 for businessType 2 by exchangeType "3", otherwise one tick of
                // decimalLen.
                if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(this.stockVo.getType())) {
                    if (TradeUtils.useThreeDecimals()) {
                        if (dPrice > 0.0d) {
                            // Results at or below zero become "0". For example, 0.003 − 0.005
                            // formats as −0.002 and gives "0", while 1.100 gives "1.095".
                            float price = Functions.parseFloat(DrawUtils.formatNumber(dPrice - 0.005d, "0.000"));
                            this.priceInput.setText(!(price <= 0.0f) ? "" + price : "0");
                        } else {
                            this.priceInput.setText("0");
                        }
                    } else if (this.businessType == 2) {
                        if (dPrice > 0.0d) {
                            if (TextUtils.equals(this.exchangeType, "3")) {
                                float price = Functions.parseFloat(DrawUtils.formatNumber(dPrice - 0.005d, "0.000"));
                                this.priceInput.setText(!(price <= 0.0f) ? "" + price : "0");
                            } else {
                                float price = Functions.parseFloat(DrawUtils.formatNumber(dPrice - 0.001d, "0.000"));
                                this.priceInput.setText(!(price <= 0.0f) ? "" + price : "0");
                            }
                        } else {
                            this.priceInput.setText("0");
                        }
                    } else if (dPrice > 0.001d && this.decimalLen == 3) {
                        this.priceInput.setText(DrawUtils.formatNumber(dPrice - 0.001d, "0.000"));
                    } else if (dPrice > 0.01d && this.decimalLen == 2) {
                        this.priceInput.setText(DrawUtils.formatNumber(dPrice - 0.01d, "0.00"));
                    } else {
                        this.priceInput.setText("0");
                    }
                } else if (Functions.isFundStock(this.stockVo) && TradeUtils.useThreeDecimals()) {
                    if (dPrice > 0.0d) {
                        float price = Functions.parseFloat(DrawUtils.formatNumber(dPrice - 0.001d, "0.000"));
                        this.priceInput.setText(Functions.formatDecimal(!(price <= 0.0f) ? "" + price : "0", 3, new int[0]));
                    } else {
                        this.priceInput.setText("0");
                    }
                } else if (dPrice > 0.001d && this.decimalLen == 4) {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice - 1.0E-4d, "0.0000"));
                } else if (dPrice > 0.001d && this.decimalLen == 3) {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice - 0.001d, "0.000"));
                } else if (dPrice > 0.01d && this.decimalLen == 2) {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice - 0.01d, "0.00"));
                } else {
                    this.priceInput.setText("0");
                }
            }
        } else if (id == R.id.img_price_up) {
            // With a price present, the step is added and the result formatted to the step's
            // decimals, for example 9.99 + 0.01 gives "10.00".
            if (this.priceInput.getText().toString() != null && !this.priceInput.getText().toString().equals("")) {
                double dPrice2 = DrawUtils.parseDoubleSafe(this.priceInput.getText().toString());
                if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(this.stockVo.getType())) {
                    if (TradeUtils.useThreeDecimals()) {
                        this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.005d, "0.000"));
                    } else if (this.businessType == 2) {
                        if (TextUtils.equals(this.exchangeType, "3")) {
                            this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.005d, "0.000"));
                        } else {
                            this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.001d, "0.000"));
                        }
                    } else if (this.decimalLen == 3) {
                        this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.001d, "0.000"));
                    } else {
                        this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.01d, "0.00"));
                    }
                } else if (Functions.isFundStock(this.stockVo) && TradeUtils.useThreeDecimals()) {
                    this.priceInput.setText(Functions.formatDecimal(DrawUtils.formatNumber(dPrice2 + 0.001d, "0.000"), 3, new int[0]));
                } else if (this.decimalLen == 4) {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 1.0E-4d, "0.0000"));
                } else if (this.decimalLen == 3) {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.001d, "0.000"));
                } else {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.01d, "0.00"));
                }
            } else if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(this.stockVo.getType())) {
                if (TradeUtils.useThreeDecimals()) {
                    this.priceInput.setText("0.005");
                } else if (this.businessType == 2) {
                    if (TextUtils.equals(this.exchangeType, "3")) {
                        this.priceInput.setText("0.005");
                    } else {
                        this.priceInput.setText("0.001");
                    }
                } else if (this.decimalLen == 3) {
                    this.priceInput.setText("0.001");
                } else {
                    this.priceInput.setText("0.01");
                }
            } else if (Functions.isFundStock(this.stockVo) && TradeUtils.useThreeDecimals()) {
                this.priceInput.setText("0.001");
            } else if (this.decimalLen == 4) {
                this.priceInput.setText("1.0E-4");
            } else if (this.decimalLen == 3) {
                this.priceInput.setText("0.001");
            } else {
                this.priceInput.setText("0.01");
            }
        } else if (id == R.id.ll_add_price) {
            // The ratio buttons only act once refPrice and refAmount have been set away from
            // "0"; an empty or "--" price field counts as 0.
            if (!this.refPrice.equals("0") && !this.refAmount.equals("0")) {
                String refPriceStr = "0";
                if (!(this.priceInput.getText().toString().equals("") || this.priceInput.getText().toString().equals("--"))) {
                    refPriceStr = this.priceInput.getText().toString();
                }
                // Mode 1 picks the step of the range whose lower bound equals the price when the
                // price sits on a boundary.
                refreshRatio(1);
                // With price 10.00 and step 0.01 the result is 10.01. An empty or "--" field
                // starts from 0, so one tap gives 0.01.
                String refPriceStr2 = sumDecimal(refPriceStr, this.refAmount).toString();
                this.priceInput.setText(refPriceStr2);
                this.priceInput.setSelection(refPriceStr2.length());
            }
        } else if (id == R.id.ll_reduce_price) {
            if (!this.refPrice.equals("0") && !this.refAmount.equals("0")) {
                String refPriceStr = "0";
                if (!(this.priceInput.getText().toString().equals("") || this.priceInput.getText().toString().equals("--"))) {
                    refPriceStr = this.priceInput.getText().toString();
                }
                // Mode 2 picks the step of the range below when the price sits on a boundary, so
                // stepping down from a boundary uses the finer step.
                refreshRatio(2);
                // For example, 10.00 − 0.01 gives 9.99.
                String refPriceStr2 = subtractPrices(refPriceStr, this.refAmount).toString();
                // A negative result is shown as zero
                String newPrice = "0";
                if (!(Float.parseFloat(refPriceStr2) < 0.0f)) {
                    newPrice = refPriceStr2;
                }
                this.priceInput.setText(newPrice);
                this.priceInput.setSelection(newPrice.length());
            }
        } else if (id == R.id.ll_zt) {
            if (!(this.tvLimitUp.getText().toString().equals("") || this.tvLimitUp.getText().toString().equals("--"))) {
                // Fund and bond stocks in three-decimal mode are reformatted to three decimals
                // before they are copied.
                if ((!Functions.isFundStock(this.stockVo) && !Functions.isBondStock(this.stockVo)) || !TradeUtils.useThreeDecimals()) {
                    this.priceInput.setText(this.tvLimitUp.getText().toString());
                    this.priceInput.setSelection(this.tvLimitUp.getText().toString().length());
                } else {
                    this.priceInput.setText(Functions.formatDecimal(this.tvLimitUp.getText().toString(), 3, new int[0]));
                    this.priceInput.setSelection(this.priceInput.getText().toString().length());
                }
            }
        } else if (id == R.id.ll_dt) {
            if (!(this.downLimitText.getText().toString().equals("") || this.downLimitText.getText().toString().equals("--"))) {
                if ((!Functions.isFundStock(this.stockVo) && !Functions.isBondStock(this.stockVo)) || !TradeUtils.useThreeDecimals()) {
                    this.priceInput.setText(this.downLimitText.getText().toString());
                    this.priceInput.setSelection(this.downLimitText.getText().toString().length());
                } else {
                    this.priceInput.setText(Functions.formatDecimal(this.downLimitText.getText().toString(), 3, new int[0]));
                    this.priceInput.setSelection(this.priceInput.getText().toString().length());
                }
            }
        } else if (id == R.id.btn_qc) {
            if (this.quantityText != null && !this.quantityText.equals("")) {
                // This test comes first, so a category 10 or 11 stock with a transfer way copies
                // the exact amount, whatever businessType is.
                if (isSpecialSubType() || ((isFullQuota() || isEntrustModeSell()) && isTransferWayEnabled())) {
                    this.quantityInput.setText(this.quantityText);
                } else if (this.businessType == 2 || this.businessType == 6 || this.businessType == 10) {
                    this.quantityInput.setText(this.quantityText);
                } else if (!TextUtils.isEmpty(this.quantityText) && !TextUtils.equals(this.quantityText, "--")) {
                    try {
                        // A non-numeric quantityText, such as the server's own text, is logged and
                        // leaves the input unchanged.
                        int iCount = Integer.parseInt(this.quantityText);
                        this.quantityInput.setText("" + (iCount / 100) * 100);
                    } catch (Exception ex) {
                        FileLogger.logException("StockBottomFastWidget", ex);
                    }
                }
            }
        } else if (id == R.id.btn_bc) {
            if (this.quantityText != null && !this.quantityText.equals("")) {
                int quantity = DataUtils.parseIntSafe(this.quantityText);
                if (isSpecialSubType()) {
                    this.quantityInput.setText("" + scaleVolume(quantity, 2));
                } else if ((isFullQuota() || isEntrustModeSell()) && isTransferWayEnabled()) {
                    this.quantityInput.setText("" + scaleValue(quantity, 2));
                } else {
                    this.quantityInput.setText("" + (quantity / 200) * 100);
                }
            }
        } else if (id == R.id.btn_sc) {
            if (this.quantityText != null && !this.quantityText.equals("")) {
                int quantity = DataUtils.parseIntSafe(this.quantityText);
                if (isSpecialSubType()) {
                    this.quantityInput.setText("" + scaleVolume(quantity, 3));
                } else if ((isFullQuota() || isEntrustModeSell()) && isTransferWayEnabled()) {
                    this.quantityInput.setText("" + scaleValue(quantity, 3));
                } else {
                    // Integer division leaves 0 for quantities below 300, so the field receives
                    // "0".
                    this.quantityInput.setText("" + (quantity / 300) * 100);
                }
            }
        } else if (id == R.id.btn_entrust) {
            showEntrustConfirmDialog();
        } else if (id == R.id.btn_zx) {
            if (AppConfig.isSelfGrouping()) {
                if (SelfGroupManager.getInstance().isSingleGroup()) {
                    if (SelfGroupManager.getInstance().isStockInSelectedGroup(this.stockVo.getCode())) {
                        SelfGroupManager.getInstance().removeStock(this.stockVo.getCode());
                        showCustomToast("删除自选股成功");
                    } else {
                        // A full single group blocks adding and only shows the limit toast.
                        if (SelfGroupManager.getInstance().isSingleGroupFull()) {
                            showToast(getResources().getString(R.string.self_group_first_max_tip));
                        } else {
                            SelfGroupManager.getInstance().addStock(this.stockVo.getCode(), this.stockVo.getName());
                            showCustomToast("加入自选股成功");
                        }
                    }
                    refreshSelfStockState();
                } else {
                    SelfGroupStockManage.start(getContext(), this.stockVo.getCode(), this.stockVo.getName());
                }
            } else {
                if (SelfSelectedStockManager.getInstance().isSelfStock(this.stockVo.getCode())) {
                    SelfSelectedStockManager.getInstance().removeSelfStock(this.stockVo.getCode());
                    showCustomToast("删除自选股成功");
                } else if (SelfSelectedStockManager.getInstance().addSelfStock(this.stockVo.getCode(), this.stockVo.getName())) {
                    showCustomToast("加入自选股成功");
                }
                refreshSelfStockState();
            }
        } else if (id == R.id.btn_more) {
            showMoreMenu();
        } else if (id == R.id.btn_yj) {
            openMessageWarn();
        } else if (id == R.id.btn_refresh) {
            // Refreshing is left to the screen's listener; the widget itself sends nothing.
            if (this.actionListener != null) {
                this.actionListener.onAction();
            }
        } else if (id == R.id.btn_share) {
            toggleSharePopup();
        } else if (id == R.id.btn_hf) {
            toggleTheme();
        } else if (id == R.id.btn_sm) {
            new HkNoticeDialog(getContext()).show();
        } else if (id == R.id.shareWeixing) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("friend", false);
            bundle.putBoolean("current", true);
            intent.putExtras(bundle);
            RedirectUtil.resolveIntent(new RedirectServiceData(this.context, intent, 5037));
        } else if (id == R.id.sharePengyou) {
            Intent intent2 = new Intent();
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("friend", true);
            bundle2.putBoolean("current", true);
            intent2.putExtras(bundle2);
            RedirectUtil.resolveIntent(new RedirectServiceData(this.context, intent2, 5037));
        } else if (id != R.id.shareWeiBo && id == R.id.cancelView) {
            toggleSharePopup();
        }
    }


    /**
     * Clears the background listener so that BackgroundTimer no longer posts message 0 to a
     * detached widget.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BackgroundTimer.getInstance(getContext()).setBackgroundListener((BackgroundTimer.BackgroundListener) null);
    }


    /**
     * Request bookkeeping is delegated to requestAdapter, whose callbacks forward to
     * handleResponse, handleTimeout and netException.
     */
    @Override
    public void registRequestListener(NetRequest request) {
        this.requestAdapter.registRequestListener(request);
    }


    @Override
    public void removeRequest(NetRequest request) {
        this.requestAdapter.removeRequest(request);
    }


    @Override
    public void sendRequest(NetRequest request) {
        this.requestAdapter.sendRequest(request);
    }


    /**
     * Kept for bindStockInfo and the confirm dialog; it is not reset when the stock changes.
     */
    public void setActualDay(int day) {
        this.actualDay = day;
    }


    @Override
    public void setAutoRequest(NetRequest request) {
        this.requestAdapter.setAutoRequest(request);
    }


    public void setChangeFaceListener(ChangeFaceListener l) {
        this.changeFaceListener = l;
    }


    public void setRefreshListener(ActionListener l) {
        this.actionListener = l;
    }


    /**
     * Switches to a new stock: closes the order panel, shows the tab bar, clears the trade
     * identity, refreshes the self-stock tab, and rebuilds the tab set through updateTypeByStock.
     * bottomLayout is bound in init, so this may be called before the panel exists.
     */
    public void setStockVo(StockVo stockVo) {
        if (contentLayout != null) {
            contentLayout.setVisibility(GONE);
        }
        if (contentLayout != null && contentLayout.getVisibility() == VISIBLE) {
            if (itemListener != null) {
                itemListener.onStateChanged(false);
            }
        }
        bottomLayout.setVisibility(View.VISIBLE);
        this.stockVo = stockVo;
        if (Functions.isNationalDebtStock(stockVo.getType(), this.stockVo.getMarketType())) {
            AppConfig.isSupportNationalDebt();
        }
        // Clearing accountCode and shareholderAccount here makes the confirm dialog show the "no
        // shareholder account matched" toast until they are set again.
        this.exchangeType = this.accountCode = this.shareholderAccount = null;
        // The self-stock tab depends on the new code, so it is refreshed here instead of waiting
        // for a broadcast.
        refreshSelfStockState();
        // Rebuilding the tab set also reloads accounts and re-registers or clears the background
        // listener for the new category.
        updateTypeByStock();
    }


    /**
     * Checks the stock's market type, so it needs stockVo set.
     */
    private boolean isHkMarket() {
        return Functions.isHkMarket(this.stockVo.getMarketType());
    }


    /**
     * The four businessType values that the quantity and buy-info code treat as one group.
     */
    private boolean isCreditMode() {
        return this.businessType == 5 || this.businessType == 6 || this.businessType == 7 || this.businessType == 8;
    }


    /**
     * Types 1 and 2 request buy info after the stock info reply, together with the credit group.
     */
    private boolean isNormalOrderMode() {
        return this.businessType == 1 || this.businessType == 2;
    }


    /**
     * exchangeType "22" makes the limit display accept zero and the quick-fill use scaleVolume.
     */
    private boolean isSpecialSubType() {
        return "22".equals(this.exchangeType);
    }


    /**
     * True only when the kcbkzz tip config is on and the buy info reply's field 6001 was "3"; it
     * stays false before that reply.
     */
    private boolean isNationalDebtAccount() {
        return AppConfig.isSupportKcbkzzTip() && Functions.safeString(this.pendingCode).equals("3");
    }


    /**
     * Category 11 is set by updateTypeByStock for non-special stocks with a "BJ" code prefix or
     * the matching extended status.
     */
    private boolean isEntrustModeSell() {
        return this.selectedIndex == 11;
    }


    /**
     * Sets the listener that receives the panel open and close states.
     */
    public void setTradeViewShowState(CheckedListener listener) {
        this.itemListener = listener;
    }


    /** Whether the order panel is open. */
    private boolean isExpanded() {
        return this.contentLayout != null && this.contentLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * Reports the close first, binds the panel on first use so contentLayout exists, then swaps
     * the panel for the tab bar.
     */
    private void hideTradeView() {
        if (this.itemListener != null) {
            this.itemListener.onStateChanged(false);
        }
        if (this.contentLayout == null) {
            initViews(this.rootLayout);
        }
        this.contentLayout.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Fills the panel header and restyles the panel for businessType. showPanel calls it after
     * resetInputs, so the step buttons that resetInputs hid can be shown again here for types 12
     * and 13.
     */
    private void bindStockInfo() {
        this.nameView.setText(this.stockVo.getName());
        this.codeView.setText(this.stockVo.getCode().substring(2));
        // The day label appears only for isNationalDebtType stocks with a non-zero actualDay and
        // the national debt config.
        if (!Functions.isNationalDebtType(this.stockVo.getType()) || this.actualDay == 0 || !AppConfig.isSupportNationalDebt()) {
            this.actualDayView.setVisibility(GONE);
        } else {
            this.actualDayView.setVisibility(VISIBLE);
            this.actualDayView.setText("实际占款天数:" + this.actualDay + "天");
        }
        // decimalLen must be copied before the arrow choice below, because updatePriceButtons
        // reads it.
        this.decimalLen = this.stockVo.getmDecimalLen();
        if (this.businessType == 1 || this.businessType == 5 || this.businessType == 7 || this.businessType == 9 || this.businessType == 12) {
            this.amountText.setBackgroundResource(R.color.fest_trade_need_captial_buy);
            this.priceInput.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.quantityInput.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.btnEntrust.setBackgroundResource(R.drawable.wt_button_buy);
            this.btnEntrust.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
        } else {
            this.amountText.setBackgroundResource(R.color.fest_trade_need_captial_sell);
            this.priceInput.setBackgroundResource(R.drawable.wt_et_frame_blue);
            this.quantityInput.setBackgroundResource(R.drawable.wt_et_frame_blue);
            this.btnEntrust.setBackgroundResource(R.drawable.wt_button_sell);
            this.btnEntrust.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
        }
        // Arrow style 35 or 31 is passed to updatePriceArrows. For businessType 2 it depends on
        // exchangeType, which may still be null here and is set again when the stock info reply
        // arrives.
        if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebtType(this.stockVo.getType())) {
            if (TradeUtils.isSpecialMode()) {
                updatePriceArrows(35);
            } else if (this.businessType == 2) {
                if (TextUtils.equals(this.exchangeType, "3")) {
                    updatePriceArrows(35);
                } else {
                    updatePriceArrows(31);
                }
            } else {
                updatePriceButtons();
            }
        } else if (Functions.isSpecialBond(this.stockVo) && TradeUtils.isSpecialMode()) {
            updatePriceArrows(31);
        } else {
            updatePriceButtons();
        }
        // Only the 12 and 13 panels use the add and reduce step buttons, coloured by side.
        if (this.businessType == 12) {
            this.addPriceLayout.setVisibility(VISIBLE);
            this.reducePriceLayout.setVisibility(VISIBLE);
            this.addPriceLayout.setBackgroundResource(R.drawable.wt_button_buy);
            this.reducePriceLayout.setBackgroundResource(R.drawable.wt_button_buy);
        }
        if (this.businessType == 13) {
            this.addPriceLayout.setVisibility(VISIBLE);
            this.reducePriceLayout.setVisibility(VISIBLE);
            this.addPriceLayout.setBackgroundResource(R.drawable.wt_button_sell);
            this.reducePriceLayout.setBackgroundResource(R.drawable.wt_button_sell);
        }
        // The button text covers types 1, 2, 5 to 10, 12 and 13, and any other type keeps the
        // previous text.
        if (this.businessType == 1 || this.businessType == 9 || this.businessType == 12) {
            this.btnEntrust.setText("买入");
        } else if (this.businessType == 2 || this.businessType == 10 || this.businessType == 13) {
            this.btnEntrust.setText("卖出");
        } else if (this.businessType == 6) {
            this.btnEntrust.setText("担保卖出");
        } else if (this.businessType == 5) {
            this.btnEntrust.setText("担保买入");
        } else if (this.businessType == 8) {
            this.btnEntrust.setText("融券卖出");
        } else if (this.businessType == 7) {
            this.btnEntrust.setText("融资买入");
        }
    }


    /**
     * Opens the indicator settings screen through the widget's context.
     */
    private void openKlineIndicatorSetting() {
        Intent intent = new Intent();
        intent.setClass(this.context, SettingKlineIndicator.class);
        this.context.startActivity(intent);
    }


    /**
     * Works on the current activity from AppContext and hides the input by priceInput's window
     * token. The quantity field gains focus in the same window, so one token serves both fields.
     */
    private void hideSoftInput() {
        com.android.dazhihui.push.AppContext.getInstance().getCurrentActivity().getWindow().setSoftInputMode(3);
        ((InputMethodManager) com.android.dazhihui.push.AppContext.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.priceInput.getWindowToken(), 0);
    }


    /**
     * Loads the more-menu texts, drops the dpsz entry in two cases, and builds a 2 × n icon table.
     * The entry is dropped for a stock outside SH and SZ under flag 8662, or whenever the
     * isSupportYoupin resource is false, because && binds tighter than ||.
     */
    private void initMoreMenuIcons() {
        this.moreMenuItems = getResources().getStringArray(R.array.stock_bottom_more_menu);
        if (!(this.stockVo.getMarketType() == Functions.MARKET_SH || this.stockVo.getMarketType() == Functions.MARKET_SZ) && AppConfig.getFlag() == 8662 || !getResources().getBoolean(R.bool.isSupportYoupin)) {
            int j;
            boolean hasItem = false;
            for (j = 0; j < this.moreMenuItems.length; j++) {
                if (this.moreMenuItems[j].equals(getResources().getString(R.string.stock_bottom_more_dpsz))) {
                    hasItem = true;
                }
            }
            if (hasItem) {
                // The copy is one element shorter than the original, so the dpsz text is expected
                // to appear at most once.
                String[] arr = new String[(this.moreMenuItems.length - 1)];
                int index = 0;
                for (j = 0; j < this.moreMenuItems.length; j++) {
                    if (!this.moreMenuItems[j].equals(getResources().getString(R.string.stock_bottom_more_dpsz))) {
                        arr[index] = this.moreMenuItems[j];
                        index++;
                    }
                }
                this.moreMenuItems = arr;
            }
        }
        // Array.newInstance creates int[2][n]. An item with no matching text keeps icon id 0 in
        // both rows.
        this.moreMenuIcons = (int[][]) Array.newInstance(Integer.TYPE, new int[]{2, this.moreMenuItems.length});
        int k = 0;
        while (k < this.moreMenuItems.length) {
            if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_menu_share))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_share_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_share_white;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_menu_yujing))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_yujing_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_yujing_white;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_menu_xzzg))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_robot_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_robot_white;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_menu_tzzm))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_tjzzm_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_tjzzm_white;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_menu_hf))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_hf_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_hf_white;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_cssz))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_cssz_light;
                this.moreMenuIcons[1][k] = R.drawable.icon_cssz_light;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_dpsz))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_set_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_set_white;
            }
            k++;
        }
    }


    /**
     * Validates the account and both inputs with a toast, builds the confirm dialog once, and then
     * refills it on every call. The confirm button checks agreementSigned, then the LOF details
     * path, and otherwise calls checkAppropriateness(null).
     */
    private void showEntrustConfirmDialog() {
        // The account test comes first, so right after setStockVo this toast appears even when
        // both fields are filled.
        if (this.shareholderAccount == null || this.accountCode == null) {
            showToast("未匹配到股东账号，无法进行交易。");
        } else if (this.quantityInput.getText().toString().length() == 0 || this.priceInput.getText().toString().length() == 0) {
            showToast("委托价格跟数量必须全部填写。");
        } else {
            String title;
            String code;
            // Views and listeners are bound only on the first call, and later calls just refill
            // the texts.
            if (this.confirmDialog == null) {
                this.confirmDialog = new Dialog(this.context);
                View view = LayoutInflater.from(this.context).inflate(R.layout.fest_trade_entrust_confirm_dialog, null);
                // Feature id 1 is Window.FEATURE_NO_TITLE and must be requested before the content
                // view is set.
                this.confirmDialog.requestWindowFeature(1);
                this.confirmDialog.getWindow().setContentView(view);
                this.confirmTitleView = (TextView) view.findViewById(R.id.tv_title);
                this.confirmAccountView = (TextView) view.findViewById(R.id.tv_account);
                this.confirmNameView = (TextView) view.findViewById(R.id.tv_stockname);
                this.confirmCodeView = (TextView) view.findViewById(R.id.tv_stockcode);
                this.confirmCountView = (TextView) view.findViewById(R.id.tv_count);
                this.confirmPriceView = (TextView) view.findViewById(R.id.tv_price);
                this.actualDaysView = (TextView) view.findViewById(R.id.tv_actual_day);
                this.btnAction = (Button) view.findViewById(R.id.btn_entrust);
                this.confirmCancelButton = (Button) view.findViewById(R.id.btn_cancel);
                this.nationalDebtLayout = (LinearLayout) view.findViewById(R.id.lay_nationalDebt);
                this.confirmHintView = (TextView) view.findViewById(R.id.tv_hint);
                this.chartContainer = (FrameLayout) view.findViewById(R.id.flInsideContent);
                this.btnAction.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        if (!StockBottomFastWidget.this.agreementSigned) {
                            StockBottomFastWidget.this.showTipDialog("提示", "请阅读协议并打勾");
                        } else if (StockBottomFastWidget.this.isMarginSell && AppConfig.isSupportLofFundDetails() && AppConfig.isSupportGeneralEntrustLofFundDetails() && StockBottomFastWidget.this.businessType == 1) {
                            if (StockBottomFastWidget.this.appropriatenessDialog == null) {
                                StockBottomFastWidget.this.appropriatenessDialog = new LofFundDetailsDialog((Activity) StockBottomFastWidget.this.context);
                            }
                            StockBottomFastWidget.this.appropriatenessDialog.showDetailsDialog(StockBottomFastWidget.this.nameView.getText().toString(), StockBottomFastWidget.this.codeView.getText().toString(), new ConfirmDialog.ConfirmListener() {
                                public void onListener() {
                                    AppropriatenessFlow.getInstance().startWithFields(StockBottomFastWidget.this.codeView.getText().toString(), StockBottomFastWidget.this.nameView.getText().toString(), "1", "1", StockBottomFastWidget.this.accountCode, ConstantsSec.channelType, ConstantsSec.productType);
                                    StockBottomFastWidget.this.checkAppropriateness("1");
                                }
                            });
                        } else {
                            StockBottomFastWidget.this.checkAppropriateness(null);
                        }
                    }
                });
                this.confirmCancelButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        StockBottomFastWidget.this.confirmDialog.dismiss();
                    }
                });
            }
            // For types 1 and 5 with isNationalDebtAccount, getAgreementInfo returns either a
            // non-empty String, shown as a hint, or a four-element array. The array holds the
            // title, the content or URL, the URL flag, and the confirm-required flag, and it goes
            // to showProtocolCheck.
            if ((this.businessType == 1 || this.businessType == 5) && isNationalDebtAccount()) {
                Object o = TradeUtils.getAgreementInfo(com.android.dazhihui.push.AppContext.getInstance().getCurrentActivity());
                if (!(o instanceof String) || TextUtils.isEmpty((String) o)) {
                    String[] codes;
                    // Any other result leaves chartContainer and the hint as the previous showing
                    // left them.
                    if (o instanceof String[]) {
                        codes = (String[]) o;
                        if (codes.length == 4) {
                            this.nationalDebtCode = codes[0];
                            this.nationalDebtName = codes[1];
                            this.nationalDebtFlag = codes[2].equals("1");
                            this.nationalDebtConfirmed = codes[3].equals("1");
                            showProtocolCheck(this.chartContainer);
                        }
                    }
                } else {
                    code = (String) o;
                    this.confirmHintView.setVisibility(VISIBLE);
                    this.confirmHintView.setText(code);
                }
            } else {
                this.chartContainer.setVisibility(GONE);
                this.confirmHintView.setVisibility(GONE);
            }
            this.confirmAccountView.setText(this.shareholderAccount);
            this.confirmNameView.setText(this.stockVo.getName());
            this.confirmCodeView.setText(this.stockVo.getCode().substring(2));
            this.confirmCountView.setText(this.quantityInput.getText().toString());
            this.confirmPriceView.setText(this.priceInput.getText().toString());
            // The day row appears for isNationalDebtStock stocks when the config supports it, and
            // shows "--" when actualDay is 0.
            if (Functions.isNationalDebtStock(this.stockVo.getType(), this.stockVo.getMarketType()) && AppConfig.isSupportNationalDebt()) {
                this.nationalDebtLayout.setVisibility(VISIBLE);
                this.actualDaysView.setText(new StringBuilder().append(this.actualDay == 0 ? "--" : Integer.valueOf(this.actualDay)).append("天").toString());
            } else {
                this.nationalDebtLayout.setVisibility(GONE);
            }
            // Types without a case, such as 0, get an empty title and empty button text.
            if (this.businessType == 1 || this.businessType == 9 || this.businessType == 12) {
                title = "委托买入确认";
                code = "确认买入";
            } else if (this.businessType == 2 || this.businessType == 10 || this.businessType == 13) {
                title = "委托卖出确认";
                code = "确认卖出";
            } else if (this.businessType == 5) {
                title = "担保品买入确认";
                code = "确认买入";
            } else if (this.businessType == 6) {
                title = "担保品卖出确认";
                code = "确认卖出";
            } else if (this.businessType == 7) {
                title = "融资买入确认";
                code = "确认买入";
            } else if (this.businessType == 8) {
                title = "融券卖出确认";
                code = "确认卖出";
            } else {
                code = "";
                title = "";
            }
            if (this.businessType == 1 || this.businessType == 5 || this.businessType == 7 || this.businessType == 9 || this.businessType == 12) {
                this.btnAction.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
                this.btnAction.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            } else {
                this.btnAction.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
                this.btnAction.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            }
            this.confirmTitleView.setText(title);
            this.btnAction.setText(code);
            this.confirmDialog.show();
        }
    }


    /**
     * The logged-in switch to another row. It refreshes TradeManager and, when an account with the
     * same code and type is found, shows the changing dialog and switches through
     * requestWithAccountCheck, with the result arriving in onAccountChanged or
     * onAccountChangeFailed. Otherwise it presets the account in TradeManager's arguments and
     * starts login.
     */
    private void switchAccount(String code, String type) {
        if (TextUtils.isEmpty(code)) return;
        // Refreshing first makes getAccounts reflect the current login.
        TradeManager.getInstance().refreshState();
        ArrayList<TradeAccount> quotes = TradeManager.getInstance().getAccounts();
        if (quotes != null && quotes.size() > 0) {
            for (TradeAccount stockQuote : quotes) {
                if (stockQuote.getAccount().equals(code)
                        && stockQuote.getAccount().equals(code)
                        && (("" + stockQuote.getAccountType()).equals(type))) {
                    getChangingAccountDialog().show();
                    requestWithAccountCheck(this, stockQuote);
                    return;
                }
            }
        }
        // When the account is not among the logged-in accounts, the labels are reloaded and login
        // starts with the code and the parsed type preset.
        loadOptions();
        Bundle exCateArguments = new Bundle();
        exCateArguments.putString("account", code);
        exCateArguments.putInt("entrust_mode", Functions.parseInt(type));
        TradeManager.getInstance().setArguments(exCateArguments);
        TradeUtils.startLogin(context, 0);

    }


    /**
     * Opens the order panel for one businessType. The order matters: the listener is told while
     * isExpanded is still false, initViews binds the panel on first use, and businessType is set
     * before resetInputs and bindStockInfo read it. requestStockInfo then starts the chain that
     * fills the account, the price and the quantity.
     */
    private void showPanel(int businessType) {
        if (this.itemListener != null && !isExpanded()) {
            this.itemListener.onStateChanged(true);
        }
        // Panel views stay null until this first call, so every method that touches them must run
        // after a showPanel or hideTradeView.
        if (contentLayout == null) {
            initViews(rootLayout);
        }
        // The keyboard helper is told the type as well, because it was created with the type from
        // the first initViews call.
        this.businessType = businessType;
        KeyboardHelper keyboardHelper = this.keyboardHelper;
        if (keyboardHelper != null) {
            keyboardHelper.setTradeMode(businessType);
        }
        resetInputs();
        bindStockInfo();
        // The tab bar and the panel swap places; hideTradeView reverses this.
        bottomLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // Cleared here so that a margin result from the previous stock cannot reach this panel's
        // confirm.
        isMarginSell = false;

        // Sent last, after the fields it will fill have been reset.
        requestStockInfo();
    }



    /**
     * Shown for tradeType 2 accounts; no trade action follows.
     */
    private void showOptionWarning(int op) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("提示信息");
        confirmDialog.setContentText("当前为个股期权账号，不支持快买快卖功能，请切换其他账号。");
        confirmDialog.setConfirmButton("确定", null);
        confirmDialog.showIn(AppContext.getInstance().getCurrentActivity());
    }



    /**
     * Shows price × quantity × inputPair.first, rounded half-up to 2 decimals. For example, 1.25 ×
     * 200 × 0.92 = 230.00, shown as "¥230.00". Any empty input, a lone ".", or a zero value hides
     * and clears the label.
     */
    private void updateTotal() {
        if (this.quantityInput.getText().length() == 0 ||
                this.priceInput.getText().length() == 0
                || this.priceInput.getText().toString().equals(".")
                || this.inputPair.first == null
                || this.inputPair.first.length() == 0
                || (Float.parseFloat(this.priceInput.getText().toString()) == 0.0f) ||
                (Float.parseFloat(this.quantityInput.getText().toString()) == 0.0f) ||
                (Float.parseFloat(this.inputPair.first) == 0.0f))
        {
            this.amountText.setVisibility(View.INVISIBLE);
            this.amountText.setText("");
        }
        else
        {
            BigDecimal b1 = new BigDecimal(this.priceInput.getText().toString());
            BigDecimal b2 = new BigDecimal(this.quantityInput.getText().toString());
            BigDecimal b3 = new BigDecimal(this.inputPair.first);
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 0.125 becomes 0.13.
            BigDecimal b4 = b1.multiply(b2).multiply(b3).setScale(2, 4);
            this.amountText.setVisibility(View.VISIBLE);
            this.amountText.setText("¥"+String.valueOf(b4));
        }
    }


    /**
     * Clears the panel for a new order. It empties both inputs and the amount, resets the
     * available label by side, and clears quantityText and pendingCode so that older values cannot
     * fill the new panel. Clearing priceInput fires its watcher, which posts messages 1 and 3 but
     * returns because the text is empty.
     */
    private void resetInputs() {
        this.amountText.setText("");
        this.priceInput.setText("");
        this.quantityInput.setText("");

        String str = "";

        // extraInfo still holds the unit from the previous reply at this point, because it is not
        // cleared here.
        if (TextUtils.equals("张", this.extraInfo)) {
            str = "百面";
        } else if (TextUtils.equals("手", this.extraInfo)) {
            str = "千面";
        }

        // Types 2, 6, 8, 10 and 13 get the sell prefix, and every other type the buy prefix.
        switch(businessType)
        {
        case 2:
        case 6:
        case 8:
        case 10:
        case 13:
            if((AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(stockVo.getType()) || Functions.isBond(stockVo.getType())) && TradeUtils.isVolumeUnitEnabled())
            {
                this.availableView.setText(String.format("可卖-%s", str));
            }
            else
            {
                this.availableView.setText("可卖-股");
            }
            break;
        default:
            if((AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(stockVo.getType()) || Functions.isBond(stockVo.getType())) && TradeUtils.isVolumeUnitEnabled())
            {
                this.availableView.setText(String.format("可买-%s", str));
            }
            else
            {
                this.availableView.setText("可买-股");
            }
            break;
        }

        // A null quantityText makes updateAvailableText and the quick-fill buttons do nothing
        // until the next order reply.
        quantityText = null;
        amountText.setText("");
        amountText.setVisibility(View.INVISIBLE);


        // The first price filled afterwards, by setPriceText or setInputPrice, sends the quantity
        // request immediately.
        priceEdited = true;
        pendingCode = null;
        agreementSigned = true;
        // The step buttons are hidden and the limit buttons shown; bindStockInfo shows the step
        // buttons again for types 12 and 13.
        addPriceLayout.setVisibility(View.GONE);
        reducePriceLayout.setVisibility(View.GONE);
        hintTextView.setVisibility(View.GONE);
        limitUpLayout.setVisibility(View.VISIBLE);
        llLimitDown.setVisibility(View.VISIBLE);
    }




    /**
     * The keyboard's third-position key. For example, scaleVolume(900, 3) gives 300, and the plain
     * case rounds 1000 / 300 = 3 to 300.
     */
    @Override
    public void onThirdPositionClick() {
        if (this.quantityText != null && !this.quantityText.equals("")) {
            int qty = DataUtils.parseIntSafe(this.quantityText);
            if (isSpecialSubType()) {
                this.quantityInput.setText(scaleVolume(qty, 3) + "");
                return;
            } else if (isFullQuota() || isEntrustModeSell()) {

                // In categories 10 and 11 without a transfer way, this falls back to the same
                // hundreds rounding as ordinary stocks.
                if (isTransferWayEnabled()) {
                    this.quantityInput.setText(scaleValue(qty, 3) + "");
                } else {
                    this.quantityInput.setText(qty / 300 * 100 + "");
                }
                return;
            } else {
                this.quantityInput.setText(qty / 300 * 100 + "");
                return;
            }
        }
    }


    /**
     * Opens the alert screen from the current activity with the stock's name and code.
     */
    public void openMessageWarn() {
        String code = this.stockVo.getCode();
        String name = this.stockVo.getName();
        Bundle bundle = new Bundle();

        // A non-negative position from Functions.getIndexPosition adds the index and selects
        // screen 8002; any other code uses 8001.
        int index = Functions.getIndexPosition(code);
        if (index >= 0) {
            bundle.putInt("index", index);
            bundle.putInt("screenId", 8002);
        } else {
            bundle.putInt("screenId", 8001);
        }
        bundle.putString("name", name);
        bundle.putString("code", code);
        AppContext.getInstance().getCurrentActivity().startActivity(MessageWarnScreen.class, bundle);
    }



    /**
     * Undoes init's registrations. unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, so this must be called exactly once per init.
     */
    public void release() {
        NetworkManager.getInstance().removeListener(this);
        if (this.dpIndexWidget != null) {
            this.dpIndexWidget.release();
        }
        // The context here is the one from init, the same one used to register the receiver.
        this.context.unregisterReceiver(this.receiver);
    }



    /**
     * Flips between BLACK and WHITE, stores the theme in the app config and as 0 or 1 under
     * dzh_look_face, notifies changeFaceListener, and recolours the status bar. The widget's own
     * views are recoloured only when applyTheme is called afterwards.
     */
    public void toggleTheme() {
        DzhDatabase database = DzhDatabase.getInstance();
        if (this.theme == LookFace.BLACK) {
            com.android.dazhihui.AppConfig.getInstance().setLookFace(LookFace.WHITE);
            // The database resources are released right after each save.
            database.saveIntValue("dzh_look_face", 1);
            database.releaseResources();
            this.theme = LookFace.WHITE;
        } else {
            com.android.dazhihui.AppConfig.getInstance().setLookFace(LookFace.BLACK);
            database.saveIntValue("dzh_look_face", 0);
            database.releaseResources();
            this.theme = LookFace.BLACK;
        }
        // The listener receives the new theme before the status bar is recoloured.
        if (this.changeFaceListener != null) {
            this.changeFaceListener.onThemeChanged(this.theme);
        }

        if (this.theme == LookFace.BLACK) {
            StatusBarUtil.setStatusBarColor(AppContext.getInstance().getCurrentActivity(), this.getResources().getColor(R.color.theme_black_head_bg_color), 0);
        } else {
            StatusBarUtil.setStatusBarColor(AppContext.getInstance().getCurrentActivity(), this.getResources().getColor(R.color.theme_white_head_bg_color), 0);
        }
    }


    /**
     * Re-applies the price arrow style while the panel is open, for example after stockVo's
     * decimals change. A closed panel is left untouched.
     */
    public void updateOrderPanel() {
        if (this.contentLayout != null && this.contentLayout.getVisibility() == View.VISIBLE) {
            // Updating decimalLen here keeps the price buttons' steps in line with the drawable
            // chosen below.
            this.decimalLen = stockVo.getmDecimalLen();
            if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(stockVo.getType()))
            {
                if (TradeUtils.isVolumeUnitEnabled())
                {
                    updatePriceArrows(35);
                }
                else
                {
                    if (businessType==2)
                    {
                        if (TextUtils.equals(exchangeType, "3"))
                        {
                            updatePriceArrows(35);
                        }
                        else
                        {
                            updatePriceArrows(31);
                        }
                    }
                    else
                    {
                        updatePriceButtons();
                    }
                }
            }
            else if (Functions.isBond(stockVo.getType()) && TradeUtils.isVolumeUnitEnabled())
            {
                updatePriceArrows(31);
            }
            else
            {
                updatePriceButtons();
            }
        }


    }


    /**
     * Rebuilds accountEntries from UserSession.tradeAccounts and refreshes the name and number
     * labels. Logged in, the current account is left out of the list. Logged out, the labels show
     * the not-logged-in text.
     */
    public void loadOptions() {
        accountEntries = new ArrayList<AccountEntry>();
        TradeAccount currentAccount = TradeManager.getInstance().getCurrentAccount();
        if (UserSession.tradeAccounts != null && UserSession.tradeAccounts.length > 0) {
            // Rows are read from the last one down, so the popup lists them in reverse order.
            for (int i = UserSession.tradeAccounts.length - 1; i >= 0; i--) {
                String accountCode = UserSession.tradeAccounts[i][2];
                String accountType = UserSession.tradeAccounts[i][0];
                String accountName = UserSession.tradeAccounts[i].length > 6 ? UserSession.tradeAccounts[i][6] : "";
                // Type "1" rows are skipped when isMarginAccountHidden is on, and otherwise get a
                // suffix on their name.
                if (accountType.equals("1")) {
                    if (AppConfig.isMarginAccountHidden()) {
                        continue;
                    } else {
                        accountName = accountName + "【融】";
                    }
                }
                // With the same config on, the row whose code equals TradeConstants.capitalAccount
                // is also dropped.
                if (AppConfig.isMarginAccountHidden() && TradeConstants.capitalAccount.equals(accountCode)) {
                    continue;
                }
                // 只列出当前账号以外的账号
                if ((TradeUtils.isLoggedIn() && null != currentAccount
                        && !(currentAccount.getAccount().equals(accountCode) && ("" + currentAccount
                                .getAccountType()).equals(accountType)))
                        || !TradeUtils.isLoggedIn()) {
                    // Each entry copies the row's code, name and type; the click handler later
                    // compares them with the current account.
                    AccountEntry item = new AccountEntry();
                    item.setCode(accountCode);
                    item.setName(accountName);
                    item.setAccountType(accountType);
                    accountEntries.add(item);
                }
            }
        }
        // The account label reflects login state: logged out shows the fixed text, flag 8606 with
        // tradeType 1 shows the capital account, and otherwise the customer number is shown.
        if (!TradeUtils.isLoggedIn()) {
            accountNameView.setText("未登录");
            accountText2.setText("");
        } else if (AppConfig.getFlag() == 8606 && TradeUtils.tradeType == 1) {
            accountNameView.setText(TradeConstants.userName);
            if (formatAmount) {
                accountText2.setText(DataUtils.maskExceptLast(TradeConstants.capitalAccount));
            } else {
                accountText2.setText(TradeConstants.capitalAccount);
            }
        } else {
            // Relies on a non-null current account whenever logged in.
            if (currentAccount.getAccountType() == 1) {
                accountNameView.setText(TradeConstants.userName + "【融】");
            } else {
                accountNameView.setText(TradeConstants.userName);
            }
            if (formatAmount) {
                accountText2.setText(DataUtils.maskExceptLast(TradeConstants.customerNo));
            } else {
                accountText2.setText(TradeConstants.customerNo);
            }
        }
    }



    /**
     * Called by AppropriatenessFlow when the check cannot finish; the order is not submitted.
     */
    @Override
    public void onFailure() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("提示信息");
        confirmDialog.setContentText("网络或接口异常，适当性检查中断");
        confirmDialog.setConfirmButton("确定", null);
        confirmDialog.showIn(AppContext.getInstance().getCurrentActivity());
    }



    /**
     * Brings the widget to the front, reports the real panel state to the listener, and refreshes
     * the index widget.
     */
    public void onShow() {
        bringToFront();
        if (this.itemListener != null &&
                this.contentLayout != null && this.contentLayout.getVisibility() == View.VISIBLE) {
            this.itemListener.onStateChanged(true);
        } else if (this.itemListener != null) {
            this.itemListener.onStateChanged(false);
        }
        if (dpIndexWidget!=null)
        {
            dpIndexWidget.refresh();
        }
    }



    /**
     * Writes the available label from quantityText. For example, type 2 with "1500" and extraInfo
     * "股" shows "可卖1500股". Bond or national-debt stocks using the volume unit show 百面 or 千面
     * instead of extraInfo. A null quantityText leaves the label as resetInputs set it.
     */
    public void updateAvailableText() {
        if (this.quantityText == null) {
            return;
        }
        // The unit mapping is the same as in resetInputs, so the prefix and the count stay
        // consistent.
        String unit = "";
        if (TextUtils.equals("张", this.extraInfo)) {
            unit = "百面";
        } else if (TextUtils.equals("手", this.extraInfo)) {
            unit = "千面";
        }
        int businessType = this.businessType;
        // Types 2, 6 and 8 are the sell types whose unit can come from the reply.
        if (businessType == 2 || businessType == 6 || businessType == 8) {
            if((AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(stockVo.getType()) || Functions.isBond(stockVo.getType())) && TradeUtils.isVolumeUnitEnabled())
            {
                this.availableView.setText(String.format("可卖%s%s", new Object[]{Integer.valueOf(DataUtils.parseIntSafe(this.quantityText)), unit}));
            }
            else
            {
                this.availableView.setText(String.format("可卖%s%s", new Object[]{Integer.valueOf(DataUtils.parseIntSafe(this.quantityText)), this.extraInfo}));
            }
        } else if (businessType == 10 || businessType == 13) {
            // Types 10 and 13 always count in 股, whatever extraInfo holds.
            this.availableView.setText(String.format("可卖%s股", new Object[]{Integer.valueOf(DataUtils.parseIntSafe(this.quantityText))}));
        } else if (businessType == 5 || businessType == 7 || businessType == 1) {
            if((AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(stockVo.getType()) || Functions.isBond(stockVo.getType())) && TradeUtils.isVolumeUnitEnabled())
            {
                this.availableView.setText(String
                        .format("可买%s%s", new Object[]{Integer.valueOf(DataUtils.parseIntSafe(this.quantityText)), unit}));
            }
            else
            {
                this.availableView.setText(String
                        .format("可买%s%s", new Object[]{Integer.valueOf(DataUtils.parseIntSafe(this.quantityText)), this.extraInfo}));
            }
        } else {
            // Types 9, 12 and any others fall back to the buy prefix in 股.
            this.availableView.setText(String
                    .format("可买%s股", new Object[]{Integer.valueOf(DataUtils.parseIntSafe(this.quantityText))}));
        }
    }


    /**
     * Builds the share popup once and toggles it at the bottom of rootLayout. Each row's clicks go
     * to onClick.
     */
    public void toggleSharePopup() {
        if (sharePopup == null) {
            sharePopup = new PopupWindow(context);
            sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            sharePopup.setFocusable(true);
            // Outside touches close it because it is focusable and outside-touchable with a
            // background set.
            sharePopup.setOutsideTouchable(true);

            shareLayout = (LinearLayout)LayoutInflater.from(context).
            inflate(R.layout.popupwindow_share_new, null, false);
            TextView shareWeixing = (TextView)shareLayout.findViewById(R.id.shareWeixing);
            TextView sharePengyou = (TextView)shareLayout.findViewById(R.id.sharePengyou);
            TextView shareWeiBo = (TextView)shareLayout.findViewById(R.id.shareWeiBo);
            TextView cancelView = (TextView)shareLayout.findViewById(R.id.cancelView);
            shareWeixing.setOnClickListener(this);
            sharePengyou.setOnClickListener(this);
            shareWeiBo.setOnClickListener(this);
            cancelView.setOnClickListener(this);
            sharePopup.setContentView(shareLayout);
            sharePopup.setWidth(LayoutParams.MATCH_PARENT);
            sharePopup.setHeight(LayoutParams.WRAP_CONTENT);
            // This background replaces the transparent one set above.
            sharePopup.setBackgroundDrawable(new ColorDrawable(0xffff0000));

        }
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            // The popup spans the full width and sits at the bottom centre of rootLayout.
            sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    /**
     * A successful switch closes the changing dialog, shows a toast, reloads the account list, and
     * lets TradeManager finish its activities.
     */
    @Override
    public void onAccountChanged() {
        this.getChangingAccountDialog().cancel();
        showToast("切换账号成功。");
        loadOptions();
        // The argument true is passed through to TradeManager unchanged.
        TradeManager.getInstance().finishActivitiesIfNeeded(true);
    }


    /**
     * Closes the index popup and the account, keyboard, sell and more popups, skipping any that
     * are null or already hidden.
     */
    public void dismissPopups() {
        if (dpIndexWidget != null)
        {
            dpIndexWidget.dismissPopup();
        }
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
        if (keyboardPopup != null && keyboardPopup.isShowing()) {
            keyboardPopup.dismiss();
        }
        if (buySellPopup != null && buySellPopup.isShowing()) {
            buySellPopup.dismiss();
        }
        if (confirmPopup != null && confirmPopup.isShowing()) {
            confirmPopup.dismiss();
        }
    }


    /**
     * Puts stockVo into a category and applies its tab set through updateMenuByType. The checks
     * run in a fixed order and the first match wins, so a stock matching several tests gets the
     * earliest category.
     */
    public void updateTypeByStock() {
        StockVo vo = stockVo;
        if (vo == null) {
            return;
        }
        if (vo != null) {
            // Ordinary stocks are tested first, so they always get category 0.
            if (Functions.isNormalStock(vo.getType(), stockVo.getMarketType())) {
                selectedIndex = 0;
            } else if (Functions.isFundType(stockVo.getType())) {
                selectedIndex = 1;
            } else if (Functions.isMoneyFund(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 5;
            } else if (Functions.isHkStock(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 3;
            } else if (Functions.isBondType(stockVo.getType())) {
                selectedIndex = 4;
            } else if (Functions.isOverseasFund(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 2;
            } else if (Functions.isIndexType(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 6;
            } else if (Functions.isOptionType(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 8;
            } else if (Functions.isRepoType(stockVo.getType())) {
                selectedIndex = 9;
            } else if (AppConfig.isSupportNewThreeBan() && isNotCustomVersion()
                    && Functions.isThreeBoardStock(stockVo.getType(), stockVo.getMarketType(), stockVo.getTransferWay())) {
                selectedIndex = 10;
            } else if (AppConfig.isSupportNewThreeBan() && isNotCustomVersion()
                    && Functions.isNewThirdBoard(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 10;
            } else if (!Functions.isSpecialStock(stockVo)
                    && (stockVo.getCode().startsWith("BJ") || Functions.isBeijingStock(stockVo.getStockExtendedStatus()))) {
                // Category 11 is reached only for non-special stocks with a "BJ" code prefix or
                // the matching extended status.
                selectedIndex = 11;
            } else if (Functions.isShanghaiMarket(stockVo.getMarketType()) && Functions.isConvertibleBondType(stockVo.getType())) {
                selectedIndex = 12;
            } else {
                selectedIndex = 7;
            }
            // Rebuilds the visible tabs and, for trade categories, registers the background
            // listener.
            updateMenuByType(selectedIndex);
            // With fast trade disabled, the more tab, buttonBar, is hidden after the tab set has
            // been applied.
            if (!AppConfig.isFastTradeEnabled()) {
                buttonBar.setVisibility(View.GONE);
            }
        }
    }


    // Warns that a credit account is in use before continuing with a buy or sell.
    private void showCreditWarning(int viewId) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("\u63d0\u793a\u4fe1\u606f");
        dialog.setContentText("\u5f53\u524d\u4e3a\u4fe1\u7528\u8d26\u53f7\uff0c\u4e0b\u5355\u53ef\u80fd\u4e0d\u6210\u529f\u3002");
        // The continue button reopens the popup for the tapped id; cancel does nothing.
        dialog.setConfirmButton("\u7ee7\u7eed", () -> {
            if (viewId == R.id.btn_buy) {
                showTradeTypePopup();
            } else if (viewId == R.id.btn_sell) {
                showBuySellMenu();
            }
        });
        dialog.setCancelButton("\u53d6\u6d88", (ConfirmDialog.ConfirmListener) null);
        dialog.showIn(AppContext.getInstance().getCurrentActivity());
    }


    /**
     * Picks the arrow drawables by style: 21 gives the plain set, 31 the 2 set, 35 the 3 set
     * (pressed for buy types), and 41 the pressed 4 set. Any other value leaves the backgrounds
     * unchanged. Buy-side types get red and the rest blue.
     */
    private void updatePriceArrows(int step) {
        int type = businessType;
        if (type != 1 && type != 5 && type != 7 && type != 9 && type != 12) {
            if (step != 21) {
                if (step != 31) {
                    if (step != 35) {
                        if (step == 41) {
                            ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_pressed_blue4);
                            ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_pressed_blue4);
                        }
                    } else {
                        ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue3);
                        ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue3);
                    }
                } else {
                    ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue2);
                    ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue2);
                }
            } else {
                ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue);
                ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue);
            }
        } else if (step != 21) {
            if (step != 31) {
                if (step != 35) {
                    if (step == 41) {
                        ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_pressed_red4);
                        ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_pressed_red4);
                    }
                } else {
                    ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_pressed_red3);
                    ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_pressed_red3);
                }
            } else {
                ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_red2);
                ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_red2);
            }
        } else {
            ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_red);
            ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_red);
        }
    }


    /**
     * A single-button dialog shown in the current activity.
     */
    protected void showTipDialog(String title, String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setContentText(message);
        dialog.setConfirmButton("\u786e\u8ba4", null);
        dialog.showIn(AppContext.getInstance().getCurrentActivity());
    }


    /**
     * Binds the order panel views inside rootLayout and wires them. showPanel and hideTradeView
     * call it lazily, and contentLayout is the field that shows whether it has run. keyboardHelper
     * is created on priceInput with the businessType current at that moment.
     */
    private void initViews(View view) {
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_trade_content);
        nameView = (TextView) view.findViewById(R.id.tv_stock_name);
        codeView = (TextView) view.findViewById(R.id.tv_stock_code);
        actualDayView = (TextView) view.findViewById(R.id.tv_actualDay);
        closeImage = (ImageView) view.findViewById(R.id.img_close);
        ivPriceDown = (ImageView) view.findViewById(R.id.img_price_down);
        ivPriceUp = (ImageView) view.findViewById(R.id.img_price_up);
        addPriceLayout = (LinearLayout) view.findViewById(R.id.ll_add_price);
        refPriceText = (TextView) view.findViewById(R.id.tv_add_price);
        reducePriceLayout = (LinearLayout) view.findViewById(R.id.ll_reduce_price);
        refPriceHint = (TextView) view.findViewById(R.id.tv_reduce_price);
        priceInput = (EditText) view.findViewById(R.id.et_price);
        limitUpLayout = (LinearLayout) view.findViewById(R.id.ll_zt);
        llLimitDown = (LinearLayout) view.findViewById(R.id.ll_dt);
        tvLimitUp = (TextView) view.findViewById(R.id.tv_ztj);
        downLimitText = (TextView) view.findViewById(R.id.tv_dtj);
        quantityInput = (EditText) view.findViewById(R.id.et_count);
        availableView = (TextView) view.findViewById(R.id.tv_avacount);
        handNumView = (TextView) view.findViewById(R.id.tv_stock_hand_num);
        hintTextView = (TextView) view.findViewById(R.id.tv_hint);
        quotaLayout = (LinearLayout) view.findViewById(R.id.ll_quota);
        optionLayout = (LinearLayout) view.findViewById(R.id.ll_option);
        amountText = (TextView) view.findViewById(R.id.tv_need_captial);
        llFunc = (LinearLayout) view.findViewById(R.id.ll_func);
        btnQc = (Button) view.findViewById(R.id.btn_qc);
        btnBc = (Button) view.findViewById(R.id.btn_bc);
        btnSc = (Button) view.findViewById(R.id.btn_sc);
        btnEntrust = (Button) view.findViewById(R.id.btn_entrust);
        // The drawing cache of the panel is enabled with the panel background colour.
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.setDrawingCacheBackgroundColor(context.getResources().getColor(R.color.fest_trade_bg));
        (keyboardHelper = new KeyboardHelper(view, context, priceInput)).setTradeMode(businessType);
        // The widget receives the keyboard's quick-fill and entrust callbacks.
        keyboardHelper.setKeyboardListener(this);
        closeImage.setOnClickListener(this);
        ivPriceDown.setOnClickListener(this);
        ivPriceUp.setOnClickListener(this);
        addPriceLayout.setOnClickListener(this);
        reducePriceLayout.setOnClickListener(this);
        limitUpLayout.setOnClickListener(this);
        llLimitDown.setOnClickListener(this);
        btnQc.setOnClickListener(this);
        btnBc.setOnClickListener(this);
        btnSc.setOnClickListener(this);
        btnEntrust.setOnClickListener(this);
        // Every price change re-posts messages 1 and 3 with a 500 ms delay, so the amount and the
        // step follow the typed price.
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Removing before posting keeps at most one pending message of each kind.
                StockBottomFastWidget.this.handler.removeMessages(1);
                StockBottomFastWidget.this.handler.sendEmptyMessageDelayed(1, 500L);
                StockBottomFastWidget.this.handler.removeMessages(3);
                StockBottomFastWidget.this.handler.sendEmptyMessageDelayed(3, 500L);
                // On sell-side panels, a typed price never sends the quantity request; only a
                // filled price with priceEdited does. On buy-side panels, including type 8 here, a
                // typed price re-posts message 2 after 2000 ms, so the buy quantity follows the
                // price once typing stops.
                if (StockBottomFastWidget.this.businessType != 1 && StockBottomFastWidget.this.businessType != 5
                        && StockBottomFastWidget.this.businessType != 7 && StockBottomFastWidget.this.businessType != 8
                        && StockBottomFastWidget.this.businessType != 9 && StockBottomFastWidget.this.businessType != 12) {
                    if (sequence.length() == 0) {
                        return;
                    }
                    if (StockBottomFastWidget.this.priceEdited) {
                        StockBottomFastWidget.this.priceEdited = false;
                        StockBottomFastWidget.this.handler.sendEmptyMessage(2);
                        return;
                    }
                } else {
                    if (sequence.length() == 0) {
                        return;
                    }
                    // A filled price sends message 2 at once; typed digits wait for the delayed
                    // message.
                    if (StockBottomFastWidget.this.priceEdited) {
                        StockBottomFastWidget.this.priceEdited = false;
                        StockBottomFastWidget.this.handler.sendEmptyMessage(2);
                    } else {
                        // Removing the pending message 2 first means only the last edit within 2 s
                        // sends a request.
                        StockBottomFastWidget.this.handler.removeMessages(2);
                        StockBottomFastWidget.this.handler.sendEmptyMessageDelayed(2, 2000L);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        });
        // Quantity edits only recompute the amount; the available quantity does not depend on
        // them.
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                StockBottomFastWidget.this.handler.removeMessages(1);
                StockBottomFastWidget.this.handler.sendEmptyMessageDelayed(1, 500L);
            }

            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        });
        // The system keyboard is suppressed before the touch listeners open the custom one.
        setInputType(priceInput);
        // A touch hides the function row and opens the custom keyboard for the price. Returning
        // false lets the EditText still place the cursor.
        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                StockBottomFastWidget.this.llFunc.setVisibility(View.GONE);
                StockBottomFastWidget.this.keyboardHelper.showKeyboard(StockBottomFastWidget.this.priceInput);
                StockBottomFastWidget.this.priceInput.requestFocus();
                // Returning false passes the touch on to the field itself.
                return false;
            }
        });
        // Losing focus restores the function row and hides the custom keyboard, so switching
        // fields keeps a single keyboard open.
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    StockBottomFastWidget.this.llFunc.setVisibility(View.GONE);
                } else {
                    StockBottomFastWidget.this.llFunc.setVisibility(View.VISIBLE);
                    StockBottomFastWidget.this.keyboardHelper.hideKeyboard();
                }
            }
        });
        setInputType(quantityInput);
        quantityInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                StockBottomFastWidget.this.llFunc.setVisibility(View.GONE);
                StockBottomFastWidget.this.keyboardHelper.showKeyboard(StockBottomFastWidget.this.quantityInput);
                StockBottomFastWidget.this.quantityInput.requestFocus();
                return false;
            }
        });
        quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus also hides the system input, in case the field was reached
                    // without a touch.
                    StockBottomFastWidget.this.hideSoftInput();
                    StockBottomFastWidget.this.llFunc.setVisibility(View.GONE);
                } else {
                    StockBottomFastWidget.this.llFunc.setVisibility(View.VISIBLE);
                    StockBottomFastWidget.this.keyboardHelper.hideKeyboard();
                }
            }
        });
    }


    // Starts the suitability check that matches the current business type, or submits directly.
    private void checkAppropriateness(String direction) {
        // Each supported type with the new check enabled starts AppropriatenessFlow, whose result
        // reaches onResult and then submitEntrust. Other cases submit right away.
        boolean enabled = AppConfig.isNewAppropriateness();
        String shValue = "32";
        // The labelled block lets the 7 and 8 branch skip the remaining tests with break check,
        // and every path then ends with the dismissal below.
        check: {
            if (enabled && businessType == 1) {
                AppropriatenessFlow.getInstance().reset();
                // direction "1" comes from the LOF details confirm, and under flag 8646 it starts
                // the flow with "12"; otherwise "32" or "1" is used depending on
                // isNationalDebtAccount.
                if ("1".equals(direction) && AppConfig.getFlag() == 8646) {
                    AppropriatenessFlow.getInstance()
                            .start(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                            accountCode, shareholderAccount, "12", "1", "0");
                } else {
                    AppropriatenessFlow.getInstance()
                            .start(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                            accountCode, shareholderAccount, isNationalDebtAccount() ? "32" : "1", "1", "0");
                }
                AppropriatenessFlow.getInstance().setExtraParam(direction);
            } else if (AppConfig.isNewAppropriateness() && businessType == 5) {
                AppropriatenessFlow.getInstance().reset();
                AppropriatenessFlow.getInstance()
                        .start(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                        accountCode, shareholderAccount, !isNationalDebtAccount() ? "22" : shValue, "1", "0");
            } else {
                // Types 7 and 8 both use "21", with "10" for 7 and "11" for 8.
                if (AppConfig.isNewAppropriateness()) {
                    int type = businessType;
                    if (type == 7 || type == 8) {
                        AppropriatenessFlow.getInstance().reset();
                        AppropriatenessFlow.getInstance()
                                .start(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                                accountCode, shareholderAccount, "21", businessType == 7 ? "10" : "11", "0");
                        break check;
                    }
                }
                // Type 9 uses "11" and "21"; type 12 uses "14" for Shanghai codes or "13", with
                // "26" and "3".
                if (AppConfig.isNewAppropriateness() && businessType == 9) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance()
                            .start(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                            accountCode, shareholderAccount, "11", "21", "0");
                } else if (AppConfig.isNewAppropriateness() && businessType == 12) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance()
                            .start(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                            accountCode, shareholderAccount, Functions.isShanghaiCode(stockVo.getCode()) ? "14" : "13", "26", "3");
                } else {
                    // Without the new check, or for types with no branch, the order is submitted
                    // immediately with no 6225 flag.
                    submitEntrust((TradePacket) null, (String) null);
                }
            }
        }
        // Only reached from the confirm dialog's button, so confirmDialog already exists here.
        if (confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }


    /**
     * Inflates the tab layout into this view, binds it, and registers the index, network and
     * broadcast listeners. It reads protectAccount and the screen size and applies the display
     * mode. Theme colours are applied by applyTheme, not here.
     */
    private void init(Context ctx) {
        context = ctx;
        // The layout is inflated without a parent and added with MATCH_PARENT width and
        // WRAP_CONTENT height.
        rootLayout = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.stock_bottom_layout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        addView(rootLayout, params);
        bindViews(rootLayout);
        dpIndexWidget.setDpIndexDataReceiverListener(this);
        // release removes this network listener.
        NetworkManager.getInstance().addNetworkListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL");
        // Registered with the context from the constructor, so release must use the same context.
        context.registerReceiver(receiver, filter);
        // Stored from preferences; no other method in the widget reads it.
        protectAccount = AppPreferences.getInstance(context).getBoolean("IS_PROTECT_ACCOUNT", false);
        screenMode = com.android.dazhihui.AppConfig.getInstance().getScreenSize();
        applyDisplayMode();
    }


    // Values above 100 are divided by the unit, but never drop below 100.
    private int scaleValue(int count, int unit) {
        // For example, 80 stays 80, 250 with unit 2 gives 125, and 150 with unit 2 gives 75, which
        // is raised to 100.
        if (count <= 100) {
            return count;
        }
        int result = count / unit;
        if (result <= 100) {
            return 100;
        }
        return result;
    }


    /**
     * Restores the function row that the input touch listeners hid.
     */
    @Override
    public void onKeyboardHidden() {
        llFunc.setVisibility(View.VISIBLE);
    }


    /**
     * Sends packet 22028 with the market code from the stock info reply. The reply sets
     * pendingCode, isMarginSell and extraInfo. A null code or a logged-out state sends nothing.
     */
    public void requestBuyInfo(String accountType) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (accountType == null) {
            return;
        }
        // Unlike the other senders, this one does not check the trade connection first, so its
        // request is always handed to NetworkManager.
        TradePacket packet = TradeUtils.createPacket("22028");
        packet.set("1021", accountType);
        packet.set("1036", stockVo.getCode().substring(2));
        packet.set("1026", "1");
        packet.set("2315", "");
        CryptoPacket[] packets = {new CryptoPacket(packet.getData())};
        registRequestListener(this.buyInfoRequest = new TradeRequest(packets));
        // Registered under buyInfoRequest, the field handleResponse compares against.
        NetworkManager.getInstance().sendRequest(this.buyInfoRequest);
    }


    /**
     * AppropriatenessFlow passes its result code, which submitEntrust writes into field 6225 of a
     * new packet.
     */
    @Override
    public void onResult(String code) {
        submitEntrust(null, code);
    }

    /**
     * An empty, null or "--" operand counts as 1.00, so ("--", "0.5") gives 0.50. refreshRatio
     * relies on the sign of the result for its range tests.
     */
    public BigDecimal subtractPrices(String first,
            String second) {
        return (!TextUtils.isEmpty(first) && !first.equals("--") ? new BigDecimal(
                first) : new BigDecimal("1.00"))
                .subtract(!TextUtils.isEmpty(second)
                        && !second.equals("--") ? new BigDecimal(
                        second) : new BigDecimal("1.00"));
    }


    /**
     * The inflation constructors also go through init, so layouts can use the widget directly.
     */
    public StockBottomFastWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public StockBottomFastWidget(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Binds the tab row and the index header by id. Several field names do not match their ids
     * (headerLayout is btn_yj, footerLayout btn_refresh, bottomPanel btn_sm), so follow the id
     * when tracing a tab. All tabs share the widget's onClick.
     */
    private void bindViews(View view) {
        this.accountLayout = (LinearLayout)view.findViewById(R.id.ll_dpindex);
        this.dpNameText = (TextView)view.findViewById(R.id.tv_dp_name);
        this.changeView = (TextView)view.findViewById(R.id.tv_zs);
        this.dpChangeText = (TextView)view.findViewById(R.id.tv_zdf);

        this.dpIndexWidget = (DpIndexFrameWidget)view.findViewById(R.id.rl_index_min);

        this.bottomLayout = ((LinearLayout)view.findViewById(R.id.festmenu));
        this.anchorLayout = ((RelativeLayout)view.findViewById(R.id.trade_account_layout));
        this.ivSwitch = ((ImageView)view.findViewById(R.id.img_switch));

        this.accountNameView = ((CustomTextView)view.findViewById(R.id.name));
        this.accountText2 = ((CustomTextView)view.findViewById(R.id.account));

        this.buyButton = ((RelativeLayout)view.findViewById(R.id.btn_buy));
        this.layoutBuySell = ((RelativeLayout)view.findViewById(R.id.btn_sell));
        this.cancelButton = ((RelativeLayout)view.findViewById(R.id.btn_cancel));
        this.layoutBar3 = ((RelativeLayout)view.findViewById(R.id.btn_zx));
        this.buttonBar = ((RelativeLayout)view.findViewById(R.id.btn_more));
        this.headerLayout = ((RelativeLayout)view.findViewById(R.id.btn_yj));
        this.footerLayout = ((RelativeLayout)view.findViewById(R.id.btn_refresh));
        this.hfButton = ((RelativeLayout)view.findViewById(R.id.btn_hf));
        this.layoutBar7 = ((RelativeLayout)view.findViewById(R.id.btn_share));
        this.bottomPanel = ((RelativeLayout)view.findViewById(R.id.btn_sm));

        this.tabTextBuy = ((TextView)view.findViewById(R.id.tab_text_buy));
        this.hintView3 = ((TextView)view.findViewById(R.id.tab_text_sell));
        this.priceHintText = ((TextView)view.findViewById(R.id.tab_text_cancel));
        this.hintView = ((TextView)view.findViewById(R.id.tab_text_zx));
        this.tabTextMore = ((TextView)view.findViewById(R.id.tab_text_more));
        this.tabTextYj = ((TextView)view.findViewById(R.id.tab_text_yj));
        this.tabTextRefresh = ((TextView)view.findViewById(R.id.tab_text_refresh));
        this.buyLabel = ((TextView)view.findViewById(R.id.tab_text_hf));
        this.sellLabel = ((TextView)view.findViewById(R.id.tab_text_share));
        this.dateView = ((TextView)view.findViewById(R.id.tab_text_sm));
        this.ivBuy = ((ImageView)view.findViewById(R.id.tab_img_buy));// 买入小icon.
        this.closeIcon = ((ImageView)view.findViewById(R.id.tab_img_buy_big));// 买入大icon.
        this.buyIcon = ((ImageView)view.findViewById(R.id.tab_img_sell));// 卖出小icon.
        this.ivLargeB = ((ImageView)view.findViewById(R.id.tab_img_sell_big));// 卖出大icon.
        this.arrowView = ((ImageView)view.findViewById(R.id.tab_img_cancel));// 撤单小icon.
        this.ivBack = ((ImageView)view.findViewById(R.id.tab_img_zx));// 自选小icon.
        this.closeView = ((ImageView)view.findViewById(R.id.tab_img_more));
        this.downView = ((ImageView)view.findViewById(R.id.tab_img_yj));// 预警小icon.
        this.ivRefresh = ((ImageView)view.findViewById(R.id.tab_img_refresh));
        this.backView = ((ImageView)view.findViewById(R.id.tab_img_hf));
        this.arrowIcon = ((ImageView)view.findViewById(R.id.tab_img_share));
        this.ivSm = ((ImageView)view.findViewById(R.id.tab_img_sm));

        this.bottomDivider = view.findViewById(R.id.divide_line1);
        this.divideLine2 = view.findViewById(R.id.divide_line2);
        this.cancelButtonView = view.findViewById(R.id.divide_line3);

        this.accountLayout.setOnClickListener(this);
        this.anchorLayout.setOnClickListener(this);
        this.buyButton.setOnClickListener(this);
        this.layoutBuySell.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.layoutBar3.setOnClickListener(this);
        this.buttonBar.setOnClickListener(this);
        this.headerLayout.setOnClickListener(this);
        this.footerLayout.setOnClickListener(this);
        this.hfButton.setOnClickListener(this);
        this.layoutBar7.setOnClickListener(this);
        this.bottomPanel.setOnClickListener(this);
    }

    public void showCustomToast(String message) {
        if (this.toast == null || this.toastText == null) {
            this.toast = new Toast(getContext());
            // The toast and its
            // TextView are built once and reused, so repeated messages replace the text instead of
            // stacking new toasts.
            this.toast.setGravity(Gravity.CENTER, 0, 0);
            this.toast.setDuration(Toast.LENGTH_SHORT);
            this.toastText = new TextView(getContext());
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                    -2, -2);
            this.toastText.setLayoutParams(lps);
            this.toastText.setPadding(
                    (int) getResources().getDimension(R.dimen.dip20),
                    (int) getResources().getDimension(R.dimen.dip10),
                    (int) getResources().getDimension(R.dimen.dip20),
                    (int) getResources().getDimension(R.dimen.dip10) );
            this.toastText.setGravity(17);
            this.toastText.setTextColor(-1);
            this.toastText.setBackgroundColor(-9736333);
            this.toast.setView(this.toastText);
        }
        // The background colour is chosen by theme on every call, because the theme can change
        // between toasts.
        if ((this.theme != null) && (this.theme == LookFace.WHITE)) {
            this.toastText.setBackgroundColor(-664047757);
        } else {
            this.toastText.setBackgroundColor(-668652227);
        }
        this.toastText.setText(message);
        this.toast.show();
    }


    /**
     * Shows a short platform toast (duration 0 is LENGTH_SHORT). A null context suppresses it.
     */
    public void showToast(String message) {
        if (this.context == null) {
            return;
        }
        // Each call creates a new toast, unlike showCustomToast.
        Toast.makeText(this.context, message, 0).show();
    }


    /**
     * Requests the depth table for market type 0 or 1 with packet 12678. The type is stored as the
     * request tag so that cacheMenuData knows which table to fill.
     */
    private void requestMarketData(int type) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("12678");
        packet.setString("6028", "2");
        packet.setInt("6738", type);
        packet.setString("2315", "3");
        CryptoPacket[] packets = { new CryptoPacket(packet.getData()) };
        this.depthRequest = new TradeRequest(packets);
        // cacheMenuData uses this tag to alternate types when a reply is empty.
        this.depthRequest.setTag(Integer.valueOf(type));
        registRequestListener(this.depthRequest);
        // This request goes through requestAdapter.sendRequest rather than NetworkManager
        // directly.
        sendRequest(this.depthRequest);
    }


    /**
     * Registers for account change callbacks only when the login state becomes visible and a trade
     * session exists.
     */
    @Override
    public void onLoginStateChanged(boolean visible) {
        if (visible) {
            if (TradeUtils.isLoggedIn()) {
                TradeManager.getInstance().addAccountChangeListener(this);
            }
        }
    }


    /**
     * Re-sends the stock info request when no account is known yet, for example after the screen
     * returns from a login started by the widget.
     */
    public void onResume() {
        if (this.accountCode == null) {
            requestStockInfo();
        }
    }


    // 按数量单位把输入换算成股数
    private BigDecimal toShareCount(String value) {
        // "手" multiplies by 1000; "张" and any other unit multiply by 100, rounded half-up to whole
        // units. For example, "2.5" with "张" gives 250, and an unparsable value gives 0.
        try {
            BigDecimal decimal = new BigDecimal(value);
            if (this.quantityUnit.equals("手")) {
                return decimal.multiply(new BigDecimal("1000")).setScale(0, 4);
            }
            if (this.quantityUnit.equals("张")) {
                return decimal.multiply(new BigDecimal("100")).setScale(0, 4);
            }
            return decimal.multiply(new BigDecimal("100")).setScale(0, 4);
        } catch (Exception e) {
            return new BigDecimal(0);
        }
    }


    /**
     * Price × quantity, multiplied by 10 more when the unit is "手", and rounded half-up to
     * decimalLen for custom-precision stocks or to 2 otherwise. For example, 1.234 × 5 with "手"
     * gives 61.70.
     */
    private BigDecimal calculateAmount(String price, String quantity) {
        int scale;
        if (Functions.isCustomPrecisionStock(this.stockVo) && TradeUtils.isCustomPrecisionEnabled()) {
            scale = this.decimalLen;
        } else {
            scale = 2;
        }
        BigDecimal priceValue = new BigDecimal(price);
        BigDecimal quantityValue = new BigDecimal(quantity);
        // Both inputs must be plain decimals, because the BigDecimal constructors throw on
        // anything else.
        if (this.quantityUnit != null && this.quantityUnit.equals("手")) {
            return priceValue.multiply(quantityValue).multiply(new BigDecimal("10")).setScale(scale, 4);
        }
        return priceValue.multiply(quantityValue).setScale(scale, 4);
    }


    /**
     * The keyboard's quarter key. Exchange "22" uses scaleVolume, and the transfer-way categories
     * use scaleValue. Everything else rounds to hundreds, so 1000 / 400 = 2 gives 200.
     */
    @Override
    public void onQuarterPositionClick() {
        if ((this.quantityText != null) && (!quantityText.equals(""))) {
            int i = DataUtils.parseIntSafe(this.quantityText);
            if (isSpecialSubType()) {
                this.quantityInput.setText(scaleVolume(i, 4) + "");
                return;
            } else if (!isFullQuota() && !isEntrustModeSell() || !isTransferWayEnabled()) {
                // The test reads as (not category 10 and not category 11) or no transfer way,
                // because && binds tighter than ||.
                this.quantityInput.setText(100 * (i / 400) + "");
                return;
            } else {
                this.quantityInput.setText(scaleValue(i, 4) + "");
                return;
            }
        }
    }

    @Override
    public void onHalfPositionClick() {
        // Mirrors onQuarterPositionClick with a divisor of 2 instead of 4.
        if ((this.quantityText != null) && (!quantityText.equals(""))) {
            int i = DataUtils.parseIntSafe(this.quantityText);
            if (isSpecialSubType()) {
                this.quantityInput.setText(scaleVolume(i, 2) + "");
            } else if (!isFullQuota() && !isEntrustModeSell() || !isTransferWayEnabled()) {
                this.quantityInput.setText(100 * (i / 200) + "");
            } else {
                this.quantityInput.setText(scaleValue(i, 2) + "");
            }
        }
    }


    @Override
    public void onEntrustClick() {
        showEntrustConfirmDialog();
    }


    @Override
    public void onFullPositionClick() {
        // Reuses the full-quantity button handler, so the panel must already be bound.
        onClick(btnQc);
    }


    /**
     * Shows the tabs for a category. Categories 0, 1 and 8 to 12 get the trade set and register
     * the background listener. Category 3, category 4 and categories 2, 5, 6 and 7 show only tabs
     * whose labels appear in their menu arrays, and clear the listener. Nothing happens before
     * setStockVo.
     */
    public void updateMenuByType(int type) {
        if (this.stockVo == null) {
            return;
        }
        switch (type) {
        case 0:
        case 1:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
            this.buyButton.setVisibility(View.VISIBLE);
            this.layoutBuySell.setVisibility(View.VISIBLE);
            // Only flag 8659 keeps the cancel tab in the trade set.
            if (AppConfig.getFlag() == 8659)
                this.cancelButton.setVisibility(View.VISIBLE);
            else
                this.cancelButton.setVisibility(View.GONE);
            this.layoutBar3.setVisibility(View.VISIBLE);
            this.buttonBar.setVisibility(View.VISIBLE);
            this.headerLayout.setVisibility(View.GONE);
            this.footerLayout.setVisibility(View.GONE);
            this.hfButton.setVisibility(View.GONE);
            this.layoutBar7.setVisibility(View.GONE);
            this.bottomPanel.setVisibility(View.GONE);

            // Trade categories reload accounts, because the account area replaces the index block
            // when logged in.
            loadOptions();

            // Registering here makes BackgroundTimer post message 0 to this widget; the other
            // categories clear the listener.
            BackgroundTimer.getInstance(getContext()).setBackgroundListener(this);
            if (TradeUtils.isLoggedIn()) {
                this.accountLayout.setVisibility(View.GONE);
                this.anchorLayout.setVisibility(View.VISIBLE);
            } else {
                this.accountLayout.setVisibility(View.VISIBLE);
                this.anchorLayout.setVisibility(View.GONE);
            }
            break;
        // Each menu array is read from resources once and cached in its field.
        case 3:// 港
            if (this.hkMenuItems == null) {
                this.hkMenuItems = getResources().getStringArray(R.array.stock_bottom_hk_menu);
            }
            this.buyButton.setVisibility(View.GONE);
            this.layoutBuySell.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
            this.layoutBar3.setVisibility(View.GONE);
            this.headerLayout.setVisibility(View.GONE);
            this.footerLayout.setVisibility(View.GONE);
            this.hfButton.setVisibility(View.GONE);
            this.layoutBar7.setVisibility(View.GONE);
            this.bottomPanel.setVisibility(View.GONE);

            // Each array entry is matched against the current tab texts with contains, so an entry
            // matching several labels only enables the first in this order. The self-stock text
            // changes with membership, so the entry must contain both forms.
            for (String str : hkMenuItems) {
                if (str.contains(hintView.getText().toString())) {
                    this.layoutBar3.setVisibility(View.VISIBLE);
                } else if (str.contains(tabTextYj.getText().toString())) {
                    this.headerLayout.setVisibility(View.VISIBLE);
                } else if (str.contains(tabTextRefresh.getText().toString())) {
                    this.footerLayout.setVisibility(View.VISIBLE);
                } else if (str.contains(buyLabel.getText().toString())) {
                    this.hfButton.setVisibility(View.VISIBLE);
                } else if (str.contains(sellLabel.getText().toString())) {
                    this.layoutBar7.setVisibility(View.VISIBLE);
                } else if (str.contains(dateView.getText().toString())) {
                    this.bottomPanel.setVisibility(View.VISIBLE);
                }
            }
            // Without trade tabs the listener is cleared and the index block is shown instead of
            // the account area.
            BackgroundTimer.getInstance(getContext()).setBackgroundListener((BackgroundTimer.BackgroundListener) null);
            this.accountLayout.setVisibility(View.VISIBLE);
            this.anchorLayout.setVisibility(View.GONE);
            break;

        // Category 4 shows buy and sell only when isSupportHhStockFastTrade is on, and shows the
        // account area only when logged in as well.
        case 4: // 红黑
            if (this.hhMenuItems == null) {
                this.hhMenuItems = getResources().getStringArray(R.array.stock_bottom_hh_menu);
            }

            this.accountLayout.setVisibility(View.VISIBLE);
            this.anchorLayout.setVisibility(View.GONE);
            if (AppConfig.isSupportHhStockFastTrade()) {
                this.buyButton.setVisibility(View.VISIBLE);
                this.layoutBuySell.setVisibility(View.VISIBLE);
                if (TradeUtils.isLoggedIn()) {
                    this.accountLayout.setVisibility(View.GONE);
                    this.anchorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                this.buyButton.setVisibility(View.GONE);
                this.layoutBuySell.setVisibility(View.GONE);
            }
            this.cancelButton.setVisibility(View.GONE);
            this.buttonBar.setVisibility(View.VISIBLE);
            this.layoutBar3.setVisibility(View.GONE);
            this.headerLayout.setVisibility(View.GONE);
            this.footerLayout.setVisibility(View.GONE);
            this.hfButton.setVisibility(View.GONE);
            this.layoutBar7.setVisibility(View.GONE);
            this.bottomPanel.setVisibility(View.GONE);

            for (String str : hhMenuItems) {
                if (str.contains(hintView.getText().toString())) {
                    this.layoutBar3.setVisibility(View.VISIBLE);
                } else if (str.contains(tabTextYj.getText().toString())) {
                    this.headerLayout.setVisibility(View.VISIBLE);
                } else if (str.contains(tabTextRefresh.getText().toString())) {
                    this.footerLayout.setVisibility(View.VISIBLE);
                } else if (str.contains(buyLabel.getText().toString())) {
                    this.hfButton.setVisibility(View.VISIBLE);
                } else if (str.contains(sellLabel.getText().toString())) {
                    this.layoutBar7.setVisibility(View.VISIBLE);
                } else if (str.contains(dateView.getText().toString())) {
                    this.bottomPanel.setVisibility(View.VISIBLE);
                }
            }

            loadOptions();

            BackgroundTimer.getInstance(getContext()).setBackgroundListener((BackgroundTimer.BackgroundListener) null);
            break;
        // The remaining categories share the others menu array.
        case 2:
        case 5:
        case 6:
        case 7:
            if (this.othersMenuItems == null) {
                this.othersMenuItems = getResources().getStringArray(R.array.stock_bottom_others_menu);
            }
            this.buyButton.setVisibility(View.GONE);
            this.layoutBuySell.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
            this.buttonBar.setVisibility(View.VISIBLE);
            this.layoutBar3.setVisibility(View.GONE);
            this.headerLayout.setVisibility(View.GONE);
            this.footerLayout.setVisibility(View.GONE);
            this.hfButton.setVisibility(View.GONE);
            this.layoutBar7.setVisibility(View.GONE);
            this.bottomPanel.setVisibility(View.GONE);

            // Same matching rule as the two arrays above.
            for (String str : othersMenuItems) {
                if (str.contains(hintView.getText().toString())) {
                    this.layoutBar3.setVisibility(View.VISIBLE);
                } else if (str.contains(tabTextYj.getText().toString())) {
                    this.headerLayout.setVisibility(View.VISIBLE);
                } else if (str.contains(tabTextRefresh.getText().toString())) {
                    this.footerLayout.setVisibility(View.VISIBLE);
                } else if (str.contains(buyLabel.getText().toString())) {
                    this.hfButton.setVisibility(View.VISIBLE);
                } else if (str.contains(sellLabel.getText().toString())) {
                    this.layoutBar7.setVisibility(View.VISIBLE);
                } else if (str.contains(dateView.getText().toString())) {
                    this.bottomPanel.setVisibility(View.VISIBLE);
                }
            }
            BackgroundTimer.getInstance(getContext()).setBackgroundListener((BackgroundTimer.BackgroundListener) null);
            this.accountLayout.setVisibility(View.VISIBLE);
            this.anchorLayout.setVisibility(View.GONE);

            break;
        default:
            break;
        }
        return;
    }


    /**
     * Finds the price step for the current price in menuItems and stores it in refPrice, and in
     * refAmount when it is non-zero. It tries a strictly inside range first, then a price equal to
     * the overall lowest or highest bound, then the boundaries between ranges, where mode decides.
     * With rows (0, 1, 0.001) and (1, 5, 0.01), a price of 1 gets 0.01 for modes 0 and 1 and 0.001
     * for mode 2.
     */
    private void refreshRatio(int mode) {
        // The reset happens before the empty check, so an empty price always blanks the step
        // labels.
        this.refPrice = 0 + "";
        if (this.priceInput.getText().toString().equals("")) {
            return;
        }
        String price = this.priceInput.getText().toString();
        String lowest = "";
        String highest = "";
        String ratio = "0";
        // Strict bounds on both sides mean a price equal to a range bound never matches here.
        if (this.menuItems != null) {
            for (int row = 0; row < this.menuItems.length; row++) {
                if ((subtractPrices(price, menuItems[row][0])
                        .doubleValue() > 0.0D)
                        && (subtractPrices(price, menuItems[row][1]).doubleValue() < 0.0D)) {
                    ratio = menuItems[row][2];
                    break;
                }
            }
        }
        // 如果在范围内，返回
        if (!ratio.equals("0")) {
            // An inside match sets both fields, so the add and reduce buttons use the same step.
            this.refPrice = ratio;
            refAmount = ratio;
            return;
        }
        // 统计出最大值、最小值
        int lowPriceIndex = 0;
        int highPriceIndex = 0;
        // Row 0 seeds the extremes, and later rows replace them only when strictly lower or
        // higher. The indexes record which row holds each extreme.
        if (this.menuItems != null) {
            for (int row = 0; row < this.menuItems.length; row++) {
                if (row == 0) {
                    lowest = menuItems[row][0];
                    highest = menuItems[row][1];
                }
                if (subtractPrices(lowest, menuItems[row][0])
                        .doubleValue() > 0.0D) {
                    lowest = menuItems[row][0];
                    lowPriceIndex = row;
                }
                if (subtractPrices(highest, menuItems[row][1])
                        .doubleValue() < 0.0D) {
                    highest = menuItems[row][1];
                    highPriceIndex = row;
                }
            }
        }
        // 等于最小值或最大值时取对应的比例
        if (subtractPrices(price, lowest).doubleValue() == 0.0D) {
            // A price equal to the overall lowest bound takes that row's step, and one equal to
            // the highest bound takes its row's step.
            if ((this.menuItems != null) && (this.menuItems.length > 0)) {
                ratio = menuItems[lowPriceIndex][2];
            }
        } else if (subtractPrices(price, highest).doubleValue() == 0.0D) {
            if ((this.menuItems != null) && (this.menuItems.length > 0)) {
                ratio = menuItems[highPriceIndex][2];
            }
        }
        if (!ratio.equals("0")) {
            this.refPrice = ratio;
            refAmount = ratio;
            return;
        }
        // 否则遍历比价，不同的比例分别找出比例
        if (this.menuItems != null) {
            // 价格落在 [下限, 上限) 的区间已找到
            boolean lowerMatched = false;
            // 价格落在 (下限, 上限] 的区间已找到
            boolean upperMatched = false;
            // Remaining prices sit on a shared boundary, which matches one row as a lower bound
            // and another as an upper bound.
            for (int row = 0; row < menuItems.length; row++) {
                // In modes 0 and 1 the row where the price is the lower bound wins at once.
                if ((subtractPrices(price, menuItems[row][0]).doubleValue() >= 0.0D) && (subtractPrices(price, menuItems[row][1]).doubleValue() < 0.0D)) {
                    if ((mode == 0) || (mode == 1))
                    {
                        ratio = menuItems[row][2];
                        this.refPrice = ratio;
                        break;
                    }
                    // In mode 2 that row only sets refPrice, and the loop stops once both kinds of
                    // match have been seen.
                    this.refPrice = menuItems[row][2];
                    if (upperMatched) {
                        break;
                    }
                    lowerMatched = true;
                }

                // The row where the price is the upper bound sets ratio, which becomes refAmount
                // in mode 2. Stepping down from a boundary therefore uses the lower range's step.
                if ((subtractPrices(price, menuItems[row][0]).doubleValue() > 0.0D) && (subtractPrices(price, menuItems[row][1]).doubleValue() <= 0.0D)) {
                    ratio = menuItems[row][2];
                    if (lowerMatched) {
                        break;
                    }
                    upperMatched = true;
                }
            }
        }
        // refAmount is kept from an earlier call unless this call found a non-zero ratio.
        if (!ratio.equals("0")) {
            refAmount = ratio;
        }
    }


    /**
     * all true clears the accounts and opens login afresh. all false, when logged in, switches
     * through switchAccount(account, market), with the account first, and when logged out presets
     * the account and mode before login. Every path returns true.
     */
    public boolean switchAccount(boolean all, String market, String account) {
        if (TradeUtils.isLoggedIn()) {
            // The logged-in full reset opens TradeLogin directly and passes tradeType; the
            // logged-out one logs out first and uses TradeUtils.startLogin.
            if (all) {
                TradeManager.getInstance().clearAccounts();
                Bundle bundle = new Bundle();
                bundle.putBoolean("clearaccount", true);
                bundle.putInt("type", TradeUtils.tradeType);
                TradeManager.getInstance().setArguments(bundle);
                Intent intent = new Intent(this.context, TradeLogin.class);
                intent.putExtras(bundle);
                this.context.startActivity(intent);
            } else {
                // The argument order is swapped here, because the two-argument overload takes the
                // code first and the type second.
                switchAccount(account, market);
            }
        } else if (all) {
            // The logged-out full reset clears the session state before starting login.
            TradeUtils.logout();
            TradeManager.getInstance().clearAccounts();
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("clearaccount", true);
            TradeManager.getInstance().setArguments(bundle2);
            TradeUtils.startLogin(context, 0);
            return true;
        } else {
            // The mode string is parsed with Functions.toInt; the two-argument overload uses
            // Functions.parseInt for the same key.
            Bundle bundle4 = new Bundle();
            bundle4.putString("account", account);
            bundle4.putInt("entrust_mode", Functions.toInt(market));
            TradeManager.getInstance().setArguments(bundle4);
            TradeUtils.startLogin(context, 0);
            return true;
        }
        return true;
    }


    /**
     * With the session check on, the connection is checked first, and the account changes only on
     * success; failure closes the dialog, reloads accounts and shows a toast. With it off, the
     * change starts immediately.
     */
    private void requestWithAccountCheck(AccountChangeListener l, TradeAccount quote) {
        if (AppConfig.isSessionCheckEnabled()) {
            TradeManager.getInstance().connect(
                    new TradeManager.AccountCallback() {
                        @Override
                        public void onFailure() {
                            getChangingAccountDialog().cancel();
                            loadOptions();
                            showToast("切换账号失败，需要重新登陆。");
                        }

                        @Override
                        public void onSuccess() {
                            TradeSession.getInstance().changeAccount(l, quote);
                        }
                    },
                    false);
        } else {
            // The result comes back to the listener passed in, which is this widget.
            TradeSession.getInstance().changeAccount(l, quote);
        }
    }


    /**
     * Shares the failure handling of the session-check callback, so both failures look the same to
     * the user.
     */
    @Override
    public void onAccountChangeFailed(TradeManager.AccountChangeEvent e) {
        getChangingAccountDialog().cancel();
        loadOptions();
        showToast("切换账号失败，需要重新登陆。");
    }


    /**
     * Turns a scaled integer into a decimal string, where num is the number of decimals. For
     * example, 12345 with 2 gives "123.45", 5 with 2 is padded to "005" and gives "0.05", and 0
     * gives "--". The sign is dropped by Math.abs.
     */
    public String formatPrice(int value, int num) {
        if (value == 0) {
            return "--";
        }
        String temp = String.valueOf(Math.abs(value));
        // Padding continues until there is at least one digit before the point.
        while (temp.length() <= num) {
            temp = "0" + temp;
        }
        if (num != 0) {
            temp = new StringBuilder(String.valueOf(temp.substring(0, temp.length() - num))).append(".").append(temp.substring(temp.length() - num)).toString();
        }
        // Repo stocks in three-decimal mode are reformatted to three decimals.
        if ((Functions.isRepoType(stockVo.getType()) || Functions.isRepoStock(stockVo)) && TradeUtils.useThreeDecimals()) {
            return Functions.formatDecimal(temp, 3, new int[0]);
        }
        return temp;
    }


    /**
     * Shows the agreement row in the confirm dialog from the four values that
     * showEntrustConfirmDialog stored. The row is replaced on each call, so repeated showings do
     * not stack rows.
     */
    private void showProtocolCheck(FrameLayout fl) {
        fl.setVisibility(View.VISIBLE);
        final View v = LayoutInflater.from(AppContext.getInstance().getCurrentActivity()).inflate(R.layout.protocol_check_item, null);
        fl.removeAllViews();
        fl.addView(v);
        // The clickable link exists only when the title contains both 《 and 》 and the content is
        // non-empty. Otherwise the inflated row stays empty, and agreementSigned keeps its current
        // value.
        if (!TextUtils.isEmpty(nationalDebtCode) && !TextUtils.isEmpty(nationalDebtName) && nationalDebtCode.contains("《") && nationalDebtCode.contains("》")) {
                // The prefix resource is prepended to the stored title itself, so the field is
                // changed by this call.
                nationalDebtCode = getResources().getString(R.string.kcbkzz_title_startpart) + nationalDebtCode;
                // The link title runs from 《 up to, but not including, 》. For example, "x《ABC》"
                // gives "《ABC".
                final String quotationContent = nationalDebtCode.substring(nationalDebtCode.indexOf("《"), nationalDebtCode.indexOf("》"));

                SpannableString ss = new SpannableString(nationalDebtCode);
                int start = ss.toString().indexOf("《");
                // The span covers 《 through 》 inclusive, so the whole bracketed title is
                // clickable.
                int end = ss.toString().indexOf("》") + 1;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // With the flag set, the second value is opened as a URL (type "1");
                        // otherwise it is shown as content under the title (type "0"). Flag 8635
                        // adds the GBK encoding for both.
                        if (nationalDebtFlag) {
                            Intent intent = new Intent(AppContext.getInstance().getCurrentActivity(), FullScreenDialogActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "1");
                            bundle.putString("nexturl", nationalDebtName);
                            if (8635 == AppConfig.getFlag()) {
                                bundle.putString("encode_type", "GBK");
                            }
                            intent.putExtras(bundle);
                            AppContext.getInstance().getCurrentActivity().startActivity(intent);
                        } else {
                            Intent intent = new Intent(AppContext.getInstance().getCurrentActivity(), FullScreenDialogActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "0");
                            bundle.putString("title", quotationContent);
                            bundle.putString("content", nationalDebtName);
                            if (8635 == AppConfig.getFlag()) {
                                bundle.putString("encode_type", "GBK");
                            }
                            intent.putExtras(bundle);
                            AppContext.getInstance().getCurrentActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The link is drawn in the theme's blue and without an underline.
                        ds.setColor(getResources().getColor(R.color.approriateness_blue));
                        ds.setUnderlineText(false);
                    }
                };
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at its
                // edges.
                ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView hint = (TextView) v.findViewById(R.id.tv_hint);
                final ImageView check = (ImageView) v.findViewById(R.id.img_check);
                if (nationalDebtConfirmed) {
                    // When confirmation is required, the agreement starts unchecked, and the user
                    // must tap the check image before agreementSigned becomes true again.
                    agreementSigned = false;
                    check.setVisibility(View.VISIBLE);
                    check.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (agreementSigned) {
                                agreementSigned = false;
                                check.setBackgroundResource(R.drawable.news_comment_cbox_normal);
                            } else {
                                agreementSigned = true;
                                check.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                            }
                        }
                    });
                }
                hint.setText(ss);
                hint.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    /**
     * 提交委托请求。
     * 根据 businessType（委托类型）构建对应的交易协议包（12650/11116/12134/12026/12526）。
     *
     * 各委托类型与协议号对照：
     *   1(买)/2(卖)  → 协议 11116
     *   5(买)/6(卖)  → 协议 12134
     *   7(买)/8(卖)  → 协议 12026
     *   9(买)/10(卖) → 协议 12526
     *   12(买)/13(卖) → 协议 12650
     *
     * @param packet 已构建好的数据包；为null时按委托类型新建
     * @param entrustFlag 非null时写入6225字段
     */
    public void submitEntrust(TradePacket packet, String entrustFlag) {
        // data starts as the given packet, so a resend skips packet building and only changes the
        // flag fields.
        TradePacket data = packet;
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Nothing is sent, and no toast is shown, until both shareholderAccount and accountCode are
        // known.
        if (this.shareholderAccount != null && this.accountCode != null) {
            if (packet == null) {
                if (businessType == 1 || businessType == 2) {// 买卖 11116
                    String side = "0";
                    if (businessType == 1) {
                        side = "0";
                    } else {
                        side = "1";
                    }
                    // Types 1 and 2 use packet 11116 with side "0" or "1", fields 1029 and 1396
                    // set to "1", and 1515 set to "0".
                    data = TradeUtils.createPacket("11116");
                    data.setString("1026", side);
                    data.setString("1021", this.accountCode);
                    data.setString("1019", this.shareholderAccount);
                    data.setString("1003", this.exchangeType == null ? "0" : this.exchangeType);
                    data.setString("1036", stockVo.getCode().substring(2));
                    data.setString("1041", priceInput.getText().toString());
                    data.setString("1029", "1");
                    data.setString("1040", quantityInput.getText().toString());
                    data.setString("1396", "1");
                    data.setString("1515", "0");
                } else if (businessType == 5 || businessType == 6) {//12134
                    String side2 = "0";
                    if (businessType == 5) {
                        side2 = "0";
                    } else {
                        side2 = "1";
                    }
                    // Types 5 and 6 build the same fields on packet 12134.
                    data = TradeUtils.createPacket("12134");
                    data.setString("1026", side2);
                    data.setString("1021", this.accountCode);
                    data.setString("1019", this.shareholderAccount);
                    data.setString("1003", this.exchangeType == null ? "0" : this.exchangeType);
                    data.setString("1036", stockVo.getCode().substring(2));
                    data.setString("1041", priceInput.getText().toString());
                    data.setString("1029", "1");
                    data.setString("1040", quantityInput.getText().toString());
                    data.setString("1396", "1");
                    data.setString("1515", "0");
                } else if (businessType == 7 || businessType == 8) {//12026
                    // Types 7 and 8 use packet 12026, with side "1" or "2" and no field 1029.
                    String side3 = "0";
                    if (businessType == 7) {
                        side3 = "1";
                    } else {
                        side3 = "2";
                    }
                    data = TradeUtils.createPacket("12026");
                    data.setString("1026", side3);
                    data.setString("1021", this.accountCode);
                    data.setString("1019", this.shareholderAccount);
                    data.setString("1003", this.exchangeType == null ? "0" : this.exchangeType);
                    data.setString("1036", stockVo.getCode().substring(2));
                    data.setString("1041", priceInput.getText().toString());
                    data.setString("1040", quantityInput.getText().toString());
                    data.setString("1396", "1");
                    data.setString("1515", "0");
                } else if (businessType == 9 || businessType == 10) {//12526
                    // Types 9 and 10 use packet 12526 with sides "81" and "82", several empty
                    // fields, and no exchange field.
                    String side4 = "0";
                    if (businessType == 9) {
                        side4 = "81";
                    } else {
                        side4 = "82";
                    }
                    data = TradeUtils.createPacket("12526");
                    data.setString("1026", side4);
                    data.setString("1021", this.accountCode);
                    data.setString("1019", this.shareholderAccount);
                    data.setString("1036", stockVo.getCode().substring(2));
                    data.setString("1041", priceInput.getText().toString());
                    data.setString("1040", quantityInput.getText().toString());
                    data.setString("1059", "");
                    data.setString("1347", "");
                    data.setString("2324", "");
                    data.setString("2325", "");
                    data.setString("1024", "");
                } else if (businessType == 12 || businessType == 13) {
                    // Type 13 is sent as "1" in field 1026; only 12
                    // is sent as "0".
                    String str = businessType != 12 ? "1" : "0";
                    data = TradeUtils.createPacket("12650");
                    data.setString("1026", str);
                    data.setString("1021", this.accountCode);
                    data.setString("1019", this.shareholderAccount);
                    data.setString("1036", stockVo.getCode().substring(2));
                    data.setString("1041", priceInput.getText().toString());
                    data.setString("1040", quantityInput.getText().toString());
                    data.setInt("6014", 2);
                    data.setString("6015", "1");
                    data.setInt("1396", 1);
                    data.setString("2315", "3");
                }
            } else {
                // A resend keeps every field of the earlier packet and only changes 1396 to "0"
                // and 1515 to "1".
                packet.setString("1396", "0");
                packet.setString("1515", "1");
            }
            // The appropriateness result or the status-query value goes into field 6225.
            if (entrustFlag != null) {
                data.setString("6225", entrustFlag);
            }
            // Under flag 8677, field 1515 is blanked, and a resend copies 1396 from the given
            // packet.
            if (AppConfig.getFlag() == 8677) {
                data.setString("1515", "");
                if (packet != null) {
                    data.setString("1396", packet.getValueOrDefault(0, "1396", ""));
                }
            }
            // The packet is kept as both the trade packet and the tag, so the warning dialog and
            // showDialogResult can resend it.
            TradeRequest request = new TradeRequest(new CryptoPacket[]{new CryptoPacket(data.getData())});
            this.entrustRequest = request;
            request.setTradePacket(data);
            // The warning dialog's sure button reads this tag back through entrustRequest.getTag.
            request.setTag(data);
            registRequestListener(this.entrustRequest);
            if (TradeManager.getInstance().getStatus() == TradeManager.STATUS_CONNECTED) {
                NetworkManager.getInstance().sendRequest(this.entrustRequest);
                // The inputs are cleared as soon as the order is sent, so a second tap cannot
                // resend the same values.
                resetInputs();
                showToast("委托请求提交中，请稍候……");
                return;
            }
            // Without a connection only this toast appears; the request stays registered but is
            // never sent.
            showToast("网络异常，委托未能正常发送。");
        }
    }


    /**
     * 把可用数量填入数量输入框。
     */
    @Override
    public void fillDefaultQuantity() {
        // Fills the volume input from quantityText. Null or empty leaves the input untouched.
        if (!(quantityText == null || quantityText.equals(""))) {
            //逆回购、要约收购及卖出类委托直接填入，其余按整百取整
            if (isSpecialSubType() || ((isFullQuota() || isEntrustModeSell()) && isTransferWayEnabled())) {
                quantityInput.setText(quantityText);
            } else if (businessType == 2 || businessType == 6 || businessType == 10) {
                quantityInput.setText(quantityText);
            } else if (!TextUtils.isEmpty(quantityText) && !TextUtils.equals(quantityText,"--")) {
                try {
                    int ba = Integer.parseInt(quantityText);
                    int round = ba / 100;
                    quantityInput.setText(round * 100 + "");
                } catch (Exception unused) {
                    FileLogger.logException("StockBottomFastWidget", unused);
                }
            }
        }
    }


    /**
     * Like scaleValue with a floor of 200. For example, 150 stays 150, 1000 / 3 gives 333, and 500
     * / 3 gives 166, which is raised to 200.
     */
    private int scaleVolume(int volume, int factor) {
        if (volume <= 200) {
            return volume;
        }
        int v = volume / factor;
        return v > 200 ? v : 200;
    }


    /**
     * Shows the flow's error text in a single-button dialog; a null text shows nothing.
     */
    @Override
    public void onError(String s) {
        if (s != null) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示信息");
            dialog.setContentText(s);
            dialog.setConfirmButton("确定", null);
            dialog.showIn(AppContext.getInstance().getCurrentActivity());
        }
    }

    /**
     * Reads the quote reply: field 1224 goes into inputPair.second and the per-lot label, and
     * field 6024 or 6025 goes into inputPair.first. It also shows the per-lot label and hides the
     * quota and option rows.
     */
    private void parseOrderInfo(TradePacket packet) {
        this.inputPair.second = packet.getValue(0, "1224");//每手股数
        handNumView.setVisibility(View.VISIBLE);
        quotaLayout.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
        handNumView.setText("每手股数" + this.inputPair.second);
        // A missing field 6068 counts as "2". This local exchangeType shadows the field and leaves
        // it unchanged.
        String exchangeType = packet.getValue(0, "6068") == null ? "2" : packet.getValue(0, "6068");
        // Type 12 reads 6024 for "2" and 6025 otherwise; every other type does the reverse.
        if (businessType == 12) {
            if (exchangeType.equals("2")) {
                this.inputPair.first = packet.getValue(0, "6024");
            } else {
                this.inputPair.first = packet.getValue(0, "6025");
            }
        } else if (exchangeType.equals("2")) {
            this.inputPair.first = packet.getValue(0, "6025");
        } else {
            this.inputPair.first = packet.getValue(0, "6024");
        }
    }


    /**
     * Both values must be plain decimals, because the BigDecimal constructor throws
     * NumberFormatException otherwise. The add button replaces "" and "--" with "0" before calling
     * it.
     */
    public BigDecimal sumDecimal(String x, String y) {
        return new BigDecimal(x).add(new BigDecimal(y));
    }


    @Override
    public void setInputPrice(String price) {
        // The placeholders "--" and "0" are ignored, so a missing quote never overwrites the price
        // or sets priceEdited. A null price throws. Before the order panel was first opened there
        // is no price input to fill.
        if (priceInput != null && !price.equals("--") && !price.equals("0")) {
            this.priceEdited = true;
            priceInput.setText(price);
        }
    }


    @Override
    public void onBackground() {
        // A background timer tick is handed to handler, so the resulting work runs on the
        // handler's thread rather than the timer's thread.
        this.handler.sendEmptyMessage(0);
    }


    /**
     * Receives the index quote for the header: name, price and change, with the price and change
     * drawn in the given colour.
     */
    @Override
    public void setQuoteInfo(String name, String price, String productCode, String diff, int color) {
        this.dpNameText.setText(name);
        this.changeView.setText(price);
        this.changeView.setTextColor(color);
        this.dpChangeText.setText(diff);
        this.dpChangeText.setTextColor(color);
    }


    /** 切换黑白主题。 */
    public void applyTheme(LookFace look) {
        // Stores the theme and recolours the bar background, the index widget, every tab, and the
        // self-stock tab. A null value changes nothing.
        if (look != null) {
            this.theme = look;
            switch (look) {
                case WHITE:
                    if (this.bottomLayout != null) {
                        this.bottomLayout.setBackgroundResource(R.color.theme_white_stock_bottom_bg);
                    }
                    if (this.dpIndexWidget != null) {
                        this.dpIndexWidget.changeLookFace(LookFace.WHITE);
                    }
                    this.context.getResources().getColor(R.color.theme_white_stock_name);
                    applyThemeColors();
                    refreshSelfStockState();
                    return;
                case BLACK:
                    if (this.bottomLayout != null) {
                        this.bottomLayout.setBackgroundResource(R.color.theme_black_stock_bottom_bg);
                    }
                    if (this.dpIndexWidget != null) {
                        this.dpIndexWidget.changeLookFace(LookFace.BLACK);
                    }
                    this.context.getResources().getColor(R.color.theme_black_stock_name);
                    applyThemeColors();
                    refreshSelfStockState();
                    return;
                default:
                    break;
            }
        }
    }


    /** 发送 22010 委托状态查询请求。
     * @param operate 写入1026字段的操作方式
     * @param packet 提供1864、1800字段的数据包，并随请求保存
     */
    private void queryEntrustStatus(String operate, TradePacket packet) {
        // Logged out, no status query is sent; the packet that would be resent is dropped.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket data = TradeUtils.createPacket("22010");
        data.setString("1026", operate);
        data.setString("1864", packet.getValueOrDefault(0, "1864", ""));
        data.setString("1800", packet.getValueOrDefault(0, "1800", ""));
        data.setString("9006", "");
        data.setString("2315", "0");
        this.statusRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(data.getData())});
        registRequestListener(this.statusRequest);
        this.statusRequest.setTradePacket(packet);
        this.statusRequest.setTag(packet);
        // Stored as pendingRequest so that handleResponse2 resends the tagged packet with field
        // 6225 from the reply.
        this.pendingRequest = this.statusRequest;
        if (TradeManager.getInstance().getStatus() == TradeManager.STATUS_CONNECTED) {
            NetworkManager.getInstance().sendRequest(this.statusRequest);
        } else {
            netException(this.statusRequest, null);
        }
    }


    /**
     * Only the status query gets a non-cancelable dialog; every other request needs no further
     * handling here.
     */
    public void onRequestTimeout(NetRequest request) {
        if (request == this.statusRequest) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示");
            dialog.setContentText("请求超时，请查看委托查询，确认是否成功提交 。");
            dialog.setConfirmButton("确定", null);
            dialog.setCancelable(false);
            dialog.showIn(AppContext.getInstance().getCurrentActivity());
        }
    }


    /**
     * Handles an accepted entrust reply under flag 8677. A notice in field 6220 opens an agreement
     * dialog. Otherwise a warning in field 1208 asks for confirmation before resending, and with
     * neither the contract number from field 1042 is shown.
     */
    public void showDialogResult(TradePacket tradePacket) {
        String notice = tradePacket.getString(0, "6220");
        String warninginfo = tradePacket.getString(0, "1208");
        tradePacket.getString(0, "1396");
        if (!TextUtils.isEmpty(notice)) {
            String StandardNumber = tradePacket.getString(0, "6224");
            AgreementDialog dialog = new AgreementDialog();
            dialog.setNoAutoDismiss(true);
            // Field 6224 "1" loads the notice as a URL in a WebView, "2" loads it as HTML, and any
            // other value shows it as plain text.
            if (StandardNumber.equals("1") || StandardNumber.equals("2")) {
                LayoutInflater infalter = LayoutInflater.from(this.context);
                LinearLayout layout = (LinearLayout) infalter.inflate(R.layout.dialog_webview, null);
                WebView webView = (MyWebVeiw) layout.findViewById(R.id.webview);
                if (StandardNumber.equals("2")) {
                    webView.loadDataWithBaseURL(null, notice, "text/html", "utf-8", null);
                } else {
                    webView.loadUrl(notice);
                }
                dialog.setCustomView(layout);
            } else {
                dialog.setContentText(notice);
            }
            dialog.setTitle(getResources().getString(R.string.tishixinxi));
            dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    // Codes "1" to "5" in field 6221 map to status query operations "3", "4", "5",
                    // "7" and "9". Any other code resends the packet directly.
                    String functionNo = tradePacket.getString(0, "6221");
                    if (functionNo.equals("1")) {
                        queryEntrustStatus("3", tradePacket);
                    } else if (functionNo.equals("2")) {
                        queryEntrustStatus("4", tradePacket);
                    } else if (functionNo.equals("3")) {
                        queryEntrustStatus("5", tradePacket);
                    } else if (functionNo.equals("4")) {
                        queryEntrustStatus("7",tradePacket);
                    } else if ("5".equals(functionNo)) {
                        queryEntrustStatus("9", tradePacket);
                    } else {
                        submitEntrust(tradePacket,null);
                    }
                }
            });
            dialog.setCancelButton(this.context.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                }
            });
            dialog.setCancelable(false);
            dialog.showIn(AppContext.getInstance().getCurrentActivity());
            return;
        } else if (!TextUtils.isEmpty(warninginfo)) {
            // Confirming the warning resends the same packet as a resend through submitEntrust.
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(getResources().getString(R.string.tishixinxi));
            dialog.setContentText(warninginfo);
            dialog.setConfirmButton(this.context.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    submitEntrust(tradePacket, null);
                }
            });
            dialog.setCancelButton(this.context.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                }
            });
            dialog.setCancelable(false);
            dialog.showIn(AppContext.getInstance().getCurrentActivity());
            return;
        } else {
            // Shows the contract number in a non-cancelable dialog in the current activity.
            String entrustNo = tradePacket.getString(0, "1042");
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setContentText("委托请求提交成功。合同号为：" + entrustNo);
            dialog.setConfirmButton(this.context.getString(R.string.confirm), null);
            dialog.setCancelable(false);
            dialog.showIn(AppContext.getInstance().getCurrentActivity());
        }
    }


    /**
     * Runs for every reply that reaches it, but acts only on the status query. A successful reply
     * with rows resends the stored packet with the reply's 6225 value, default "".
     */
    public void handleResponse2(NetRequest request, NetResponse response) {
        if (response == null) {
            return;
        }
        // Identity comparison means a later queryEntrustStatus call replaces the request being
        // waited for.
        if (request == pendingRequest) {
            TradeResponse2 response2 = (TradeResponse2) response;
            CryptoPacket rj = response2.getCryptoPacket();
            if (!CryptoPacket.checkConnected(rj, this.context)) {
                return;
            }
            TradePacket result = TradePacket.parse(rj.getPayload());
            if (!result.isSuccess()) {
                return;
            }
            // A reply without rows sends nothing, so the order is not resubmitted.
            if (result.getRowCount() > 0) {
                String stbstbjo = result.getString(0, "6225", "");
                submitEntrust((TradePacket) request.getTag(), stbstbjo);
            }
        }
    }


    /**
     * Stores depth rows in the static GgtTradeMenu tables: type 0 fills type17Items and type 1
     * fills type21Items, each row holding fields 1175, 1174, 6027 and 6028. The tables are static,
     * so every widget and screen sees the last table fetched.
     */
    private void cacheMenuData(final TradePacket result,int type) {
        int count = result.getRowCount();
        // After two replies the rest are ignored, because callCount is only ever increased.
        if (callCount > 2) {
            return;
        }
        // An empty reply copies the other type's table when one exists, and otherwise requests the
        // other type, so a missing market falls back to the other one.
        if (count == 0) {
            if (type == 1) {
                if (GgtTradeMenu.type17Items != null && GgtTradeMenu.type17Items.length > 0) {
                    GgtTradeMenu.type21Items = GgtTradeMenu.type17Items;
                    menuItems = GgtTradeMenu.type17Items;
                } else {
                    requestMarketData(0);
                }

            } else if (type == 0) {
                if (GgtTradeMenu.type21Items != null && GgtTradeMenu.type21Items.length > 0) {
                    GgtTradeMenu.type17Items = GgtTradeMenu.type21Items;
                    menuItems = GgtTradeMenu.type21Items;
                } else {
                    requestMarketData(1);
                }
            }
            return;
        }
        // A non-empty reply replaces the whole table for its type and makes it the table
        // refreshRatio reads.
        if (type == 0) {
            GgtTradeMenu.type17Items = new String[count][];
            for (int i = 0; i < count; i++) {
                GgtTradeMenu.type17Items[i] = new String[4];
                GgtTradeMenu.type17Items[i][0] = result.getString(i, "1175");
                GgtTradeMenu.type17Items[i][1] = result.getString(i, "1174");
                GgtTradeMenu.type17Items[i][2] = result.getString(i, "6027");
                GgtTradeMenu.type17Items[i][3] = result.getString(i, "6028");
            }
            menuItems = GgtTradeMenu.type17Items;

        } else if (type == 1) {
            GgtTradeMenu.type21Items = new String[count][];
            for (int i = 0; i < count; i++) {
                GgtTradeMenu.type21Items[i] = new String[4];
                GgtTradeMenu.type21Items[i][0] = result.getString(i, "1175");
                GgtTradeMenu.type21Items[i][1] = result.getString(i, "1174");
                GgtTradeMenu.type21Items[i][2] = result.getString(i, "6027");
                GgtTradeMenu.type21Items[i][3] = result.getString(i, "6028");
            }
            menuItems = GgtTradeMenu.type21Items;
        }
    }


    /**
     * Fills the price from up to three candidates, skipping any that are empty or zero. Buy-side
     * types, including 8, try the second argument, then the fourth, then the third; the rest try
     * the first, then the fourth, then the third. If all fail, the field is left unchanged.
     */
    private void setPriceText(String currentPrice, String riseLimit, String lowLimit,
                              String cqyxJqjjj) {
        // Fund and bond types are first formatted to three decimals when that mode is on.
        if (Functions.isFundType(stockVo.getType())
                || Functions.isBondType(stockVo.getType())) {
            if (TradeUtils.useThreeDecimals()) {
                currentPrice = Functions.formatDecimal(currentPrice, 3);
                riseLimit = Functions.formatDecimal(riseLimit, 3);
                lowLimit = Functions.formatDecimal(lowLimit, 3);
                cqyxJqjjj = Functions.formatDecimal(cqyxJqjjj,3);
            }
        }
        // The buy-side list here includes 8, unlike the styling list in bindStockInfo.
        if (businessType == 1 || businessType == 5  || businessType == 7 ||businessType == 8 ||businessType == 9 ||businessType == 12) {
            if (!TextUtils.isEmpty(riseLimit) && DataUtils.parseDoubleSafe(riseLimit) != 0.0D) {
                priceInput.setText(riseLimit);
            } else if (!TextUtils.isEmpty(cqyxJqjjj) && DataUtils.parseDoubleSafe(cqyxJqjjj) != 0.0D) {
                priceInput.setText(cqyxJqjjj);
            } else if (!TextUtils.isEmpty(lowLimit) && DataUtils.parseDoubleSafe(lowLimit) != 0.0D) {
                priceInput.setText(lowLimit);
            }
        } else if (!TextUtils.isEmpty(currentPrice) && DataUtils.parseDoubleSafe(currentPrice) != 0.0D) {
            // Setting the field fires the price watcher, which sends the quantity request when
            // priceEdited is set.
            priceInput.setText(currentPrice);
        } else if (!TextUtils.isEmpty(cqyxJqjjj) && DataUtils.parseDoubleSafe(cqyxJqjjj) != 0.0D) {
            priceInput.setText(cqyxJqjjj);
        } else if (!TextUtils.isEmpty(lowLimit) && DataUtils.parseDoubleSafe(lowLimit) != 0.0D) {
            priceInput.setText(lowLimit);
        }
    }


    @Override
    public void setAutoRequestPeriod(long time) {
    }


    /**
     * Reads accountEntries at call time, so the rows follow the list that loadOptions last built.
     * A null list counts as empty.
     */
    class AccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AccountAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * With a null list it returns 0, which hides the divider in showAccountPopup.
         */
        @Override
        public int getCount() {
            if(accountEntries == null){
                return 0;
            }else{
                return accountEntries.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if(accountEntries == null){
                return null ;
            }else {
                return accountEntries.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through TradeTitleHolder, so both text colours are set on every bind
         * to follow the current theme.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TradeTitleHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.trade_title_pop_item, null);
                holder = new TradeTitleHolder();
                holder.nameView = (CustomTextView) convertView.findViewById(R.id.entrust_name);
                holder.accountView = (CustomTextView) convertView.findViewById(R.id.entrust_account);
                convertView.setTag(holder);
            } else {
                holder = (TradeTitleHolder) convertView.getTag();
            }
            switch (theme) {
                case BLACK:
                    holder.nameView.setTextColor(getResources().getColor(R.color.white_color));
                    holder.accountView.setTextColor(getResources().getColor(R.color.white_color));
                    break;
                case WHITE:
                    holder.nameView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                    holder.accountView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                    break;
                default:
                    break;
            }
            holder.nameView.setText(accountEntries.get(position).getName());
            // With formatAmount on, the code is shown through DataUtils.maskExceptLast.
            if(formatAmount){
                holder.accountView.setText(DataUtils.maskExceptLast(accountEntries.get(position).getCode()));
            }else {
                holder.accountView.setText(accountEntries.get(position).getCode());
            }
            return convertView;
        }

        private class TradeTitleHolder {
            CustomTextView nameView;
            CustomTextView accountView;
        }
    }



    /**
     * Labels and images must be set before the list is shown. getCount uses labels.length, and
     * getView indexes images[theme row][position], so each image row needs at least as many
     * entries as there are labels.
     */
    class ButtonListAdapter extends BaseAdapter {
        private String[] labels;
        private int[][] images;
        private LayoutInflater inflater;

        public ButtonListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setLabels(String[] labels) {
            this.labels = labels;
        }

        /**
         * A null labels array throws here, so setLabels must run before the adapter is attached.
         */
        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ButtonHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fest_buyorsell_pop_item, null);
                holder = new ButtonHolder();
                holder.labelView = (CustomTextView) convertView.findViewById(R.id.tv);
                holder.iconView = (ImageView) convertView.findViewById(R.id.img);
                holder.deliverView = convertView.findViewById(R.id.deliver);
                convertView.setTag(holder);
            } else {
                holder = (ButtonHolder) convertView.getTag();
            }

            // Every row shows its icon, and for themes other than BLACK and WHITE the icon and
            // colours keep whatever they had before.
            holder.labelView.setText(labels[position]);
            holder.iconView.setVisibility(View.VISIBLE);
            // Row 0 of images is used for BLACK and row 1 for WHITE, along with the matching text
            // and divider colours.
            switch (theme) {
                case BLACK:
                    holder.iconView.setImageResource(images[0][position]);
                    holder.labelView.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
                    holder.deliverView.setBackgroundResource(R.color.trade_list_pressed);
                    break;
                case WHITE:
                    holder.iconView.setImageResource(images[1][position]);
                    holder.labelView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
                    holder.deliverView.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line4);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        public void setImages(int[][] images) {
            this.images = images;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ButtonHolder {
            CustomTextView labelView;
            ImageView iconView;
            View deliverView;
        }
    }
}
