/*
 * Checks how CookiesManagerUtils.setInstagramCookies copies WebView cookies for a URL into
 * preference keys, one key per platform. It also checks how getCookiesByUrl reads them back. The
 * login helper clears the WebView store first, so each call sees only the cookies it was given. It
 * returns true when the platform accepted those cookies.
 */
package com.belritra.anyukit.net;

import android.content.Context;
import android.webkit.CookieManager;

import com.belritra.anyukit.AppTestCase;
import com.belritra.anyukit.LinkApplication;
import com.belritra.anyukit.share.SharedPreferencesUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CookiesManagerUtilsTest extends AppTestCase {
    private final Context context = LinkApplication.getApplication();

    private boolean login(String url, String... cookies) {
        CookieManager.getInstance().removeAllCookies(null);
        for (String cookie : cookies) {
            CookieManager.getInstance().setCookie(url, cookie);
        }
        // Called for every platform, not only Instagram; the URL decides which key is written.
        return CookiesManagerUtils.setInstagramCookies(context, url);
    }

    private static String stored(String key) {
        return SharedPreferencesUtils.getKey(null, key);
    }

    @Test
    public void loginCookiesAreStoredPerPlatform() {
        assertTrue(login("https://www.instagram.com/", "sessionid=ig1"));
        assertEquals("sessionid=ig1", stored("INSTAGRAM_COOKIES"));

        assertTrue(login("https://www.tiktok.com/foryou", "sessionid=tt1", "cmpl_token=c1"));
        // TikTok keeps the WebView's "; " separator, while YouTube below is stored joined by ";"
        // with no space.
        assertEquals("sessionid=tt1; cmpl_token=c1", stored("TIKTOK_COOKIES"));

        assertTrue(login("https://m.youtube.com/", "SAPISID=s1", "HSID=h1"));
        assertEquals("SAPISID=s1;HSID=h1", stored("YOUTUBE_COOKIES"));

        assertTrue(login("https://www.facebook.com/", "c_user=42"));
        assertEquals("c_user=42", stored("FACEBOOK_COOKIES"));

        assertTrue(login("https://www.reddit.com/", "reddit_session=r1"));
        assertEquals("reddit_session=r1", stored("REDDIT_COOKIES"));

        assertTrue(login("https://www.mixcloud.com/", "csrftoken=m1"));
        assertEquals("csrftoken=m1", stored("MIXCLOUD_COOKIES"));
    }

    @Test
    public void incompleteOrLoggedOutCookiesBlankTheStoredOnes() {
        SharedPreferencesUtils.setKey(null, "TIKTOK_COOKIES", "old");
        SharedPreferencesUtils.setKey(null, "YOUTUBE_COOKIES", "old");
        SharedPreferencesUtils.setKey(null, "INSTAGRAM_COOKIES", "old");

        // TikTok with only sessionid fails and blanks the old value.
        assertFalse(login("https://www.tiktok.com/", "sessionid=tt1"));
        assertEquals("", stored("TIKTOK_COOKIES"));

        // With SAPISID but no HSID the call fails and the old value stays; with no SAPISID it is
        // blanked.
        assertFalse(login("https://www.youtube.com/", "SAPISID=s1", "OTZ=o1"));
        assertEquals("old", stored("YOUTUBE_COOKIES"));
        assertFalse(login("https://www.youtube.com/", "OTZ=o1"));
        assertEquals("", stored("YOUTUBE_COOKIES"));

        assertFalse(login("https://www.instagram.com/", "csrf=1"));
        assertEquals("", stored("INSTAGRAM_COOKIES"));
    }

    @Test
    public void unknownHostsAreIgnored() {
        // An unknown host is refused and nothing is written. A lookup for it returns an empty
        // string.
        assertFalse(login("https://example.org/", "sessionid=x"));
        assertEquals("", stored("INSTAGRAM_COOKIES"));
        assertEquals("", CookiesManagerUtils.getCookiesByUrl("https://example.org/", context));
    }

    @Test
    public void cookiesByUrlTakeTheLastMatchingPlatform() {
        SharedPreferencesUtils.setKey(null, "INSTAGRAM_COOKIES", "ig");
        SharedPreferencesUtils.setKey(null, "YOUTUBE_COOKIES", "yt");
        SharedPreferencesUtils.setKey(null, "TIKTOK_COOKIES", "tt");

        // The URL is trimmed. When it names several platforms, the expected values fit checks in
        // the order Instagram, YouTube, TikTok, with a later match winning.
        assertEquals("ig", CookiesManagerUtils.getCookiesByUrl(" https://instagram.com/p/1 ", context));
        assertEquals("yt", CookiesManagerUtils.getCookiesByUrl("https://youtube.com/?from=instagram", context));
        assertEquals("tt", CookiesManagerUtils.getCookiesByUrl("https://tiktok.com/@a?ref=youtube.com", context));
    }
}
