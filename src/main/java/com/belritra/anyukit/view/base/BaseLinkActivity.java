/*
 * Shows upgrade offers and a rewarded ad that speeds up downloads. The ad listener lives with the
 * activity, registered in onCreate and removed in onDestroy. The remove-ads and speed-up offers
 * share one confirm dialog, which opens the buy URL with a tag for where it came from. A finished
 * speed-up ad is recorded with SpeedUp.
 */
package com.belritra.anyukit.view.base;

import android.os.Bundle;

import com.belritra.ads.UnityAdsEntity;
import com.belritra.anyukit.LinkApplication;
import com.belritra.anyukit.R;
import com.belritra.anyukit.business.SpeedUp;
import com.belritra.anyukit.dialog.ConfirmDialog;
import com.belritra.anyukit.router.IntentHelper;
import com.kcode.lib.base.dialog.BaseDialog;
import com.unity3d.ads.UnityAds;

/**
 * The screens that offer the upgrade and the ad speed-up.
 */
public class BaseLinkActivity extends KyoBaseActivity implements UnityAdsEntity.onUnityAdsListener {
    private UnityAdsEntity mAdsEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdsEntity = new UnityAdsEntity(this, this);
        // Registered for the activity's life so completion callbacks reach it; onDestroy removes
        // it.
        UnityAds.addListener(mAdsEntity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnityAds.removeListener(mAdsEntity);
    }

    /**
     * Offers to remove the ads by upgrading; yes opens the price page.
     */
    public void showRemoveAdDialog(String from) {
        showUpgrade(getString(R.string.remove_ads), getString(R.string.remove_ads_pro), from);
    }

    /**
     * Shows the speed-up ad; false when none is ready.
     */
    public boolean loadDownloadSpeedAds() {
        // The return value comes from displayRewardedAd; the reward is handled in
        // onUnityAdsShowCompleted.
        return mAdsEntity.displayRewardedAd(UnityAdsEntity.ID_DOWNLOAD_SPEED_UP, null, null);
    }

    /**
     * Offers the upgrade once the day's ad speed-ups are used up.
     */
    public void showSpeedUpDialog() {
        showUpgrade(getString(R.string.speed_up), getString(R.string.speed_up_pro), "speed_up");
    }

    private void showUpgrade(String title, String message, final String from) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... values) {
                // The from tag is passed along with the buy URL.
                IntentHelper.toPriceSchema(BaseLinkActivity.this,
                        LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), from, "", 1);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.showDialog(title, message, getString(R.string.upgrade));
    }

    @Override
    public void onUnityAdsShowCompleted(String placementId, Object downloadInfo, String url) {
        // Only the speed-up placement counts as a watched speed-up ad.
        if (UnityAdsEntity.ID_DOWNLOAD_SPEED_UP.equals(placementId)) {
            SpeedUp.getInstance().onDownSpeedUpAdsWatched();
        }
    }

    @Override
    public void onUnityAdsClickSkipped() {
    }

    @Override
    public void onUnityAdsReady(String placementId) {
    }
}
