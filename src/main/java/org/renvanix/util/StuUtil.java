package org.renvanix.util;

import java.util.ArrayList;

/**
 * The students of the class picked in ClassManagerActivity, filled by its loader thread and shown
 * by StudentActivity. Entry i of both lists belongs to one student.
 */
public class StuUtil {

    public static ArrayList<String> stunameList = new ArrayList<String>();
    public static ArrayList<String> stuidList = new ArrayList<String>();

    public static int getLength() {
        return stunameList.size();
    }

    public static void clear() {
        stunameList.clear();
        stuidList.clear();
    }
}
