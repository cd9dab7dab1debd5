/*
 * Plain stand-in for the Unity Ads SDK 3.x (com.unity3d.ads.UnityAds): ads are not rebuilt here.
 * initialize marks the SDK initialised, every placement is ready once it is, and show reports
 * start and then a completed finish to the registered listeners, later on the main thread as the
 * SDK does once its ad screen closes.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();
    private static boolean initialized;

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports a completed finish even before initialize; the SDK sends onUnityAdsError with
     * NOT_INITIALIZED instead.
     */
    public static void show(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : listeners.toArray(new IUnityAdsListener[0])) {
                    listener.onUnityAdsStart(placementId);
                    listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }
}
