/*
 * A lazily created singleton that turns an instrument code or market name into the upper-case
 * market code to subscribe for. It relies on the selected indexes, group priority lists and
 * enabled permission set inherited from BaseLevelConfig. getMarketCode handles plain market names
 * with a switch, and dotted codes with a flag check or a lookup through HkCodesManager.
 * resolveCode and normalizeCode handle option, index and futures codes, branching on guest status,
 * DeviceInfo.enabled and the DeviceInfo token. setLevel, setLevelOnlyCountry and addLevel write
 * the level maps, while pruneLevels and refreshWatchedSet bring enabledSet and watchedSet in line
 * with SettingsStore.
 */
package com.drateto.core.auth2;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.eventbus.EventMessage;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.HkCodesManager;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.sqlite.table.HkCodes;
import com.drateto.core.util.MarketCodeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class MarketLevelManager extends BaseLevelConfig {


    /**
     * The base constructor has already built levelMap, so initLevels can seed its keys at level
     * "1" here.
     */
    private MarketLevelManager() {
        initLevels("1");
    }

    /**
     * Flag codes resolve to the first selected code when selected is true, and otherwise to the
     * first selected code of group4.
     */
    private String codeForFlag(boolean selected) {
        return selected ? firstSelectedCode() : firstMatchGroup4();
    }

    /**
     * Collects selected names in ascending index order, then drops up to one occurrence of each of
     * four excluded names, since List.remove(Object) removes only the first match. The first
     * remaining name is returned upper-cased; if none remains, the result is null.
     */
    private String firstSelectedCode() {
        List<String> selected = new ArrayList<>();
        for (int i : selectedIndexes) {
            selected.add(codeNames[i]);
        }

        String c4 = "";
        String c8 = "";
        String c9 = "";
        String c10 = "";
        selected.remove(c4);
        selected.remove(c8);
        selected.remove(c9);
        selected.remove(c10);

        if (!selected.isEmpty()) {
            String code = selected.get(0);

            code = code.replace("", "");
            return upperOrNull(code);

        } else {
            return null;
        }

    }

    /**
     * Returns "olshindex" when either the olshl1 or the olshl2 permission is enabled, otherwise
     * null.
     */
    private String indexOptionCode() {
        return (enabledSet.contains("olshl1") || enabledSet.contains("olshl2")) ? "olshindex" : null;
    }

    /**
     * Needs olshl1 or olshl2 paired with a second permission; either pair is enough.
     */
    private String levelTwoOptionCode() {
        boolean has1 = enabledSet.contains("olshl1") && enabledSet.contains("");
        boolean has2 = enabledSet.contains("olshl2") && enabledSet.contains("");
        return (has1 || has2) ? "" : null;
    }
    private static volatile MarketLevelManager instance;

    /**
     * Double-checked locking. The volatile field makes sure another thread never sees a reference
     * to a partly constructed instance.
     */
    public static MarketLevelManager getInstance() {
        if (instance == null) {
            synchronized (MarketLevelManager.class) {
                if (instance == null) {
                    instance = new MarketLevelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Exact, case-sensitive comparison against a fixed list of flag codes.
     */
    private boolean isKnownFlagCode(String code) {
        return "".equals(code)
                || "".equals(code)
                || "".equals(code)
                || "".equals(code)
                || "".equals(code)
                || "".equals(code)
                || "".equals(code)
                || "".equals(code)
                || "".equals(code);
    }

    /**
     * Returns base followed by "opt" when either of two permission names built around base is
     * enabled, otherwise null.
     */
    private String buildOptionSuffix(String base) {
        boolean hasL1 = enabledSet.contains("" + base + "") || enabledSet.contains("" + base + "");
        return hasL1 ? "" + base + "opt" : null;
    }

    /**
     * Returns null for empty input or an empty selection. Every non-null result is upper-cased on
     * the way out.
     */
    public String getMarketCode(String input, boolean selected) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        String type;
        String result = null;
        // This loop body returns on its first pass, so it acts as an if: with nothing selected
        // there is nothing to resolve.
        for (; selectedIndexes.isEmpty(); ) {
            return null;
        }
        // Dotless input is treated as a market name. Dotted input is checked first against the
        // flag codes and then looked up in the code table.
        if (!input.contains(".")) {
            switch (input) {
                case "HKHGT":
                    type = "";
                    result = type;
                    break;
                // These names take the first selected code, ignoring group order.
                case "HK1000":
                case "HK1004":
                case "HK1010":
                case "HSI":
                    result = firstSelectedCode();
                    break;
                // These names take the lower index of the first selected entries of group2 and
                // group3.
                case "HKGGT":
                case "HKUA2301":
                case "HKAHG":
                case "SZHK":
                case "SHHGT":
                case "SZSGT":
                case "HKTong":
                    result = lowestSelectedCode();
                    break;
                case "HK1400":
                    result = firstMatchGroup4();
                    break;
                case "HKSGT":
                    type = "";
                    result = type;
                    break;
                // Any other market name falls back to the first selected entry of group1.
                default:
                    result = indexFallbackCode();
                    break;
            }
        } else if (isKnownFlagCode(input)) {
            result = codeForFlag(selected);
        } else {
            // A single match is routed by its type. Several matches go to lowestSelectedCode, and
            // no match, or a null list, goes to indexFallbackCode.
            List<HkCodes> items = HkCodesManager.getInstance().queryHkCodes(input);
            if (items != null && !items.isEmpty()) {
                if (items.size() == 1) {
                    HkCodes item = items.get(0);
                    if ("HK_INDEX".equals(item.getType())) {
                        result = codeForFlag(selected);
                    } else if ("".equals(item.getType())) {
                        result = firstSelectedCode();
                    } else if ("".equals(item.getType())) {
                        result = firstMatchSecondary();
                    } else {
                        result = firstMatchPrimary();
                    }

                } else {

                    result = lowestSelectedCode();
                }
            } else {
                result = indexFallbackCode();
            }
        }
        return result != null ? result.toUpperCase() : null;
    }

    /**
     * Does nothing unless the input is non-empty and DeviceInfo.enabled is set. It locks
     * enabledSet, the same lock pruneLevels takes.
     */
    public MarketLevelManager addLevel(String preSecLevel) {
        if (!TextUtils.isEmpty(preSecLevel) && DeviceInfo.enabled) {
            synchronized (enabledSet) {
                if ("".equals(preSecLevel) || "olshl2".equals(preSecLevel)) {
                    enabledSet.add(preSecLevel);
                    // For a guest, only the fallback map is raised to "2" before returning;
                    // levelMap is raised only for a logged-in user.
                    levelMapFallback.put("", "2");
                    if (isGuest()) {
                        return this;
                    } else {
                        levelMap.put("", "2");
                    }
                } else if ("".equals(preSecLevel)) {
                    enabledSet.add("olshl1");
                    enabledSet.add("");
                    // A fallback already at "2" is never lowered to "1" by this branch.
                    if ("2".equals(levelMapFallback.get(""))) {
                        return this;
                    } else {
                        levelMapFallback.put("", "1");
                    }
                }
            }
            return this;
        }
        return this;
    }

    // Lowest selected index among the first matches of both group lists
    public String lowestSelectedCode() {
        int min;
        // When the hk10 position is selected, a fixed code is returned without looking at the
        // groups.
        if (!selectedIndexes.contains(hk10Index)) {
            // codeNames.length works as a "none found" marker that is larger than any real index.
            // For example, if group2 first hits index 4 and group3 first hits index 2, min is 2
            // and codeNames[2] is returned upper-cased.
            int g1 = codeNames.length;
            for (int i = 0; i < group2Indexes.length; i++) {
                if (selectedIndexes.contains(group2Indexes[i])) {
                    g1 = group2Indexes[i];
                    break;
                }
            }
            int g2 = codeNames.length;
            for (int i = 0; i < group3Indexes.length; i++) {
                if (selectedIndexes.contains(group3Indexes[i])) {
                    g2 = group3Indexes[i];
                    break;
                }
            }
            min = Math.min(g1, g2);
            // Index 0 is treated as no result, just like the marker.
            if (min == 0) {
                return null;
            }
            if (min == codeNames.length) {
                return null;
            }

            return codeNames[min].toUpperCase();

        }

        return "".toUpperCase();
    }

    /**
     * For example, "cu" gives "CU2" when levelMap holds "2" for it, and "CU1" for "1" or when the
     * key is missing.
     */
    public String suffixedCode(String preSecLevel) {
        return ("2".equals(levelMap.get(preSecLevel)) ? preSecLevel + "2" : preSecLevel + "1").toUpperCase();
    }

    public String firstMatchGroup4() {
        for (Integer index : group4Indexes) {
            if (selectedIndexes.contains(index)) {
                return upperOrNull(codeNames[index]);
            }
        }
        return null;
    }

    public String getMarketCodeDefault(String code) {
        return getMarketCode(code, false);
    }

    /**
     * Reads levelMap, not the fallback map that getLevelMap exposes.
     */
    public String getLevel() {
        return levelMap.get("");
    }

    public String marketCodeFor(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        return ("".equalsIgnoreCase(code) ? "" : "").toUpperCase();
    }

    public String indexFallbackCode() {
        for (int i = 0; i < group1Indexes.length; i++) {
            if (selectedIndexes.contains(group1Indexes[i])) {
                return upperOrNull(codeNames[group1Indexes[i]]);
            }
        }
        return null;
    }

    /**
     * Any non-empty code other than the one matched gets "szplus".
     */
    public String plusCodeFor(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        return "".equalsIgnoreCase(code) ? "shplus" : "szplus";
    }

    /**
     * Does nothing for empty input or a level equal to the current one. matches requires the whole
     * string, so only "1" or "2" pass.
     */
    public MarketLevelManager setLevel(String level) {
        if (TextUtils.isEmpty(level) || level.equals(getLevel())) {
            return this;
        }
        if (level.matches("[1-2]{1}")) {
            try {
                // For a guest, or when the device is not enabled, both maps change, levels are
                // refreshed and a type-6 event goes to QuotePusher. Otherwise only the fallback
                // map changes and nothing is posted.
                if (isGuest() || !DeviceInfo.enabled) {
                    levelMap.put("", level);
                    levelMapFallback.put("", level);
                    NetworkManager.getInstance().refreshLevels();
                    NetLog.notifyIfAllowed("AppInfo", "AppInfo:setLevel: [level]=" + level);
                    EventBus.getDefault().postWithType(new EventMessage(6, ""), QuotePusher.class);
                } else {
                    levelMapFallback.put("", level);
                }
            } catch (Exception e) {
                NetLog.logException(e);
            }
        }

        return this;
    }

    /**
     * Same as setLevel, but it always updates both maps and notifies, whatever the guest or device
     * state.
     */
    public MarketLevelManager setLevelOnlyCountry(String level) {
        if (TextUtils.isEmpty(level) || level.equals(getLevel())) {
            return this;
        }
        if (level.matches("[1-2]{1}")) {
            try {
                levelMap.put("", level);
                levelMapFallback.put("", level);
                NetworkManager.getInstance().refreshLevels();
                NetLog.notifyIfAllowed("AppInfo", "[setLevelOnlyCountryChanged]AppInfo:setLevel: [level]=" + level);
                EventBus.getDefault().postWithType(new EventMessage(6, ""), QuotePusher.class);
            } catch (Exception e) {
                NetLog.logException(e);
            }

        }

        return this;
    }

    /**
     * Writes one level to a fixed set of keys, including "shfe". A level other than "1" or "2"
     * leaves the map untouched.
     */
    public MarketLevelManager initLevels(String level) {
        if (!TextUtils.isEmpty(level) && level.matches("[1-2]{1}")) {
            levelMap.put("", level);
            levelMap.put("", level);
            levelMap.put("", level);
            levelMap.put("", level);
            levelMap.put("", level);
            levelMap.put("shfe", level);
            levelMap.put("", level);
        }
        return this;
    }

    /**
     * For a guest, or when the device is disabled, the answer depends only on the token being "1".
     * Otherwise the level name may be replaced first and is then checked against two permission
     * names built around it.
     */
    public boolean isLevelEnabled(String preSecLevel) {
        if (!DeviceInfo.enabled || isGuest()) {
            return "1".equals(DeviceInfo.getToken());
        }
        if (TextUtils.isEmpty(preSecLevel)) return false;
        if (preSecLevel.contains("")) {
            preSecLevel = "";
        }
        if (preSecLevel.contains("")) {
            preSecLevel = "";
        }
        return enabledSet.contains("" + preSecLevel + "") || enabledSet.contains("" + preSecLevel + "");
    }

    /**
     * In the guest or disabled case this checks for token "2", not "1" as isLevelEnabled does.
     */
    public boolean isCodeEnabled(String code) {
        if (!DeviceInfo.enabled) {
            return "2".equals(DeviceInfo.getToken());
        }
        if (isGuest()) {
            return "2".equals(DeviceInfo.getToken());
        }
        if (TextUtils.isEmpty(code)) return false;
        if (code.contains("")) {
            code = "";
        }
        if (code.contains("")) {
            code = "";
        }
        return enabledSet.contains("" + code + "");
    }

    /**
     * Requires the code to be enabled and its lower-cased, suffixed form to be in watchedSet.
     */
    public boolean isCodeWatched(String code) {
        return isCodeEnabled(code) && watchedSet.contains(code.toLowerCase() + "");
    }

    /**
     * Lower-cases the input first. A code containing the marker is looked up through
     * indexOfStripped and becomes the matching codeNames entry, or null. Other codes pass through
     * a chain of early returns for option, index and futures codes.
     */
    public String normalizeCode(String code) {
        if (TextUtils.isEmpty(code)) return null;
        String preSecLevel, result = null;
        preSecLevel = code.toLowerCase();
        if (preSecLevel.contains("")) {
            int idx = indexOfStripped(preSecLevel);
            result = idx != -1 ? codeNames[idx] : null;
        } else {
            if (preSecLevel.equals("") || "".equals(preSecLevel) || "".equals(preSecLevel)) {
                result = "";
                return result;
            }

            if (preSecLevel.endsWith("shopt")) {
                result = "";
                return result;
            }
            if (preSecLevel.endsWith("")) {
                result = "";
                return result;
            }
            if (preSecLevel.endsWith("shindex")) {
                result = "";
                return result;
            }
            if (preSecLevel.equals("") || preSecLevel.equals("")) {
                result = "";
                return result;
            }
            if (preSecLevel.contains("")) {
                result = "";
                return result;
            }
            if (MarketCodeUtils.isFutures(preSecLevel)) {
                result = "";
                return result;
            }
            if (preSecLevel.contains("")) {
                result = "";
                return result;
            }
            // Whatever reaches this point has two substrings removed and is then adjusted by
            // token. A token other than "1" or "2" returns it as it is.
            result = preSecLevel.replace("", "").replace("", "");

            if (DeviceInfo.getToken().equals("2")) {
                if (isGuest() || !DeviceInfo.enabled ||
                        (!"".equals(result) && !"".equals(result))) {
                    if (result.equalsIgnoreCase("") || result.equalsIgnoreCase("")) {
                        result = result + "";
                    }
                } else {
                    result = result.replace("", "");
                }
            } else if (DeviceInfo.getToken().equals("1")) {
                if (result.endsWith("")) {
                    result = result.replace("", "");
                } else {
                    return result;
                }
            } else {
                return result;
            }
        }
        return result;
    }

    /**
     * Removes each enabledSet entry that is absent from the overseas permissions. Iterator.remove
     * is used so the set can be changed during the loop without a ConcurrentModificationException.
     */
    public MarketLevelManager pruneLevels() {
        synchronized (enabledSet) {
            Set<String> perms = SettingsStore.getInstance().getOverseaPermissions();

            Iterator<String> it = enabledSet.iterator();
            while (it.hasNext()) {
                String entry = it.next();

                if (!perms.contains(entry)) {
                    it.remove();
                }
            }
        }
        return this;
    }

    /**
     * Cuts at the first dot, so " HK.A.B" gives "a.b". resolveCode cuts at the last dot instead.
     */
    public String stripPrefix(String code) {
        code = code.toLowerCase().trim();
        return code.contains(".") ? code.substring(code.indexOf(".") + 1) : code;
    }

    /**
     * Lower-cases, trims and keeps only the text after the last dot. The MarketCodeUtils checks
     * below receive the original code, not this reduced form.
     */
    public String resolveCode(String code) {
        if (TextUtils.isEmpty(code)) return null;
        String preSecLevel, result = "";
        preSecLevel = code.toLowerCase().trim();

        if (preSecLevel.contains(".")) {
            preSecLevel = preSecLevel.substring(preSecLevel.lastIndexOf(".") + 1);
        }

        if ("".equals(preSecLevel)) {
            result = getMarketCodeDefault(code);
        } else if (MarketCodeUtils.isFutures(preSecLevel)) {
            // For example, "cu_x" gives prefix "cu", which suffixedCode turns into "CU1" or "CU2".
            result = suffixedCode(prefixBeforeUnderscore(preSecLevel));
        } else {
            if (preSecLevel.equals("") || preSecLevel.contains("")) preSecLevel = "";

            if (MarketCodeUtils.isShOption(code)) {
                // A guest, or a disabled device, gets a fixed code. A permitted user gets a code
                // derived from enabledSet, which is null when no matching permission is held.
                if (isGuest() || !DeviceInfo.enabled) {
                    result = "shopt";
                } else {
                    result = buildOptionSuffix("");
                }
            } else if (MarketCodeUtils.isSzOption(code)) {
                if (isGuest() || !DeviceInfo.enabled) {
                    result = "";
                } else {
                    result = buildOptionSuffix("");
                }
            } else if (MarketCodeUtils.isCachedShCode(code)) {

                if (isGuest() || !DeviceInfo.enabled) {
                    result = "shindex";
                } else {
                    result = indexOptionCode();
                }
            } else {

                if (preSecLevel.startsWith("")) {
                    if (isGuest() || !DeviceInfo.enabled) {
                        result = "";
                    } else {
                        result = levelTwoOptionCode();
                    }
                } else if (!preSecLevel.startsWith("")) {

                    // A token other than "1" or "2" gives a null result.
                    if (DeviceInfo.getToken().equals("2")) {
                        if (isGuest() || !DeviceInfo.enabled) {
                            if (preSecLevel.equalsIgnoreCase("") || preSecLevel.equalsIgnoreCase("")) {
                                preSecLevel = preSecLevel + "";
                            }
                            result = preSecLevel;
                        } else {
                            result = filterValueByLevel(preSecLevel, "");
                        }
                    } else if (DeviceInfo.getToken().equals("1")) {
                        if (isGuest() || !DeviceInfo.enabled) {
                            if (preSecLevel.equalsIgnoreCase("") || preSecLevel.equalsIgnoreCase("")) {
                                preSecLevel = preSecLevel + "";
                            }
                            result = preSecLevel;
                        } else {
                            result = filterValueByLevel(preSecLevel, "");
                        }
                    } else {
                        result = null;
                    }

                }
            }
        }
        return result != null ? result.toUpperCase() : null;
    }

    /** True when the auth reply put the device on the mainland ("isc" is "y"). */
    public boolean isChinaLevel() {
        return "y".equals(SettingsStore.getInstance().getIsc());
    }

    /**
     * Replaces the watched set wholesale with SettingsStore's permitted set while holding the lock
     * on watchedSet.
     */
    public void refreshWatchedSet() {
        synchronized (watchedSet) {
            Set<String> permitted = SettingsStore.getInstance().getShSzL2PlusSet();
            watchedSet.clear();
            watchedSet.addAll(permitted);
        }
    }

    /**
     * The second argument is compared against "1" and "2" as a level. At level "2", two special
     * codes prefer the level-2 permission and fall back to level 1. At level "1" they need the
     * level-1 permission. Without the needed permission the result is null, other codes pass
     * through unchanged, and any other level gives null.
     */
    private String filterValueByLevel(String code, String preSecLevel) {
        String result = null;
        if ("2".equals(preSecLevel)) {
            if ("".equalsIgnoreCase(code)) {
                if (enabledSet.contains("olshl2")) {
                    result = "";
                } else if (enabledSet.contains("olshl1")) {
                    result = "";
                }
            } else if ("".equalsIgnoreCase(code)) {
                if (enabledSet.contains("")) {
                    result = "";
                } else if (enabledSet.contains("")) {
                    result = "";
                }
            } else {
                result = code;
            }
        } else if ("1".equals(preSecLevel)) {
            if (code.equalsIgnoreCase("")) {
                if (enabledSet.contains("olshl1")) {
                    result = "";
                }
            } else if (code.equalsIgnoreCase("")) {
                if (enabledSet.contains("")) {
                    result = "";
                }
            } else {
                result = code;
            }
        }

        return result;
    }

}
