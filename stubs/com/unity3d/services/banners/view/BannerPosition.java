/*
 * Plain stand-in for the Unity Ads SDK 3.x banner position (ads are not rebuilt here).
 */
package com.unity3d.services.banners.view;

public enum BannerPosition {
    BOTTOM_CENTER
}
