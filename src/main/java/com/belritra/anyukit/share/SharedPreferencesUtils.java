/*
 * Wraps Android SharedPreferences around one private preferences file named by SHARE_LINK, and
 * declares string constants that serve as keys or values for it. Five fixed boolean settings each
 * get a setter and getter that open the file through the caller's Context. Generic string and long
 * accessors take any key, ignore their Context argument and open the file through
 * LinkApplication.getApplication() instead. Every setter writes with commit(), and every method
 * reopens the same file, so all keys share one namespace and a key must always be stored with the
 * same type.
 */
package com.belritra.anyukit.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.belritra.anyukit.LinkApplication;

public class SharedPreferencesUtils {

    /**
     * Used only as the preferences file name, never as a key; every method opens this file, so
     * changing the string makes all previously saved values unreachable.
     */
    public static final String SHARE_LINK = "link";
    /**
     * Of these constants, only ISCONTACTFIRST, ISSHOWDOWNLOAD, ISFIRSTUSE, ISSHOWDIALOG and
     * IS_FIRST_NIGHT_MODE are read in this class; any others used as keys for the generic
     * accessors land in the same file, so each must keep one stored type.
     */
    public static final String FAVORITE_SHARE = "FAVORITE_SHARE";
    public static final String PLAYER_SHARE = "PLAYER_SHARE";
    public static final String ISCONTACTFIRST = "ISCONTACTFIRST";
    public static final String ISSHOWDOWNLOAD = "ISSHOWDOWNLOAD";
    public static final String DIMISS_HOME_GUARD = "DIMISS_HOME_GUARD";
    public static final String DIMISS_LIBRARY_GUARD = "DIMISS_LIBRARY_GUARD";
    public static final String DIMISS_DISCOVER_GUARD = "DIMISS_DISCOVER_GUARD";
    public static final String DIMISS_DISCOVER_GUARD_413 = "DIMISS_DISCOVER_GUARD_413";
    public static final String DIMISS_DISCOVER_GUARD_416 = "DIMISS_DISCOVER_GUARD_416";
    public static final String SEARCH_GUARD = "SEARCH_GUARD";
    public static final String SEARCH_BATCH_TAP_GUARD = "SEARCH_BATCH_TAP_GUARD";
    public static final String SEARCH_RESULT_DOWNLOAD_GUARD = "SEARCH_RESULT_DOWNLOAD_GUARD";
    public static final String SEARCH_RESULT_BATCH_GUARD = "SEARCH_RESULT_BATCH_GUARD";
    public static final String SEARCH_RESULT_TO_DOWNLOAD_GUARD = "SEARCH_RESULT_TO_DOWNLOAD_GUARD";
    public static final String SEARCH_RESULT_SINGLE_DOWNLOAD_GUARD = "SEARCH_RESULT_SINGLE_DOWNLOAD_GUARD";
    public static final String SEARCH_MORE_SITE = "SEARCH_MORE_SITE";

    public static final String DELETE_LOCAL_FILE = "DELETE_LOCAL_FILE";
    public static final String DISMISS_DISCOVER_GUARD_YOUTUBE = "DISMISS_DISCOVER_GUARD_YOUTUBE";


    public static final String ISFIRSTUSE = "ISFIRSTUSE";
    public static final String ISSHOWDIALOG = "ISSHOWDIALOG";
    public final static String ADD_SITE_UNREAD = "ADD_SITE_UNREAD";
    public final static String DETAIL_SITE_UNREAD = "DETAIL_SITE_UNREAD";
    public final static String DETAIL_SITE_UNREAD_DATE = "DETAIL_SITE_UNREAD_DATE";

    public final static String GUID = "GUID";
    public final static String USER_PASSWORD = "USER_PASSWORD";

    public final static String USER_EMAIL = "USER_EMAIL";
    public final static String USER_INFO = "USER_INFO";
    public final static String SECURITY_TOKEN = "SECURITY_TOKEN";
    public final static String USER_PRO = "USER_PRO";
    public final static String CLOSE_ACTIVITY = "CLOSE_ACTIVITY";
    public final static String RANDOM_COUPON = "RANDOM_COUPON";
    public static final String APP_LAST_VERSION = "APP_LAST_VERSION";
    public static final String SEARCH_SUGGESTION = "SEARCH_SUGGESTION";
    public static final String SEARCH_SUGGESTION_NEW = "SEARCH_SUGGESTION_NEW";

    public static final String USER_ID = "USER_ID";

    public static final String DOWNLOADED_TIME = "DOWNLOADED_TIME";

    public static final String DOWNLOAD_COUNT = "DOWNLOAD_COUNT";

    public static final String DOWNLOAD_NOTIFY = "DOWNLOAD_NOTIFY";

    public static final String REGISTOR_USERNAME = "REGISTOR_USERNAME";
    public static final String REGISTOR_EMAIL = "REGISTOR_EMAIL";
    public static final String REGISTOR_PASSWORD = "REGISTOR_PASSWORD";

    public static final String THIRD_DOWNLOAD = "THIRD_DOWNLOAD";
    public static final String FIRST_FREETRIAL = "FIRST_FREETRIAL";
    public static final String IS_MULTITHREADING = "IS_MULTITHREADING";
    public static final String HOME_CACHE = "HOME_CACHE";
    public static final String HOME_CACHE_NEW = "HOME_CACHE_NEW";
    public static final String HOME_ADV_CACHE = "HOME_ADV_CACHE";
    public static final String HOME_ADV_CACHE_NEW = "HOME_ADV_CACHE_NEW";


    public static final String BUY_ROUTE = "BUY_ROUTE";

    public static final String APP_THEME = "APP_THEME";
    public static final String THEME_LIGHT = "THEME_LIGHT";
    public static final String THEME_DARK = "THEME_DARK";
    public static final String NIGHT_MODE = "NIGHT_MODE";
    public static final String NO_NIGHT_MODE = "NO_NIGHT_MODE";
    public static final String NO_NIGHT_MODE_FOLLOW_SYSTEM = "NO_NIGHT_MODE_FOLLOW_SYSTEM";
    public static final String NIGHT_MODE_FOLLOW_SYSTEM = "NIGHT_MODE_FOLLOW_SYSTEM";

    public static final String LAST_PAGE_TOAST = "LAST_PAGE_TOAST";

    public static final String FACEBOOK_COOKIES = "FACEBOOK_COOKIES";
    public static final String INSTAGRAM_COOKIES = "INSTAGRAM_COOKIES";
    public static final String YOUTUBE_COOKIES = "YOUTUBE_COOKIES";
    public static final String MIXCLOUD_COOKIES = "MIXCLOUD_COOKIES";
    public static final String TIKTOK_COOKIES = "TIKTOK_COOKIES";
    public static final String REDDIT_COOKIES = "REDDIT_COOKIES";
    public static final String SPLASH_ADS_TIME = "SPLASH_ADS_TIME"; // 开屏广告的时间戳

    public static final String AUTO_POP_PARSE = "AUTO_POP_PARSE";

    public static final String NOT_AUTO_POP_PARSE = "NOT_AUTO_POP_PARSE";

    public static final String IS_FIRST_NIGHT_MODE = "IS_FIRST_NIGHT_MODE";

    public static final String SETTING_QUALITY_TIP = "SETTING_QUALITY_TIP";
    public static final String SETTING_QUALITY_TIP2 = "SETTING_QUALITY_TIP2";
    public static final String CURRENT_PLAY = "CURRENT_PLAY";
    public static final String DOWNLOAD_WARNING = "DOWNLOAD_WARNING";
    public static final String NOT_DOWNLOAD_NOTIFY = "NOT_DOWNLOAD_NOTIFY";
    public static final String SPEED_UP = "SPEED_UP";
    public static final String DOWNLOAD_NUM = "DOWNLOAD_NUM";
    public static final String PLAY_MODE = "PLAY_MODE";
    public static final String APP_EXIT = "APP_EXIT";
    public static final String ISDOWNLOADLIMICHANGE = "ISDOWNLOADLIMICHANGE";
    public static final String LIBRARY_TAB_TIME = "LIBRARY_TAB_TIME";

    public static final String REMEMBER_PASSWORD = "REMEMBER_PASSWORD";
    public static final String NO_REMEMBER_PASSWORD = "NO_REMEMBER_PASSWORD";
    public static final String LIVE_END="LIVE_END";
    public static final String FREE_TRY_FIRST_TIME = "FREE_TRY_FIRST_TIME";
    public static final String FREE_TRY_CURRENT_TIME = "FREE_TRY_CURRENT_TIME";
    public static final String HOME_SEARCH_GUARD="HOME_SEARCH_GUARD";

    public static final String DEFAULT_QUALITY = "DEFAULT_QUALITY";

    /**
     * commit() writes to disk synchronously on the calling thread and returns a success flag that
     * is discarded here, so a failed write goes unnoticed.
     */
    public static void setIsContactFirst(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SharedPreferencesUtils.ISCONTACTFIRST, value);
        editor.commit();
    }

    /**
     * A missing key reads as true, so a fresh install or cleared data reports true until
     * setIsContactFirst(context, false) is called; after that it reads false.
     */
    public static boolean getIsContactFirst(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        return sp.getBoolean(SharedPreferencesUtils.ISCONTACTFIRST, true);
    }

    /**
     * Same synchronous commit pattern as setIsContactFirst, on the ISSHOWDOWNLOAD key.
     */
    public static void setIsShowDownload(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SharedPreferencesUtils.ISSHOWDOWNLOAD, value);
        editor.commit();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean getIsShowDownload(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        return sp.getBoolean(SharedPreferencesUtils.ISSHOWDOWNLOAD, true);
    }

    /**
     * Writes ISFIRSTUSE with a blocking commit; the returned success flag is ignored.
     */
    public static void setIsFirstUse(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SharedPreferencesUtils.ISFIRSTUSE, value);
        editor.commit();
    }

    /**
     * Defaults to true, so the first read on a new install is true until a caller stores false.
     */
    public static boolean getIsFirstUse(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        return sp.getBoolean(SharedPreferencesUtils.ISFIRSTUSE, true);
    }

    /**
     * Stores under ISSHOWDIALOG, not a key named after the method, so getIsFirstDialog is the only
     * shown reader of this value.
     */
    public static void setIsFirstDialog(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SharedPreferencesUtils.ISSHOWDIALOG, value);
        editor.commit();
    }

    /**
     * Defaults to true when ISSHOWDIALOG is unset. If that key was written with another type, for
     * example through setKey, getBoolean throws ClassCastException.
     */
    public static boolean getIsFirstDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        return sp.getBoolean(SharedPreferencesUtils.ISSHOWDIALOG, true);
    }

    /**
     * The context parameter is not used; the file is opened through the application object, so a
     * short-lived Context passed here is never held.
     */
    public static void setKey(Context context, String key, String value) {
        SharedPreferences sp = LinkApplication.getApplication().getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns an empty string when the key is absent, so callers cannot tell a missing value from
     * a stored empty one. A key holding a long or boolean makes getString throw
     * ClassCastException.
     */
    public static String getKey(Context context, String key) {
        SharedPreferences sp = LinkApplication.getApplication().getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Same blocking commit pattern, on the IS_FIRST_NIGHT_MODE key.
     */
    public static void setIsFirstNightMode(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SharedPreferencesUtils.IS_FIRST_NIGHT_MODE, value);
        editor.commit();
    }

    /**
     * Defaults to true when IS_FIRST_NIGHT_MODE has never been stored.
     */
    public static boolean getIsFirstNightMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        return sp.getBoolean(SharedPreferencesUtils.IS_FIRST_NIGHT_MODE, true);
    }

    /**
     * Ignores context like setKey. Storing a long under a key that getKey later reads makes
     * getString throw, so long and string keys must not overlap.
     */
    public static void setLongKey(Context context, String key, long value) {
        SharedPreferences sp = LinkApplication.getApplication().getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Returns 0 when the key is absent, which is indistinguishable from a stored 0; reading a key
     * saved as a string through setKey throws ClassCastException.
     */
    public static long getLongKey(Context context, String key) {
        SharedPreferences sp = LinkApplication.getApplication().getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }
}
