/*
 * Builds a Regions tree from region file text in three passes. The header gives the item count,
 * the block between [ZONE] and [1] gives the zone count and one RegionZone per ZCODE entry, and
 * the numbered [n] sections after it give RegionItem entries. Zones are built first because each
 * item joins the first zone whose code list holds its code; items that match no zone are dropped.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.text.TextUtils;

import com.android.dazhihui.util.DataUtils;

import java.util.ArrayList;

public class RegionParser {

    /**
     * Cuts the line at two key positions, whichever comes first, so the two fields may appear in
     * either order. A segment without '=' yields an empty string rather than null.
     */
    private static RegionItem parseItem(String line) {
        int p1 = line.indexOf("");
        int p2 = line.indexOf("");
        int length = line.length();
        String l1, l2;
        if (p1 < p2) {
            l1 = line.substring(p1, p2);
            l2 = line.substring(p2, length);
        } else {
            l2 = line.substring(p2, p1);
            l1 = line.substring(p1, length);
        }
        RegionItem item = new RegionItem();
        String[] pair1 = splitPair(l1);
        String[] pair2 = splitPair(l2);
        if (pair1.length > 1) {
            item.setName(pair1[1].trim());
        } else {
            item.setName("");
        }
        if (pair2.length > 1) {
            item.setCode(pair2[1].trim());
        } else {
            item.setCode("");
        }
        return item;
    }

    /**
     * 解析地区文件
     */
    public static Regions parse(String content) {
        // Null or empty text returns null rather than an empty Regions, so callers must check
        // before reading it.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        int p0 = content.indexOf("");

        int p1 = content.indexOf("[ZONE]");
        int p2 = content.indexOf("[1]");
        // 头
        Regions result = parseHeader(content.substring(p0 + 5, p1).trim());

        {
            String zones = content.substring(p1 + 6, p2);
            p1 = zones.indexOf("ZCODE");
            String[] pair = splitPair(zones.substring(0, p1));
            int count = DataUtils.parseIntSafe(pair[1].trim());
            result.setZoneCount(count);
            zones = zones.substring(p1, zones.length());
            result.setZones(new ArrayList<RegionZone>());
            // Zone i spans from the first occurrence of i's digits to ZCODE(i+1), or to the block
            // end for the last zone; with three zones, zone 2 runs from the first "2" to "ZCODE3".
            for (int i = 1; i <= result.getZoneCount(); ++i) {
                String token = i + "";
                String next = "ZCODE" + (i + 1);
                int pos = zones.indexOf(next);
                if (i == result.getZoneCount()) {
                    pos = zones.length();
                }
                RegionZone zone = parseZone(zones.substring(zones.indexOf(token), pos).trim());
                result.getZones().add(zone);
            }
        }
        {
            String items = content.substring(p2, content.length());
            // Item i's body runs from after "i]" to "[i+1]", or to the text end for the last item,
            // so the header's item count decides how many sections are read.
            for (int i = 1; i <= result.getItemCount(); ++i) {
                String token = i + "]";
                String next = "[" + (i + 1) + "]";
                int pos = items.indexOf(next);
                if (i == result.getItemCount()) {
                    pos = items.length();
                }

                RegionItem item = parseItem(items.substring(items.indexOf(token) + token.length(), pos).trim());
                // Item lists are created lazily here, so a zone that no item matched keeps a null
                // list.
                RegionZone zone = result.findZone(item.getCode());
                if (zone != null) {
                    // 添加城市
                    if (zone.getItems() == null) {
                        zone.setItems(new ArrayList<RegionItem>());
                    }
                    zone.getItems().add(item);
                }
            }
        }
        return result;
    }

    private static Regions parseHeader(String line) {
        Regions h = new Regions();
        String[] pair = splitPair(line);
        h.setItemCount(DataUtils.parseIntSafe(pair[1].trim()));
        return h;
    }

    /**
     * ZCODE and ZNAME may come in either order. The final segment holds the comma-separated item
     * codes that findZone matches against; if it has no '=', codes stay null and containsCode
     * never matches this zone.
     */
    private static RegionZone parseZone(String line) {
        int p1 = line.indexOf("ZCODE");
        int p2 = line.indexOf("ZNAME");

        String l1, l2;
        if (p1 < p2) {
            l1 = line.substring(p1, p2);
            l2 = line.substring(p2, line.indexOf(""));
        } else {
            l2 = line.substring(p2, p1);
            l1 = line.substring(p1, line.indexOf(""));
        }
        String l3 = line.substring(line.indexOf(""), line.length());
        RegionZone zone = new RegionZone();
        String[] pair1 = splitPair(l1);
        zone.setCode(pair1[1].trim());

        String[] pair2 = splitPair(l2);
        zone.setName(pair2[1].trim());

        String[] pair3 = splitPair(l3);
        if (pair3.length > 1) {
            String codes = pair3[1].trim();
            zone.setCodes(codes.split(","));
        }
        return zone;
    }

    private static String[] splitPair(String line) {
        return line.split("=");
    }

}
