package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.newstock.RefreshListener;
import com.android.dazhihui.ui.delegate.screen.otc.OtcGlobals;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.view.AccountLayout;
import com.android.dazhihui.ui.delegate.view.CapitalView;
import com.android.dazhihui.ui.delegate.view.CapitalViewLarge;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TradeDialogManager;

import java.util.Comparator;

public class StockOptionsMenuFragment extends DelegateFragment implements BackgroundTimer.TimeoutListener, CapitalView.CapitalClickListener {
    class MenuAdapter extends BaseAdapter {
        public String[] items;

        public void setItems(String[] itemList) {
            this.items = itemList;
        }

        public int getCount() {
            return this.items.length;
        }

        public Object getItem(int index) {
            return this.items[index];
        }

        public long getItemId(int index) {
            return (long) index;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = StockOptionsMenuFragment.this.inflater.inflate(R.layout.margin_main_listitem_layout_test, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv);
                TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
                holder.explainView = (TextView) convertView.findViewById(R.id.tvExplain);
                holder.largeView = (TextView) convertView.findViewById(R.id.tv_large);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (StockOptionsMenuFragment.this.mDzhTypeFace == ScreenSize.LARGE) {
                holder.titleView.setVisibility(View.GONE);
                holder.explainView.setVisibility(View.GONE);
                holder.largeView.setVisibility(View.VISIBLE);
                holder.largeView.setText(this.items[position]);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.explainView.setVisibility(View.VISIBLE);
                holder.largeView.setVisibility(View.GONE);
                holder.titleView.setText(this.items[position]);
                String itemExplain = TradeUtils.getIntroduction(StockOptionsMenuFragment.this.getActivity(), this.items[position]);
                if (TextUtils.isEmpty(itemExplain)) {
                    holder.explainView.setVisibility(View.GONE);
                } else {
                    holder.explainView.setVisibility(View.VISIBLE);
                    holder.explainView.setText(itemExplain);
                }
            }
            return convertView;
        }

        public void setItemTypes(int[] itemTypes) {
        }
    }

    class MenuButtonListener implements View.OnClickListener {
        MenuButtonListener() {
        }

        public void onClick(View view) {
            if (!TradeUtils.isLoggedIn() || TradeUtils.loginState != 2) {
                TradeUtils.startLogin(getActivity(), 2);
                return;
            }
            Bundle bundle2 = new Bundle();
            int id = view.getId();
            StockOptionsMenuFragment.this.getResources();
            if (id == R.id.btn_yzzz2 || id == R.id.btn_yzzz) {
                ((BaseActivity) StockOptionsMenuFragment.this.getActivity()).startActivity(TransferMenuNew.class);
            } else if (id == R.id.img_refresh) {
                StockOptionsMenuFragment.this.requestAssetInfo(false);
            } else if (id == R.id.ll_buy) {
                bundle2.putInt("type", 0);
                bundle2.putInt("postype", 0);
                ((BaseActivity) StockOptionsMenuFragment.this.getActivity()).startActivity(StockOptionsPosActivity.class, bundle2);
            } else if (id == R.id.ll_sell) {
                bundle2.putInt("type", 0);
                bundle2.putInt("postype", 1);
                ((BaseActivity) StockOptionsMenuFragment.this.getActivity()).startActivity(StockOptionsPosActivity.class, bundle2);
            } else if (id == R.id.ll_cancel) {
                bundle2.putInt("id_Mark", 12574);
                bundle2.putString("name_Mark", "撤单");
                bundle2.putInt("mark_type", 4097);
                ((BaseActivity) StockOptionsMenuFragment.this.getActivity()).startActivity(StockOptionsQuiryNew.class, bundle2);
            } else if (id == R.id.ll_search) {
                bundle2.putInt("id_Mark", 12580);
                bundle2.putString("name_Mark", "行权");
                bundle2.putInt("mark_type", 4098);
                ((BaseActivity) StockOptionsMenuFragment.this.getActivity()).startActivity(StockOptionsQuiryNew.class, bundle2);
            } else if (id == R.id.ll_more) {
                bundle2.putInt("type", 0);
                ((BaseActivity) StockOptionsMenuFragment.this.getActivity()).startActivity(TradeChecklistMenu.class, bundle2);
            } else if (id == R.id.ll_holding) {
                bundle2.putInt("id_Mark", 12580);
                bundle2.putString("name_Mark", "期权财产持仓");
                bundle2.putInt("mark_type", 4100);
                ((BaseActivity) StockOptionsMenuFragment.this.getActivity()).startActivity(StockOptionsQuiryNew.class, bundle2);
            }
        }
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (!TradeUtils.isLoggedIn() || TradeUtils.loginState != 2) {
                TradeUtils.startLogin(getActivity(), 2);
                return;
            }
            String title;
            if (StockOptionsMenuFragment.this.mDzhTypeFace == ScreenSize.LARGE) {
                title = ((TextView) view.findViewById(R.id.tv_large)).getText().toString();
            } else {
                title = ((TextView) view.findViewById(R.id.tv)).getText().toString();
            }
            Bundle bundle2 = new Bundle();
            if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_DRWT))) {
                bundle2.putInt("id_Mark", 12572);
                bundle2.putInt("mark_type", 4097);
                bundle2.putString("name_Mark", StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_DRWT));
                StockOptionsMenuFragment.this.startScreen(StockOptionsQuiryNew.class, bundle2);
            } else if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_DRCJ))) {
                bundle2.putInt("id_Mark", 12576);
                bundle2.putInt("mark_type", 4097);
                bundle2.putString("name_Mark", StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_DRCJ));
                StockOptionsMenuFragment.this.startScreen(StockOptionsQuiryNew.class, bundle2);
            } else if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_LSWT))) {
                bundle2.putInt("id_Mark", 12588);
                bundle2.putInt("mark_type", 4097);
                bundle2.putString("name_Mark", StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_LSWT));
                StockOptionsMenuFragment.this.startScreen(StockOptionsQuiryNew.class, bundle2);
            } else if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_LSCJ))) {
                bundle2.putInt("id_Mark", 12590);
                bundle2.putInt("mark_type", 4097);
                bundle2.putString("name_Mark", StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_LSCJ));
                StockOptionsMenuFragment.this.startScreen(StockOptionsQuiryNew.class, bundle2);
            } else if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_CJCX))) {
                bundle2.putString("name_Mark", StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_CJCX));
                StockOptionsMenuFragment.this.startScreen(StockOptionsQueryTab.class, bundle2);
            } else if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_WTCX))) {
                bundle2.putString("name_Mark", StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_WTCX));
                StockOptionsMenuFragment.this.startScreen(StockOptionsQueryTab.class, bundle2);
            } else if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_DRCX))) {
                bundle2.putString("name_Mark", StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_DRCX));
                StockOptionsMenuFragment.this.startScreen(StockOptionsQueryTab.class, bundle2);
            } else if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_LSCX))) {
                bundle2.putString("name_Mark", StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_LSCX));
                StockOptionsMenuFragment.this.startScreen(StockOptionsQueryTab.class, bundle2);
            } else if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_ZQSD))) {
                Bundle bundle3 = new Bundle();
                bundle3.putString("category", "证券锁定");
                if (StockOptionsColumns.enabled) {
                    StockOptionsMenuFragment.this.startScreen(StockOptionsSecondVerify.class, bundle3);
                } else {
                    StockOptionsMenuFragment.this.startScreen(StockOptionsLockActivity.class, bundle3);
                }
            } else if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_ZQJS))) {
                Bundle bundle4 = new Bundle();
                bundle4.putString("category", "证券解锁");
                if (StockOptionsColumns.enabled) {
                    StockOptionsMenuFragment.this.startScreen(StockOptionsSecondVerify.class, bundle4);
                } else {
                    StockOptionsMenuFragment.this.startScreen(StockOptionsLockActivity.class, bundle4);
                }
            } else if (title.equals(StockOptionsMenuFragment.this.getString(R.string.StockOptionsMenu_XGMM))) {
                bundle2.putInt("type", 0);
                StockOptionsMenuFragment.this.startScreen(AccountPass.class, bundle2);
            }
        }
    }

    class ViewHolder {
        TextView explainView;
        TextView largeView;
        TextView titleView;

        ViewHolder() {
        }
    }

    private boolean justCreated;

    // Unused comparator: orders rows by their second column, largest first.
    static {
        new Comparator<String[]>() {
            public int compare(String[] left, String[] right) {
                if (left == null || left.length < 2) {
                    return -1;
                }
                if (right == null || right.length < 2) {
                    return 1;
                }
                return (int) (Double.valueOf(right[1]).doubleValue() - Double.valueOf(left[1]).doubleValue());
            }
        };
    }

    public StockOptionsMenuFragment() {
        new Handler() {
            public void handleMessage(Message message) {
                StockOptionsMenuFragment.this.contentLayout.invalidate();
            }
        };
    }

    private void checkPasswordChange() {
        if (AppConfig.getFlag() == 8617 && AuthenticationPass.currentStatus != AuthenticationPass.statusIdle) {
            showAuthNotice(" 您已经自动开通网上交易,请立即修改通讯密码,通讯密码原密码统一为888888 ");
        }
    }

    private void updateCapitalVisibility() {
        if (this.loginLayout != null) {
            if (!TradeUtils.isLoggedIn() || TradeUtils.loginState != 2) {
                this.loginLayout.setVisibility(View.VISIBLE);
                this.capitalViewLarge.setVisibility(View.GONE);
                return;
            }
            this.loginLayout.setVisibility(View.GONE);
            this.capitalViewLarge.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        this.accountLayout = (AccountLayout) this.rootView.findViewById(R.id.layAccountView);
        CapitalView capitalView = (CapitalView) this.rootView.findViewById(R.id.capitalView);
        this.capitalViewLarge = (CapitalViewLarge) this.rootView.findViewById(R.id.capitalViewLarge);
        this.loginLayout = (LinearLayout) this.rootView.findViewById(R.id.layLogin);
        LinearLayout profitLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_zyk);
        this.buyLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_buy);
        this.sellLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_sell);
        this.cancelLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_cancel);
        this.searchLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_search);
        this.contentLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl);
        this.holdingLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_holding);
        this.listContainer = (LinearLayout) this.rootView.findViewById(R.id.ll_listview);
        this.exitButton = (Button) this.rootView.findViewById(R.id.btnExit);
        updateCapitalVisibility();
        this.rootView.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TradeUtils.startLogin(getActivity(), 2);
            }
        });
        this.capitalViewLarge.setMode(2);
        this.accountLayout.setMode(2);
        this.accountLayout.setDelegateMainFragment((DelegateMainFragment) getParentFragment());
    }

    private void initMenuLists() {
        this.inflater = LayoutInflater.from(getActivity());
        String[] mainMenuKeys = getResources().getStringArray(R.array.StockOptionsMenuMainIds);
        int sectionCount = mainMenuKeys.length;
        this.menuLists = new NoScrollListView[sectionCount];
        this.menuItemNames = new String[sectionCount][];
        this.menuAdapters = new MenuAdapter[sectionCount];
        this.itemLayoutParams = new LinearLayout.LayoutParams[sectionCount];
        this.dataRequester = new TradeDialogManager(this.tradeCallback);
        for (int i = 0; i < sectionCount; i++) {
            this.menuItemNames[i] = getResources().getStringArray(getResources().getIdentifier(mainMenuKeys[i], "array", getActivity().getPackageName()));
            this.menuAdapters[i] = new MenuAdapter();
            this.menuAdapters[i].setItems(this.menuItemNames[i]);
            int[] itemTypes = new int[this.menuItemNames[i].length];
            for (int j = 0; j < this.menuItemNames[i].length; j++) {
                itemTypes[j] = 4;
            }
            this.menuAdapters[i].setItemTypes(itemTypes);
            this.menuLists[i] = new NoScrollListView(getActivity());
            this.menuLists[i].setAdapter(this.menuAdapters[i]);
            this.menuLists[i].setBackgroundColor(-1);
            this.menuLists[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
            this.menuLists[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
            this.menuLists[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
            this.itemLayoutParams[i] = new LinearLayout.LayoutParams(-1, -2);
            if (i != 0) {
                this.itemLayoutParams[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
            }
            this.listContainer.addView(this.menuLists[i], this.itemLayoutParams[i]);
        }
    }

    private void loadDetailFields() {
        String[][] detailFields = StockRequestFields.lookupCodeLists("12579");
        this.detailTitles = detailFields[0];
        this.detailCodes = detailFields[1];
        if (this.detailTitles == null || this.detailCodes == null) {
            this.detailTitles = new String[]{""};
            this.detailCodes = new String[]{""};
        }
    }

    private void setListeners() {
        this.capitalViewLarge.setCapitalViewClickListener(new CapitalViewLarge.CapitalViewClickListener() {
            public void onCapitalClick(int viewId) {
                if (viewId == R.id.imgYzzz) {
                    ((BaseActivity) StockOptionsMenuFragment.this.getActivity()).startActivity(TransferMenuNew.class);
                } else if (viewId == R.id.tv_Zjxq) {
                    StockOptionsMenuFragment.this.requestAssetInfo(true);
                }
            }
        });
        MenuButtonListener buttonListener = new MenuButtonListener();
        this.buyLayout.setOnClickListener(buttonListener);
        this.sellLayout.setOnClickListener(buttonListener);
        this.cancelLayout.setOnClickListener(buttonListener);
        this.searchLayout.setOnClickListener(buttonListener);
        this.holdingLayout.setOnClickListener(buttonListener);
        MenuItemClickListener menuItemClickListener = new MenuItemClickListener();
        for (int i = 0; i < this.menuLists.length; i++) {
            this.menuLists[i].setOnItemClickListener(menuItemClickListener);
        }
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StockOptionsMenuFragment.this.showLogoutConfirm();
            }
        });
        this.accountLayout.setOnAccountChangeListener(new AccountLayout.OnAccountChangeListener() {
            public void onCheckChanged(boolean isChecked) {
            }
        });
    }

    private void updateAccountLayout() {
        if (this.accountLayout != null) {
            if (TradeUtils.isLoggedIn() && TradeUtils.loginState == 2) {
                this.accountLayout.setVisibility(View.VISIBLE);
                this.exitButton.setVisibility(View.VISIBLE);
                this.accountLayout.post(new Runnable() {
                    public void run() {
                        StockOptionsMenuFragment.this.accountLayout.setTranslationY((float) (-StockOptionsMenuFragment.this.accountLayout.getHeight()));
                    }
                });
                if (AppConfig.isSupportLianchuLogin()) {
                    this.accountLayout.setData(TradeUtils.loginState);
                } else {
                    this.accountLayout.reload();
                }
            } else {
                this.accountLayout.setTranslationY((float) (-this.accountLayout.getHeight()));
                this.accountLayout.setVisibility(View.GONE);
                this.exitButton.setVisibility(View.GONE);
            }
        }
    }

    private void sendNextRequest() {
        TradeDialogManager.mStockIndex++;
        this.dataRequester.dispatchSavedResult(getActivity(), TradeDialogManager.mStockIndex, this);
    }

    public void resetState() {
        this.capitalViewLarge.clearValues();
        this.popWindow = null;
        OtcGlobals.currentOtcCode = null;
    }

    public void showLogoutConfirm() {
        ConfirmDialog logoutDialog = new ConfirmDialog();
        logoutDialog.setTitle("提示");
        if (AppConfig.getFlag() == 8686) {
            logoutDialog.setContentText("您确定要退出账户吗？");
        } else {
            logoutDialog.setContentText("你确定退出？");
        }
        logoutDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            public void onListener() {
                TradeUtils.logout();
                TradeManager.getInstance().clearSession();
                StockOptionsMenuFragment.this.hasLoginOut();
            }
        });
        logoutDialog.setCancelButton(getString(R.string.cancel), (ConfirmDialog.ConfirmListener) null);
        logoutDialog.showIn(getActivity());
    }

    public void changeDzhTypeFace(ScreenSize typeface) {
        super.changeDzhTypeFace(typeface);
        if (this.menuAdapters != null) {
            for (MenuAdapter menuAdapter : this.menuAdapters) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response != null && isAdded()) {
            if (request == this.assetRequest) {
                CryptoPacket packet = ((TradeResponse2) response).getTradePack();
                if (CryptoPacket.checkConnected(packet, getActivity())) {
                    TradePacket tradePacket = TradePacket.parse(packet.getPayload());
                    if (!tradePacket.isSuccess()) {
                        Toast toast = Toast.makeText(getActivity(), tradePacket.getErrorMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(17, 0, 0);
                        toast.show();
                        return;
                    }
                    int rowCount = tradePacket.getRowCount();
                    if (rowCount > 0) {
                        int selectIndex = 0;
                        int i = 0;
                        while (true) {
                            if (i >= rowCount) {
                                break;
                            }
                            String assetType = tradePacket.getValue(i, "1415");
                            if (assetType != null && assetType.equals("1")) {
                                selectIndex = i;
                                break;
                            }
                            i++;
                        }
                        this.capitalViewLarge.setData(tradePacket, selectIndex);
                        this.cachedData = tradePacket;
                        this.cachedIndex = selectIndex;
                    }
                    boolean shouldShowPopup = ((Boolean) request.getTag()).booleanValue();
                    showCapitalDetail(this.cachedData, shouldShowPopup);
                }
            }
            if (this.responseListener != null) {
                this.responseListener.onResponse(request, response);
            }
        }
    }

    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
    }

    public void hasLoginOut() {
        updateAccountLayout();
        if (this.capitalViewLarge != null) {
            this.capitalViewLarge.setVisibility(View.GONE);
        }
        this.loginLayout.setVisibility(View.VISIBLE);
    }

    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            this.dataRequester.retryWithStep8();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.stockoptions_menu_main_gp, container, false);
        initViews();
        loadDetailFields();
        initMenuLists();
        setListeners();
        updateAccountLayout();
        resetState();
        if (TradeUtils.isLoggedIn() && TradeUtils.loginState == 2) {
            requestAssetInfo(false);
        }
        this.justCreated = true;
        return this.rootView;
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    public void onPause() {
        super.onPause();
        if (this.popWindow != null && this.popWindow.isShowing()) {
            this.popWindow.dismiss();
        }
    }

    public void onResume() {
        super.onResume();
        if (TradeUtils.isLoggedIn() && TradeUtils.loginState == 2) {
            if (!isHidden() && !this.hidden && !this.justCreated && !BackgroundTimer.getInstance(getActivity()).isInBackground() && TradeUtils.isLoggedIn() && TradeUtils.loginState == 2) {
                updateAccountLayout();
                this.loginLayout.setVisibility(View.GONE);
                this.capitalViewLarge.setVisibility(View.VISIBLE);
                requestAssetInfo(false);
            }
            BackgroundTimer.getInstance(getActivity()).setTimeoutListener(this);
            if (TradeLogin.clearAccountFlag && !isHidden() && !this.hidden && TradeUtils.loginState == 2) {
                TradeLogin.clearAccountFlag = false;
            }
            this.justCreated = false;
            // Walk through the pending login notices one step at a time.
            if (TradeUtils.loginState == 2 && (TradeLoginInfoScreen.hasItems() || !TextUtils.isEmpty(TradeLoginInfoScreen.tipText)) && !this.dataRequester.isDialogPending() && !this.hidden) {
                if (!TradeUtils.isLoggedIn() || TradeDialogManager.mStockIndex != -1) {
                    if (TradeDialogManager.mStockIndex < TradeDialogManager.mFormulaIndex) {
                        String subResultType = TradeLoginInfoScreen.items[TradeDialogManager.mStockIndex][1];
                        String splitter = String.valueOf('\u0002');
                        String[] subResultFields = TradeLoginInfoScreen.items[TradeDialogManager.mStockIndex][0].split("\\" + splitter, -1);
                        if (subResultType.equals("2") && TradeLoginInfoScreen.isPrompted) {
                            this.dataRequester.dispatchSavedResult(getActivity(), TradeDialogManager.mStockIndex, this);
                        } else if (subResultType.equals("8") && subResultFields.length > 2 && subResultFields[2].trim().equals("1")) {
                            TradeUtils.logout();
                            TradeManager.getInstance().clearSession();
                            TradeUtils.startLogin(getActivity());
                            return;
                        } else if (TradeDialogManager.browserOpened) {
                            TradeDialogManager.browserOpened = false;
                            this.dataRequester.dispatchSavedResult(getActivity(), TradeDialogManager.mStockIndex, this);
                        } else {
                            TradeDialogManager.mStockIndex++;
                            this.dataRequester.dispatchSavedResult(getActivity(), TradeDialogManager.mStockIndex, this);
                        }
                    }
                } else {
                    TradeDialogManager.mFormulaIndex = TradeLoginInfoScreen.items.length;
                    TradeDialogManager.mStockIndex = 0;
                    this.dataRequester.dispatchSavedResult(getActivity(), TradeDialogManager.mStockIndex, this);
                }
            }
            checkPasswordChange();
        }
    }

    public void show() {
        super.show();
        updateCapitalVisibility();
        updateAccountLayout();
        if (TradeUtils.isLoggedIn()) {
            if (this.rootView != null && TradeUtils.loginState == 2) {
                resetState();
                requestAssetInfo(false);
            }
        }
    }

    public void onTimeout() {
        if (this.dataRequester != null) {
            this.dataRequester.dismissDialog();
        }
        if (this.infoDialog != null) {
            this.infoDialog.dismiss();
        }
    }

    public void onItemClick(int viewId) {
        if (viewId == R.id.imgYzzz) {
            ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
        } else if (viewId == R.id.tvDetail) {
            requestAssetInfo(true);
        }
    }

    public void requestAssetInfo(boolean showPopup) {
        if (TradeUtils.isLoggedIn() && TradeUtils.loginState == 2) {
            TradePacket packet = TradeUtils.createPacket("12578");
            packet.setValue("1028", "0");
            this.assetRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())});
            this.assetRequest.setTag(Boolean.valueOf(showPopup));
            registRequestListener(this.assetRequest);
            sendRequest(this.assetRequest, true);
        }
    }

    private AccountLayout accountLayout;
    private CapitalViewLarge capitalViewLarge;
    private Button exitButton;
    private RelativeLayout contentLayout;
    private NoScrollListView[] menuLists;
    private LinearLayout buyLayout;
    private LinearLayout sellLayout;
    private LinearLayout cancelLayout;
    private LinearLayout searchLayout;
    private LinearLayout holdingLayout;
    private LinearLayout loginLayout;
    private LinearLayout listContainer;
    private TradePacket cachedData;
    private View rootView;
    private LayoutInflater inflater;
    private RefreshListener responseListener = null;
    private int cachedIndex;
    private LinearLayout.LayoutParams[] itemLayoutParams;
    private TextView[] detailValueViews;
    private SelfPopwindow popWindow;
    private TradeRequest assetRequest;
    private MenuAdapter[] menuAdapters;
    private String[][] menuItemNames;
    private String[] detailTitles;
    private String[] detailCodes;
    private int detailCount;
    private ConfirmDialog infoDialog;
    private TradeDialogManager dataRequester;
    private boolean hidden;
    private TradeDialogManager.TradeFlowCallback tradeCallback;

    {
        this.tradeCallback = new TradeDialogManager.TradeFlowCallback() {
            public void onCancelled() {
                if (TradeUtils.isLoggedIn() && !StockOptionsMenuFragment.this.hidden) {
                    StockOptionsMenuFragment.this.sendNextRequest();
                }
            }

            public void onMessage(String message) {
                StockOptionsMenuFragment.this.promptTrade("提示", message, "确定", (String) null, new ConfirmDialog.ConfirmListener() {
                    public void onListener() {
                        StockOptionsMenuFragment.this.sendNextRequest();
                    }
                }, (ConfirmDialog.ConfirmListener) null, new ConfirmDialog.ConfirmListener() {
                    public void onListener() {
                        if (TradeUtils.isLoggedIn() && !StockOptionsMenuFragment.this.hidden) {
                            StockOptionsMenuFragment.this.sendNextRequest();
                        }
                    }
                });
            }

            public void onDone() {
            }
        };
        this.hidden = false;
        this.assetRequest = null;
    }

    private void showCapitalDetail(TradePacket data, boolean showPopup) {
        if (data == null || data.getRowCount() == 0) {
            if (showPopup) {
                showToast("数据异常，请稍候再试...");
            }
            return;
        }
        if (this.popWindow == null) {
            String[][] detailFields = StockRequestFields.lookupCodeLists("12579");
            this.detailTitles = detailFields[0];
            this.detailCodes = detailFields[1];
            this.detailCount = this.detailCodes.length;
            LinearLayout detailLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, (ViewGroup) null);
            TableLayout tableLayout = (TableLayout) detailLayout.findViewById(R.id.auto_table);
            TableRow[] detailRows = new TableRow[this.detailCount];
            TextView[] detailLabels = new TextView[this.detailCount];
            this.detailValueViews = new TextView[this.detailCount];
            for (int i = 0; i < this.detailCount; i++) {
                detailRows[i] = new TableRow(getActivity());
                detailRows[i].setGravity(17);
                detailLabels[i] = new TextView(getActivity());
                detailLabels[i].setTextColor(getResources().getColor(R.color.black));
                detailLabels[i].setGravity(3);
                detailLabels[i].setPadding(10, 5, 10, 5);
                detailRows[i].addView(detailLabels[i]);
                detailLabels[i].setText(this.detailTitles[i]);
                this.detailValueViews[i] = new TextView(getActivity());
                this.detailValueViews[i].setTextColor(getResources().getColor(R.color.black));
                this.detailValueViews[i].setGravity(3);
                this.detailValueViews[i].setPadding(70, 5, 10, 5);
                detailRows[i].addView(this.detailValueViews[i]);
                this.detailValueViews[i].setText("--");
                tableLayout.addView(detailRows[i]);
            }
            this.popWindow = new SelfPopwindow(getActivity());
            this.popWindow.setContent(detailLayout);
            this.popWindow.setTitle("资金详情");
        }
        for (int i = 0; i < this.detailCount; i++) {
            String value = Functions.formatValue(data.getValue(this.cachedIndex, this.detailCodes[i]));
            if (this.detailCodes[i].equals("1028")) {
                value = TradeUtils.normalizePrice(value);
            }
            if (this.detailCodes[i].equals("1064") || this.detailCodes[i].equals("2223") || this.detailCodes[i].equals("6099")) {
                setProfitColor(value, this.detailValueViews[i]);
            }
            if (value.equals("")) {
                value = "--";
            }
            this.detailValueViews[i].setText(value);
        }
        if (showPopup) {
            this.popWindow.showAt(this.rootView);
        }
    }

    private void setProfitColor(String str, TextView view) {
        if (!TextUtils.isEmpty(str) && Double.parseDouble(str) > 0.0d) {
            view.setTextColor(-65536);
        } else if (!TextUtils.isEmpty(str) && Double.parseDouble(str) < 0.0d) {
            view.setTextColor(getResources().getColor(R.color.bule_color));
        } else {
            view.setTextColor(-16777216);
        }
    }

    private void showAuthNotice(String message) {
        this.infoDialog = new ConfirmDialog();
        this.infoDialog.setContentText(message);
        this.infoDialog.setTitle("信息提示");
        this.infoDialog.setCancelable(false);
        this.infoDialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            public void onListener() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("UPDATE_FORCE", true);
                StockOptionsMenuFragment.this.startScreen(AuthenticationPass.class, bundle);
            }
        });
        this.infoDialog.showIn(getActivity());
    }
}
