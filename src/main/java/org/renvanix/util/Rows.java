package org.renvanix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Sorting for the parallel lists of the util classes, where one index names one row in all of
 * them.
 */
class Rows {

    /** Orders the rows by the comparator of their indexes, moving every list alike. */
    @SafeVarargs
    static void sort(Comparator<Integer> byRow, List<String>... lists) {
        Integer[] order = new Integer[lists[0].size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, byRow);
        for (List<String> list : lists) {
            List<String> before = new ArrayList<String>(list);
            for (int i = 0; i < order.length; i++) {
                list.set(i, before.get(order[i]));
            }
        }
    }
}
