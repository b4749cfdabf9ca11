package org.renvanix.util;

import java.util.ArrayList;

/**
 * The papers of the teacher's school, loaded by AnalyzeActivity. Entry i of both lists belongs to
 * one paper.
 */
public class PaperUtil {

    public static ArrayList<String> list_paperId = new ArrayList<String>();
    public static ArrayList<String> list_paperName = new ArrayList<String>();

    public static void clear() {
        list_paperId.clear();
        list_paperName.clear();
    }
}
