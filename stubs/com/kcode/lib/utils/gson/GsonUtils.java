/*
 * Stand-in for the kcode utility library's Gson helper (not served): hands on to Gson.
 */
package com.kcode.lib.utils.gson;

import com.google.gson.Gson;

public class GsonUtils {
    public static Object jsonToObject(String json, Class<?> type) {
        return new Gson().fromJson(json, type);
    }
}
