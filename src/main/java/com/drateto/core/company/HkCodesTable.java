/*
 * Stores and reads type/code pairs in a local SQLite table through the static SqliteManager
 * helpers. Reads turn each matching row into an HkCodes object. Writes turn each item into
 * ContentValues and replace them all in one transaction under the class lock. clearAll takes the
 * same lock, so saving and clearing never interleave. Each operation opens and then releases its
 * own database handle.
 */
package com.drateto.core.company;

import android.content.ContentValues;

import com.drateto.core.log.NetLog;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.sqlite.table.HkCodes;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HkCodesTable {
    private final String tag = HkCodesTable.class.getSimpleName();

    String tableName = "HkCodes";

    public HkCodesTable() {
        // Creates the shared database helper early; the result is not kept because every later
        // call goes through SqliteManager.
        SqliteManager.getHelper();
    }

    public String createTableSql() {
        StringBuilder builder = new StringBuilder();
        // The table has no primary key or unique column, so the REPLACE in saveCodes finds no
        // conflict and saving the same pair twice stores two rows.
        builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (")
                .append("type TEXT , ")
                .append("code TEXT")
                .append(");");

        return builder.toString();
    }


    public List<HkCodes> queryByCode(String code) {
        ArrayList<HkCodes> codes = new ArrayList();
        try {
            SqliteManager.openReadable(ServerIpManager.context);
            StringBuilder sb = new StringBuilder();
            sb.append(" code = ? ");
            ArrayList<Hashtable<String, String>> rows = SqliteManager.queryRows(tableName, sb.toString(), new String[]{code},
                    null, null, null, null);
            SqliteManager.closeReadable();
            // queryRows gives null, not an empty list, when nothing matches. So no match yields an
            // empty list here, while an exception yields null.
            if (rows != null) {
                for (int row = 0; row < rows.size(); row++) {
                    Hashtable<String, String> rowData = rows.get(row);
                    HkCodes hkCodes = new HkCodes();
                    String code1 = rowData.get("code");
                    hkCodes.setCode(code1);
                    String type = rowData.get("type");
                    hkCodes.setType(type);
                    codes.add(hkCodes);
                }
            }
        } catch (Exception e) {
            NetLog.logException(e);
            NetLog.logDebug("HkCodes error:" + e);
            return null;
        }
        return codes;
    }

    /**
     * Returns true only when replaceRows reports a positive id for the last row. Null or empty
     * input, a failed batch (-1) and an exception all give false.
     */
    public boolean saveCodes(List<HkCodes> hkCodes) {
        if (hkCodes == null || hkCodes.isEmpty()) {
            return false;
        }
        synchronized (HkCodesTable.class) {
            long nSuc = 0;
            int rowCount = hkCodes.size();
            ContentValues[] cvs = new ContentValues[rowCount];
            try {
                NetLog.dispatchIfAllowed(tag, "CompanyTable:saveHkCodes: [111111]=");
                for (int i = 0; i < rowCount; i++) {
                    HkCodes codes = hkCodes.get(i);
                    ContentValues cv = new ContentValues();
                    cvs[i] = cv;
                    cvs[i].put("type", codes.getType());
                    cvs[i].put("code", codes.getCode());
                }
                SqliteManager.openWritable();
                nSuc = SqliteManager.replaceRows(this.tableName, null, cvs, null);
                SqliteManager.closeWritable();

            } catch (Exception e) {
                NetLog.logException(e);
            } finally {
                NetLog.dispatchIfAllowed(tag, "CompanyTable:saveHkCodes: [222222]=");
            }
            if (nSuc > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A null where clause deletes every row; clearing an already empty table returns false.
     */
    public boolean clearAll() {
        synchronized (HkCodesTable.class) {
            SqliteManager.openWritable();
            long nResult = SqliteManager.delete(this.tableName, null, null);
            SqliteManager.closeWritable();
            if (nResult > 0) {
                return true;
            } else {
                return false;
            }
        }
    }
}
