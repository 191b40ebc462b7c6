package com.drateto.core.parser.index;

import java.util.LinkedHashSet;

/**
 * The field ids of a block (index) quote request: the quote fields followed by the additional
 * ones, each id once, in first-seen order; -1 (no specific field) is dropped unless nothing else
 * is asked for.
 */
public class PriceParams {

    public static int[] build(int[] fields, int[] addTwo) {
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for (int[] list : new int[][]{fields, addTwo}) {
            if (list == null) {
                continue;
            }
            for (int id : list) {
                if (id != -1) {
                    ids.add(id);
                }
            }
        }
        if (ids.isEmpty()) {
            return new int[]{-1};
        }
        int[] result = new int[ids.size()];
        int i = 0;
        for (int id : ids) {
            result[i++] = id;
        }
        return result;
    }
}
