/*
 * Plain stand-in for the Unity Ads SDK 3.x banner error (ads are not rebuilt here).
 */
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
