package com.drateto.core.model;

import android.text.TextUtils;

import com.drateto.core.company.CompanyTable;
import com.drateto.core.company.HkCodesTable;
import com.drateto.core.log.NetLog;
import com.drateto.core.sqlite.table.HkCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 統一港股與一般股票商品資料的存取入口
 */
public class HkCodesManager {
    private static HkCodesManager instance;

    public static HkCodesManager getInstance() {
        if (instance == null) {
            synchronized (HkCodesManager.class) {
                if (instance == null) {
                    instance = new HkCodesManager();
                }
            }
        }
        return instance;
    }

    /**
     * 計算資料筆數
     *
     * @return 資料筆數
     */
    public int countHkCodes() {
        // countAll is used as the count; its exact meaning is defined in CompanyTable.
        CompanyTable companyTable = new CompanyTable();
        return companyTable.countAll();
    }

    /**
     * 依 code 查詢港股商品
     *
     * @param code 商品代碼
     * @return HkCodes 列表
     */
    public List<HkCodes> queryHkCodes(String code) {
        HkCodesTable hkCodesTable = new HkCodesTable();
        return hkCodesTable.queryByCode(code);
    }

    /**
     * 儲存商品資料，根據 dataType 區分港股與一般商品
     * <p>
     * dataType 為 HkCodes.class -> 清除舊港股資料後注入新資料
     * 其他 dataType -> 刪除指定 stockType 後批次儲存
     *
     * @param <T>       資料泛型
     * @param map       傳給 CompanyTable 的 map
     * @param list      資料清單
     * @param dataType  資料類型
     * @param stockType stockType 字串（CompanyTable 用）
     */
    public synchronized <T> void saveData(ConcurrentHashMap<String, String> map, List<T> list,
                                          Class<T> dataType, String... stockType) {
        // Synchronized so that two saves cannot interleave the delete and insert steps; any
        // exception is logged and swallowed.
        try {
            // HkCodes data fully replaces the table: clear first, then save.
            if (dataType.isAssignableFrom(HkCodes.class)) {
                HkCodesTable hkCodesTable = new HkCodesTable();
                hkCodesTable.clearAll();
                hkCodesTable.saveCodes((List<HkCodes>) list);
            } else {
                CompanyTable companyTable = new CompanyTable();
                // stockType must have at least one element or this throws, and the throw is caught
                // and only logged. Each "type_xxx" entry is cut to its prefix before deletion.
                if (!TextUtils.isEmpty(stockType[0])) {
                    String[] iscList = stockType[0].split(",");
                    List<String> deleteList = new ArrayList<>();
                    for (String key : iscList) {
                        deleteList.add(key.split("_")[0]);
                    }
                    companyTable.deleteByStockTypes(deleteList);
                }
                companyTable.saveBatch((ArrayList) list, map);
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }
}
