/*
 * Robolectric tests of the Unity ads code. One checks that a rewarded ad shown for a download
 * hands the same placement, download object and URL back to the listener once it finishes, and
 * reports skips separately. The other checks how the library, music and video banners are added to
 * and removed from the activity's ads frame. Both idle the main looper after each call, so
 * callbacks posted there run before the asserts.
 */
package com.belritra.ads;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritra.anyukit.AppTestCase;
import com.belritra.anyukit.R;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.UnityBanners;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnityAdsTest extends AppTestCase {

    /**
     * Builds a started activity whose whole content is the frame with id fr_ads, the container the
     * banners are counted in.
     */
    private static Activity activityWithAdsFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout ads = new FrameLayout(activity);
        ads.setId(R.id.fr_ads);
        activity.setContentView(ads);
        return activity;
    }

    @Test
    public void rewardedAdHandsBackTheDownloadItWasShownFor() {
        Activity activity = activityWithAdsFrame();
        final List<Object> completed = new ArrayList<>();
        final List<Object> skipped = new ArrayList<>();
        UnityAdsEntity entity = new UnityAdsEntity(activity, new UnityAdsEntity.onUnityAdsListener() {
            @Override
            public void onUnityAdsShowCompleted(String placementId, Object downloadInfo, String url) {
                completed.add(placementId);
                completed.add(downloadInfo);
                completed.add(url);
            }

            @Override
            public void onUnityAdsClickSkipped() {
                skipped.add("skipped");
            }

            @Override
            public void onUnityAdsReady(String placementId) {
            }
        });
        // Registers the entity so it receives the SDK's ad events.
        UnityAds.addListener(entity);

        // Before the SDK is initialised nothing is ready and nothing is kept.
        assertFalse(entity.displayRewardedAd(UnityAdsEntity.ID_DOWNLOAD_SPEED_UP, "early", "http://early"));
        assertFalse(UnityAdsManage.Instance().displayRewardedAd(UnityAdsEntity.ID_DOWNLOAD_SPEED_UP));

        // After initialisation the placement is ready, so display succeeds and the finish callback
        // arrives once the looper idles.
        UnityAdsManage.Instance().initUnityAds(activity);
        Object info = new Object();
        assertTrue(entity.displayRewardedAd(UnityAdsEntity.ID_DOWNLOAD_SPEED_UP, info, "http://song"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, completed.size());
        assertEquals(UnityAdsEntity.ID_DOWNLOAD_SPEED_UP, completed.get(0));
        // The very object passed to displayRewardedAd comes back, not an equal one.
        assertSame(info, completed.get(1));
        assertEquals("http://song", completed.get(2));
        // Only a skip is reported as one.
        assertTrue(skipped.isEmpty());
        // The skip is fed to the entity directly, with a SKIPPED finish state.
        entity.onUnityAdsFinish(UnityAdsEntity.ID_DOWNLOAD_SPEED_UP, UnityAds.FinishState.SKIPPED);
        assertEquals(1, skipped.size());
    }

    @Test
    public void libraryBannerIsShownOnceInTheAdsFrameUntilRemoved() {
        Activity activity = activityWithAdsFrame();
        ViewGroup ads = activity.findViewById(R.id.fr_ads);
        UnityAdsManage manage = UnityAdsManage.Instance();
        manage.initUnityAds(activity);
        // Routes banner callbacks to the manager so that loaded banners are put into the frame.
        UnityBanners.setBannerListener(manage.new UnityAdsListener());

        manage.toggleBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads.getChildCount());
        View banner = ads.getChildAt(0);
        // A second load of the same view does not add it twice, and a loaded banner is not
        // requested again.
        manage.new UnityAdsListener().onUnityBannerLoaded(UnityAdsManage.ANYMUSIC_BANNER_LIBRARY, banner);
        manage.toggleBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads.getChildCount());

        manage.removeBannerAd();
        assertEquals(0, ads.getChildCount());
        // Unloading forgets the banner, so the next toggle loads a new one.
        manage.toggleBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads.getChildCount());
        // The old banner view stays in the frame after the unload callback, which is why the next
        // load makes the count two.
        manage.new UnityAdsListener().onUnityBannerUnloaded(UnityAdsManage.ANYMUSIC_BANNER_LIBRARY);
        manage.toggleBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ads.getChildCount());

        // The music and video banners load beside a library banner, each once.
        for (int i = 0; i < 2; i++) {
            manage.toggleBannerMusicAd();
            manage.toggleBannerVideoAd();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two library banners plus one music and one video banner make four; the second round of
        // toggles adds nothing.
        assertEquals(4, ads.getChildCount());
    }
}
