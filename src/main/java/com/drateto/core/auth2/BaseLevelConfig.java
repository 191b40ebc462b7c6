/*
 * Keeps the set of selected market codes as sorted indexes into codeNames, together with two level
 * maps and an enabled-permission set that the subclass fills. The constructor finds the position
 * of each named code and builds four index groups, which act as ordered priority lists. It then
 * seeds both level maps and runs the startup keys through unselectCode. selectCode and
 * unselectCode keep selectedIndexes and pendingCodes in step: a level key held back for a
 * logged-in user waits in pendingCodes until flushPending settles it according to guest status.
 * Each new selection posts an event to QuotePusher.
 */
package com.drateto.core.auth2;

import android.text.TextUtils;

import com.drateto.core.eventbus.EventBus;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.QuotePusher;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BaseLevelConfig {


    /**
     * Field initializers such as codeNames, startupKeys, levelKeys, keyList and pendingCodes run
     * before this body, so they are already usable here. Each position whose name matches a case
     * is stored in the matching index field. A field whose name never matches keeps the int
     * default 0.
     */
    protected BaseLevelConfig() {
        for (int i = 0; i < codeNames.length; i++) {

            switch (codeNames[i]) {
                case "hk1": hk1Index = i; break;
                case "hk10": hk10Index = i; break;
                case "hka1":hka1Index = i; break;
                case "hkd1": hkd1Index = i; break;
                case "szhk5": szhk5Index = i; break;
                case "szhk1":szhk1Index = i; break;
                case "hk5":hk5Index = i; break;
                case "hkaz": hkazIndex = i; break;
                case "hkdz": hkdzIndex = i; break;
            }

        }

        // Each group lists indexes in priority order. The lookup methods walk a group from the
        // start and return the first selected entry, so reordering a group changes which code
        // wins.
        group1Indexes = new Integer[]
                {hk10Index, hka1Index, hkd1Index};

        group2Indexes = new Integer[]
                {hk10Index, hk5Index, hka1Index, hk1Index, hkd1Index};

        group3Indexes = new Integer[]
                {hk10Index, szhk5Index, hka1Index, szhk1Index,hkd1Index};

        group4Indexes = new Integer[]
                {hkazIndex, hkdzIndex};

        selectedIndexes = new SortedUniqueList<>();

        // Both maps start at level "1". getLevel reads levelMap, while getLevelMap hands out
        // levelMapFallback, so the two can disagree after a write that touches only one of them.
        levelMap = new HashMap<>();
        levelMap.put("", "1");
        levelMapFallback = new HashMap<>(4);
        levelMapFallback.put("", "1");
        // init selected codes
        loadStartupCodes();

    }

    /**
     * Each startup key goes through unselectCode. For a guest, or for a key outside levelKeys,
     * that call selects the key instead, so the starting selection depends on login state at
     * construction.
     */
    private void loadStartupCodes() {
        for (String code : startupKeys)
            unselectCode(code);
    }

    private void notifyChanged() {
         EventBus.getDefault().postWithType("", QuotePusher.class);
    }

    /**
     * Holds the object lock. For a guest, or for a key not in levelKeys, this delegates to
     * selectCode. Otherwise the key is parked in pendingCodes and its index is dropped from the
     * selection. Returns this so calls can be chained.
     */
    protected synchronized BaseLevelConfig unselectCode(String key) {
        if (isGuest() || !keyList.contains(key)) {
            selectCode(key);
            return this;
        }
        pendingCodes.put(key, key);

        int idx = indexOfCode(key);
        if (idx == -1) return this;
        // Boxing to Integer picks remove(Object). Passing the bare int would call remove(int) and
        // drop whatever element sits at that position.
        selectedIndexes.remove(Integer.valueOf(idx));

        return this;

    }

    /**
     * Each level key that is currently selected is deselected and parked in pendingCodes. Keys
     * that are not selected are left alone.
     */
    protected void restorePending() {
        for (String key : keyList) {
            int idx = indexOfCode(key);
            if (idx == -1) continue; // no such code
            if (selectedIndexes.remove(Integer.valueOf(idx))) {
                pendingCodes.put(key, key);
            }
        }
    }

    /**
     * Linear exact-match search that returns -1 when the name is absent. A null source throws.
     */
    protected int indexOfCode(String source) {
        for (int i = 0; i < codeNames.length; i++) {
            if (source.equals(codeNames[i])) return i;
        }
        return -1;
    }

    protected int indexOfStripped(String source) {
        String s = source.replace("", "");
        return indexOfCode(s);
    }

    /**
     * Walks group2Indexes in order (the hk10, hk5, hka1, hk1, hkd1 positions) and returns the
     * first selected name upper-cased, or null when none of them is selected.
     */
    protected String firstMatchSecondary() {
        for (int i = 0; i < group2Indexes.length; i++) {
            if (selectedIndexes.contains(group2Indexes[i])) {
                return upperOrNull(codeNames[group2Indexes[i]]);
            }
        }
        return null;
    }

    protected String firstMatchPrimary() {
        for (int i = 0; i < group3Indexes.length; i++) {
            if (selectedIndexes.contains(group3Indexes[i])) {
                return upperOrNull(codeNames[group3Indexes[i]]);
            }
        }
        return null;
    }

    /**
     * For example, "Ab_cd_e" gives "ab". Input without an underscore is only lower-cased.
     */
    protected String prefixBeforeUnderscore(String code) {
        return code.split("_")[0].toLowerCase();
    }

    protected String upperOrNull(String s) {
        return TextUtils.isEmpty(s) ? null : s.toUpperCase();
    }

    public Set<String> getEnabledSet() {
        return enabledSet;
    }

    /**
     * Unknown or already selected codes are ignored, so an event is posted only when the selection
     * actually grows. This method takes no lock of its own; unselectCode and flushPending call it
     * while holding the object lock.
     */
    protected void selectCode(String key) {
        int idx = indexOfCode(key);
        if (idx == -1) return;
        if (selectedIndexes.contains(idx)) return;

        selectedIndexes.add(idx);
        pendingCodes.remove(key);

        notifyChanged();
    }

    public Map<String, String> getLevelMap() {
        return levelMapFallback;
    }
    /**
     * For a guest, each pending key is selected. selectCode removes entries from pendingCodes
     * during this loop, which the ConcurrentHashMap iterator tolerates without throwing. For a
     * logged-in user, selected level keys move back to pending.
     */
    public synchronized BaseLevelConfig flushPending() {
        if (isGuest()) {
            for (Map.Entry<String, String> entry : pendingCodes.entrySet()) {
                selectCode(entry.getKey());
            }
        } else restorePending();
        return this;
    }

    protected String[] startupKeys =
            {"",
            ""};
    protected final String[] codeNames =
            {"",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",};

    protected final String[] levelKeys =
            {"",
            "",
                    ""};
    protected final Set<String> enabledSet = new HashSet<>();
    protected final Set<String> watchedSet = new HashSet<>();
    /**
     * Indexes into codeNames, kept ascending and free of duplicates by SortedUniqueList.add.
     */
    protected SortedUniqueList<Integer> selectedIndexes;
    protected Map<String, String> levelMap;
    protected Map<String, String> levelMapFallback;

    /**
     * Used as a concurrent set, with each key mapped to itself.
     */
    private ConcurrentHashMap<String, String> pendingCodes = new ConcurrentHashMap<>();
    /**
     * A fixed-size list view backed by levelKeys, used only for membership checks.
     */
    private List<String> keyList = Arrays.asList(levelKeys);

    int hk1Index;
    int hk5Index;


    int szhk1Index;

    int hka1Index;

    int szhk5Index;

    final Integer[] group1Indexes, group2Indexes, group3Indexes, group4Indexes;
    int hk10Index;

    int hkazIndex;
    int hkdzIndex;
    int hkd1Index;

    /**
     * True when the stored isc value is null or empty by TextUtils.isEmpty. The value is read from
     * SettingsStore on each call, so guest status can change between calls.
     */
    public boolean isGuest() {
        return "".equals(SettingsStore.getInstance().getIsc()) || TextUtils.isEmpty(SettingsStore.getInstance().getIsc());
    }
}
