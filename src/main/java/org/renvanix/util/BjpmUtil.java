package org.renvanix.util;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The class ranking of one paper, loaded by Tj2Activity. The five lists are read by one index.
 */
public class BjpmUtil {

    public static ArrayList<String> numArr = new ArrayList<String>();
    public static ArrayList<String> nameArr = new ArrayList<String>();
    public static ArrayList<String> scoreArr = new ArrayList<String>();
    public static ArrayList<String> bjmcArr = new ArrayList<String>();
    public static ArrayList<String> njmcArr = new ArrayList<String>();

    public static int getLength() {
        return numArr.size();
    }

    public static void clear() {
        numArr.clear();
        nameArr.clear();
        scoreArr.clear();
        bjmcArr.clear();
        njmcArr.clear();
    }

    /**
     * Orders the rows by score, highest first, keeping the lists aligned, and writes each row's
     * class rank into bjmcArr. Equal scores share a rank: 90, 85, 85, 70 rank 1, 2, 2, 4.
     */
    public static void mcSort() {
        Rows.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(score(b), score(a));
            }
        }, numArr, nameArr, scoreArr, njmcArr);
        bjmcArr.clear();
        for (int i = 0; i < numArr.size(); i++) {
            boolean tied = i > 0 && score(i) == score(i - 1);
            bjmcArr.add(tied ? bjmcArr.get(i - 1) : String.valueOf(i + 1));
        }
    }

    private static double score(int row) {
        return Double.parseDouble(scoreArr.get(row));
    }
}
