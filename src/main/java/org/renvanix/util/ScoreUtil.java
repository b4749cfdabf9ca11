package org.renvanix.util;

import java.util.ArrayList;

/**
 * The students' scores on one paper, loaded by StuPrecisionActivity.
 */
public class ScoreUtil {

    public static ArrayList<String> scoreArr = new ArrayList<String>();
    public static ArrayList<String> nameArr = new ArrayList<String>();

    public static int getLength() {
        return nameArr.size();
    }

    public static void clear() {
        scoreArr.clear();
        nameArr.clear();
    }
}
