/*
 * Relays Unity Ads callbacks for one Activity to an optional onUnityAdsListener, passing on
 * placement readiness and how each shown ad ended. displayRewardedAd shows a ready placement and
 * keeps the download object and URL it was given, so onUnityAdsFinish can hand them back when the
 * ad ends. Banner callbacks do nothing except log errors. The string constants name the ad and
 * banner placements that callers pass in.
 */
package com.belritra.ads;

import android.app.Activity;
import android.view.View;

import com.kcode.lib.log.L;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;

public class UnityAdsEntity implements IUnityAdsListener, IUnityBannerListener {
    public static final String GAME_ID = "YOUR_UNITY_GAME_ID";

    public static final String ID_VIDEO = "video";//普通的广告
    public static final String ID_DOWNLOAD_LIMIT = "anymusic_download_limit";
    public static final String ID_INTERSTITIAL_OPEN_APP = "interstitial_open_app";//开屏广告
    public static final String ID_DOWNLOAD_SPEED_UP = "rewarded_speed";//奖励广告

    public static final String BANNER_HOME = "banner_home";//首页
    public static final String BANNER_LIBRARY = "banner_library";//媒体库
    public static final String BANNER_SEARCH = "banner_search";//搜索
    public static final String BANNER_SEARCH_RESULT = "banner_search_result";//搜索结果页
    public static final String BANNER_DOWNLOAD_OPTION = "banner_download_option";//下载界面


    /**
     * Optional; every relay checks it for null, so callbacks are dropped silently until a listener
     * is set.
     */
    private UnityAdsEntity.onUnityAdsListener listener;
    private Activity context;
    /**
     * Written by displayRewardedAd and read in onUnityAdsFinish; each successful display
     * overwrites the pair, so only the latest show's data is reported.
     */
    private Object downloadInfo;
    private String url;

    public UnityAdsEntity(Activity context) {
        this.context = context;
    }

    public UnityAdsEntity(Activity context, onUnityAdsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        
        // Forwards readiness of any placement, which tells the caller when displayRewardedAd can
        // return true for it.
        if (listener != null)
            listener.onUnityAdsReady(placementId);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        // Any finish other than ERROR counts as completed, so a skipped ad still reports
        // completion, with the download data captured in displayRewardedAd, and is then also
        // reported as skipped.
        if (result != UnityAds.FinishState.ERROR) {
            if (listener != null)
                listener.onUnityAdsShowCompleted(placementId, downloadInfo,url);

        }

        if (result == UnityAds.FinishState.SKIPPED) {
            if (listener != null)
                listener.onUnityAdsClickSkipped();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        
    }

    @Override
    public void onUnityBannerLoaded(String placementId, View view) {
        
    }

    @Override
    public void onUnityBannerUnloaded(String placementId) {
        
    }


    @Override
    public void onUnityBannerShow(String placementId) {
        
    }

    @Override
    public void onUnityBannerClick(String placementId) {
        
    }

    @Override
    public void onUnityBannerHide(String placementId) {
        
    }

    @Override
    public void onUnityBannerError(String message) {
        // Banner errors are only logged, tagged with this class's simple name.
        L.e(getClass().getSimpleName(), message);
    }

    /**
     * Callback contract for users of this class; downloadInfo and url are the values from the most
     * recent successful displayRewardedAd, and both are null if none has succeeded yet.
     */
    public interface onUnityAdsListener {
        void onUnityAdsShowCompleted(String placementId, Object downloadInfo, String url);

        void onUnityAdsClickSkipped();

        void onUnityAdsReady(String placementId);
    }

    public void setListener(onUnityAdsListener l) {
        listener = l;
    }

    /**
     * When the placement is not ready this returns false, shows nothing and leaves the stored
     * download data unchanged. On success the data is saved for the finish callback; L.e here only
     * logs the ready state and does not signal an error.
     */
    public boolean displayRewardedAd(String placementId, Object downloadInfo, String url) {
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(context, placementId);
            this.downloadInfo = downloadInfo;
            this.url = url;
            L.e("displayRewardedAd", placementId + " UnityAdsis is Ready");
            return true;
        }
        return false;
    }

}
