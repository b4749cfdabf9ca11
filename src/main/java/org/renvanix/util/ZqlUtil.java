package org.renvanix.util;

import java.util.ArrayList;
import java.util.Arrays;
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
        Integer[] order = new Integer[getLength()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(Double.parseDouble(thArr.get(a)),
                        Double.parseDouble(thArr.get(b)));
            }
        });
        ArrayList<String> th = new ArrayList<String>();
        ArrayList<String> answer = new ArrayList<String>();
        ArrayList<String> zql = new ArrayList<String>();
        for (Integer i : order) {
            th.add(thArr.get(i));
            answer.add(answerArr.get(i));
            zql.add(zqlArr.get(i));
        }
        clear();
        thArr.addAll(th);
        answerArr.addAll(answer);
        zqlArr.addAll(zql);
    }
}
