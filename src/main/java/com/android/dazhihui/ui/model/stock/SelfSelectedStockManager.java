/*
 * Process-wide singleton that keeps three Vectors of SelfStock in memory. Self-selected and
 * recently browsed stocks are loaded lazily from SelfStockDb on first use, while holding stocks
 * live only in memory. Adds and removes write to the database in the same call,
 * setLocalSelfStockVector rewrites the self rows in full, and the update methods change memory
 * only. The server sync methods pass work to SelfGroupManager and apply the results through
 * callbacks that call back into this class.
 */
package com.android.dazhihui.ui.model.stock;

import android.content.Intent;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.SelfStockDb;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;

import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 自选股、最近浏览股和持仓股三个列表：内存里一份，数据库（SelfStockDb，按 self_type 分开）里一份。
 * 自选股增删后发出 SELF_STOCK_ADD_OR_DEL 广播。
 */
public class SelfSelectedStockManager {
    /** self_type：自选股 */
    public static final int TYPE_SELF = 0;
    /** self_type：最近浏览 */
    public static final int TYPE_BROWSE = 1;
    /** self_type：持仓 */
    public static final int TYPE_CAPITAL = 4;
    /**
     * removeSelfStock and the cloud download send this broadcast; addSelfStock does not.
     */
    public static final String ACTION_SELF_STOCK_ADD_OR_DEL = "com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL";
    /**
     * Key of an int kept in DzhDatabase apart from the stock rows, so clearing the stocks leaves
     * the version as it is.
     */
    private static final String KEY_SELF_STOCK_VERSION = "SELF_STOCK_VERSION";

    private static SelfSelectedStockManager instance;

    private final Vector<SelfStock> selfStocks = new Vector<SelfStock>();
    private final Vector<SelfStock> browseStocks = new Vector<SelfStock>();
    /**
     * Never read from or written to the database here; it holds only what
     * setLocalCapitalStockVectorAndPingTop last gave it.
     */
    private final Vector<SelfStock> capitalStocks = new Vector<SelfStock>();
    /**
     * Stays false until the first load or a full replacement. Readers of the self and browse lists
     * check it, so the database is read once unless loadDataFromLocal is called again.
     */
    private boolean loaded;

    public static synchronized SelfSelectedStockManager getInstance() {
        if (instance == null) {
            instance = new SelfSelectedStockManager();
        }
        return instance;
    }

    /** 从数据库读出自选股和浏览股 */
    public synchronized void loadDataFromLocal() {
        // Replaces both lists with the stored rows, so any in-memory change that was not stored is
        // lost.
        SelfStockDb db = SelfStockDb.getInstance();
        selfStocks.clear();
        selfStocks.addAll(db.getStocksByType(String.valueOf(TYPE_SELF)));
        browseStocks.clear();
        browseStocks.addAll(db.getStocksByType(String.valueOf(TYPE_BROWSE)));
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            loadDataFromLocal();
        }
    }

    /**
     * Returns the internal Vector itself, so changes made through it alter the list here without
     * being stored.
     */
    public synchronized Vector<SelfStock> getSelfStockVec() {
        ensureLoaded();
        return selfStocks;
    }

    /** 自选股列表的浅拷贝（元素共用） */
    public synchronized Vector<SelfStock> getRealSelfStockVecByShallowCopy() {
        ensureLoaded();
        return new Vector<SelfStock>(selfStocks);
    }

    public synchronized Vector<SelfStock> getCapitalStockVec() {
        // Has no ensureLoaded, because holding stocks are not stored in the database.
        return capitalStocks;
    }

    private static int indexOf(Vector<SelfStock> list, String code) {
        for (int i = 0; i < list.size(); i++) {
            // Stored null codes never match, and a null code argument matches nothing because
            // equals(null) is false.
            if (list.get(i).getCode() != null && list.get(i).getCode().equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /** 是否已是自选股 */
    public synchronized boolean isSelfStock(String code) {
        ensureLoaded();
        return indexOf(selfStocks, code) >= 0;
    }

    public synchronized SelfStock getSelfStock(String code) {
        ensureLoaded();
        int i = indexOf(selfStocks, code);
        return i >= 0 ? selfStocks.get(i) : null;
    }

    public synchronized int getSelfStockVectorSize() {
        ensureLoaded();
        return selfStocks.size();
    }

    /** 加入自选股（排在最前）并存库；已有时返回 false */
    public synchronized boolean addSelfStock(String code, String name) {
        ensureLoaded();
        // A null code is rejected the same way as a duplicate. Example: with [A, B] held, adding C
        // gives [C, A, B] and one new database row.
        if (code == null || indexOf(selfStocks, code) >= 0) {
            return false;
        }
        SelfStock stock = new SelfStock(name, code, TYPE_SELF);
        selfStocks.add(0, stock);
        SelfStockDb.getInstance().insertStock(stock);
        return true;
    }

    /** 分组里加入一只股票时，本地自选列表里没有就补上 */
    public synchronized void addSelfStockToLocalForGroup(String code, String name) {
        addSelfStock(code, name);
    }

    public synchronized void removeSelfStock(String code) {
        removeSelfStockFromLocal(code);
        // The broadcast goes out only after memory and the database have both been updated.
        sendSelfStockAddOrDelBroadCast();
    }

    public synchronized void removeSelfStockFromLocal(String code) {
        ensureLoaded();
        int i = indexOf(selfStocks, code);
        if (i >= 0) {
            selfStocks.remove(i);
        }
        // The database row is deleted even when the code was not in memory.
        SelfStockDb.getInstance().removeStock(code, String.valueOf(TYPE_SELF));
    }

    /** 用同步回来的列表替换本地自选股 */
    public synchronized void setLocalSelfStockVector(Vector<SelfStock> stocks) {
        // Clearing first means a null argument empties the list.
        selfStocks.clear();
        if (stocks != null) {
            for (SelfStock stock : stocks) {
                // The caller's objects are stored and retyped themselves, not copies.
                stock.setSelfType(TYPE_SELF);
                selfStocks.add(stock);
            }
        }
        // Marking the list loaded stops a later ensureLoaded from overwriting it with old database
        // rows.
        loaded = true;
        synchronizeSelfStockToDB();
    }

    /** 内存里的自选股整体写回数据库 */
    public synchronized void synchronizeSelfStockToDB() {
        SelfStockDb db = SelfStockDb.getInstance();
        // Deletes every self row, then adds a copy of the current list.
        db.removeStocksByType(String.valueOf(TYPE_SELF));
        db.addStocks(new Vector<SelfStock>(selfStocks));
    }

    /** 清空本地自选股（内存与数据库） */
    public synchronized void clearLocalSelfStockVector() {
        // Goes through the full replacement, so the database rows are removed too, but no
        // broadcast is sent.
        setLocalSelfStockVector(null);
    }

    /** 清空持仓股列表 */
    public synchronized void clearCapitalSelfStockVector() {
        capitalStocks.clear();
    }

    /** 持仓股列表（持仓股组里显示） */
    public synchronized void setLocalCapitalStockVectorAndPingTop(Vector<SelfStock> stocks) {
        // Memory only: each given stock object is retyped as a holding stock and stored as is.
        capitalStocks.clear();
        if (stocks != null) {
            for (SelfStock stock : stocks) {
                stock.setSelfType(TYPE_CAPITAL);
                capitalStocks.add(stock);
            }
        }
    }

    /** 行情回来后更新自选股里同代码的那只 */
    public synchronized void updateSelfStock(SelfStock stock) {
        // Memory only; it does not trigger loading, so before the first load nothing matches, and
        // a code not in the list is ignored.
        replace(selfStocks, stock, TYPE_SELF);
    }

    public synchronized void updateBrowseStock(SelfStock stock) {
        replace(browseStocks, stock, TYPE_BROWSE);
    }

    /**
     * Puts the given object in place of the stored one at the same index, keeping the old name
     * when the new one has none and always keeping the old pingTop. Example: with {code C, name X,
     * pingTop p} stored and {code C, name null} coming in, the list now holds the incoming object
     * with name X and pingTop p.
     */
    private static void replace(Vector<SelfStock> list, SelfStock stock, int selfType) {
        if (stock == null) {
            return;
        }
        int i = indexOf(list, stock.getCode());
        if (i >= 0) {
            stock.setSelfType(selfType);
            if (stock.getName() == null) {
                stock.name = list.get(i).getName();
            }
            stock.pingTop = list.get(i).getPingTop();
            list.set(i, stock);
        }
    }

    public synchronized void removeBrowseStock(String code) {
        ensureLoaded();
        int i = indexOf(browseStocks, code);
        if (i >= 0) {
            browseStocks.remove(i);
        }
        SelfStockDb.getInstance().removeStock(code, String.valueOf(TYPE_BROWSE));
    }

    /** 删去行情应答没有认出的浏览股（没有名称的那些），内存和数据库里都删。 */
    public synchronized void deleteInvalidBrowserStock() {
        ensureLoaded();
        // Walks from the end so that removing an element does not shift the ones still to be
        // checked.
        for (int i = browseStocks.size() - 1; i >= 0; i--) {
            SelfStock stock = browseStocks.get(i);
            // Null, empty and whitespace-only names all count as unrecognized.
            if (stock.getName() == null || stock.getName().trim().isEmpty()) {
                browseStocks.remove(i);
                SelfStockDb.getInstance().removeStock(stock.getCode(), String.valueOf(TYPE_BROWSE));
            }
        }
    }

    /** 全部自选股代码 */
    public synchronized Vector<String> getSelfStockCodeVector() {
        ensureLoaded();
        // Integer.MAX_VALUE as the end means no upper bound; the loop stops at the list size.
        return codes(selfStocks, 0, Integer.MAX_VALUE);
    }

    /** 全部浏览股代码 */
    public synchronized Vector<String> getBrowseStockCodeVector() {
        ensureLoaded();
        return codes(browseStocks, 0, Integer.MAX_VALUE);
    }

    /** 浏览股代码 [begin, end]（闭区间，超出部分略去） */
    public synchronized Vector<String> getBrowseStockCodeVector(int begin, int end) {
        ensureLoaded();
        return codes(browseStocks, begin, end);
    }

    /** 自选股代码 [begin, end]（闭区间，超出部分略去） */
    public synchronized Vector<String> getRealSelfStockCodeVector(int begin, int end) {
        ensureLoaded();
        return codes(selfStocks, begin, end);
    }

    private static Vector<String> codes(Vector<SelfStock> list, int begin, int end) {
        Vector<String> ret = new Vector<String>();
        // A negative begin is raised to 0 and the end is capped by the size, so out-of-range
        // bounds never throw. Example: with five stocks, begin -2 and end 10 gives codes 0 to 4,
        // while begin 3 and end 1 gives an empty Vector.
        for (int i = Math.max(0, begin); i <= end && i < list.size(); i++) {
            ret.add(list.get(i).getCode());
        }
        return ret;
    }

    /** 自选股列表的同步版本号（0 表示需要重新同步） */
    public void setSelfStockVersion(int version) {
        DzhDatabase.getInstance().saveIntValue(KEY_SELF_STOCK_VERSION, version);
    }

    public int getSelfStockVersion() {
        // Read straight from DzhDatabase each time; nothing is cached here.
        return DzhDatabase.getInstance().getIntValue(KEY_SELF_STOCK_VERSION);
    }

    public void sendSelfStockAddOrDelBroadCast() {
        // Needs the application instance to be non-null when this runs.
        DzhApplication.getInstance().sendBroadcast(new Intent(ACTION_SELF_STOCK_ADD_OR_DEL));
    }

    /** 与服务器同步自选股：type 1 以本地列表为准上传，其他与服务器合并。 */
    public void syncSelectedStks3003(int type, boolean silent) {
        // Only type 1 takes the upload path; every other value, including 0, goes to the merge.
        if (type == 1) {
            SelfGroupManager.getInstance().uploadSelfStocks(null);
        } else {
            autoSyncSelectedStks_3003_Union();
        }
    }

    /** 云端覆盖本地：取服务器的分组（3003/201），以第一个分组的股票（3003/207）替换本地自选股。 */
    public void requestDownloadSelfStock() {
        final SelfGroupManager groups = SelfGroupManager.getInstance();
        // The callback decides what happens next and returns quietly when the result's index is
        // not 0 or there are no groups, leaving local stocks unchanged.
        groups.uploadSelfStocks(new RequestCallback<SelfGroupData, String>() {
            @Override
            public void onSuccess(SelfGroupData data) {
                if (data == null || data.getIndex() != 0 || data.getGroups() == null || data.getGroups().isEmpty()) {
                    return;
                }
                groups.fetchGroupStocks(data.getGroups().get(0), new RequestCallback<List<String>, String>() {
                    @Override
                    public void onSuccess(List<String> codes) {
                        // The server's code order becomes the local order. A code already held
                        // keeps its local name; a new code gets an empty name.
                        Vector<SelfStock> stocks = new Vector<SelfStock>();
                        for (String code : codes) {
                            SelfStock local = getSelfStock(code);
                            stocks.add(new SelfStock(local == null ? "" : local.getName(), code, TYPE_SELF));
                        }
                        // The replacement writes the database and marks the list loaded before the
                        // broadcast goes out.
                        setLocalSelfStockVector(stocks);
                        sendSelfStockAddOrDelBroadCast();
                    }
                });
            }
        });
    }

    /** 本地覆盖云端：服务器第一个分组的股票换成本地自选股（3003/206）。 */
    public void requestUploadSelfStock() {
        final SelfGroupManager groups = SelfGroupManager.getInstance();
        groups.uploadSelfStocks(new RequestCallback<SelfGroupData, String>() {
            @Override
            public void onSuccess(SelfGroupData data) {
                if (data == null || data.getIndex() != 0 || data.getGroups() == null || data.getGroups().isEmpty()) {
                    return;
                }
                SelfGroupData.SelfGroup first = data.getGroups().get(0);
                // The first group's codes are replaced in place by the local self list, which is
                // read through getSelfStockCodeVector so it loads from the database if needed.
                first.setStockCodes(new ArrayList<String>(getSelfStockCodeVector()));
                groups.replaceGroupStocks(null, new ArrayList<String>(), first);
            }
        });
    }

    /** 登录后与服务器同步自选股：服务器与本地的分组合并（协议 3003，SelfGroupManager.syncGroups）。 */
    public void autoSyncSelectedStks_3003_Union() {
        // Passes no callback, so completion is not reported back here.
        SelfGroupManager.getInstance().syncGroups(null);
    }
}
