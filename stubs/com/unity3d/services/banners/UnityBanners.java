/*
 * Plain stand-in for the Unity Ads SDK 3.x legacy banners (ads are not rebuilt here): loadBanner
 * hands the registered banner listener a placeholder BannerView, on the main thread.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.services.banners.view.BannerPosition;

public final class UnityBanners {
    private static IUnityBannerListener bannerListener;

    public static void setBannerListener(IUnityBannerListener listener) {
        bannerListener = listener;
    }

    /**
     * This stub ignores the position; in the SDK it sets where the banner is placed.
     */
    public static void setBannerPosition(BannerPosition position) {
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null) {
                    float density = activity.getResources().getDisplayMetrics().density;
                    UnityBannerSize size = new UnityBannerSize((int) (320 * density), (int) (50 * density));
                    bannerListener.onUnityBannerLoaded(placementId, new BannerView(activity, placementId, size));
                }
            }
        });
    }
}
