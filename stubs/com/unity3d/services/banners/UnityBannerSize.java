/*
 * Plain stand-in for the Unity Ads SDK 3.x banner size (ads are not rebuilt here); the stand-in
 * takes the width and height in pixels, as the app's callers compute them.
 */
package com.unity3d.services.banners;

public class UnityBannerSize {
    final int width;
    final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
