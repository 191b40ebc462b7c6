/*
 * Turns two comma-separated static specs into a code/name table and an option list. In both, the
 * first comma entry goes to parseDigits with the result unused and never becomes a row, and each
 * later entry is split on ":". A null tableSpec gives the built-in five-row table and a null
 * rangeSpec gives a null list. Both specs are static, so every caller shares them.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class FundOptionConfig extends FundWebHelper {
    public static String rangeSpec = null;
    public static String tableSpec = null;
    public static String[][] defaultTable = new String[][]{{"0", "每月"}, {"1", "每周"}, {"2", "每季度"}, {"3", "每年"}, {"4", "每天"}};

    public FundOptionConfig() {
    }

    /**
     * Looks the code up in the table from buildTable, which rebuilds the table on each call.
     */
    public static String lookupName(String code) {
        String[][] table = buildTable();
        return lookupColumn(table, code, 1, 0);
    }

    public static String[][] buildTable() {
        if(tableSpec == null) {
            return defaultTable;
        } else {
            String[] reversedTable = tableSpec.split(",");
            parseDigits(reversedTable[0]);
            // Holds one row per entry after the first, and each entry needs a colon: "0:A" becomes
            // {"0", "A"}.
            String[][] table = new String[reversedTable.length - 1][2];

            for(int i = 1; i <= reversedTable.length - 1; ++i) {
                String[] inTable = reversedTable[i].split(":");
                table[i - 1][0] = inTable[0];
                table[i - 1][1] = inTable[1];
            }

            // Logs each row as code:name.
            for(int i = 0; i < table.length; ++i) {
                String res = table[i][0] + ":" + table[i][1];
                Functions.log(res);
            }

            return table;
        }
    }

    public static List<String> expandOptionList() {
        if(rangeSpec == null) {
            return null;
        } else {
            ArrayList<String> list = new ArrayList<String>();
            String[] arr = rangeSpec.split(",");
            parseDigits(arr[0]);

            // Type "0" adds its text as is. Type "1" with "a-b" adds every integer from
            // parseDigits of a through that of b, so a start of 3 and an end of 5 add "3", "4",
            // "5", and a start above the end adds none. Other types are skipped.
            for(int i = 1; i <= arr.length - 1; ++i) {
                String[] parts = arr[i].split(":");
                String type = parts[0];
                if(type.equals("0")) {
                    String range = parts[1];
                    list.add(range);
                } else if(type.equals("1")) {
                    String range = parts[1];
                    String[] temp = range.split("-");
                    int start = parseDigits(temp[0]);
                    int end = parseDigits(temp[1]);

                    for(int j = start; j <= end; ++j) {
                        list.add(String.valueOf(j));
                    }
                }
            }

            return list;
        }
    }

}
