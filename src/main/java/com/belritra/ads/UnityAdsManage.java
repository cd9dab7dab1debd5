/*
 * Keeps one shared manager that initializes Unity Ads for an Activity, shows rewarded placements,
 * and places three library banner placements into that Activity's R.id.fr_ads container.
 * initUnityAds must run first, because displayRewardedAd, the banner loaders and the view handling
 * all use the Activity it stores. The inner UnityAdsListener takes the SDK callbacks. It keeps
 * each loaded banner in its placement's field and attaches it to the container, clears that field
 * when the banner unloads, and reports finished rewarded ads to the listener given to setListener.
 * The per-placement view fields also act as "already loaded" flags for the toggle methods.
 */
package com.belritra.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.anyukit.R;
import com.kcode.lib.log.L;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

public class UnityAdsManage {
    /**
     * These ids are matched with equals in the banner callbacks and are not final, so reassigning
     * one changes which placement both the loader and the callbacks use.
     */
    public static String ANYMUSIC_BANNER_LIBRARY = "anymusic_banner_library";
    public static String ANYMUSIC_BANNER_LIBRARY_MUSIC =  "anymusic_banner_library_music";
    public static String ANYMUSIC_BANNER_LIBRARY_VIDEO = "anymusic_banner_library_video";

    private static UnityAdsManage UnityAdsIns;

    /**
     * Creates the instance on the first call; later calls return the same object, with whatever
     * Activity and listener it already holds.
     */
    public static UnityAdsManage Instance() {
        if (UnityAdsIns == null) {
            UnityAdsIns = new UnityAdsManage();
        }
        return UnityAdsIns;
    }

    /**
     * Stores the Activity before initializing the SDK; the false argument turns off the SDK's test
     * mode.
     */
    public void initUnityAds(final Activity mActy) {
        this.mActy = mActy;
        UnityAds.initialize(mActy, UnityAdsEntity.GAME_ID, false);
    }

    private UnityAdsEntity.onUnityAdsListener listener;

    //横幅
    private Activity mActy = null;
    /**
     * A non-null field means that placement's banner has loaded and has not been unloaded or
     * removed since; the toggle methods skip loading while it is set.
     */
    private View mBannerLibraryView, mBannerLibraryMusicView, mBannerLibraryVideoView;
    private int mBannerId = -1;


    /** 奖励广告 **/
    public void setListener(UnityAdsEntity.onUnityAdsListener l) {
        listener = l;
    }

    /**
     * Unlike UnityAdsEntity.displayRewardedAd, this takes no download data, so completion reports
     * null for both downloadInfo and url.
     */
    public boolean displayRewardedAd(String placementId) {
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(mActy, placementId);
            L.e(getClass().getSimpleName(),placementId + " UnityAdsis is Ready");
            return true;
        }
        return false;
    }

    /**
     * Unity 广告回调
     */
    public class UnityAdsListener implements IUnityAdsListener, IUnityBannerListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            L.e(getClass().getSimpleName(),"onUnityAdsReady>" + placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            L.e(getClass().getSimpleName(),"onUnityAdsStart>" + placementId);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            // Any result other than ERROR, SKIPPED included, counts as completed; this listener
            // has no separate skipped callback.
            if (result != UnityAds.FinishState.ERROR) {
                if (listener != null)
                    listener.onUnityAdsShowCompleted(placementId, null, null);

            }

            L.e(getClass().getSimpleName(),"onUnityAdsFinish>" + result.name());
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            L.e(getClass().getSimpleName(),"onUnityAdsError>" + message);
        }

        /**
         * 横幅加载完成的回调，返回banner View
         */
        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            // Only the three library placements are handled, and any other id is ignored.
            // Exceptions, such as one from a null placementId or a missing container, are caught
            // and printed so they do not escape the SDK callback.
            try{
                if(placementId.equals(ANYMUSIC_BANNER_LIBRARY)){
                    L.e("ANYMUSIC_BANNER_LIBRARY" ,"ANYMUSIC_BANNER_LIBRARY");
                    mBannerLibraryView = view;
                    addAdvView(view);
                }else if(placementId.equals(ANYMUSIC_BANNER_LIBRARY_MUSIC)){
                    L.e("ANYMUSIC_BANNER_LIBRARY_MUSIC" ,"ANYMUSIC_BANNER_LIBRARY_MUSIC");
                    mBannerLibraryMusicView = view;
                    addAdvView(view);
                }else if (placementId.equals(ANYMUSIC_BANNER_LIBRARY_VIDEO)){
                    L.e("ANYMUSIC_BANNER_LIBRARY_VIDEO" ,"ANYMUSIC_BANNER_LIBRARY_VIDEO");
                    mBannerLibraryVideoView = view;
                    addAdvView(view);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Removes the view first if the container already holds it, so a repeated load re-adds it
         * instead of adding it twice; addView throws if the child still has a parent. The
         * container is looked up in mActy on every use and must be a ViewGroup.
         */
        private void addAdvView(View view){
            if(((ViewGroup) mActy.findViewById(R.id.fr_ads)).indexOfChild(view) != -1 ){
                ((ViewGroup) mActy.findViewById(R.id.fr_ads)).removeView(view);
            }
            ((ViewGroup) mActy.findViewById(R.id.fr_ads)).addView(view);
        }

        /**
         * 横幅卸载回调
         */
        @Override
        public void onUnityBannerUnloaded(String placementId) {
            // Clearing the field lets the matching toggle method load that placement again.
            if (placementId.equals(ANYMUSIC_BANNER_LIBRARY)) {
                mBannerLibraryView = null;
            } else if(placementId.equals(ANYMUSIC_BANNER_LIBRARY_MUSIC)) {
                mBannerLibraryMusicView = null;
            } else if (placementId.equals(ANYMUSIC_BANNER_LIBRARY_VIDEO)) {
                mBannerLibraryVideoView = null;
            }
        }

        @Override
        public void onUnityBannerShow(String placementId) {
            L.e(getClass().getSimpleName(),"onUnityBannerShow");
        }

        @Override
        public void onUnityBannerClick(String placementId) {
            L.e(getClass().getSimpleName(),"onUnityBannerClick");
        }

        @Override
        public void onUnityBannerHide(String placementId) {
            L.e(getClass().getSimpleName(),"onUnityBannerHide");
        }

        @Override
        public void onUnityBannerError(String message) {
            L.e(getClass().getSimpleName(),message);
        }

    }

    /**
     * Despite its name this method only loads: while a banner for the placement is held it does
     * nothing. The bottom-center position is set again before each load.
     */
    public void toggleBannerAd() {
        if (mBannerLibraryView == null) {
            UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
            UnityBanners.loadBanner(mActy, ANYMUSIC_BANNER_LIBRARY);
        }
    }

    public void toggleBannerMusicAd() {
        if (mBannerLibraryMusicView == null) {
            UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
            UnityBanners.loadBanner(mActy, ANYMUSIC_BANNER_LIBRARY_MUSIC);
        }
    }

    public void toggleBannerVideoAd() {
        if (mBannerLibraryVideoView == null) {
            UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
            UnityBanners.loadBanner(mActy, ANYMUSIC_BANNER_LIBRARY_VIDEO);
        }
    }

    /**
     * Detaches the library banner if the container holds it, then clears the field so
     * toggleBannerAd can load it again; the music and video banners are left as they are.
     */
    public void removeBannerAd(){
        if(mBannerLibraryView != null){
            if(((ViewGroup) mActy.findViewById(R.id.fr_ads)).indexOfChild(mBannerLibraryView) != -1){
                ((ViewGroup) mActy.findViewById(R.id.fr_ads)).removeView(mBannerLibraryView);
            }
            mBannerLibraryView = null;
        }
    }

}
