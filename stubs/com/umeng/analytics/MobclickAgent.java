/*
 * Plain stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent). The served
 * com.umeng.umsdk:common jar is built without the stack map frames that the JVM's verifier needs,
 * so it cannot load under Robolectric here; this stand-in writes each event to Android's log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i("MobclickAgent", eventId + " " + attributes);
    }
}
