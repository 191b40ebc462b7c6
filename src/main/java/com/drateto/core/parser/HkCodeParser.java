/*
 * Stores Hong Kong code lists from a JSON settings object. On the business thread it saves the
 * version and two option strings, turns four comma-separated lists into HkCodes rows tagged by
 * source, and hands all rows to HkCodesManager in one saveData call. The caller returns at once;
 * the work, and any exception, which is only logged, happen later on that thread.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.HkCodesManager;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.sqlite.table.HkCodes;
import com.drateto.core.util.ThreadDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class HkCodeParser {
    public static void processHkCodes(JSONObject object) {
        // The object is captured and read only when the task runs, so changes made to it after
        // this call can show up in what is saved.
        ThreadDispatcher.getInstance().postToBusiness(new Runnable() {
            @Override
            public void run() {
                try {
                    String version = object.optString("v");
                    SettingsStore.getInstance().setHktCodesVersion(version);

                    // optString with a null default passes null to putSetting when the key is
                    // missing.
                    String shopt = object.optString("shopt", null);
                    DeviceInfo.putSetting(shopt, "shopt");

                    String szopt = object.optString("szopt", null);
                    DeviceInfo.putSetting(szopt, "szopt");

                    List list = new ArrayList<>();
                    // Only hz and hh codes go into this set; hki codes and duplicates inside one
                    // list are not checked against it.
                    Set<String> codes = new HashSet<>(); //用來檢查 hk1010 代碼是否已加入, 避免重複

                    String hz = object.optString("hz");
                    if (!TextUtils.isEmpty(hz)) {
                        // Splitting "a,,b" on "," gives an empty middle code, which is still added
                        // as a row.
                        String[] tmpData = hz.split(",");
                        for (String code : tmpData) {
                            list.add(new HkCodes(code, "SZHK"));
                            codes.add(code);
                        }
                    }

                    String hh = object.optString("hh");
                    if (!TextUtils.isEmpty(hh)) {
                        String[] tmpData = hh.split(",");
                        for (String code : tmpData) {
                            list.add(new HkCodes(code, "SHHK"));
                            codes.add(code);
                        }
                    }

                    //hki 港股指數
                    String hki = object.optString("hki");
                    if (!TextUtils.isEmpty(hki)) {
                        String[] tmpData = hki.split(",");
                        for (String code : tmpData) {
                            list.add(new HkCodes(code, "HK_INDEX"));
                        }
                    }

                    //代碼後面再加 .hk
                    String hk1010 = object.optString("hk1010");
                    if (!TextUtils.isEmpty(hk1010)) {
                        String[] tmpData = hk1010.split(",");
                        String code;
                        for (String symbol : tmpData) {
                            // A symbol is skipped when the symbol plus ".hk" was already added
                            // from hz or hh. For example, hh "X1.hk" together with hk1010 "X1"
                            // keeps only the SHHK row.
                            code = symbol + ".hk";
                            if(!codes.contains(code)){
                                list.add(new HkCodes(code, "HK_1010"));
                            }
                        }
                    }
                    // All four sources are saved together in a single call, so a parse failure
                    // above means nothing from this object is saved.
                    HkCodesManager.getInstance().saveData(null, list, HkCodes.class);
                } catch (Exception ex) {
                    NetLog.logException(ex);
                }
            }
        });

    }
}
