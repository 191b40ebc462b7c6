package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.storage.database.LocalDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.app.TradeController;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.config.StockQuote;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MessageWarnScreen;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StatusBarUtil;
import java.math.BigDecimal;
import java.util.ArrayList;

public class StockBottomFastWidget extends RelativeLayout implements View.OnClickListener, ResponseListener,
        IRequestAdapterListener, TradeManager.AccountChangeListener, BackgroundTimer.BackgroundListener,
        KeyboardHelper.KeyboardListener, MinChartDetailSwitchView.SwitchViewListener,
        NetworkManager.NetworkListener, DpIndexFrameWidget.DpIndexListener, AppropriatenessFlow.FlowListener {
    
    private Context context;
    private Button btnEntrust;
    private RelativeLayout bottomPanel;
    private LinearLayout contentLayout;
    private LinearLayout bottomLayout;
    RelativeLayout rootLayout;
    private Dialog dialog;
    private KeyboardHelper keyboardHelper;

    private RelativeLayout footerLayout;
    

    private Button backSureButton;
    private TextView totalView;
    private TextView availableView;
    private int businessType;
    private EditText priceInput;
    private PopupWindow accountPopup;
    private PopupWindow keyboardPopup;
    private PopupWindow confirmPopup;
    private TextView accountText;
    private TextView hintView;
    private LinearLayout hintLayout;
    private EditText quantityInput;
    private CheckedListener itemListener;
    private ChangeFaceListener themeListener;
    
    private LinearLayout bottomstockInfoLayout;
    private StockVo stockVo;
   
    
    private LinearLayout buyRowLayout;
    private DpIndexFrameWidget dpIndexWidget;
    private TextView dpNameText;
    private String exchangeType;
    private LinearLayout llLimitDown;
    private LinearLayout infoLayout;

    private int selectedIndex = 0;
    private String[] sellTypes = new String[]{"担保卖出", "融券卖出"};
    
    int decimalLen = 2;
    private String quantityText;
    
    private PopupWindow buySellPopup;
    private ArrayList<AccountEntry> accountItems;
    private String extraInfo = "";
    private final PairHolder inputPair = new PairHolder();
    private TextView tipView;
    private TextView changeView;
    private TextView titleView;
    private ImageView closeView;
    private CustomTextView accountText2;
    private CustomTextView accountNameView;
    private TextView buyLabel;
    private ImageView downView;
    private ImageView closeIcon;
    private ImageView arrowView;
    private ImageView menuIcon;
    private LookFace theme = LookFace.BLACK;
    private PopupWindow sharePopup;
    private RelativeLayout buttonBar;
    private RelativeLayout headerLayout;
    private TextView hintTextView;
    private boolean priceEdited;
    private boolean formatAmount = false;
    private LinearLayout shareLayout;
    private boolean isMarginSell = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StockBottomFastWidget.this.updateSelfSelectButton();
        }
    };
    boolean agreementSigned = true;
    
    private String pendingCode;

    public interface ChangeFaceListener {
        void onThemeChanged(LookFace face);
    }
    
    public class AccountEntry {
    	String code;
    	String account;
    	String accountType;

    	public void setCode(String code) {
    		this.code = code;
    	}
        
        public void setName(String name) {
        	this.account = name;
        }
        
        public void setAccountType(String type) {
        	this.accountType = type;
        }
        
        public String getCode() {
        	return code;
        }
        
        public String getName() {
        	return account;
        }
        
        public String getAccountType() {
        	return accountType;
        }
    }

    private void switchAccount(String code, String type) {
        // An empty code cannot identify an account, so nothing happens.
        if (TextUtils.isEmpty(code)) return;
        TradeUtils.refreshAccountState();
        ArrayList<StockQuote> quotes = TradeManager.getInstance().getAccountList();
        if (quotes != null && quotes.size() > 0) {
            for (StockQuote stockQuote : quotes) {
                // Matches on the account code and the type string. The type is compared as text,
                // so the int type is turned into a string first.
                if (stockQuote.getPrice().equals(code)
                        && stockQuote.getPrice().equals(code)
                        && (("" + stockQuote.getType()).equals(type))) {
                    // Found among the accounts already logged in: shows the progress dialog and
                    // switches in place without a new login.
                    getChangingAccountDialog().show();
                    onAccountChanged(this, stockQuote);
                    return;
                }
            }
        }
        // No logged-in account matches. The option list is rebuilt and a login is started with the
        // chosen account and entrust mode passed as arguments.
        loadOptions();
        Bundle exCateArguments = new Bundle();
        exCateArguments.putString("account", code);
        exCateArguments.putInt("entrust_mode", Functions.parseInt(type));
		TradeController.getInstance().setArguments(exCateArguments);
		TradeUtils.startLogin(context, 0);

    }

    /**
     * Opens the order panel for the given business type. Views are built lazily on first use, and
     * the keyboard helper gets the type before the inputs are reset, because resetInputs reads
     * businessType.
     */
    private void showPanel(int businessType) {
        // The listener is told about the expansion only when the panel was closed, so repeated
        // calls do not fire it again.
        if (this.itemListener != null && !isExpanded()) {
            this.itemListener.onStateChanged(true);
        }
        if (contentLayout == null) {
            initViews(rootLayout);
        }
        this.businessType = businessType;
        KeyboardHelper keyboardHelper = this.keyboardHelper;
        if (keyboardHelper != null) {
            keyboardHelper.setBusinessType(businessType);
        }
        resetInputs();
        bindStockInfo();
        bottomLayout.setVisibility(8);
        contentLayout.setVisibility(0);

        // Every new opening starts in the non-margin sell mode.
        isMarginSell = false;

        requestStockInfo();
    }


    private void showOptionWarning(int op) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("提示信息");
        confirmDialog.setContentText("当前为个股期权账号，不支持快买快卖功能，请切换其他账号。");
        confirmDialog.setConfirmButton("确定", null);
        confirmDialog.showIn(AppContext.getInstance().getCurrentActivity());
    }


    private void updateTotal() {
        // Hides the total when any of the three factors is empty or parses to zero. A non-numeric
        // value throws NumberFormatException from parseFloat before the BigDecimal step is
        // reached.
        if (this.quantityInput.getText().length() == 0 ||
                this.priceInput.getText().length() == 0
                || this.inputPair.first.length() == 0
                || (Float.parseFloat(this.priceInput.getText().toString()) == 0.0f) ||
                (Float.parseFloat(this.quantityInput.getText().toString()) == 0.0f) ||
                (Float.parseFloat(this.inputPair.first) == 0.0f))
        {
        	this.totalView.setVisibility(View.INVISIBLE);
            this.totalView.setText("");
        }
        else
        {
        	BigDecimal b1 = new BigDecimal(this.priceInput.getText().toString());
            BigDecimal b2 = new BigDecimal(this.quantityInput.getText().toString());
            BigDecimal b3 = new BigDecimal(this.inputPair.first);
            // Multiplies price by quantity by the third factor and rounds HALF_UP (rounding mode
            // 4) to two decimals. For example, price 10.005, quantity 100 and factor 1 give
            // 1000.50.
            BigDecimal b4 = b1.multiply(b2).multiply(b3).setScale(2, 4);
            this.totalView.setVisibility(View.VISIBLE);
            this.totalView.setText("¥"+String.valueOf(b4));
        }
    }


    private TradeRequest cancelRequest = null;

    /**
     * Clears the inputs and restores the default hint state. This needs stockVo and the lazily
     * built views to be present.
     */
    private void resetInputs() {
        this.totalView.setText("");
        this.priceInput.setText("");
        this.quantityInput.setText("");
        
        String str = "";
        
        // The bond unit label depends on the unit in extraInfo: "张" maps to "百面" and "手" to "千面".
        // Any other value leaves it empty.
        if (TextUtils.equals("张", this.extraInfo)) {
            str = "百面";
        } else if (TextUtils.equals("手", this.extraInfo)) {
        	str = "千面";
        }
        
        // Types 2, 6, 8, 10 and 13 are labelled as sells; every other type is labelled as a buy.
        switch(businessType)
        {
        case 2:
        case 6:
        case 8:
        case 10:
        case 13:
        	if((AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(stockVo.getType()) || Functions.isBond(stockVo.getType())) && TradeUtils.isBondUnitMode())
        	{
        		this.availableView.setText(String.format("可卖-%s", str));
        	}
        	else
        	{
        		this.availableView.setText("可卖-股");
        	}
        	break;
        default:
        	if((AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(stockVo.getType()) || Functions.isBond(stockVo.getType())) && TradeUtils.isBondUnitMode())
        	{
        		this.availableView.setText(String.format("可买-%s", str));
        	}
        	else
        	{
        		this.availableView.setText("可买-股");
        	}
        	break;
        }
        
        quantityText = null;
        totalView.setText("");
        totalView.setVisibility(View.INVISIBLE);
 

        // Resets the per-order flags so a previous order's agreement state and pending code do not
        // carry over.
        priceEdited = true;
        pendingCode = null;
        agreementSigned = true;
        hintLayout.setVisibility(8);
        infoLayout.setVisibility(8);
        hintTextView.setVisibility(8);
        buyRowLayout.setVisibility(0);
        llLimitDown.setVisibility(0);
    }



    @Override
    public void updateQuantity() {
        // Does nothing until an available-quantity string has been received; null and empty are
        // both ignored.
        if (this.quantityText != null && !this.quantityText.equals("")) {
            int qty = DataUtils.parseIntSafe(this.quantityText);
            if (isSpecialSubType()) {
                // Special sub-types are converted through scaleVolume with a factor of 3 and then
                // return without the lot rounding.
                this.quantityInput.setText(scaleVolume(qty, 3) + "");
                return;
            } else if (isFullQuota() || isEntrustModeSell()) {
            	
            	// With the transfer mode on, full-quota or sell-mode entries use scaleValue.
            	// Otherwise they fall back to the same lot rounding as the plain case.
            	if (isTransferWayEnabled()) {
            		this.quantityInput.setText(scaleValue(qty, 3) + "");
            	} else {
            		// Integer division truncates before the multiply, so the result is a multiple
            		// of 100. For example, 1000 gives 1000 / 300 = 3, then 300; 250 gives 0.
            		this.quantityInput.setText(qty / 300 * 100 + "");
            	}
                return;
            } else {
                this.quantityInput.setText(qty / 300 * 100 + "");
                return;
            }
        }
    }

    public void openMessageWarn() {
        String code = this.stockVo.getCode();
        String name = this.stockVo.getName();
        Bundle bundle = new Bundle();

        // Index codes open the warning screen with id 8002 plus their position; all other codes
        // use 8001.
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
     * Removes the network listener, releases the index widget and unregisters the receiver. It
     * must be paired with a single earlier registration, because unregistering twice throws
     * IllegalArgumentException.
     */
    public void release() {
        NetworkManager.getInstance().removeListener(this);
        if (this.dpIndexWidget != null) {
            this.dpIndexWidget.release();
        }
        this.context.unregisterReceiver(this.receiver);
    }


    /**
     * Flips between the black and white looks. The choice is saved as 1 for white and 0 for black,
     * listeners are notified, and the status bar is recoloured to match.
     */
    public void toggleTheme() {
        LocalDatabase database = LocalDatabase.getInstance();
        if (this.theme == LookFace.BLACK) {
            com.android.dazhihui.AppConfig.getInstance().setLookFace(LookFace.WHITE);
            database.putInt("dzh_look_face", 1);
            database.commit();
            this.theme = LookFace.WHITE;
        } else {
            com.android.dazhihui.AppConfig.getInstance().setLookFace(LookFace.BLACK);
            database.putInt("dzh_look_face", 0);
            database.commit();
            this.theme = LookFace.BLACK;
        }
        if (this.themeListener != null) {
            this.themeListener.onThemeChanged(this.theme);
        }

        if (this.theme == LookFace.BLACK) {
        	StatusBarUtil.setColor(AppContext.getInstance().getCurrentActivity(), this.getResources().getColor(R.color.theme_black_head_bg_color), 0);
        } else {
        	StatusBarUtil.setColor(AppContext.getInstance().getCurrentActivity(), this.getResources().getColor(R.color.theme_white_head_bg_color), 0);
        }
    }

    /**
     * Runs only while the order panel is visible. National debt and bonds in unit mode use the
     * arrow variant (35 or 31); every other instrument uses the price buttons.
     */
    public void updateOrderPanel() {
        if (this.contentLayout != null && this.contentLayout.getVisibility() == 0) {
        	this.decimalLen = stockVo.getmDecimalLen();
        	if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(stockVo.getType()))
        	{
        		if (TradeUtils.isBondUnitMode())
            	{
            		updatePriceArrows(35);
            	}
            	else
            	{
            		// For national debt outside unit mode, type 2 chooses between the arrow
            		// variants by exchange type "3". Every other type uses the price buttons.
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
        	else if (Functions.isBond(stockVo.getType()) && TradeUtils.isBondUnitMode())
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
     * Rebuilds the switchable-account list. The trade account rows are walked from the last to the
     * first, so the list comes out in reverse order.
     */
    public void loadOptions() {
    	accountItems = new ArrayList<AccountEntry>();
    	StockQuote currentAccount = TradeManager.getInstance().getCurrentAccount();
		if (UserSession.tradeAccounts != null && UserSession.tradeAccounts.length > 0) {
			for (int i = UserSession.tradeAccounts.length - 1; i >= 0; i--) {
				// Each row holds the type at index 0 and the code at index 2. The name at index 6
				// is optional and defaults to empty.
				String accountCode = UserSession.tradeAccounts[i][2];
				String accountType = UserSession.tradeAccounts[i][0];
				String accountName = UserSession.tradeAccounts[i].length > 6 ? UserSession.tradeAccounts[i][6] : "";
				// Type "1" rows are either skipped when margin accounts are hidden or marked "【融】"
				// in their display name.
				if (accountType.equals("1")) {
					if (AppConfig.isMarginAccountHidden()) {
						continue;
					} else {
						accountName = accountName + "【融】";
					}
				}
				if (AppConfig.isMarginAccountHidden() && TradeConstants.capitalAccount.equals(accountCode)) {
					continue;
				}
				// 只列出当前账号以外的账号
				if ((TradeUtils.isLoggedIn() && null != currentAccount
						&& !(currentAccount.getPrice().equals(accountCode) && ("" + currentAccount
								.getType()).equals(accountType)))
						|| !TradeUtils.isLoggedIn()) {
					AccountEntry item = new AccountEntry();
					item.setCode(accountCode);
					item.setName(accountName);
					item.setAccountType(accountType);
					accountItems.add(item);
				}
			}
		}
		// The header text depends on login state. The last branch calls currentAccount.getType(),
		// so a logged-in state without a current account would throw there.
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
			if (currentAccount.getType() == 1) {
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

    
    @Override
    public void onFailure() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("提示信息");
        confirmDialog.setContentText("网络或接口异常，适当性检查中断");
        confirmDialog.setConfirmButton("确定", null);
        confirmDialog.showIn(AppContext.getInstance().getCurrentActivity());
    }


    /**
     * Brings the widget to the front and reports the expanded state from whether the order panel
     * is visible.
     */
    public void onShow() {
        bringToFront();
        if (this.itemListener != null &&
                this.contentLayout != null && this.contentLayout.getVisibility() == 0) {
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
     * Shows the available quantity with a unit that depends on the business type and bond mode. It
     * returns early until quantityText has been set.
     */
    public void updateAvailableText() {
        if (this.quantityText == null) {
            return;
        }
        String unit = "";
        if (TextUtils.equals("张", this.extraInfo)) {
            unit = "百面";
        } else if (TextUtils.equals("手", this.extraInfo)) {
            unit = "千面";
        }
        int businessType = this.businessType;
        // These sell types use the bond unit in bond unit mode and the raw extraInfo unit
        // otherwise. Types 10 and 13 always show shares.
        if (businessType == 2 || businessType == 6 || businessType == 8) {
            if((AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(stockVo.getType()) || Functions.isBond(stockVo.getType())) && TradeUtils.isBondUnitMode())
        	{
            	this.availableView.setText(String.format("可卖%s%s", new Object[]{Integer.valueOf(DataUtils.parseIntSafe(this.quantityText)), unit}));
        	}
        	else
        	{
        		this.availableView.setText(String.format("可卖%s%s", new Object[]{Integer.valueOf(DataUtils.parseIntSafe(this.quantityText)), this.extraInfo}));
        	}
        } else if (businessType == 10 || businessType == 13) {
        	this.availableView.setText(String.format("可卖%s股", new Object[]{Integer.valueOf(DataUtils.parseIntSafe(this.quantityText))}));
        } else if (businessType == 5 || businessType == 7 || businessType == 1) {
        	if((AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(stockVo.getType()) || Functions.isBond(stockVo.getType())) && TradeUtils.isBondUnitMode())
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
        	this.availableView.setText(String
                    .format("可买%s股", new Object[]{Integer.valueOf(DataUtils.parseIntSafe(this.quantityText))}));
        }
    }

	/**
	 * The popup is built once and reused. Each call toggles it between shown and dismissed,
	 * anchored at the bottom of the root layout.
	 */
	public void toggleSharePopup() {
		if (sharePopup == null) {
			sharePopup = new PopupWindow(context);
			sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
			sharePopup.setFocusable(true);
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
			// This second background call replaces the transparent drawable set above.
			sharePopup.setBackgroundDrawable(new ColorDrawable(0xffff0000));
			
		}
		if (sharePopup.isShowing()) {
			sharePopup.dismiss();
		} else {
			sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Runs after a switch completes. It closes the progress dialog and reloads the options so the
	 * new current account is left out of the list.
	 */
	@Override
	public void onAccountSwitched() {
		this.getChangingAccountDialog().cancel();
		showToast("切换账号成功。");
		loadOptions();
		TradeController.getInstance().finishActivitiesIfNeeded(true);
	}

	/**
	 * Each popup is checked for null, because popups are created lazily and some may never have
	 * been built.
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
}
