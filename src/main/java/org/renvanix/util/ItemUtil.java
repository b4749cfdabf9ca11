package org.renvanix.util;

import java.util.ArrayList;

/**
 * The questions of one paper with their accuracy, loaded by StuPrecisionActivity. itemId is what
 * DetailActivity asks the server for.
 */
public class ItemUtil {

    public static ArrayList<String> itemId = new ArrayList<String>();
    public static ArrayList<String> itemNum = new ArrayList<String>();
    public static ArrayList<String> itemPre = new ArrayList<String>();

    public static int getLength() {
        return itemId.size();
    }

    public static void clear() {
        itemId.clear();
        itemNum.clear();
        itemPre.clear();
    }
}
