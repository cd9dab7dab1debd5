/*
 * Static helpers that start Picasso requests for a URL or drawable resource into an ImageView or a
 * Target, each decoding as RGB_565. For an empty or null path the ImageView variants load the
 * placeholder resource itself, while the Target variants start no request, so the target gets no
 * callback at all. Picasso keeps only a weak reference to a Target, so callers must hold theirs
 * until it is called.
 */
package com.belritra.anyukit.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class PicassoUtils {

    public static void loadImage(Context context, String path, ImageView ivImg, int resImgId) {
        // get() is called right away while the parameter still holds ivImg strongly, so into
        // always receives ivImg itself.
        WeakReference<ImageView> weakReferenceImg=new WeakReference<>(ivImg);
        // With no path the resource used as placeholder and error is also what gets loaded, so the
        // view still shows it.
        if (!TextUtils.isEmpty(path))
            Picasso.with(context).load(path)
                    .placeholder(resImgId).error(resImgId).config(Bitmap.Config.RGB_565)//减少内存消耗
                    .into(weakReferenceImg.get());
        else
            Picasso.with(context).load(resImgId)
                    .placeholder(resImgId).error(resImgId).config(Bitmap.Config.RGB_565)//减少内存消耗
                    .into(weakReferenceImg.get());
    }

    /**
     * With no path the holder resource is loaded, and resIdError shows only if that request fails.
     */
    public static void loadImage(Context context, String path, ImageView ivImg, int resImgHolderId,int resIdError) {
        WeakReference<ImageView> weakReferenceImg=new WeakReference<>(ivImg);
        if (!TextUtils.isEmpty(path))
            Picasso.with(context).load(path)
                    .placeholder(resImgHolderId).error(resIdError).config(Bitmap.Config.RGB_565)//减少内存消耗
                    .into(weakReferenceImg.get());
        else
            Picasso.with(context).load(resImgHolderId)
                    .placeholder(resImgHolderId).error(resIdError).config(Bitmap.Config.RGB_565)//减少内存消耗
                    .into(weakReferenceImg.get());
    }

    /**
     * Same fallback as above, with the decoded bitmap resized to width by height in both branches.
     */
    public static void loadImage(Context context, String path, ImageView ivImg, int resImgHolderId,int resIdError,int width,int height) {
        WeakReference<ImageView> weakReferenceImg=new WeakReference<>(ivImg);
        if (!TextUtils.isEmpty(path))
            Picasso.with(context).load(path)
                    .placeholder(resImgHolderId).error(resIdError).config(Bitmap.Config.RGB_565)//减少内存消耗
                    .resize(width,height)
                    .into(weakReferenceImg.get());
        else
            Picasso.with(context).load(resImgHolderId)
                    .placeholder(resImgHolderId).error(resIdError).config(Bitmap.Config.RGB_565)//减少内存消耗
                    .resize(width,height)
                    .into(weakReferenceImg.get());
    }

    /**
     * Empty path: no request is made and target is never notified.
     */
    public static void loadImage(Context context, String path, Target target) {
        if (!TextUtils.isEmpty(path))
            Picasso.with(context).load(path)
                    .config(Bitmap.Config.RGB_565)//减少内存消耗
                    .into(target);
    }

    /**
     * Uses placeHolder both while loading and on error.
     */
    public static void loadImage(Context context, String path, int placeHolder, Target target) {
        if (!TextUtils.isEmpty(path))
            Picasso.with(context).load(path)
                    .placeholder(placeHolder).error(placeHolder).config(Bitmap.Config.RGB_565)//减少内存消耗
                    .into(target);
    }

    /**
     * Loads a drawable resource directly, with no placeholder or error image.
     */
    public static void loadResImage(Context context, int resImgId, ImageView ivImg) {
        WeakReference<ImageView> weakReferenceImg=new WeakReference<>(ivImg);
        Picasso.with(context).load(resImgId)
                .config(Bitmap.Config.RGB_565)//减少内存消耗
                .into(weakReferenceImg.get());
    }

    /**
     * Body matches the two-argument Target overload of loadImage.
     */
    public static void loadImageBackGround(Context context, String path, Target target) {
        if (!TextUtils.isEmpty(path))
            Picasso.with(context).load(path)
                    .config(Bitmap.Config.RGB_565)//减少内存消耗
                    .into(target);
    }

    /**
     * The image is decoded as RGB_565; the circle crop then draws it onto a bitmap with alpha,
     * which is what the target gets.
     */
    public static void loadCircleImage(Context context, String path, Target target) {
        // CircleImageTransformation runs on the decoded bitmap, cutting the centered square of
        // side min(width, height) into a circle, so a 200x100 image reaches the target as a
        // 100x100 circle.
        if (!TextUtils.isEmpty(path))
            Picasso.with(context).load(path)
                    .transform(new CircleImageTransformation())//设置为圆形图
                    .config(Bitmap.Config.RGB_565)//减少内存消耗
                    .into(target);
    }
}
