package org.renvanix.util;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassUtil {

	public static ArrayList<String> list_classid = new ArrayList<String>();
    public static ArrayList<String> list_classtitle = new ArrayList<String>();
    public static ArrayList<String> list_gradeid = new ArrayList<String>();
    public static ArrayList<String> list_gradetitle = new ArrayList<String>();

	public static JSONArray classArray = new JSONArray();

	public ClassUtil() {
	}

	/** The classes read whole: a record cut short by a missing field never reaches the list filled last. */
	public static int getLength() {
		return list_gradetitle.size();
	}

	public static void clear() {
        list_classid.clear();
        list_classtitle.clear();
        list_gradeid.clear();
        list_gradetitle.clear();
		classArray = new JSONArray();
	}

	/**
	 * Returns true at the first entry whose "zxgradeid" equals gradeid and whose "zxclassid"
	 * equals classid.
	 */
	public static boolean hasClass(String gradeid, String classid) {

		for (int i = 0; i < classArray.length(); i++) {
			JSONObject tempJson;
			try {
				// An entry that is not an object or lacks either key is logged and skipped, and
				// the search continues.
				tempJson = classArray.getJSONObject(i);

                String zxgradeid = tempJson.getString("zxgradeid");
                String zxclassid = tempJson.getString("zxclassid");

                if (zxgradeid.equals(gradeid) && zxclassid.equals(classid)) {
					Log.d("0324", "hasclass");
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.d("0324", "not hasclass");

		return false;
	}

}
