/*
 * Holds the market sub-menu configuration as one shared instance and answers lookups keyed by
 * market id or top-menu id. When the instance is built, it parses the bundled asset
 * marketConfig.json into a BondSubMenuConfigVo through decode. A network response to the request
 * it sends is decoded the same way; when a market config is then present, it is timestamped, saved
 * through the app's config manager and announced to registered listeners. Most lookups read the
 * stored market config by scanning data.markets or data.topMenu, and when that config is null they
 * call loadMenuConfig and return null, false or an empty list. A separate helper opens fixed index
 * pages chosen by a type code.
 */
package com.android.dazhihui.ui.model.stock;

import android.app.Activity;

import com.google.gson.Gson;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;
import com.android.dazhihui.util.IoUtils;
import com.android.dazhihui.util.StockNavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 市场配置管理器
 */
public class MarketSubMenuConfigManager implements ResponseListener {
    private static final String TAG = "MarketSubMenuConfigManager===>";
    private static MarketSubMenuConfigManager s_Instance;
    /**
     * Parsed market config that every id lookup reads; when it is null each lookup calls
     * loadMenuConfig and returns its default instead of scanning.
     */
    private MarketSubMenuConfigVo mMarketConfigVo;
    /**
     * Created on the first registration and never cleared, so it can hold duplicates and is null
     * until someone registers.
     */
    private List<OnMenuConfigChangeListener> mOnMenuConfigChangeListeners;
    /**
     * Most recent request sent by sendJsonRequest; handleResponse compares by reference, so only
     * the response to this exact object is processed.
     */
    private ParamRequest jsonRequest;

    /**
     * Filled by decode from the asset or a network reply; while it is non-null,
     * loadMenuConfigByCache skips reading the asset.
     */
    private BondSubMenuConfigVo mBondSubMenuConfigVo;

    /**
     * Builds the instance lazily under the class lock; the second null check inside the lock stops
     * two threads that both saw null from each running the constructor and its asset read.
     */
    public static MarketSubMenuConfigManager getInstance() {
        if (s_Instance == null) {
            synchronized (MarketSubMenuConfigManager.class) {
                if (s_Instance == null) {
                    s_Instance = new MarketSubMenuConfigManager();
                }
            }
        }
        return s_Instance;
    }

    /**
     * Loads the bundled asset right away, so the bond config is available before any network reply
     * arrives.
     */
    private MarketSubMenuConfigManager() {
        loadMenuConfigByCache();
    }

    /**
     * Scans every market without stopping, so with duplicate ids the last matching item's
     * marketLink wins; for example, markets with ids 1, 2, 1 and marketId 1 return the third
     * item's link. Returns null if the config or its market list is missing, if no id matches, or
     * if the match has no link.
     */
    public MarketSubMenuConfigVo.MarketMenuItem getMarketLinkById(int marketId) {
        MarketSubMenuConfigVo.MarketMenuItem result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.marketLink;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same last-match scan as getMarketLinkById, returning the matched item's marketStyle.
     */
    public MarketSubMenuConfigVo.MarketMenuItem getMarketStyleById(int marketId) {
        MarketSubMenuConfigVo.MarketMenuItem result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.marketStyle;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same last-match scan as getMarketLinkById, returning the matched item's capitalDirection.
     */
    public MarketSubMenuConfigVo.MarketMenuItem getCapitalDirectionById(int marketId) {
        MarketSubMenuConfigVo.MarketMenuItem result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.capitalDirection;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same last-match scan as getMarketLinkById, returning the matched item's marketValuation.
     */
    public MarketSubMenuConfigVo.MarketMenuItem getMarketValuationById(int marketId) {
        MarketSubMenuConfigVo.MarketMenuItem result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.marketValuation;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same last-match scan as getMarketLinkById, returning the matched item's marketyd.
     */
    public MarketSubMenuConfigVo.MarketMenuItem getMarketydById(int marketId) {
        MarketSubMenuConfigVo.MarketMenuItem result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.marketyd;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same last-match scan as getMarketLinkById, returning the matched item's plates.
     */
    public MarketSubMenuConfigVo.MarketMenuItem getPlatesById(int marketId) {
        MarketSubMenuConfigVo.MarketMenuItem result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.plates;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stops at the first item with this id, so a later duplicate is never checked; true only if
     * that item's sectionSequence contains "industry", and false when no item matches.
     */
    public boolean showStockBlockById(int marketId) { // 判断是否有行业
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        if (item.sectionSequence != null && item.sectionSequence.size() > 0) {
                            if (item.sectionSequence.contains("industry")) {
                                return true;
                            }
                        }
                        // Ends the scan once the id has matched, whether or not the section was
                        // found.
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same first-match check as showStockBlockById, looking for "capital" in the section sequence.
     */
    public boolean showStockHSGTById(int marketId) { // 判断是否有资金板块
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        if (item.sectionSequence != null && item.sectionSequence.size() > 0) {
                            if (item.sectionSequence.contains("capital")) {
                                return true;
                            }
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same first-match check as showStockBlockById, looking for "news" in the section sequence.
     */
    public boolean showStockNewsById(int marketId) { // 判断是否有露出头条咨询
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        if (item.sectionSequence != null && item.sectionSequence.size() > 0) {
                            if (item.sectionSequence.contains("news")) {
                                return true;
                            }
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * General form of the three checks above; for example, passing "industry" as id gives the same
     * answer as showStockBlockById for that market. The match uses the list's contains, so the
     * string must equal an entry exactly.
     */
    public boolean showStockOptionById(int marketId, String id) { // 判断是否有指定板块
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        if (item.sectionSequence != null && item.sectionSequence.size() > 0) {
                            if (item.sectionSequence.contains(id)) {
                                return true;
                            }
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Takes the first item with this id and returns its indexextend.market list; null when
     * indexextend is absent, even if a later duplicate has one.
     */
    public List<MarketSubMenuConfigVo.IndexMarketMenuItem> subMarketIndexextendMarketById(int marketId) {
        List<MarketSubMenuConfigVo.IndexMarketMenuItem> result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        if (null != item.indexextend)
                            result = item.indexextend.market;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same first-match lookup as subMarketIndexextendMarketById, reading index.market instead.
     */
    public List<MarketSubMenuConfigVo.IndexMarketMenuItem> subMarketIndexMarketById(int marketId) {
        List<MarketSubMenuConfigVo.IndexMarketMenuItem> result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        if (null != item.index)
                            result = item.index.market;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses only the first entry of the matched market's kinds list; later kinds are ignored, and
     * an empty or missing list yields null.
     */
    public List<MarketSubMenuConfigVo.MarketMenuItem> subMarketFirstKindsMarketById(int marketId) {
        List<MarketSubMenuConfigVo.MarketMenuItem> result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        if (item.kinds != null && item.kinds.size() > 0) {
                            MarketSubMenuConfigVo.KindMenuItem item1 = item.kinds.get(0);
                            result = item1.market;
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Last match wins, as in getMarketLinkById; the stored list itself is returned, so a caller
     * that changes it changes the shared config.
     */
    public List<String> getSectionSequenceById(int marketId) { //版块
        List<String> result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.sectionSequence;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same last-match lookup as getSectionSequenceById, returning the bottomSequence list itself.
     */
    public List<String> getBottomSequenceById(int marketId) { // 底部
        List<String> result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.bottomSequence;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matches against the top-menu entries, not the market list, and stops at the first entry
     * whose id equals selectId.
     */
    public List<MarketSubMenuConfigVo.TopSubMenuItem> topMenuById(int selectId) {
        List<MarketSubMenuConfigVo.TopSubMenuItem> result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null) {
                if (mMarketConfigVo.data.topMenu != null) {
                    for (MarketSubMenuConfigVo.TopMenuItem topMenuItem : mMarketConfigVo.data.topMenu) {
                        if (topMenuItem != null && topMenuItem.id == selectId) {
                            result = topMenuItem.menu;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Never returns null. It concatenates the menu lists of all top menus in order, so two top
     * menus with 3 and 2 entries give a list of 5, and the list is empty when the config is
     * missing.
     */
    public List<MarketSubMenuConfigVo.TopSubMenuItem> getAllTopMenu() {
        List<MarketSubMenuConfigVo.TopSubMenuItem> result = new ArrayList<MarketSubMenuConfigVo.TopSubMenuItem>();
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null) {
                if (mMarketConfigVo.data.topMenu != null) {
                    for (MarketSubMenuConfigVo.TopMenuItem topMenuItem : mMarketConfigVo.data.topMenu) {
                        if (topMenuItem != null && topMenuItem.menu != null) {
                            result.addAll(topMenuItem.menu);
                        }
                    }
                }
            }
        }
        return result;
    }

    public MarketSubMenuConfigVo.MarketMenuItem getHSJMarketMarketMenuItemByTabKey(String key) {
        return null;
    }

    /**
     * Calls the listener at once so it can read the current config without waiting for an update.
     * Duplicates are not filtered, so a listener added twice is called twice per change. A null
     * listener is ignored, but the list is still created.
     */
    public void addOnMenuConfigChangeListener(OnMenuConfigChangeListener listener) {
        if (mOnMenuConfigChangeListeners == null) {
            mOnMenuConfigChangeListeners = new ArrayList<>();
        }
        if (listener != null) {
            mOnMenuConfigChangeListeners.add(listener);
            listener.onMenuConfigChange();
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first occurrence, so a listener registered twice
     * stays registered once.
     */
    public void removeOnMenuConfigChangeListener(OnMenuConfigChangeListener listener) {
        if (mOnMenuConfigChangeListeners != null) {
            mOnMenuConfigChangeListeners.remove(listener);
        }
    }

    /**
     * Iterates by index up to the size read before the loop, so listeners added during a callback
     * are not called in this pass; null entries are skipped.
     */
    private void callListeners() {
        if (mOnMenuConfigChangeListeners != null) {
            for (int i = 0, len = mOnMenuConfigChangeListeners.size(); i < len; i++) {
                OnMenuConfigChangeListener listener = mOnMenuConfigChangeListeners.get(i);
                if (listener != null) {
                    listener.onMenuConfigChange();
                }
            }
        }
    }

    /**
     * Returns the header's vs value, or an empty string rather than null when the config or its
     * header is missing.
     */
    public String getVs() {
        if (mMarketConfigVo != null && mMarketConfigVo.header != null) {
            return mMarketConfigVo.header.vs;
        }
        return "";
    }

    /**
     * Maps a type code to a route string for StockNavigator.openPage. For example, 12 opens
     * kind=3802 with the title 亚太指数, while 9 uses screen=147 with no kind or title. Any other code
     * opens nothing.
     */
    public void JumpUtilCallIndex(Activity aty, int type) {
        switch (type) {
            case 67:
                StockNavigator.openPage(aty, null, "dzh_browser_url&goto=0&type=2955&kind=101&title=" +
                        "沪深指数", null);
                break;
            case 66:
                StockNavigator.openPage(aty, null, "dzh_browser_url&goto=0&type=2955&kind=102&title=" +
                        "全球市场", null);
                break;
            case 10:
                StockNavigator.openPage(aty, null, "dzh_browser_url&goto=0&type=2955&kind=3800&title=" +
                        "美洲市场", null);
                break;
            case 11:
                StockNavigator.openPage(aty, null, "dzh_browser_url&goto=0&type=2955&kind=3801&title=" +
                        "欧洲市场", null);
                break;
            case 12:
                StockNavigator.openPage(aty, null, "dzh_browser_url&goto=0&type=2955&kind=3802&title=" +
                        "亚太指数", null);
                break;
            case 13:
                StockNavigator.openPage(aty, null, "dzh_browser_url&goto=0&type=2955&kind=104&title=" +
                        "全球外汇", null);
                break;
            case 14:
                StockNavigator.openPage(aty, null, "dzh_browser_url&goto=0&type=2955&kind=50003&title=" +
                        "全球期指", null);
                break;
            case 9:
                StockNavigator.openPage(aty, null, "dzh_browser_url&goto=0&screen=147", null);
                break;
        }
    }

    /**
     * Returns the bond config held by the manager, which may be null if the asset could not be
     * read or parsed.
     */
    public BondSubMenuConfigVo getBondSubMenuConfigVo() {
        return mBondSubMenuConfigVo;
    }

    /**
     * Replaces the config stored by decode; a non-null value also makes later
     * loadMenuConfigByCache calls skip the asset read.
     */
    public void setBondSubMenuConfigVo(BondSubMenuConfigVo bondSubMenuConfigVo) {
        this.mBondSubMenuConfigVo = bondSubMenuConfigVo;
    }

    public void loadMenuConfig() {
    }

    /**
     * Reads the asset only when no bond config is held; a read failure clears the market config
     * and logs the trace, while parse errors are handled inside decode.
     */
    private void loadMenuConfigByCache() {
        if (mBondSubMenuConfigVo == null) {
            try {
                String json = IoUtils.readAsset(DzhApplication.getInstance().getAssets(), "marketConfig.json");
                decode(json);
            } catch (IOException e) {
                mMarketConfigVo = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the request in jsonRequest before sending so the reply can be matched by reference;
     * calling this again replaces it, so replies to the older request are then ignored.
     */
    private void sendJsonRequest() {
        jsonRequest = new ParamRequest();

        jsonRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(jsonRequest);
    }

    /**
     * Public, so callers can feed any JSON here. A parse failure keeps the previous bond config,
     * clears the market config and logs the trace; addTestData runs in either case.
     */
    public void decode(String json) {
        try {
            mBondSubMenuConfigVo = new Gson().fromJson(json, BondSubMenuConfigVo.class);
        } catch (Exception e) {
            e.printStackTrace();
            mMarketConfigVo = null;
        }

        addTestData();

    }

    private void addTestData() {
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        // Replies to any request other than the one in jsonRequest are ignored.
        if (aRequest == jsonRequest) {
            try {
                // A reply that is not a RawResponse throws ClassCastException here, which the
                // empty catch below swallows, leaving state unchanged.
                RawResponse rawResponse = (RawResponse) aResponse;
                // Decodes the bytes with the platform default charset.
                String json = new String(rawResponse.getData());
                decode(json);
                // The time is stamped before saving so the stored copy carries the fetch time, and
                // listeners run only after the save. With no market config, it falls back to the
                // asset, which is read only if no bond config is held.
                if (mMarketConfigVo != null) {
                    mMarketConfigVo.time = System.currentTimeMillis();
                    DzhApplication.getInstance().getConfigManager().saveObject("MarketSubMenuConfigManager", mMarketConfigVo);
                    callListeners();
                } else {
                    loadMenuConfigByCache();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Timeouts leave the current config and listeners untouched.
     */
    @Override
    public void handleTimeout(NetRequest aRequest) {
    }

    /**
     * Network errors leave the current config and listeners untouched.
     */
    @Override
    public void netException(NetRequest aRequest, Exception aException) {
    }

    /**
     * Stops at the first item with this id and returns its function list, or null when nothing
     * matches.
     */
    public List<LeftMenuConfigVo.LeftMenuItem> subMarketFuctionById(int marketId) {
        List<LeftMenuConfigVo.LeftMenuItem> result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.function;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Takes no id; it returns the config's marketTab list as stored, or null when the config or
     * its data is missing.
     */
    public List<MarketSubMenuConfigVo.MarketTabConfig> getMarketTabConfig() {
        List<MarketSubMenuConfigVo.MarketTabConfig> result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo != null && mMarketConfigVo.data != null) {
                result = mMarketConfigVo.data.marketTab;
            }
        }
        return result;
    }

    /**
     * First-match lookup, like subMarketFuctionById, returning the singleKinds list.
     */
    public List<MarketSubMenuConfigVo.SingleKind> getListSingleKinds(int marketId) {
        List<MarketSubMenuConfigVo.SingleKind> result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.singleKinds;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Last-match scan, like getMarketLinkById, returning the matched item's lhplates.
     */
    public MarketSubMenuConfigVo.MarketMenuItem getLhplatesById(int marketId) {
        MarketSubMenuConfigVo.MarketMenuItem result = null;
        if (mMarketConfigVo == null) {
            loadMenuConfig();
        } else {
            if (mMarketConfigVo.data != null && mMarketConfigVo.data.markets != null) {
                for (MarketSubMenuConfigVo.MarketItem item : mMarketConfigVo.data.markets) {
                    if (item != null && item.id == marketId) {
                        result = item.lhplates;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Called once when a listener registers and again after each network update that is decoded
     * and saved.
     */
    public interface OnMenuConfigChangeListener {
        void onMenuConfigChange();
    }
}
