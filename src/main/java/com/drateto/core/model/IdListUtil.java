package com.drateto.core.model;

import com.drateto.core.parser.EmptyChecks;

import java.util.LinkedHashSet;

/**
 * 處理 id 清單的格式正規化與驗證
 */
public class IdListUtil {

    /**
     * 將 ids 與 defaultIds 組成傳給伺服端的字串
     *
     * @param idsArray         客戶 id 清單
     * @param defaultIdsArray  預設 id 清單
     * @return 格式為 "ids|defaultIds" 的字串
     */
    public static String joinIds(int[] idsArray, int[] defaultIdsArray) {
        // Output example: {3,4} with {-1} gives "3,4|-1". An empty idsArray would throw in
        // joinCsv, because substring gets a negative end.
        return joinCsv(idsArray) + "|" + toCsv(defaultIdsArray);
    }

    // 取得預設 id 清單
    private static LinkedHashSet<Integer> defaultIds() {
        // Insertion order is kept, so these defaults always lead the merged result.
        LinkedHashSet<Integer> set = new LinkedHashSet<>();
        set.add(1);
        set.add(5);
        set.add(6);
        set.add(11);
        set.add(68);
        set.add(7);
        return set;
    }

    /**
     * 正規化使用者傳入的 id 清單，與預設欄位合併去重。
     * <p>
     * 特殊處理：
     * - idsArray = {-1}：直接回傳
     * - 部分 id 會被轉換成其他值或丟棄。
     *
     * @param idsArray 使用者傳入的 id 陣列
     * @return 合併去重後的 id 陣列
     */
    public static int[] normalizeIds(int[] idsArray) {
        // A lone -1 is passed through unchanged and means unset.
        if (idsArray.length == 1 && idsArray[0] == -1) {
            return idsArray;
        }
        LinkedHashSet<Integer> set = defaultIds();
        for (int id : idsArray) {
            // 不合法的 id 直接丟棄
            if (id == -1 || id >= EmptyChecks.values.length || id == -1001) {
                continue;
            }
            // id 轉換
            switch (id) {
                case -42:
                    id = 42;
                    break;
                case -5:
                    id = 38;
                    break;
                case -3:
                case 19:
                    // -3 and 19 are always discarded.
                    continue;
                case 30:
                    id = 28;
                    break;
                case 26:
                    id = 31;
                    break;
                case 27:
                    id = 32;
                    break;
            }
            // Duplicates collapse; e.g. {30,28} yields the defaults followed by a single 28.
            set.add(id);
        }
        // Convert HashSet to array
        int[] result = new int[set.size()];
        int index = 0;
        for (int id : set) {
            result[index++] = id;
        }
        return result;
    }

    /**
     * 驗證 id 清單：為 null 或空則以 {2} 與預設清單合併
     *
     * @param inputIds 原始 id 清單
     * @return 非 null、非空的 id 陣列
     */
    public static int[] ensureIds(int[] inputIds) {
        if (inputIds == null || inputIds.length == 0) {
            // An empty or null input becomes the defaults followed by 2.
            return mergeIds(new int[]{2});
        }
        return mergeIds(inputIds);
    }

    /**
     * 判斷是否為只含 -1 的 id 陣列
     */
    public static boolean isUnset(int[] ids) {
        return ids != null && ids.length == 1 && ids[0] == -1;
    }

    // ===== Private Helpers =====

    private static String joinCsv(int[] ids) {
        if (isUnset(ids)) {
            return String.valueOf(-1);
        }
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(id).append(",");
        }
        // Assumes a non-empty array; for an empty one, length - 1 is negative and throws.
        return sb.substring(0, sb.length() - 1);
    }

    private static String toCsv(int[] input) {
        if (input == null || input.length == 0) {
            return "";
        }
        int[] ids = input;
        if (isUnset(ids)) {
            return String.valueOf(-1);
        }
        // Other -1 entries are stripped and duplicates removed before joining.
        ids = removeUnset(ids);
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(id).append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    private static int[] mergeIds(int[] idsArray) {
        if (idsArray.length == 1 && idsArray[0] == -1) {
            return idsArray;
        }
        LinkedHashSet<Integer> set = defaultIds();
        if (idsArray.length > 0) {
            for (int id : idsArray) {
                set.add(id);
            }
        }
        // HashSet to array
        int[] result = new int[set.size()];
        int index = 0;
        for (int n : set) {
            result[index++] = n;
        }
        return result;
    }

    /**
     * 移除值為 -1 的 id，並去除重複。
     */
    private static int[] removeUnset(int[] ids) {
        LinkedHashSet<Integer> set = new LinkedHashSet<>();
        for (int id : ids) {
            if (id != -1) {
                set.add(id);
            }
        }
        int[] result = new int[set.size()];
        int index = 0;
        for (int id : set) {
            result[index++] = id;
        }
        return result;
    }
}
