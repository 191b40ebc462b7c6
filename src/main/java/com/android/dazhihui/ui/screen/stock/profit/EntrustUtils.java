/*
 * Static helpers over the offline entrust table. Each database call gets the shared DzhDatabase
 * instance and calls releaseResources right after the query or write. Entrusts are keyed by name.
 * mergeConfiguredEntrusts adds one entrust for each configured trade account not yet stored.
 * nextEntrustName builds an unused name from a phone prefix. deleteEntrustByKey also removes the
 * profit records kept under that name.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineAccountManager;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalEntrust;

import java.util.ArrayList;
import java.util.List;

public class EntrustUtils {

    public static String getCurrentUserKey() {
        return OfflineAccountManager.getInstance().getUserKey();
    }

    public static ArrayList<OfflineCapitalEntrust> loadEntrusts() {
        DzhDatabase database = DzhDatabase.getInstance();
        ArrayList<OfflineCapitalEntrust> result = database.getAllOfflineEntrusts();  //获取委托资金账户列表
        // Released before returning, so callers only hold the returned list.
        database.releaseResources();    //关闭数据库连接

        return result;
    }

    /**
     * 根据名称查找委托
     */
    public static OfflineCapitalEntrust findEntrust(String key) {
        DzhDatabase database = DzhDatabase.getInstance();
        OfflineCapitalEntrust result = database.getOfflineEntrust(key);  //通过委托资金账户名称查询某一账户
        database.releaseResources();
        return result;
    }

    public static OfflineCapitalEntrust findEntrustByName(String name) {
        DzhDatabase database = DzhDatabase.getInstance();
        // Runs the same name lookup as findEntrust.
        OfflineCapitalEntrust result = database.getOfflineEntrust(name);
        database.releaseResources();
        return result;
    }

    public static void logList(List list, String ext) {
    	// Returns at once outside debug builds.
    	if (!AppConfig.getInstance().isDebug()) return;
        int size = (list == null) ? 0 : list.size();
        String extContent = (ext == null) ? "" : ext + " ";//扩展内容

        String origin = extContent + "size=" + size;
        if (size == 0) {
            return;
        }

        StackTraceElement[] tracer = Thread.currentThread().getStackTrace();
        StackTraceElement head = (tracer == null) ? null : tracer[3];
        if (head != null) {
            head.toString();
        }

        for (int i = 0; i < size; i++) {
            Object obj = list.get(i);
            String content = (obj == null) ? "null" : obj.toString();
            content = extContent + content;
        }
    }

    /**
     * 存储委托
     */
    public static void saveEntrust(OfflineCapitalEntrust entrust) {
        DzhDatabase database = DzhDatabase.getInstance();
        database.insertOfflineEntrust(entrust);
        database.releaseResources();
    }

    /**
     * 更新委托
     */
    public static void updateEntrust(OfflineCapitalEntrust entrust) {
        if (entrust == null) {
            return;
        }

        String message = "updateEntrust " + entrust.getName();
        DzhDatabase database = DzhDatabase.getInstance();
        database.updateOfflineEntrust(entrust);
        database.releaseResources();
    }

    /**
     * 获取下一个委托资金账户名称
     */
    public static String nextEntrustName(String phone) {
        String result = phone;

        DzhDatabase database = DzhDatabase.getInstance();
        List<String> keyList = new ArrayList<String>();
        // Loads every entrust whose name starts with phone, to learn which numeric suffixes are
        // taken.
        List<OfflineCapitalEntrust> list = database.getOfflineEntrustsByNamePrefix(phone);
        database.releaseResources();//关闭数据库连接
        for (final OfflineCapitalEntrust entrust : list) {
            keyList.add(entrust.getName());
        }

        // Tries phone plus 1, 2, 3 and so on, and returns the first name not stored. For example,
        // with "abc1" and "abc2" stored the result is "abc3". Gaps are reused, so "abc2" alone
        // gives "abc1". The bare prefix is never returned.
        int index = 1;
        while (true) {
            result = phone + index++;    //名称由手机号+数字组成
            if (!keyList.contains(result)) {
                break;
            }
        }

        return result;
    }


    /**
     * 删除委托
     */
    public static void deleteEntrust(OfflineCapitalEntrust entrust) {
        // Deletes by the entrust's name, which is its key.
        deleteEntrustByKey(entrust.getName());
    }

    public static void deleteEntrustByKey(String key) {
        String message = "deleteEntrust " + key;

        //删除数据库中的资金账户对应数据
        DzhDatabase database = DzhDatabase.getInstance();
        database.deleteOfflineEntrust(key);
        database.releaseResources();
        // Profit data stored under the same key is removed after the entrust row.
        ProfitUtil.deleteRecord(key);
    }

    /**
     * 合并数据库中的委托与配置中的账户
     */
    public static ArrayList<OfflineCapitalEntrust> mergeConfiguredEntrusts(boolean replaceEmpty) {
        ArrayList<OfflineCapitalEntrust> entrusts = loadEntrusts();

        // A table of configured accounts; only columns 0 and 2 are read here.
        String configs[][] = UserSession.tradeAccounts;

        // With no configured accounts, the stored list comes back unchanged and nothing is saved.
        if (configs == null || configs.length == 0) {
            return entrusts;
        }

        //已有委托的名称
        List<String> keys = new ArrayList<String>();
        for (OfflineCapitalEntrust entrust : entrusts) {
            keys.add(entrust.getName());
        }

        for (int i = 0; i < UserSession.tradeAccounts.length; i++) {
            // Column 0 and column 2 joined by "_". For example, a row {"1", x, "12345"} gives
            // "1_12345", the form updateSyncButton splits apart again.
            String entrustName = UserSession.tradeAccounts[i][0] + "_" + UserSession.tradeAccounts[i][2];
            if (entrustName != null &&
                    !keys.contains(entrustName)) {
                // A new entrust takes column 2 as its account and the current user key, with "0"
                // in the other four fields.
                OfflineCapitalEntrust entrust = new OfflineCapitalEntrust(
                        entrustName,
                        "0",
                        OfflineAccountManager.getInstance().getUserKey(),
                        UserSession.tradeAccounts[i][2],
                        "0",
                        "0",
                        "0");
                // Saved only when replaceEmpty is true; with false the entry exists only in the
                // returned list.
                if (replaceEmpty) {
                    saveEntrust(entrust);
                }

                entrusts.add(entrust);
                // Recording the name keeps a repeated row in tradeAccounts from adding a second
                // entrust.
                keys.add(entrustName);
            }
        }

        return entrusts;
    }

}
