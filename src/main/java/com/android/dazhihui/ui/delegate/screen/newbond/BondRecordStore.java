/*
 * Static helpers that build pipe-separated counterparty strings and keep them in the shared
 * UserSession.bondRecords table. Each row holds TradeConstants.BOND_FLAG, the string and a status.
 * saveRecord updates the status of a matching row or appends a new one, and removeRecord drops
 * matching rows; both then save with code 70 and close the session. findFirstPending and
 * loadAllRecords read rows back into BondRecord objects through parseWithFlag, and the join
 * helpers and sortQuotes work on lists of those records.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.text.TextUtils;

import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.util.Functions;
import com.blankj.utilcode.util.TimeUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BondRecordStore {
    /**
     * Uses the same key order that BondRecord.parseDetails reads by position. It differs from
     * buildQuery only in looking mainType up in BondDictionary.counterpartyTypes instead of
     * businessTypes.
     */
    public static String buildQueryAlt(String topmost, String dealerCode, String dealerName, String traderCode, String traderName, String mainCode, String mainName, String mainType) {
        return "topmost=" + Functions.nonNull(topmost) + "|traderCode=" + Functions.nonNull(traderCode) + "|dealerCode=" + Functions.nonNull(dealerCode) + "|mainCode=" + Functions.nonNull(mainCode) + "|mainType=" + BondDictionary.counterpartyTypes.get(mainType) + "|traderName=" + Functions.nonNull(traderName) + "|dealerName=" + Functions.nonNull(dealerName) + "|mainName=" + Functions.nonNull(mainName);
    }

    /**
     * Puts "|" between values with none at the end, so an empty list gives "" and records A, B, C
     * give "A|B|C". A null value is appended as the text "null".
     */
    public static String joinMainTypes(List<BondRecord> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getMainType());
            if (i < list.size() - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    public static String joinTraderCodes(List<BondRecord> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getTraderCode());
            if (i < list.size() - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    public static void sortQuotes(List<BondRecord> list) {
        Collections.sort(list, new Comparator<BondRecord>() {
            @Override
            public int compare(BondRecord left, BondRecord right) {
                // Records whose topmost is "0" come before all others. Inside that group the order
                // comes straight from compareTimestamps on the prompt, and the rest use the
                // negated result, so the two groups run in opposite time order.
                return TextUtils.equals(left.getTopmost(), "0") ? TextUtils.equals(right.getTopmost(), "0") ? compareTimestamps(left.getPrompt(), right.getPrompt()) : -1 : TextUtils.equals(right.getTopmost(), "0") ? 1 : -compareTimestamps(left.getPrompt(), right.getPrompt());
            }

            private int compareTimestamps(String first, String second) {
                // Returns 0 for equal timestamps, so they compare as equal. The timestamps follow
                // the pattern yyyy-MM-dd HH:mm:ss.
                long span = TimeUtils.getTimeSpan(first, second, TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss"), 1);
                // A positive span gives -1, so the first argument sorts ahead of the second.
                return span > 0 ? -1 : span < 0 ? 1 : 0;
            }
        });
    }

    /**
     * Same layout as buildQueryAlt, but mainType is looked up in BondDictionary.businessTypes.
     */
    public static String buildQuery(String topmost, String dealerCode, String dealerName, String traderCode, String traderName, String mainCode, String mainName, String mainType) {
        return "topmost=" + Functions.nonNull(topmost) + "|traderCode=" + Functions.nonNull(traderCode) + "|dealerCode=" + Functions.nonNull(dealerCode) + "|mainCode=" + Functions.nonNull(mainCode) + "|mainType=" + BondDictionary.businessTypes.get(mainType) + "|traderName=" + Functions.nonNull(traderName) + "|dealerName=" + Functions.nonNull(dealerName) + "|mainName=" + Functions.nonNull(mainName);
    }

    public static String joinMainCodes(List<BondRecord> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getMainCode());
            if (i < list.size() - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    public static String joinDealerCodes(List<BondRecord> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getDealerCode());
            if (i < list.size() - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    public static void saveRecord(String status, String traderCode, String traderName, String mainCode, String mainName, String mainType) {
        int found;
        // The key is fixed to topmost "1" with empty dealer fields, so rows match only on the
        // trader and main fields.
        String query = buildQueryAlt("1", "", "", traderCode, traderName, mainCode, mainName, mainType);
        UserSession userSession = UserSession.getInstance();
        if (UserSession.bondRecords != null) {
            int i = 0;
            found = 0;
            while (true) {
                String[][] records = UserSession.bondRecords;
                if (i >= records.length) {
                    break;
                }
                // Only the first row with the bond flag and the same string has its status
                // replaced.
                if (records[i][0].equals(TradeConstants.BOND_FLAG) && UserSession.bondRecords[i][1].equals(query)) {
                    UserSession.bondRecords[i][2] = status;
                    found = 1;
                    break;
                }
                i++;
            }
        } else {
            // With no table yet, a one-row table is created holding the new entry.
            UserSession.bondRecords = (String[][]) Array.newInstance(String.class, 1, 3);
            UserSession.bondRecords[0][0] = TradeConstants.BOND_FLAG;
            UserSession.bondRecords[0][1] = query;
            UserSession.bondRecords[0][2] = status;
            found = 1;
        }
        if (found == 0) {
            // Append a new row to the stored records
            String[][] oldRecords = UserSession.bondRecords;
            int length = oldRecords.length + 1;
            // The new table is one row longer; existing row arrays are reused by reference rather
            // than copied.
            String[][] newRecords = (String[][]) Array.newInstance(String.class, length, 3);
            for (int i = 0; i < oldRecords.length; i++) {
                newRecords[i] = oldRecords[i];
            }
            newRecords[oldRecords.length][0] = TradeConstants.BOND_FLAG;
            newRecords[oldRecords.length][1] = query;
            newRecords[oldRecords.length][2] = status;
            UserSession.bondRecords = newRecords;
        }
        // The session is saved and closed on every call, whether a row was updated or added.
        userSession.save(70);
        userSession.close();
    }

    /**
     * Returns the first flagged row whose status is "0", so its success flag is true. Returns null
     * when there is no table or no such row.
     */
    public static BondRecord findFirstPending() {
        int i = 0;
        if (UserSession.bondRecords == null) {
            return null;
        }
        while (true) {
            String[][] records = UserSession.bondRecords;
            if (i >= records.length) {
                return null;
            }
            if (records[i][0].equals(TradeConstants.BOND_FLAG) && UserSession.bondRecords[i][2].equals("0")) {
                BondRecord bondRecord = new BondRecord();
                String[][] current = UserSession.bondRecords;
                bondRecord.parseWithFlag(current[i][1], current[i][2]);
                return bondRecord;
            }
            i++;
        }
    }

    public static List<BondRecord> loadAllRecords() {
        List<BondRecord> list = new ArrayList<>();
        // Returns null rather than an empty list when no table exists; an existing table with no
        // flagged rows gives an empty list.
        if (UserSession.bondRecords == null) {
            return null;
        }
        int i = 0;
        while (true) {
            String[][] records = UserSession.bondRecords;
            if (i >= records.length) {
                return list;
            }
            if (records[i][0].equals(TradeConstants.BOND_FLAG)) {
                BondRecord bondRecord = new BondRecord();
                String[][] current = UserSession.bondRecords;
                bondRecord.parseWithFlag(current[i][1], current[i][2]);
                list.add(bondRecord);
            }
            i++;
        }
    }

    public static void removeRecord(String traderCode, String traderName, String mainCode, String mainName, String mainType) {
        // Unlike saveRecord, this passes mainType through getCounterpartyTypeName before building
        // the key.
        String query = buildQueryAlt("1", "", "", traderCode, traderName, mainCode, mainName, BondUtils.getCounterpartyTypeName(mainType));
        // With no table, this returns without saving.
        if (UserSession.bondRecords == null) {
            return;
        }
        UserSession userSession = UserSession.getInstance();
        int i = 0;
        while (true) {
            String[][] records = UserSession.bondRecords;
            // The scan keeps going after a removal and saves once at the end, even when nothing
            // matched.
            if (i >= records.length) {
                userSession.save(70);
                userSession.close();
                return;
            }
            if (records[i][0].equals(TradeConstants.BOND_FLAG) && UserSession.bondRecords[i][1].equals(query)) {
                // Copy every row except the matched one into a shorter array
                String[][] oldRecords = UserSession.bondRecords;
                // The table is rebuilt one row shorter, leaving out index i.
                String[][] newRecords = (String[][]) Array.newInstance(String.class, oldRecords.length - 1, 3);
                int target = 0;
                for (int source = 0; source < oldRecords.length; source++) {
                    if (source != i) {
                        newRecords[target] = oldRecords[source];
                        target++;
                    }
                }
                UserSession.bondRecords = newRecords;
            }
            i++;
        }
    }
}
