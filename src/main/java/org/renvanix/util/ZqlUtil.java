package org.renvanix.util;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The accuracy of each question of one paper, loaded by Tj4Activity: question number, right
 * answer and percentage right, read by one index.
 */
public class ZqlUtil {

    public static ArrayList<String> thArr = new ArrayList<String>();
    public static ArrayList<String> answerArr = new ArrayList<String>();
    public static ArrayList<String> zqlArr = new ArrayList<String>();

    public static int getLength() {
        return thArr.size();
    }

    public static void clear() {
        thArr.clear();
        answerArr.clear();
        zqlArr.clear();
    }

    /**
     * Orders the rows by question number, numerically, so "2" comes before "10".
     */
    public static void Sort() {
        Rows.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(Double.parseDouble(thArr.get(a)),
                        Double.parseDouble(thArr.get(b)));
            }
        }, thArr, answerArr, zqlArr);
    }
}
