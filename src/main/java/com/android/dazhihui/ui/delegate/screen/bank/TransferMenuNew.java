/*
 * Hosts the bank/securities transfer pages in a ViewPager with a tab strip, and loads the list of
 * transferable bank accounts. init builds the fragments first, then the tabs and the pager, and
 * then sends request 11130. handleResponse parses the reply into parallel public lists and arrays,
 * and pushes the account labels into the dropdowns of the first three pages, which it reaches by
 * casting fragments by index. A numeric flag from AppConfig decides the tab titles, which lists
 * exist, the label format and whether the window is marked FLAG_SECURE.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.ui.widget.magicIndicator.view.IndicatorHandler;
import com.android.dazhihui.ui.widget.magicIndicator.view.IPagerTitleView;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.magicIndicator.view.ColorTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.CommonNavigator;
import com.android.dazhihui.ui.widget.magicIndicator.view.LineIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.MagicIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.NavigatorAdapter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class TransferMenuNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private Fragment firstFragment;
    private Fragment secondFragment;
    private Fragment thirdFragment;
    /**
     * Every branch of initViewPager replaces this default, so these four literals are never shown
     * as they stand.
     */
    private String tabNames[] = {"银行转证券", "证券转银行", "查询", "更多"};

    private DzhHeader header;

    /**
     * Kept so handleResponse can recognise the account-list reply by identity, since it may also
     * receive other requests' responses.
     */
    private TradeRequest request;
    private int accountCount;
    private TradePacket responseData;
    public ArrayList<String> accountLabels;
    public ArrayList<String> accountCodes;
    public ArrayList<String> secondaryInfos;
    /**
     * Holds one currency index per account row, always clamped into 0..2 so it can index
     * currencyNames. It stays null until the first successful reply with at least one row, and
     * onPageSelected tests that.
     */
    public int accountTypes[] = null;
    /**
     * Account numbers from field "1186", in the same row order as accountTypes.
     */
    public String accountNumbers[];
    /**
     * Indexed by the currency code each row reports in field "1028".
     */
    private String currencyNames[] = {"人民币", "美元", "港币"};

    /**
     * Created in initViewPager for every flag, and filled with field "1079" for each row.
     */
    public ArrayList<String> extraInfos;
    /**
     * Both booleans are overwritten from resources in initFragments and then read in
     * initViewPager, so initFragments has to run first.
     */
    private Boolean ptVisible = true;
    private Boolean rzrqVisible = false;
    /**
     * Last successful account-list reply. It is replaced on each successful response.
     */
    public TradePacket cachedResponse;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Everything the activity shows is built in initView, after the base class has finished
        // its own init.
        initView();
    }

    public void initView() {
        setContentView(R.layout.transfermenu_layout_new);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        viewPager = (ViewPager)findViewById(R.id.transfer_content_page);
        // The order matters. setContentView comes before the findViewById calls, and initFragments
        // fills fragments before initViewPager sizes the adapter from it. The request is sent
        // last, so that the lists it appends to already exist.
        initFragments();
        initViewPager();
        requestAccounts();
        super.setTitle("银证转账");
    }

    private void initViewPager(){
        // This is the same test that makes initFragments add BankMenuFragment as a fourth page.
        // The resource tab list is therefore used exactly when that extra page exists.
        if ((ptVisible.booleanValue() && TradeUtils.tradeType == 0) || (rzrqVisible.booleanValue() && TradeUtils.tradeType == 1)) {// 普通
            tabNames = getResources().getStringArray(R.array.TradeYZZZ_MORE_Menu);
        } else if (com.android.dazhihui.util.AppConfig.getFlag() == 8704){
            tabNames = new String[]{"银行转证券", "证券转银行", "转账流水查询"};
        }else if(com.android.dazhihui.util.AppConfig.getFlag() == 8635 || com.android.dazhihui.util.AppConfig.getFlag() == 8646) {
            tabNames = new String[]{"银行转证券", "证券转银行", "转账查询"};
        }else{
            tabNames = getResources().getStringArray(R.array.TradeYZZZ_Menu);
        }

        // The adapter's getCount() reports the page count and getItem(i) returns the page; an out-of-range
        // index yields null rather than throwing.
        androidx.fragment.app.FragmentPagerAdapter viewPagerAdapter = new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager()){
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int i) {
                // An index outside 0..size-1 returns null instead of throwing.
                if(i < 0 || i >= fragments.size()){
                    return null;
                }
                return fragments.get(i);
            }
        };
        viewPager.setAdapter(viewPagerAdapter);
        // The offscreen limit equals the page count, so the pager keeps every page once created
        // instead of destroying off-screen ones. handleResponse later reaches into the widgets of
        // pages 0 to 2.
        viewPager.setOffscreenPageLimit(fragments.size());
        final MagicIndicator indicator = (MagicIndicator)this.findViewById(R.id.magic_indicator);
        final CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return tabNames == null ? 0 : tabNames.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorTitleView editView = new ColorTitleView(context);
                editView.setNormalColor(getResources().getColor(R.color.transfer_money_tab_text));
                editView.setSelectedColor(getResources().getColor(R.color.transfer_money_tab_select_text));
                editView.setText(tabNames[position]);
                // Splits the screen width evenly across the tabs with integer division. For
                // example, a width of 1080 with 4 tabs gives 270 per tab.
                editView.setWidth(AppConfig.getInstance().getScreenWidth() / tabNames.length);
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tab click only moves the pager. The page-change listener below then
                        // updates the indicator.
                        viewPager.setCurrentItem(position);
                    }
                });
                return editView;
            }

            @Override
            public IndicatorHandler getIndicator(Context context) {
                LineIndicator indicatorView = new LineIndicator(context);
                indicatorView.setMode(1);
                indicatorView.setRoundRadius(5.0F);
                indicatorView.setColors(getResources().getColor(R.color.transfer_money_tab_select_text));
                return indicatorView;
            }
        });
        indicator.setNavigator(commonNavigator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                indicator.onPageSelected(position);
                // On the query page with no account data yet, the account list is requested again
                // and the method returns early. That return also skips the query page's onVisible
                // call and the FLAG_SECURE update. Otherwise the query page gets onVisible, and
                // the second page refreshes its balance each time it is selected.
                if (position == 2 && (accountTypes == null || accountNumbers == null)){
                    // 银行列表尚未取得时先重新请求
                    requestAccounts();
                    return;
                }else if(position == 2){
                    ((CancelOrderScreen)fragments.get(2)).onVisible();
                } else if (position == 1) {
                    ((BankTransferPageTwo)fragments.get(1)).refreshBalance();
                }
                // Under flag 8680 the two transfer pages get FLAG_SECURE, which Android uses to
                // block screenshots and non-secure displays. All later pages have the flag
                // cleared.
                if(com.android.dazhihui.util.AppConfig.getFlag() == 8680){
                    if(position==0||position==1){
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        viewPager.setCurrentItem(0);
        // The flag is applied directly for the starting page rather than left to the page-change
        // callback.
        if(com.android.dazhihui.util.AppConfig.getFlag() == 8680){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The allocation here decides which lists handleResponse can append to. accountCodes is
        // created for the first flag group, and both accountCodes and secondaryInfos for the
        // second. Each list is only created when null, so a second call keeps existing contents.
        extraInfos = new ArrayList();
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8624
                || com.android.dazhihui.util.AppConfig.getFlag() == 8661
                || com.android.dazhihui.util.AppConfig.getFlag() == 8662
                || com.android.dazhihui.util.AppConfig.getFlag() == 8678
                || com.android.dazhihui.util.AppConfig.getFlag() == 8650
                || com.android.dazhihui.util.AppConfig.getFlag() == 8647) {
            if (accountCodes==null){
                accountCodes=new ArrayList();
            }
        } else if (com.android.dazhihui.util.AppConfig.getFlag() == 8682
                || com.android.dazhihui.util.AppConfig.getFlag() == 8704
                || com.android.dazhihui.util.AppConfig.getFlag() == 8617
                || com.android.dazhihui.util.AppConfig.getFlag() == 8621
                || com.android.dazhihui.util.AppConfig.getFlag() == 8677
                || com.android.dazhihui.util.AppConfig.getFlag() == 8606
                || com.android.dazhihui.util.AppConfig.getFlag() == 8663
                || com.android.dazhihui.util.AppConfig.getFlag() == 8671
                || com.android.dazhihui.util.AppConfig.getFlag() == 8646
                || com.android.dazhihui.util.AppConfig.getFlag() == 8657
                || com.android.dazhihui.util.AppConfig.getFlag() == 8627
                || com.android.dazhihui.util.AppConfig.getFlag() == 8702)
        {
            if (accountCodes==null){
                accountCodes=new ArrayList();
            }if (secondaryInfos==null){
                secondaryInfos=new ArrayList();
            }
        }
    }

    private void initFragments() {
        // The order is fixed: index 0 is BankTransferFragment, 1 is BankTransferPageTwo and 2 is
        // CancelOrderScreen. handleResponse and onPageSelected cast by these indexes, so
        // reordering would break those casts.
        fragments = new ArrayList<>();
        firstFragment = new BankTransferFragment();
        secondFragment = new BankTransferPageTwo();
        thirdFragment = new CancelOrderScreen();
        // The third page is a CancelOrderScreen run with category 11124, passed in through its
        // arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("category", 11124);
        thirdFragment.setArguments(bundle);
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);

        // These values also decide the tab titles in initViewPager.
        ptVisible = getResources().getBoolean(R.bool.TradeYZZZ_PT_PlusVisiblity);
        rzrqVisible = getResources().getBoolean(R.bool.TradeYZZZ_RZRQ_PlusVisiblity);
        if ((ptVisible.booleanValue() && TradeUtils.tradeType == 0) || (rzrqVisible.booleanValue() && TradeUtils.tradeType == 1)) {// 普通
            BankMenuFragment bankMenuFragment = new BankMenuFragment();
            fragments.add(bankMenuFragment);
        }
    }

    public void requestAccounts() {
        // When not logged in, nothing is sent and the account arrays stay as they were, null on
        // first use.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // The 11130 packet is wrapped in a CryptoPacket. The listener is registered before sending
        // so the reply reaches handleResponse, and the request is stored in a field for the
        // identity check there.
        TradePacket tradePacket = TradeUtils.createPacket("11130");
        CryptoPacket cp = new CryptoPacket(tradePacket.getBytes());
        CryptoPacket[] packets = {cp};
        request = new TradeRequest(packets);
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public boolean OnChildClick(View view){
        int funcId;
        // The view's tag must be an Integer, or the cast fails. Tag 0 closes the activity, and the
        // method returns false in every case.
        funcId=(Integer) view.getTag();
        if (funcId == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // Sets the title from resources and registers this activity as the header's listener.
        titleConfig.style = 40;
        titleConfig.title = context.getResources().getString(R.string.ttradetransfer);
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Replaces the header found in initView with the one passed in here, so later calls such
        // as changeLookFace use this one.
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse){
        // A null packet only shows a message, and only for the account request. Execution then
        // still continues to checkConnected with that null packet.
        super.handleResponse(aRequest, aResponse);
        CryptoPacket cp = ((TradeResponse2) aResponse).getTradePack();
        if (cp == null) {
            if (aRequest == request) {
                showMessage("获取可转账银行列表失败，请返回重试。");
            }
        }
        if (CryptoPacket.checkConnected(cp, this)) {
            if (aRequest == request) {
                // Only the reply to the stored account request is parsed here. Replies to any
                // other request fall through to the end of the method.
                responseData = TradePacket.fromBytes(cp.getPayload());
                if (responseData.isSuccess()) {
                    cachedResponse = responseData;
                    // accountCount is the number of rows in the reply.
                    accountCount = cachedResponse.getCount();
                    // With at least one row, new arrays are made at that size and the lists are
                    // emptied (removeAll of a list on itself leaves it empty), then refilled.
                    // Afterwards the labels go to all three pages' dropdowns with index 0
                    // selected. With zero rows those dropdowns are set to empty text, while the
                    // arrays keep whatever an earlier reply left, or stay null.
                    if (accountCount > 0) {
                        accountLabels = new ArrayList();
                        accountTypes = new int[accountCount];
                        accountNumbers = new String[accountCount];
                        if (accountCodes != null) {
                            accountCodes.removeAll(accountCodes);
                        }
                        if (secondaryInfos != null) {
                            secondaryInfos.removeAll(secondaryInfos);
                        }
                        if (extraInfos != null) {
                            extraInfos.clear();
                        }
                        for (int i = 0; i < accountCount; ++i) {
                            // Each row supplies the code "1017", the secondary info "1415", the
                            // trimmed label "1187" and the extra info "1079". Functions.nonNull is
                            // applied to all of them except the code.
                            String singleCode = cachedResponse.getString(i, "1017");
                            String secondaryInfo = Functions
                                    .nonNull(cachedResponse.getString(i, "1415"));
                            String singleLabel = Functions.nonNull(
                                    cachedResponse.getString(i, "1187")).trim();
                            String singleExtra = Functions.nonNull(cachedResponse.getString(i, "1079"));
                            accountNumbers[i] = cachedResponse.getString(i, "1186");
                            accountTypes[i] = cachedResponse.getInt(i, "1028");
                            // An out-of-range currency index is forced to 0 and logged. For
                            // example, 5 or -1 becomes 0, which labels the row with the first
                            // currency name.
                            if (accountTypes[i] < 0 || accountTypes[i] >= currencyNames.length) {
                                accountTypes[i] = 0;
                                Functions.log("Exception ",
                                        "Transfer.java: type index out of boundary");
                            }
                            // Under flag 8647 the label ends with the last two characters of the
                            // code plus the currency name. For example, a code ending in "34" with
                            // type 0 gives "label (34人民币)". This needs a code of at least two
                            // characters. The second page's text is set to the first code on every
                            // row.
                            if (com.android.dazhihui.util.AppConfig.getFlag() == 8647) {
                                String finalCode =
                                        singleCode.substring(singleCode.length() - 2,
                                                singleCode.length());
                                accountLabels.add(singleLabel + " (" + finalCode
                                        + currencyNames[accountTypes[i]] + ")");
                                accountCodes.add(singleCode);
                                ((BankTransferPageTwo)fragments.get(1)).bankDropDown
                                        .setText(accountCodes.get(0));
                            } else if (com.android.dazhihui.util.AppConfig.getFlag() == 8624
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8661
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8662
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8678
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8650) {
                                // For this group accountCodes exists, because initViewPager
                                // created it for these flags.
                                accountCodes.add(singleCode);
                                accountLabels.add(singleLabel + " (" + currencyNames[accountTypes[i]]
                                        + ")");
                            } else if (com.android.dazhihui.util.AppConfig.getFlag() == 8682
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8704
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8617
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8621
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8677
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8606
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8663
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8646
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8671
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8657
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8627
                                    || com.android.dazhihui.util.AppConfig.getFlag() == 8702) {
                                // For these flags initViewPager created both accountCodes and
                                // secondaryInfos, so both get one entry per row.
                                accountCodes.add(singleCode);
                                secondaryInfos.add(secondaryInfo);
                                accountLabels.add(singleLabel + " (" + currencyNames[accountTypes[i]]
                                        + ")");
                            } else {
                                // Under any other flag only labels are kept, and accountCodes may
                                // stay null.
                                accountLabels.add(singleLabel + " (" + currencyNames[accountTypes[i]]
                                        + ")");
                            }
                            // Every flag adds one extra-info entry per row, keeping extraInfos
                            // aligned with accountLabels.
                            extraInfos.add(singleExtra);
                        }
                        ((BankTransferFragment)fragments.get(0)).bankSpinner.setDataList(accountLabels, 0, true);
                        ((BankTransferPageTwo)fragments.get(1)).bankDropDown.setDataList(accountLabels, 0, true);
                        ((CancelOrderScreen)fragments.get(2)).bankSpinner.setDataList(accountLabels, 0, true);
                    } else {
                        ((BankTransferFragment)fragments.get(0)).bankSpinner.setText("");
                        ((BankTransferPageTwo)fragments.get(1)).bankDropDown.setText("");
                        ((CancelOrderScreen)fragments.get(2)).bankSpinner.setText("");
                    }
                } else {
                    // A failed reply leaves all lists and arrays as they were and shows only the
                    // server's error text.
                    showMessage(responseData.getErrorMessage());
                }
                return;
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // The toast appears for a timeout of any request, not just the account list.
        Toast.makeText(this, "请求超时......", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The search key opens stock search and is still passed on to the base class.
            case KeyEvent.KEYCODE_SEARCH:
                startScreen(SearchStockScreen.class);
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
