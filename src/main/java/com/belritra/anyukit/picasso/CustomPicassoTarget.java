/*
 * Adapts Picasso's Target callbacks to a TargetCallback, passing along the URL given at
 * construction with each event so one callback can tell several loads apart.
 */
package com.belritra.anyukit.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class CustomPicassoTarget implements Target {

    private String url;
    /**
     * May be null, in which case every event is silently dropped.
     */
    private TargetCallback targetCallback;

    public CustomPicassoTarget(String url, TargetCallback targetCallback){
        this.url=url;
        this.targetCallback=targetCallback;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if(targetCallback!=null){
            targetCallback.onBitmapLoaded(url, bitmap, from);
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        if(targetCallback!=null){
            targetCallback.onBitmapFailed(url, errorDrawable);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if(targetCallback!=null){
            targetCallback.onPrepareLoad(url, placeHolderDrawable);
        }
    }


    /**
     * Mirrors the three Target methods with the URL added as the first argument.
     */
    public interface TargetCallback {

        void onBitmapLoaded(String url, Bitmap bitmap, Picasso.LoadedFrom from);

        void onBitmapFailed(String url, Drawable errorDrawable);

        void onPrepareLoad(String url, Drawable placeHolderDrawable);
    }
}
