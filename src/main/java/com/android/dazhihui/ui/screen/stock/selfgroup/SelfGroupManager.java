/*
 * Keeps the user's watchlist groups in memory, in the local database and on the server, and also
 * refreshes quotes for watchlist, recently browsed and held stocks. The in-memory list is swapped
 * in from the database by reloadGroups, and every local edit ends with a reload, so the getters
 * read what was last stored. Server group calls are JSON payloads built by buildUnameParams and
 * sent through sendRequest, which tags each request with a callback and extra data. handleResponse
 * then routes replies by operation code back to that callback. A full sync runs in order: list
 * groups, fetch every group's stocks, merge them with the cached groups, then write the result out
 * in applySyncedGroups.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup;

import android.content.Intent;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.database.SelfStockDb;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupData.SelfGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener on every request it sends, so one handleResponse has to tell
 * trade replies, group JSON replies and quote packets apart by request type and payload protocol.
 */
public class SelfGroupManager implements ResponseListener {
    /**
     * Null until the first load, and stays null when grouping is off. It is replaced as a whole
     * rather than edited in place, and many getters read it without a lock; a null or empty list
     * makes them fall back to the plain watchlist.
     */
    private volatile List<SelfGroup> groups;
    /**
     * Holds the most recent batch built by requestSelfStockSync, and is set to null when there was
     * nothing to ask for.
     */
    private BatchRequest pendingRequest;
    private SelfSelectedStockManager selfStockManager = SelfSelectedStockManager.getInstance();

    /**
     * Loads groups from the database only when grouping is enabled. Otherwise groups stays null
     * and every lookup uses the watchlist manager directly. groupsLoaded starts false so
     * loadGroupsOrDefault's caller, loadGroupsIfNeeded, still runs one server sync.
     */
    private SelfGroupManager() {
        ConfigManager.getInstance();
        groupsLoaded = false;
        if (AppConfig.isSelfGrouping()) {
            reloadGroups();
        }
    }

    public static SelfGroupManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM's class
     * initialisation makes that single construction happen once across threads.
     */
    private static class SingletonHolder {
        private static final SelfGroupManager instance = new SelfGroupManager();
    }

    /**
     * Every server request starts from this object, whose one key carries the user name, or an
     * empty string when nobody is signed in. If building it fails, an empty object is returned
     * instead.
     */
    private JSONObject buildUnameParams() {
        try {
            return new JSONObject()
                    .put("Uname", getUserName() == null ? "" : getUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * A missing preference counts as "0". The stored value is compared as text with each group id,
     * so the stored "12" matches a group whose id is 12. Null is returned when groups is null or
     * nothing matches, and that includes the holdings marker, which is stored under the same key.
     */
    public SelfGroup getSelectedGroup() {
        String selectedId = AppPreferences.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_ID_TAG");
        if (selectedId == null) {
            selectedId = "0";
        }
        if (groups != null) {
            for (SelfGroup group : groups) {
                if (selectedId.equals(String.valueOf(group.getGroupId()))) {
                    return group;
                }
            }
        }
        return null;
    }

    public String getSelectedGroupName() {
        // The holdings marker never matches a group id, so it has to be checked before the group
        // lookup, or the method would fall through to the default label.
        if (isCapitalGroupSelected()) {
            return "持仓股";
        }
        SelfGroup selectedGroup = getSelectedGroup();
        if (selectedGroup != null) {
            return selectedGroup.getGroupName();
        }
        return "自选股";
    }

    public String getSelectedSelfGroupName() {
        // Reads a different preference key from getSelectedGroup. A missing value or "0" both give
        // the default label without scanning the groups.
        String selectedId = AppPreferences.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_SELF_ID_TAG");
        if (selectedId != null && !"0".equals(selectedId) && groups != null) {
            for (SelfGroup group : groups) {
                if (selectedId.equals(String.valueOf(group.getGroupId()))) {
                    return group.getGroupName();
                }
            }
        }
        return "自选股";
    }

    /**
     * Resolves the stored selection, returns the holdings list for the holdings marker, and
     * returns the plain watchlist copy when no groups exist. Otherwise it builds the chosen
     * group's stocks from the watchlist objects: pinned ones first, then the rest, each pass
     * following the group's code order. Codes with no watchlist object are left out.
     */
    public Vector<SelfStock> getSelectedGroupStocks() {
        String selectedId = AppPreferences.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_ID_TAG");
        // An unset or "0" selection is replaced by the first group's id and saved. For example, a
        // stored "0" with a first group of id 5 becomes "5", so later calls see a real group.
        if (TextUtils.isEmpty(selectedId) || "0".equals(selectedId)) {
            if (groups == null || groups.isEmpty()) {
                selectedId = "0";
            } else {
                selectedId = String.valueOf(groups.get(0).getGroupId());
                AppPreferences.getInstance(DzhApplication.getInstance()).putString("SELF_GROUP_SELECTED_ID_TAG", selectedId);
            }
        }
        if ("SELF_GROUP_SELECTED_ID_CAPITAL".equals(selectedId)) {
            return SelfSelectedStockManager.getInstance().getCapitalStockVec();
        }
        if (groups == null || groups.isEmpty()) {
            return SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
        }
        Vector<SelfStock> filterList;
        for (SelfGroup group : groups) {
            // A selection that matches no group falls through to an empty vector, not to the
            // watchlist.
            if (group.getGroupId() == DataUtils.parseLongSafe(selectedId) || "0".equals(selectedId)) {
                if (group.getStockCodes() == null || group.getStockCodes().isEmpty()) {
                    filterList = new Vector<>();
                } else {
                    Vector<SelfStock> selfStockVec = SelfSelectedStockManager.getInstance().getSelfStockVec();
                    filterList = new Vector<SelfStock>();
                    // 1、获取置顶的股票
                    for (String code : group.getStockCodes()) {
                        for (SelfStock stock : selfStockVec) {
                            if (code.equals(stock.getCode()) && stock.getPingTop()) {
                                if (!filterList.contains(stock)) {
                                    filterList.add(stock);
                                }
                            }
                        }
                    }
                    // 2、再添加 非置顶的股票
                    for (String code : group.getStockCodes()) {
                        for (SelfStock stock : selfStockVec) {
                            if (code.equals(stock.getCode())) {
                                if (!filterList.contains(stock)) {
                                    filterList.add(stock);
                                }
                                break;
                            }
                        }
                    }
                }
                return filterList;
            }
        }
        return new Vector<>();
    }

    /**
     * Same two-pass build as getSelectedGroupStocks, but always for the first group. Here the
     * pinned pass walks the watchlist order instead of the group's code order, so pinned stocks
     * come out in watchlist order.
     */
    public Vector<SelfStock> getFirstGroupStocks() {
        if (groups == null || groups.isEmpty()) {
            return SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
        }
        Vector<SelfStock> filterList;
        SelfGroup group = groups.get(0);
        if (group.getStockCodes() == null || group.getStockCodes().isEmpty()) {
            filterList = new Vector<SelfStock>();
        } else {
            Vector<SelfStock> selfStockVec = SelfSelectedStockManager.getInstance().getSelfStockVec();
            filterList = new Vector<SelfStock>();
            // 1、获取置顶的股票
            for (SelfStock stock : selfStockVec) {
                if (group.containsStock(stock.getCode()) && stock.getPingTop()) {
                    if (!filterList.contains(stock)) {
                        filterList.add(stock);
                    }
                }
            }
            // 2、再添加 非置顶的股票
            for (String code : group.getStockCodes()) {
                for (SelfStock stock : selfStockVec) {
                    if (code.equals(stock.getCode())) {
                        if (!filterList.contains(stock)) {
                            filterList.add(stock);
                        }
                        break;
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * Returns the live field, not a copy. It is null before loading, and a later reloadGroups
     * swaps in a different list object.
     */
    public List<SelfGroup> getGroups() {
        return this.groups;
    }

    /**
     * 是否在任一分组内
     */
    public boolean isStockInGroups(String stockCode) {
        // Without groups, membership means being on the plain watchlist.
        if (groups == null || groups.isEmpty()) {
            return SelfSelectedStockManager.getInstance().isSelfStock(stockCode);
        }
        for (SelfGroup group : groups) {
            if (group.getStockCodes() != null && group.getStockCodes().contains(stockCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否在所选分组内
     */
    public boolean isStockInSelectedGroup(String stockCode) {
        // Both the no-groups case and an unresolved selection, such as the holdings marker, fall
        // back to plain watchlist membership.
        if (groups == null || groups.isEmpty()) {
            return SelfSelectedStockManager.getInstance().isSelfStock(stockCode);
        }
        SelfGroup group = getSelectedGroup();
        if (group != null && group.getStockCodes() != null) {
            return group.getStockCodes().contains(stockCode);
        }
        return SelfSelectedStockManager.getInstance().isSelfStock(stockCode);
    }

    /**
     * 是否只有一个分组
     */
    public boolean isSingleGroup() {
        // A null list counts as a single group, which matches the getters that fall back to the
        // one plain watchlist.
        return groups == null || groups.size() <= 1;
    }

    // 只有一个分组且该分组的股票已达 100 只
    public boolean isSingleGroupFull() {
        // Uses the same 100-stock limit that mergeGroups enforces when it trims merged groups.
        return groups != null && groups.size() == 1 && groups.get(0).getStockCodes() != null
                && groups.get(0).getStockCodes().size() >= 100;
    }


    public String getUserName() {
        // Needs at least two userInfo entries and a non-empty first entry, which is the same test
        // checkLoggedIn uses. For the two listed flag values the name goes through formatUserName;
        // otherwise the raw entry is returned.
        if (UserSession.userInfo != null && UserSession.userInfo.length >= 2) {
            if (!TextUtils.isEmpty(UserSession.userInfo[0])) {
                if (AppConfig.getFlag() == 8638 || AppConfig.getFlag() == 8639) {
                    return Functions.formatUserName(UserSession.userInfo[0]);
                }
                return UserSession.userInfo[0];
            }
        }
        return null;
    }

    /**
     * 请求持仓股列表
     */
    public void requestGroupList() {
        // Runs only when trade-logged-in and grouping is on. The event number depends on the trade
        // type, and the listed fields are sent empty. The reply comes back in the TradeRequest
        // branch of handleResponse, which turns the rows into held stocks.
        if (TradeUtils.isLoggedIn() && AppConfig.isSelfGrouping()) {
            int event = TradeUtils.tradeType == 1 ? 12130 : 11146;
            TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(event));
            tradePacket.set("1019", "");
            tradePacket.set("1036", "");
            tradePacket.set("1206", "");
            tradePacket.set("1277", "");
            CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.getData());
            BaseRequest request = new TradeRequest(new CryptoPacket[]{cryptoPacket});
            request.setListener(this);
            NetworkManager.getInstance().sendRequest(request);
        }
    }

    // 持仓股是否被选中
    public boolean isCapitalGroupSelected() {
        String selectedId = AppPreferences.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_ID_TAG");
        // The holdings selection is stored under the group-id key as a fixed marker string, not as
        // a numeric id.
        return "SELF_GROUP_SELECTED_ID_CAPITAL".equals(selectedId);
    }

    /**
     * 同步分组信息
     */
    public void syncGroups(final RequestCallback callback) {
        // Step one is the group list request. If it fails, the callback gets the error text. If
        // the server reports a non-zero code or no groups, the callback gets onFailure(null).
        uploadSelfStocks(new RequestCallback<SelfGroupData, String>() {
            @Override
            public void onSuccess(SelfGroupData data) {
                // The cache is read for the current user before any stock fetch is sent, so the
                // merge compares against the groups stored when the sync began.
                List<SelfGroup> cachedGroups = SelfStockDb.getInstance().getGroupsByUser(getUserName());
                final List<SelfGroup> serverGroups = data.getGroups();
                final List<SelfGroup> mergedGroups = new ArrayList<>();
                //合并本地分组缓存的自选股，以服务器端为准
                if (data.getIndex() == 0 && serverGroups != null && !serverGroups.isEmpty()) {
                    // A shared countdown: with three groups it goes 3, 2, 1, 0 as fetches succeed.
                    // Only the callback that reaches zero merges and applies the result, so that
                    // step runs once after all stock lists are in.
                    pendingLoadCount = serverGroups.size();
                    for (int i = 0; i < serverGroups.size(); i++) {
                        final SelfGroup group = serverGroups.get(i);
                        final int position = i;
                        fetchGroupStocks(group, new RequestCallback<List<String>, String>() {
                            @Override
                            public void onSuccess(List<String> stockCodes) {
                                pendingLoadCount--;
                                // The captured index writes the stock list into the matching
                                // server group whatever order the replies arrive in. The list can
                                // be null when the reply could not be parsed, and mergeGroups
                                // accepts null lists.
                                SelfGroup selfGroup = serverGroups.get(position);
                                selfGroup.setStockCodes(stockCodes);
                                if (pendingLoadCount == 0) {
                                    // Merging fills the shared mergedGroups list and may start
                                    // uploads. applySyncedGroups then replaces the database
                                    // contents and the selection preferences before the caller
                                    // hears of success.
                                    groups = mergeGroups(cachedGroups, serverGroups, mergedGroups);
                                    applySyncedGroups(groups);
                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String errorInfo) {
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                String text = "自选股同步失败" + errorInfo;
                if (callback != null) {
                    callback.onFailure(errorInfo);
                }
            }
        });
    }

    /**
     * Called after every local change, so the in-memory list always reflects the database and the
     * broadcast tells listeners to redraw.
     */
    public void reloadGroups() {
        this.groups = SelfStockDb.getInstance().getGroups();
        sendSelfGroupChangedBroadcast();
    }

    // 请求服务器上的分组列表
    public void uploadSelfStocks(RequestCallback callback) {
        // Sends the group-list operation. The user name goes along as request data, and
        // handleResponse copies it into each parsed group's remark. When not logged in,
        // checkLoggedIn calls the callback's onStart and nothing is sent.
        if (checkLoggedIn(callback)) {
            sendRequest(201, buildUnameParams().toString(), callback, getUserName());
        }
    }


    // 添加自选
    public void addStock(final String code, final String type) {
        // With groups present, the stock goes into the selected group, or into the first group
        // when the selection can't be resolved, as with holdings. Without groups it is added to
        // the plain watchlist.
        if (groups != null && !groups.isEmpty()) {
            SelfGroup selectedGroup = getSelectedGroup();
            modifyGroupStock(0, code, type, null, selectedGroup == null ? groups.get(0) : selectedGroup);
        } else {
            SelfSelectedStockManager.getInstance().addSelfStock(code, type);
        }
    }


    // 删除自选
    public void removeStock(final String code) {
        // Same target choice as addStock. modifyGroupStock removes the stock from the local
        // watchlist only when no other group still holds it.
        if (groups != null && !groups.isEmpty()) {
            SelfGroup selectedGroup = getSelectedGroup();
            modifyGroupStock(1, code, "", null, selectedGroup == null ? groups.get(0) : selectedGroup);
        } else {
            SelfSelectedStockManager.getInstance().removeSelfStock(code);
        }
    }

    // 刷新重新加载自选股分组数据
    public void refreshGroups() {
        // reloadGroupStocks works on the in-memory list, so it must run while that list still
        // holds the old groups. The reloadGroups after it then loads the just-cleared database.
        // The selection is reset to "0", which getSelectedGroupStocks later resolves to the first
        // group.
        if (AppConfig.isSelfGrouping()) {
            SelfStockDb.getInstance().clearGroups();
            AppPreferences.getInstance(DzhApplication.getInstance()).putString("SELF_GROUP_SELECTED_ID_TAG", String.valueOf(0));
            reloadGroupStocks();
            reloadGroups();
        }
    }

    // 修改分组数据（0 增加自选股，1 删除自选股）
    public void modifyGroupStock(int action, String code, String type, RequestCallback callback, SelfGroup group) {
        if (group.getStockCodes() == null) {
            group.setStockCodes(new ArrayList<String>());
        }
        if (action == 0) {
            if (!group.getStockCodes().contains(code)) {
                group.getStockCodes().add(0, code);
            }
            SelfSelectedStockManager.getInstance().addSelfStockToLocalForGroup(code, type);
            SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
        } else if (action == 1) {
            group.getStockCodes().remove(code);
            boolean stillInGrop = false;
            // Compares by group id, not by object, so the edited group is skipped even when the
            // list holds a different copy of it.
            for (SelfGroup group1 : groups) {
                if (group1.getGroupId() != group.getGroupId()) {
                    if (group1.getStockCodes() != null && group1.getStockCodes().contains(code)) {
                        stillInGrop = true;
                        break;
                    }
                }
            }
            if (!stillInGrop) {
                SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(code);
                SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
            }
        }
        SelfStockDb.getInstance().updateGroup(group);
        if (checkLoggedIn(callback)) {
            sendGroupRequest(group, code, action, new RequestCallback<JSONObject, String>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject == null) {
                        return;
                    }
                    try {
                        int jsonCode = jsonObject.getInt("Code");
                        // Codes 0 and 2 both take the server's returned version as the group's new
                        // update time, and that version goes with the next change. Code 6 removes
                        // the code from the group and, when no other group holds it, from the
                        // local watchlist.
                        if (jsonCode == 0 || jsonCode == 2) {
                            long grpVer = jsonObject.getLong("GrpVer");
                            group.setUpdateTime(grpVer);
                            SelfStockDb.getInstance().updateGroup(group);
                        } else if (jsonCode == 6) {
                            group.getStockCodes().remove(code);
                            SelfStockDb.getInstance().updateGroup(group);
                            boolean stillInGrop = false;
                            for (SelfGroup group1 : groups) {
                                if (group1.getGroupId() != group.getGroupId()) {
                                    if (group1.getStockCodes() != null && group1.getStockCodes().contains(code)) {
                                        stillInGrop = true;
                                        break;
                                    }
                                }
                            }
                            if (!stillInGrop) {
                                SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(code);
                            }
                        }

                        if (callback != null) {
                            // This callback gets the server's integer code, not a message, unlike
                            // addGroup and deleteGroup.
                            callback.onSuccess(jsonCode);
                        }

                        reloadGroups();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorInfo) {
                    if (callback != null) {
                        callback.onFailure(errorInfo);
                    }
                }
            });
        }
        // This reload runs right after the request is sent, so listeners see the local change at
        // once. The reply handler reloads again once the version or rollback is stored.
        reloadGroups();
    }


    /**
     * Returns the stored groups, or a one-item placeholder list with id 0 and the default name.
     * The placeholder is neither saved nor put into the groups field.
     */
    public List<SelfGroup> loadGroupsOrDefault() {
        List<SelfGroup> groups = SelfStockDb.getInstance().getGroups();
        if (groups == null || groups.isEmpty()) {
            groups = new ArrayList<>();
            SelfGroup selfGroup = new SelfGroup();
            selfGroup.setGroupId(0L);
            selfGroup.setGroupName("自选股");
            groups.add(selfGroup);
        }
        return groups;
    }

    /**
     * 解析服务器返回的所有分组信息
     */
    private SelfGroupData parseGroupsJson(String resultStr) {
        // Reads the server's Code into the index field and sends Msg to showMessage. Groups are
        // parsed only when the code is 0. Each group is a positional array: sort index, id, name,
        // version. For example, [1,"12","Name",345] gives sort 1, id 12, update time 345. A
        // missing key or malformed JSON returns null.
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            SelfGroupData groupData = new SelfGroupData();
            groupData.setIndex(jsonObject.getInt("Code"));
            groupData.showMessage(jsonObject.getString("Msg"));
            if (groupData.getIndex() == 0) {
                JSONArray groupArr = jsonObject.getJSONArray("Groups");
                List<SelfGroup> groups = new ArrayList<>();
                for (int i = 0; i < groupArr.length(); i++) {
                    JSONArray arr = groupArr.getJSONArray(i);
                    SelfGroup group = new SelfGroup();
                    group.setSortIndex(DataUtils.parseIntSafe(arr.get(0).toString()));
                    group.setGroupId(DataUtils.parseLongSafe(arr.get(1).toString()));
                    group.setGroupName(arr.get(2).toString());
                    group.setUpdateTime(DataUtils.parseLongSafe(arr.get(3).toString()));
                    groups.add(group);
                }
                groupData.setGroups(groups);
            }
            return groupData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析股票json
     */
    private List<String> parseStockCodes(String resultStr) {
        // Code 0 gives the listed codes and code 1 gives an empty list. Any other code, or a parse
        // error, returns null, and syncGroups then stores null as that group's stock list.
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            int jsonCode = jsonObject.getInt("Code");
            if (jsonCode == 0) {
                JSONArray stockArr = jsonObject.getJSONArray("Stocks");
                List<String> stockCodes = new ArrayList<>();
                for (int i = 0; i < stockArr.length(); i++) {
                    stockCodes.add(stockArr.get(i).toString());
                }
                return stockCodes;
            } else if (jsonCode == 1) {
                return new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析通用json
     */
    private JSONObject parseJsonObject(String resultStr) {
        // Used for the add, delete, rename and edit-stock replies. An empty or malformed string
        // gives null, and each caller's onSuccess must handle that.
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }
        try {
            return new JSONObject(resultStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param group      需要替换的group
     * @param stockCodes 替换前的股票列表
     */
    public void replaceGroupStocks(final RequestCallback callback, List<String> stockCodes, final SelfGroup group) {
        //更新数据库
        SelfStockDb.getInstance().updateGroup(group);
        //删除本地自选股(将以前group包含，现在无需包含的自选股从本地删除掉)
        List<String> deleteStockCodes = new ArrayList<>();
        // The group already holds its new list and stockCodes is the old one, so old minus new
        // gives the dropped codes. For old [A, B, C] and new [B, D], it drops A and C. Codes added
        // by the new list are not added to the local watchlist here.
        deleteStockCodes.addAll(stockCodes);
        deleteStockCodes.removeAll(group.getStockCodes());

        // Each dropped code leaves the local watchlist only if no other group, matched by id,
        // still holds it.
        if (groups != null) {
            for (String deleteCode : deleteStockCodes) {
                boolean stillInGrop = false;
                for (SelfGroup group1 : groups) {
                    if (group1.getGroupId() != group.getGroupId()) {
                        if (group1.getStockCodes() != null && group1.getStockCodes().contains(deleteCode)) {
                            stillInGrop = true;
                            break;
                        }
                    }
                }
                if (!stillInGrop) {
                    SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(deleteCode);
                }
            }
        }

        if (checkLoggedIn(callback)) {
            // Action 2 uploads the whole group list. The caller's onSuccess fires before the reply
            // is checked, so it also fires when the reply could not be parsed. Only code 0 stores
            // the new version.
            sendGroupRequest(group, null, 2, new RequestCallback<JSONObject, String>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    if (jsonObject == null) {
                        return;
                    }
                    try {
                        int jsonCode = jsonObject.getInt("Code");
                        if (jsonCode == 0) {
                            long grpVer = jsonObject.getLong("GrpVer");
                            group.setUpdateTime(grpVer);
                            SelfStockDb.getInstance().updateGroup(group);
                        }

                        reloadGroups();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorInfo) {
                    if (callback != null) {
                        callback.onFailure(errorInfo);
                    }
                }
            });
        } else {
            reloadGroups();
        }
    }


    /**
     * Sends the add-group operation with the name. Code 0 builds the group from the returned id
     * and version, saves it and reloads. Codes -1, 3 and 4 map to failure messages, and code 5 is
     * passed on as the raw text "5". Any other code calls neither method. The callback is used
     * without a null check, so callers must supply one.
     */
    public void addGroup(final RequestCallback callback, final String groupName) {
        if (checkLoggedIn(callback)) {
            try {
                sendRequest(202,
                        buildUnameParams()
                                .put("GrpName", groupName)
                                .toString(), new RequestCallback<JSONObject, String>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            if (jsonObject == null) {
                                callback.onFailure("添加分组失败!");
                                return;
                            }
                            int jsonCode = jsonObject.getInt("Code");
                            String jsonMsg = jsonObject.getString("Msg");
                            if (jsonCode == 0) {
                                SelfGroup group = new SelfGroup();
                                long grpId = jsonObject.getLong("GrpID");
                                long grpVer = jsonObject.getLong("GrpVer");
                                group.setGroupId(grpId);
                                group.setUpdateTime(grpVer);
                                group.setGroupName(groupName);
                                group.setRemark(getUserName());
                                SelfStockDb.getInstance().addGroup(group);
                                reloadGroups();
                                callback.onSuccess(jsonMsg);

                            } else if (jsonCode == -1) {
                                // 系统失败
                                callback.onFailure("添加分组失败!");
                            } else if (jsonCode == 3) {
                                // 组名不合法
                                callback.onFailure("组名不合法!");
                            } else if (jsonCode == 4) {
                                // 组名存在
                                callback.onFailure("组名已存在!");
                            } else if (jsonCode == 5) {
                                // 分组超量
                                callback.onFailure("5");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        callback.onFailure("请求失败！");
                    }
                }, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the delete operation. Only on code 0 are the group's stocks removed from the local
     * watchlist, each one only when no other group holds it, and then the group is removed from
     * the database. This must happen before reloadGroups, because the "other group" check reads
     * the current groups field. The callback must be non-null.
     */
    public void deleteGroup(final RequestCallback callback, final SelfGroup group) {
        if (checkLoggedIn(callback)) {
            try {
                sendRequest(203,
                        buildUnameParams()
                                .put("GrpID", group.getGroupId())
                                .toString(), new RequestCallback<JSONObject, String>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            if (jsonObject == null) {
                                callback.onFailure("删除分组失败!");
                                return;
                            }
                            int jsonCode = jsonObject.getInt("Code");
                            if (jsonCode == 0) {
                                if (group.getStockCodes() != null) {
                                    for (String stockCode : group.getStockCodes()) {
                                        boolean stillInGrop = false;
                                        for (SelfGroup group1 : groups) {
                                            if (group1.getGroupId() != group.getGroupId()) {
                                                if (group1.getStockCodes() != null && group1.getStockCodes().contains(stockCode)) {
                                                    stillInGrop = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!stillInGrop) {
                                            SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(stockCode);
                                        }
                                    }
                                }
                                SelfStockDb.getInstance().removeGroup(group.getGroupId());
                                reloadGroups();
                                callback.onSuccess("删除分组成功！");
                            } else {
                                callback.onFailure("删除分组失败!");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        callback.onFailure("请求失败！");
                    }
                }, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Codes 3 (invalid name) and 4 (duplicate name) are passed to onSuccess with a message, not
     * onFailure, so callers tell them apart from a real rename by the text. Only code 0 changes
     * the database. The callback must be non-null.
     */
    public void renameGroup(final RequestCallback callback, final long groupId, final String newGroupName) {
        if (checkLoggedIn(callback)) {
            try {
                sendRequest(204,
                        buildUnameParams()
                                .put("GrpID", groupId)
                                .put("NewGrpName", newGroupName)
                                .toString(), new RequestCallback<JSONObject, String>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            if (jsonObject == null) {
                                callback.onFailure("修改分组名称失败!");
                                return;
                            }
                            int jsonCode = jsonObject.getInt("Code");
                            if (jsonCode == 0) {
                                SelfStockDb.getInstance().renameGroup(groupId, newGroupName);
                                reloadGroups();
                                callback.onSuccess("修改分组名称成功！");
                            } else if (jsonCode == 3) {
                                callback.onSuccess("分组名称不合法！");
                            } else if (jsonCode == 4) {
                                callback.onSuccess("分组名称已存在！");
                            } else {
                                callback.onFailure("修改分组名称失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        callback.onFailure("请求失败！");
                    }
                }, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces all stored groups with the synced ones. It keeps both saved selections when their
     * ids still exist, and otherwise points them at the first group. It rebuilds the local
     * watchlist from every group's codes. With an empty or null list the database is still
     * cleared, and the local reload and broadcast still run.
     */
    private void applySyncedGroups(List<SelfGroup> groups) {
        // 清除本地所有的分组信息
        SelfStockDb.getInstance().clearGroups();
        if (groups != null && !groups.isEmpty()) {
            String selectedId = AppPreferences.getInstance(DzhApplication.getInstance()).getString(
                    "SELF_GROUP_SELECTED_ID_TAG");
            String selectedSelfId = AppPreferences.getInstance(DzhApplication.getInstance()).getString(
                    "SELF_GROUP_SELECTED_SELF_ID_TAG");
            String newSelectId = String.valueOf(groups.get(0).getGroupId());
            String newSelectSelfId = String.valueOf(groups.get(0).getGroupId());

            // 将最新的分组信息存储到本地
            SelfStockDb.getInstance().addGroups(groups);

            // Builds the union of codes across groups in group order without repeats. For groups
            // [A, B] and [B, C] it gives [A, B, C]. The same pass checks whether each saved
            // selection still exists.
            List<String> stockCodes = new ArrayList<>();
            for (SelfGroup group : groups) {
                if (String.valueOf(group.getGroupId()).equals(selectedId)) {
                    newSelectId = selectedId;
                }
                if (String.valueOf(group.getGroupId()).equals(selectedSelfId)) {
                    newSelectSelfId = selectedSelfId;
                }
                if (group.getStockCodes() == null) {
                    continue;
                }
                for (String stockCode : group.getStockCodes()) {
                    if (!stockCodes.contains(stockCode)) {
                        stockCodes.add(stockCode);
                    }
                }

            }


            // 对本地的自选股进行置顶排序
            Vector<SelfStock> allStocks = SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
            Vector<SelfStock> stocks = new Vector<>();
            // Copies the leading run of pinned watchlist stocks that are in the union, and stops
            // at the first unpinned stock. This relies on pinned stocks coming first in the
            // watchlist.
            for (SelfStock stock : allStocks) {
                if (!stock.pingTop) {
                    break;
                }
                if (stockCodes.contains(stock.code)) {
                    stocks.add(stock);
                }
            }
            // Each code is removed from the browse list so it isn't also listed as recently
            // browsed. A code with no watchlist object gets a placeholder with an empty name and
            // type 0. Pinned stocks are skipped here because the first loop already added them.
            for (String code : stockCodes) {
                // 将股票从浏览股票中删除
                SelfSelectedStockManager.getInstance().removeBrowseStock(code);
                SelfStock stock = SelfSelectedStockManager.getInstance().getSelfStock(code);
                if (stock == null) {
                    stock = new SelfStock("", code, 0);
                }
                if (!stock.pingTop) {
                    stocks.add(stock);
                }
            }

            // The new local vector is stored before the selection preferences are written, and
            // loadDataFromLocal then reloads from it.
            SelfSelectedStockManager.getInstance().setLocalSelfStockVector(stocks);

            AppPreferences.getInstance(DzhApplication.getInstance()).putString(
                    "SELF_GROUP_SELECTED_ID_TAG", newSelectId);
            AppPreferences.getInstance(DzhApplication.getInstance()).putString(
                    "SELF_GROUP_SELECTED_SELF_ID_TAG", newSelectSelfId);
        }

        SelfSelectedStockManager.getInstance().loadDataFromLocal();


        sendSelfGroupChangedBroadcast();
    }

    /**
     * 合并本地缓存分组与服务器分组：
     * 有本地缓存时，以服务器分组为基础，追加本地同 ID 分组中的股票（每组最多 100 只），并将各分组回传服务器；
     * 无本地缓存时，将本地自选股追加到第一个分组，有新增则回传服务器。
     */
    private List<SelfGroup> mergeGroups(List<SelfGroup> cachedGroups, List<SelfGroup> serverGroups, List<SelfGroup> mergedGroups) {
        // The returned list is the mergedGroups argument itself, so the caller's list and the
        // result are the same object.
        List<SelfGroup> groups = mergedGroups;
        if (cachedGroups != null && !cachedGroups.isEmpty()) {
            // 以服务器端为准，合并分组列表
            groups.addAll(serverGroups);
            for (int i = 0; i < groups.size(); i++) {
                SelfGroup mergedGroup = groups.get(i);
                for (int j = 0; j < cachedGroups.size(); j++) {
                    SelfGroup cachedGroup = cachedGroups.get(j);
                    // When ids match, the server's codes come first and the cached extras are
                    // added after them: server [A, B] with cache [B, C] gives [A, B, C]. removeAll
                    // changes the cached group's own list. The break stops at the first cached
                    // group with that id.
                    if (mergedGroup.getGroupId() == cachedGroup.getGroupId()) {
                        if (mergedGroup.getStockCodes() == null) {
                            mergedGroup.setStockCodes(cachedGroup.getStockCodes());
                        } else if (cachedGroup.getStockCodes() != null) {
                            cachedGroup.getStockCodes().removeAll(mergedGroup.getStockCodes());
                            mergedGroup.getStockCodes().addAll(cachedGroup.getStockCodes());
                        }
                        // Only the first 100 codes are kept, so the server's codes, placed first,
                        // are the last to be cut.
                        if (mergedGroup.getStockCodes().size() > 100) {
                            mergedGroup.setStockCodes(mergedGroup.getStockCodes()
                                    .subList(0, 100));
                        }
                        break;
                    }
                }
            }
            // Every merged group is uploaded as a full replacement. These replies arrive after
            // applySyncedGroups has run, so the id and version they save to the database overwrite
            // what was just written.
            for (final SelfGroup group : groups) {
                // 将合并后的分组上传至服务器
                sendGroupRequest(group, null, 2, new RequestCallback<JSONObject, String>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return;
                        }
                        try {
                            int jsonCode = jsonObject.getInt("Code");
                            if (jsonCode == 0) {
                                long grpId = jsonObject.getLong("GrpID");
                                long grpVer = jsonObject.getLong("GrpVer");
                                group.setGroupId(grpId);
                                group.setUpdateTime(grpVer);
                                SelfStockDb.getInstance().updateGroup(group);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        super.onFailure(errorInfo);
                    }
                });
            }
        } else {
            groups.addAll(serverGroups);
            Vector<SelfStock> stockVec = SelfSelectedStockManager.getInstance().getSelfStockVec();
            // 对于本地没有分组，服务器有的，采用服务端的数据，并把本地自选股添加至第一个分组
            if (stockVec != null && !stockVec.isEmpty()) {
                // Local watchlist codes missing from the first server group are added to its end,
                // trimmed to 100. The contain flag records whether anything was added, and the
                // group is uploaded only in that case.
                SelfGroup otherGroup = groups.get(0);
                boolean contain = false;
                for (SelfStock stock : stockVec) {
                    if (otherGroup.getStockCodes() == null) {
                        otherGroup.setStockCodes(new ArrayList<String>());
                    }
                    if (!otherGroup.getStockCodes().contains(stock.getCode())) {
                        otherGroup.getStockCodes().add(stock.getCode());
                        contain = true;
                    }
                    if (otherGroup.getStockCodes().size() > 100) {
                        otherGroup.setStockCodes(otherGroup.getStockCodes()
                                .subList(0, 100));
                    }
                }
                if (contain) {
                    sendGroupRequest(otherGroup, null, 2, new RequestCallback<JSONObject, String>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (jsonObject == null) {
                                return;
                            }
                            try {
                                int jsonCode = jsonObject.getInt("Code");
                                if (jsonCode == 0) {
                                    long grpId = jsonObject.getLong("GrpID");
                                    long grpVer = jsonObject.getLong("GrpVer");
                                    otherGroup.setGroupId(grpId);
                                    otherGroup.setUpdateTime(grpVer);
                                    SelfStockDb.getInstance().updateGroup(otherGroup);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        }
        return groups;
    }

    /**
     * groupsLoaded becomes true only when a sync succeeds. A failed or incomplete sync leaves it
     * false, so the next call tries again.
     */
    public void loadGroupsIfNeeded() {
        if (!AppConfig.isSelfGrouping()) {
            return;
        }
        if (!groupsLoaded) {
            syncGroups(new RequestCallback<Object, Object>() {
                @Override
                public void onSuccess(Object object) {
                    groupsLoaded = true;
                }
            });
        }
    }

    private boolean groupsLoaded;

    /**
     * With held stocks, requests quotes for all their codes. The request is tagged with an
     * Integer, which the timeout and exception handlers skip, and the reply arrives as payload
     * protocol 2955 in applyCapitalStocks. An empty holdings list is stored directly and broadcast
     * with no request.
     */
    private void uploadCapitalStocks(Vector<SelfStock> stocks) {

        if (stocks.size() > 0) {
            PacketWriter packet = new PacketWriter(2955);
            packet.writeShort(107);
            packet.writeShort(0);
            packet.writeStringVector(codesInRange(stocks, 0, stocks.size() - 1));
            BaseRequest request = new BatchRequest(packet);
            request.setTag(Integer.valueOf(2955));
            request.setListener(this);
            NetworkManager.getInstance().sendRequest(request);
        } else {
            SelfSelectedStockManager.getInstance().setLocalCapitalStockVectorAndPingTop(stocks);
            sendSelfGroupChangedBroadcast();
        }
    }

    /**
     * The end index is inclusive and clipped to the vector size. With 3 stocks, the range 0 to 49
     * returns those 3 codes.
     */
    private Vector<String> codesInRange(Vector<SelfStock> stocks, int beginIndex, int endIndex) {
        Vector<String> codes = new Vector<>();
        for (int i = beginIndex; i <= endIndex && i < stocks.size(); i++) {
            codes.add(stocks.get(i).getCode());
        }
        return codes;
    }

    // action：0 增加、1 删除单只股票，其他值时上传整组股票
    public void sendGroupRequest(SelfGroup group, String code, int action, RequestCallback callback) {
        try {
            JSONArray jsonArray = new JSONArray();
            if ((action == 0 || action == 1) && code != null) {
                jsonArray.put(code);
            } else {
                if (group.getStockCodes() != null) {
                    for (String stockCode : group.getStockCodes()) {
                        jsonArray.put(stockCode);
                    }
                }
            }
            sendRequest(206, buildUnameParams()
                    .put("Action", action)
                    .put("GrpID", group.getGroupId())
                    .put("GrpVer", group.getUpdateTime())
                    .put("Stocks", jsonArray)
                    .toString(), callback, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取组内股票集合
     */
    public void fetchGroupStocks(SelfGroup group, RequestCallback callback) {
        // Sends version 0 and passes the group as request data. The 207 branch of handleResponse
        // uses only the callback, which gets the parsed codes, an empty list or null.
        try {
            sendRequest(207, buildUnameParams()
                    .put("GrpID", group.getGroupId())
                    .put("GrpVer", 0)
                    .toString(), callback, group);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the JSON, encoded with the platform default charset (UTF-8 on Android), in an inner
     * packet typed by operation, inside an outer 3003 packet that starts with service byte 2.
     * handleResponse reads that byte and then the operation number back. The [callback, data] tag
     * is how replies, timeouts and errors find their caller.
     */
    private void sendRequest(int packetType, String jsonParams, RequestCallback callback, Object data) {
        PacketWriter packet = new PacketWriter(3003);
        packet.writeByte(2);

        PacketWriter innerPacket = new PacketWriter(packetType);
        innerPacket.writeBytes(jsonParams.getBytes());
        packet.wrapPacket(innerPacket);

        BatchRequest request = new BatchRequest(packet);
        request.setPageType(BatchRequest.PageType.BEFRORE_LOGIN);
        request.setListener(this);
        request.setTag(new Object[]{callback, data});
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * The broadcast goes only within the app's process, through LocalBroadcastManager.
     */
    public void sendSelfGroupChangedBroadcast() {

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(DzhApplication.getInstance()).sendBroadcast(new Intent("com.android.dazhihui.action.SELF_GROUP_CHANGED"));
    }

    // 清空第一个分组的股票，删除其余分组
    private void reloadGroupStocks() {
        if (groups == null || groups.isEmpty()) {
            return;
        }

        for (int i = 0; i < groups.size(); i++) {
            SelfGroup group = groups.get(i);
            if (i == 0) {
                group.setStockCodes(new ArrayList<String>());
                sendGroupRequest(group, null, 2, new RequestCallback<JSONObject, String>());
            } else {
                deleteGroup(new RequestCallback<String, String>(), group);
            }
        }
    }

    private int pendingLoadCount;

    /**
     * Uses the same user test as getUserName. On failure it calls onStart, not onFailure, so
     * callers waiting on a result get no failure call.
     */
    public boolean checkLoggedIn(RequestCallback callback) {
        if (UserSession.userInfo != null && UserSession.userInfo.length >= 2) {
            if (!TextUtils.isEmpty(UserSession.userInfo[0])) {
                return true;
            }
        }

        if (callback != null) {
            callback.onStart();
        }
        return false;
    }

    /**
     * 向服务器请求自选股与最新浏览股票的数据
     */
    public void requestSelfStockSync() {
        // Takes browse positions 0 to 4. Watchlist codes are split into packets of up to 50: with
        // 120 stocks the do-while builds ranges 0 to 49, 50 to 99 and 100 to 149, the last clipped
        // to 120. The browse codes go in one more packet, and all packets share one batch whose
        // replies come back as protocol 2990.
        Vector<String> bStockList = this.selfStockManager.getBrowseStockCodeVector(0, 4);
        Vector<SelfStock> selfStocks = SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
        int num = selfStocks.size();
        if (num > 0 || (bStockList != null && bStockList.size() > 0)) {
            List<PacketWriter> packets = new ArrayList<PacketWriter>();
            if (num > 0) {
                // 每个包最多 50 只股票
                int begin = 0;
                int end;
                do {
                    PacketWriter packet = new PacketWriter(2990);
                    packet.writeShort(107);
                    packet.writeInt(536904185);
                    end = begin + 50;
                    packet.writeStringVector(this.selfStockManager.getRealSelfStockCodeVector(begin, end - 1));
                    packet.setTag("2955-107-自选-我的自选-index=" + begin + " total=" + num);
                    packets.add(packet);
                    begin = end;
                } while (end < num);
            }
            if (bStockList != null && bStockList.size() > 0) {
                PacketWriter packet2 = new PacketWriter(2990);
                packet2.writeShort(106);
                packet2.writeInt(536904185);
                packet2.writeStringVector(bStockList);
                packet2.setTag("2955-106-自选-最新浏览-" + bStockList);
                packets.add(packet2);
            }

            this.pendingRequest = new BatchRequest();
            this.pendingRequest.setUrl("2955--自选--自动包 NioRequest");
            this.pendingRequest.setPageType(BatchRequest.PageType.BEFRORE_LOGIN);
            this.pendingRequest.setListener(this);
            this.pendingRequest.setPacketList(packets);

            NetworkManager.getInstance().sendRequest(this.pendingRequest);
        } else {
            // Nothing to refresh, so no request is sent and the field is cleared.
            pendingRequest = null;
        }
    }

    /**
     * Four routes: trade replies become held-stock codes; 3003 payloads with service byte 2 go to
     * the group callbacks by operation; 2955 payloads update holdings quotes; 2990 payloads update
     * watchlist and browse quotes. Anything not returned early reaches the failure step at the
     * end.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (request instanceof TradeRequest) {
            CryptoPacket cryptoPack = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPack, AppContext.getInstance().getCurrentActivity())) {
                TradePacket tp = TradePacket.parse(cryptoPack.getPayload());
                if (!tp.isOk()) {
                    return;
                }
                Vector<SelfStock> userStocks = new Vector<>();
                for (int i = 0; i < tp.getRowCount(); i++) {
                    // Rows with an empty code or an unlisted category are dropped. Kept codes are
                    // combined with their category by toStockCode and marked self type 4, the same
                    // type applyCapitalStocks assigns.
                    String code = Functions.nonNull(tp.getString(i, "1036"));
                    String nameOID = Functions.nonNull(tp.getString(i, "1037"));
                    String type = Functions.nonNull(tp.getString(i, "1021"));
                    if (!TextUtils.isEmpty(code) && isSupportedCategory(type)) {
                        userStocks.add(new SelfStock(nameOID, Functions.toStockCode(code, type), 4));
                    }
                }
                // 请求持仓股数据
                uploadCapitalStocks(userStocks);
            }
        } else {
            ResponsePacket.Payload packet = ((ResponsePacket) response).getPayload();
            if (packet != null && packet.protocol == 3003) {
                // The tag is the [callback, data] array set by sendRequest. A null tag leaves the
                // callback null, and the branches below check it.
                Object[] tagValues = (Object[]) request.getTag();
                RequestCallback callback = tagValues != null ? (RequestCallback) tagValues[0] : null;

                PacketReader reader = new PacketReader(packet.data);
                int service = reader.readByte();
                if (service == 2) {
                    int operation = reader.readUnsignedShort();
                    // The second short is read only to move the reader forward to the JSON string.
                    reader.readUnsignedShort();
                    String resultStr = reader.readString();
                    if (TextUtils.isEmpty(resultStr)) {
                        return;
                    }
                    resultStr = resultStr.trim();
                    String text;
                    switch (operation) {
                        // 添加、删除、重命名分组及修改组内股票
                        case 202:
                        case 203:
                        case 204:
                        case 206:
                            if (callback != null) {
                                callback.onSuccess(parseJsonObject(resultStr));
                            }
                            break;
                        // 分组列表
                        case 201:
                            text = "自选股同步成功:" + resultStr;
                            SelfGroupData selfGroupData = parseGroupsJson(resultStr);
                            // parseGroupsJson returns null on empty or malformed JSON, which is
                            // reported as a failure.
                            if (selfGroupData == null) {
                                if (callback != null) {
                                    callback.onFailure(null);
                                }
                                break;
                            }
                            if (selfGroupData.getGroups() != null) {
                                for (SelfGroup group : selfGroupData.getGroups()) {
                                    // Element 1 of the tag is the user name that uploadSelfStocks
                                    // passed, so each parsed group records which user it belongs
                                    // to.
                                    group.setRemark((String) tagValues[1]);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(selfGroupData);
                            }
                            break;
                        // 组内股票列表
                        case 207:
                            if (callback != null) {
                                callback.onSuccess(parseStockCodes(resultStr));
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning here keeps a handled group reply from also reaching the failure
                    // step below.
                    return;
                }
            } else {
                if (packet != null && packet.data != null && packet.protocol == 2955) {
                    applyCapitalStocks(packet);
                    return;
                }
                if (packet != null && packet.protocol == 2990) {
                    applySelfStocks(packet);
                }
            }

            // Reached when a 3003 payload has a service byte other than 2, when there is no
            // payload, or after a 2990 payload. The batch from requestSelfStockSync has no array
            // tag, so only sendRequest callers get the failure.
            if (request.getTag() instanceof Object[]) {
                Object[] tagValues = (Object[]) request.getTag();
                if (tagValues != null) {
                    RequestCallback callback = (RequestCallback) tagValues[0];
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Only requests tagged by sendRequest report the timeout. The Integer-tagged holdings
        // quote request ends without any callback.
        Object tag = request.getTag();
        if (tag instanceof Object[]) {
            Object[] tagValues = (Object[]) request.getTag();
            RequestCallback callback = tagValues != null ? (RequestCallback) tagValues[0] : null;
            if (callback != null) {
                callback.onFailure("网络超时！");
            }
        } else if (tag instanceof Integer) {
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        // Same routing as handleTimeout, with a network-error message.
        Object tag = request.getTag();
        if (tag instanceof Object[]) {
            Object[] tagValues = (Object[]) request.getTag();
            RequestCallback callback = tagValues != null ? (RequestCallback) tagValues[0] : null;
            if (callback != null) {
                callback.onFailure("网络异常！");
            }
        } else if (tag instanceof Integer) {
        }
    }

    private boolean isSupportedCategory(String category) {
        // Held rows are kept only when their category is one of these listed values.
        return "2".equals(category) || "3".equals(category) || "4".equals(category) || "5".equals(category) || "9".equals(category)
                || "10".equals(category) || "17".equals(category) || "21".equals(category) || "22".equals(category)
                || "23".equals(category);
    }

    private void applyCapitalStocks(ResponsePacket.Payload packet) {
        // Header: stock type, date count, a skipped short, then the count. Each stock is decoded
        // with both values and kept only when decode returns true. The result replaces the
        // holdings vector, then a broadcast is sent.
        PacketReader reader = new PacketReader(packet.data);
        int stockType = reader.readUnsignedShort();
        int dateCount = reader.readUnsignedShort();
        reader.readUnsignedShort();
        int count = reader.readUnsignedShort();
        Vector<SelfStock> vec = new Vector<SelfStock>();
        for (int i = 0; i < count; i++) {
            SelfStock stock = new SelfStock();
            if (stock.decode(reader, stockType, dateCount)) {
                stock.setSelfType(4);
                vec.add(stock);
            }
        }
        SelfSelectedStockManager.getInstance().setLocalCapitalStockVectorAndPingTop(vec);
        sendSelfGroupChangedBroadcast();
    }


    private void applySelfStocks(ResponsePacket.Payload packet) {
        SelfStock stock;
        if (packet.data != null) {
            PacketReader reader = new PacketReader(packet.data);
            // Unlike the holdings reply, the date count here is read as an int. Type 107 updates
            // watchlist entries, and type 106 updates browse entries and then prunes invalid ones.
            // The watchlist is written to the database even when the payload is empty.
            int type = reader.readUnsignedShort();
            int dateCount = reader.readInt();
            reader.readUnsignedShort();
            int count = reader.readUnsignedShort();
            if (type == 107) {
                for (int i = 0; i < count; i++) {
                    SelfStock ss = new SelfStock();
                    ss.decode(reader, dateCount);
                    this.selfStockManager.updateSelfStock(ss);
                }
            } else if (type == 106) {
                if (com.android.dazhihui.AppConfig.getInstance().isDebug()) {
                    Functions.log("selfstock", "自选 最新浏览-处理返回的2955_106");
                }
                for (int i = 0; i < count; i++) {
                    stock = new SelfStock();
                    stock.decode(reader, dateCount);
                    this.selfStockManager.updateBrowseStock(stock);
                }
                this.selfStockManager.deleteInvalidBrowserStock();
            }
            reader.close();
        }
        SelfSelectedStockManager.getInstance().synchronizeSelfStockToDB();
    }
}
