package org.renvanix.util;

import java.util.ArrayList;

/**
 * Each student's wrong questions on one paper, loaded by Tj3Activity.
 */
public class CtUtil {

    public static ArrayList<String> nameArr = new ArrayList<String>();
    public static ArrayList<String> ctArr = new ArrayList<String>();

    public static int getLength() {
        return nameArr.size();
    }

    public static void clear() {
        nameArr.clear();
        ctArr.clear();
    }
}
