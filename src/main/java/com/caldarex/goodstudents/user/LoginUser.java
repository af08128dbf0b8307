/*
 * Static helpers that keep the signed-in user's data and location in two private SharedPreferences
 * files, "LoginUser" and "Location". Each write opens the file, puts its keys and calls commit,
 * which writes synchronously on the calling thread; the boolean it returns is discarded. The login
 * file gathers keys from both saveUserLoginInfo overloads, saveUPdatePassword and
 * saveUserMyCurLocation. clearLoginUserInfo removes all of them at once, while the Location file
 * survives.
 */
package com.caldarex.goodstudents.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldarex.goodstudents.config.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginUser {
    /**
     * Overwrites only the eight keys it names and leaves UserJson, myLatitude and myLongitude as
     * they were. role_id is stored under the key held in Const.ROLE_ID rather than under a
     * literal.
     */
    public static void saveUserLoginInfo(String loginNamePhone,
                                         String pwd, String sessionKey, String userId, boolean isComplete, String role_id, String id, String parentId, Context context) {
        SharedPreferences sp = context.getSharedPreferences("LoginUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("loginNamePhone", loginNamePhone);
        editor.putString("LoginPassword", pwd);
        editor.putString("sessionKey", sessionKey);
        editor.putString("userId", userId);
        editor.putBoolean("isComplete", isComplete);
        editor.putString(Const.ROLE_ID, role_id);
        editor.putString("id", id);
        editor.putString("parentId", parentId);
        editor.commit();
    }

    /**
     * Replaces only LoginPassword; the rest of a saved login is kept.
     */
    public static void saveUPdatePassword(String pwd, Context context) {
        SharedPreferences sp = context.getSharedPreferences("LoginUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LoginPassword", pwd);
        editor.commit();
    }

    public static void saveMyLoation(String LATITUDE, String LONGITUDE, String CITY, String cityCode, Context context) {
        SharedPreferences sp = context.getSharedPreferences("Location", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("latitude", LATITUDE);
        editor.putString("longitude", LONGITUDE);
        editor.putString("city", CITY);
        editor.putString("cityCode", cityCode);
        editor.commit();
    }

    /**
     * Returns an empty list when the city key is missing or empty, so a size check shows whether a
     * location was saved. Otherwise the order is city, latitude, longitude, cityCode, which
     * differs from saveMyLoation's argument order. For example, saveMyLoation("30.1", "120.2",
     * "X", "571") reads back as ["X", "30.1", "120.2", "571"].
     */
    public static List<String> queryMyLoation(Context context) {
        List<String> list = new ArrayList<String>();
        SharedPreferences sp = context.getSharedPreferences("Location", Context.MODE_PRIVATE);
        String city = sp.getString("city", "");
        if (!city.equals("")) {
            list.add(city);
            list.add(sp.getString("latitude", ""));
            list.add(sp.getString("longitude", ""));
            list.add(sp.getString("cityCode", ""));
        }
        return list;
    }

    public static Map<String, ?> queryMyAllLoation(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("Location",
                mContext.MODE_PRIVATE);
        return preferences.getAll();
    }

    /**
     * Wipes only the LoginUser file, including UserJson and the current-position keys; the
     * Location file is untouched.
     */
    public static void clearLoginUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("LoginUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static void saveUserLoginInfo(String data, Context context) {
        SharedPreferences sp = context.getSharedPreferences("LoginUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UserJson", data);
        editor.commit();
    }

    public static String queryPersonalInfo(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("LoginUser",
                mContext.MODE_PRIVATE);
        return preferences.getString("UserJson", "");
    }

    /**
     * Each Double goes through String.valueOf, so 39.9 is stored as "39.9" and a null argument as
     * the text "null". These keys land in the LoginUser file, not in Location.
     */
    public static void saveUserMyCurLocation(Double latitude, Double lontitude, Context context) {
        SharedPreferences sp = context.getSharedPreferences("LoginUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("myLongitude", String.valueOf(lontitude));
        editor.putString("myLatitude", String.valueOf(latitude));
        editor.commit();
    }

    /**
     * Values keep their stored types: isComplete comes back as a Boolean and the others as
     * Strings.
     */
    public static Map<String, ?> queryUserLoginInfo(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("LoginUser",
                mContext.MODE_PRIVATE);
        return preferences.getAll();
    }
}
