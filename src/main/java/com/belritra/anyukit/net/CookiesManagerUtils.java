/*
 * Reads the WebView cookie string for a page URL and, when it contains a known marker substring,
 * stores it in shared preferences under a per-site key, clearing some keys when the marker is
 * absent. getCookiesByUrl later reads those same keys back to pick the stored cookies for a
 * request URL, so the key names in both methods must stay in step. The boolean from
 * setInstagramCookies says whether a marker was found, not whether anything was saved.
 */
package com.belritra.anyukit.net;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.StringUtil;

public class CookiesManagerUtils {

    /***
     * 读取url的cookie并按平台保存，含登录cookie时返回true
     */
    public static boolean setInstagramCookies(Context context, String url) {

        // Only URLs matching one of these eight platform checks go further; any other URL stores
        // nothing and returns false.
        if (StringUtil.isPlatform(url, "instagram")||
                StringUtil.isPlatform(url, "https://account.google.com/") ||
                StringUtil.isPlatform(url, "https://myaccount.google.com/") ||
                StringUtil.isPlatform(url, "facebook.com")||
                StringUtil.isPlatform(url, "youtube.com") ||
                StringUtil.isPlatform(url, "tiktok.com")||
                StringUtil.isPlatform(url, "reddit.com")||
                StringUtil.isPlatform(url, "mixcloud.com")) {
            // CookieManager returns null when the URL has no cookies; TextUtils.isEmpty treats
            // null and "" alike, so that case falls through to return false.
            String cookieStr = getCookies(url);
            if (!TextUtils.isEmpty(cookieStr)) {
                L.e("cookie", "received，");
                // The marker checks run in this order and only the first hit counts, so a Facebook
                // URL whose cookies hold both "sessionid" and "c_user" returns true here without
                // writing FACEBOOK_COOKIES.
                if (cookieStr.contains("sessionid")) {
                    L.e("setInstagramCookies", "sessionid found");
                    if (StringUtil.isPlatform(url, "instagram")) {
                        SharedPreferencesUtils.setKey(context, "INSTAGRAM_COOKIES", cookieStr);
                    }

                    // For TikTok a "sessionid" is not enough: without "cmpl_token" the stored
                    // value is blanked and the method reports false.
                    if(StringUtil.isPlatform(url, "tiktok.com")){
                        if(cookieStr.contains("cmpl_token")){
                            L.e("TIKTOK_COOKIES", "saved");
                            SharedPreferencesUtils.setKey(context, "TIKTOK_COOKIES", cookieStr);
                        }else{
                            SharedPreferencesUtils.setKey(context, "TIKTOK_COOKIES", "");
                            return false;
                        }
                    }
                    // Reached for any matching platform, so a YouTube URL with "sessionid" also
                    // returns true while storing nothing.
                    return true;

                } else if (cookieStr.contains("SAPISID") && !cookieStr.contains("OTZ")) {
                    if (StringUtil.isPlatform(url, "https://account.google.com/") ||
                            StringUtil.isPlatform(url, "https://myaccount.google.com/") ||
                            StringUtil.isPlatform(url, "youtube.com")) {
                        L.e("setYoutubeCookies", "saved");
                        // Strips the space after each separator, so "a=1; b=2" is stored as
                        // "a=1;b=2".
                        SharedPreferencesUtils.setKey(context, "YOUTUBE_COOKIES", cookieStr.replace("; ",";"));
                    }
                    return true;
                } else if (cookieStr.contains("c_user")) {
                    if (StringUtil.isPlatform(url, "facebook.com")) {
                        L.e("FACEBOOK_COOKIES", "saved");
                        SharedPreferencesUtils.setKey(context, "FACEBOOK_COOKIES", cookieStr);
                    }
                    return true;
                } else if (cookieStr.contains("reddit_session")) {
                    if (StringUtil.isPlatform(url, "reddit.com")) {
                        L.e("REDDIT_COOKIES", "saved");
                        SharedPreferencesUtils.setKey(context, "REDDIT_COOKIES", cookieStr);
                    }
                    return true;
                } else if (cookieStr.contains("csrftoken")) {
                    if (StringUtil.isPlatform(url, "mixcloud.com")) {
                        L.e("MIXCLOUD_COOKIES", "saved");
                        SharedPreferencesUtils.setKey(context, "MIXCLOUD_COOKIES", cookieStr);
                    }
                    return true;
                } else {
                    if(!cookieStr.contains("SAPISID") && cookieStr.contains("OTZ")){
                        if (StringUtil.isPlatform(url, "https://account.google.com/") ||
                                StringUtil.isPlatform(url, "https://myaccount.google.com/") ||
                                StringUtil.isPlatform(url, "youtube.com")) {
                            SharedPreferencesUtils.setKey(context, "YOUTUBE_COOKIES", "");
                        }
                    }
                    if(StringUtil.isPlatform(url, "instagram") && !cookieStr.contains("sessionid"))
                        SharedPreferencesUtils.setKey(context, "INSTAGRAM_COOKIES", "");
                    if(StringUtil.isPlatform(url, "reddit.com")  && !cookieStr.contains("reddit_session")){
                        SharedPreferencesUtils.setKey(context, "REDDIT_COOKIES", "");
                    }
                    if(StringUtil.isPlatform(url, "mixcloud.com")  && !cookieStr.contains("csrftoken")){
                        SharedPreferencesUtils.setKey(context, "MIXCLOUD_COOKIES", "");
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each check overrides the previous result, so the last matching check wins, with TikTok
     * taking precedence, and a URL matching none yields "". A null url throws NullPointerException
     * at trim(). YouTube is matched with isYoutube rather than the isPlatform strings used when
     * saving.
     */
    public static String getCookiesByUrl(String url, Context context) {
        String cookie = StringUtil.isPlatform(url.trim(), "instagram") ?
                SharedPreferencesUtils.getKey(context, "INSTAGRAM_COOKIES") : "";
        cookie = StringUtil.isPlatform(url.trim(), "facebook.com")?
                SharedPreferencesUtils.getKey(context, "FACEBOOK_COOKIES"):cookie;
        cookie = StringUtil.isYoutube(url.trim())?
                SharedPreferencesUtils.getKey(context, "YOUTUBE_COOKIES"):cookie;
        cookie = StringUtil.isPlatform(url.trim(), "reddit.com")?
                SharedPreferencesUtils.getKey(context, "REDDIT_COOKIES"):cookie;
        cookie = StringUtil.isPlatform(url.trim(), "mixcloud.com")?
                SharedPreferencesUtils.getKey(context, "MIXCLOUD_COOKIES"):cookie;
        cookie = StringUtil.isTicTok(url.trim()) ?
                SharedPreferencesUtils.getKey(context, "TIKTOK_COOKIES") : cookie;
        return cookie;
    }

    public static String getCookies(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
