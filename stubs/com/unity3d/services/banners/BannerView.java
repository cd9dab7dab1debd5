/*
 * Plain stand-in for the Unity Ads SDK 3.x banner view (ads are not rebuilt here): a solid
 * placeholder with the word "Ad" at the given size; load() reports it loaded on the main thread.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerView extends View {
    private final UnityBannerSize size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.size = size;
        setBackgroundColor(Color.rgb(0x45, 0x5A, 0x64));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, nothing is fetched and load never fails: the listener is only told the
     * banner loaded, on a later main-thread turn.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerLoaded(BannerView.this);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size.width, widthMeasureSpec), resolveSize(size.height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }
}
