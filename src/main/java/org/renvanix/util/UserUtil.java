/*
 * Keeps the logged-in user's id, school id, name and password in static fields that the whole app
 * shares. checkUser fills them from the JSON reply returned by HopeCall's checkUser.
 */
package org.renvanix.util;

import android.util.Log;

import com.example.testrec.HopeCall;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {

    public static String username;
    public static String psw;
    public static String id;
    public static String schoolid;

    public static String getUsername() {
        return username;
    }

    public static String getPsw() {
        return psw;
    }

    public static String getId() {
        return id;
    }

    public static String getSchoolid() {
        return schoolid;
    }

    public static void setUsername(String _username) {
        username = _username;
    }

    public static void setPsw(String _psw) {
        psw = _psw;
    }

    public static void setId(String _id) {
        id = _id;
    }

    public static void setSchoolid(String _schoolid) {
        schoolid = _schoolid;
    }


    /**
     * Returns false when the reply is shorter than 35 characters or does not parse. On success all
     * four fields are overwritten from the reply, so username and psw hold the reply's values
     * rather than the arguments.
     */
    public static boolean checkUser(String username, String psw) {


        HopeCall loginCheck = new HopeCall();
        String result = loginCheck.checkUser(username, psw);
        JSONObject tempJson;
        // responses shorter than this are treated as a failed login
        if (result.length() < 35) {
            return false;
        }

        try {
            tempJson = new JSONObject(result);
            Log.d("loginjson", "tempJson: id=" + tempJson.optString("id"));
            // The fields are set in order. If a later key is missing, the earlier fields keep
            // their new values even though false is returned.
            setId(tempJson.getString("id"));
            setSchoolid(tempJson.getString("schoolid"));
            setUsername(tempJson.getString("username"));
            setPsw(tempJson.getString("password"));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


}
