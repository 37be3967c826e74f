/*
 * Reads and writes login strings in one private preferences file named "truck". The class also
 * offers a generic view lookup and maps vehicle type names to server codes.
 */
package com.project.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * 登录信息（保存在应用的 SharedPreferences 中）和页面共用的小工具
 */
public class TruckPreferences {
    private static final String NAME = "truck";

    private static SharedPreferences get(Context cxt) {
        return cxt.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Commits synchronously on every call, one edit per key, so each setter blocks until its value
     * is written.
     */
    private static void put(Context cxt, String key, String value) {
        get(cxt).edit().putString(key, value).commit();
    }

    public static String getUserName(Context cxt) {
        // A user who never logged in gets an empty string rather than null.
        return get(cxt).getString("username", "");
    }

    public static void setLoginstatus(Context cxt, String loginstatus) {
        put(cxt, "loginstatus", loginstatus);
    }

    public static void setToken(Context cxt, String token) {
        put(cxt, "token", token);
    }

    public static void setUserId(Context cxt, String userid) {
        put(cxt, "userid", userid);
    }

    /** The view with that id, typed as the caller assigns it. */
    public static <T extends View> T find(int id, Activity activity) {
        // The return type is inferred from the caller's assignment, so a mismatched view type
        // throws ClassCastException at the call site.
        return activity.findViewById(id);
    }

    /** 车辆类型名称转为服务器使用的类型代码 */
    public static String parsecarName(String name) {
        // A null name throws NullPointerException in the string switch, while any unlisted name
        // returns null. For example, "挂车" gives "15".
        switch (name) {
            case "大型汽车":
                return "01";
            case "小型汽车":
                return "02";
            case "挂车":
                return "15";
            case "两，三轮摩托车":
                return "07";
            default:
                return null;
        }
    }
}
