/*
 * Sends named analytics events to two backends at once, Umeng's MobclickAgent and Firebase
 * Analytics, and holds the catalogue of event names the app reports. init must run first to create
 * the shared FirebaseAnalytics instance; until then fireBaseLogEvent returns without sending
 * anything, while dataTrace still reaches MobclickAgent. dataTrace is the main entry point: it
 * forwards the optional parameter map to MobclickAgent, then hands the same name and map to
 * fireBaseLogEvent. Event names are fixed constants, prefixes joined to a suffix by
 * getAppendDataTrace, or format patterns filled in by formatDataTrace, which reports through the
 * application context.
 */
package com.belritra.anyukit.config;

import android.content.Context;
import android.os.Bundle;

import com.belritra.anyukit.LinkApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kcode.lib.log.L;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Every member is static, so the class is never instantiated and the single Firebase field below
 * is shared by every caller in the process.
 */
public class DataTrace {
    /**
     * Null until init runs; fireBaseLogEvent checks it on each call and drops the Firebase half of
     * an event while it is null.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Creates the instance on the first call and returns that same instance afterwards; the
     * Context given to any later call is not used.
     */
    public static FirebaseAnalytics init(Context context) {
        // The unlocked check lets calls after the first skip the lock entirely, and the second
        // check inside the lock stops two threads that both saw null from each creating an
        // instance.
        if (mFirebaseAnalytics == null) {
            synchronized (DataTrace.class) {
                if (mFirebaseAnalytics == null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                }
            }
        }
        return mFirebaseAnalytics;
    }

    public static final String ONE_MONTH_CLICK_UPGRADE = "1month_click_upgrade";
    public static final String LIFETIME_1_CLICK_UPGRADE = "lifetime_1_click_upgrade";

    /**
     * Reports one event to both backends under the same name and parameters; the Firebase call
     * runs whichever MobclickAgent overload was chosen.
     */
    public static void dataTrace(Context context, String trackName, Map<String, String> params) {
        // MobclickAgent has one overload with attributes and one without, so a null map selects
        // the name-only call instead of being handed to the attribute overload.
        if (params != null) {
            MobclickAgent.onEvent(context, trackName, params);
        } else {
            MobclickAgent.onEvent(context, trackName);
        }
        fireBaseLogEvent(trackName, params);
        L.e("dataTrace", trackName + "," + "channel" + "-->");
    }

    /**
     * Callable on its own to report to Firebase only, without touching MobclickAgent.
     */
    public static void fireBaseLogEvent(String trackName, Map<String, String> params) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        if (params != null) {
            Bundle bundle = new Bundle();
            // Each map entry becomes a String value in the Bundle under the same key, so
            // {"source": "home"} becomes a Bundle holding source=home; map keys are unique, so no
            // Bundle entry is overwritten.
            for (String s : params.keySet()) {
                bundle.putString(s, params.get(s));
            }
            mFirebaseAnalytics.logEvent(trackName, bundle);
        } else {
            // With no parameters the event goes out with a null Bundle, which Firebase's logEvent
            // accepts as an event without parameters.
            mFirebaseAnalytics.logEvent(trackName, null);
        }
        L.e("fireBaseLogEvent", trackName + "," + "channel" + "-->");
    }

    /**
     * Plain concatenation with no separator added, so the underscore must already end the prefix:
     * DATA_TRACE_HOME with "dl" gives "home_dl". Java string concatenation turns a null argument
     * into the text "null".
     */
    public static String getAppendDataTrace(String pre, String sub) {
        return pre + sub;
    }

    //按格式生成事件名后上报
    public static void formatDataTrace(String format, Object arg, Map params) {
        // The single placeholder in format is filled with arg to get the event name:
        // DATA_TRACE_AD_BANNER_SHOW_FORMAT with "home" gives "ad_banner_home_show", and
        // DATA_TRACE_LIMIT_FREE_DL_SHOW_FORMAT with 3 gives "limit_free_dl_show3". A %d pattern
        // needs an integral arg such as Integer or Long; a String there makes String.format throw
        // IllegalFormatConversionException before anything is reported.
        String trackName = String.format(format, arg);
        // The application object supplies the Context, so callers need none. params is a raw Map
        // passed on unchecked, so it must hold only String keys and values, or the String casts in
        // fireBaseLogEvent's loop throw ClassCastException.
        dataTrace(LinkApplication.getApplication(), trackName, params);
    }


    /**
     * Prefixes ending in an underscore, so joining a suffix with getAppendDataTrace yields a
     * complete name, e.g. DATA_TRACE_SEARCH_RESULT with "pv" gives "search_result_pv".
     */
    public static final String DATA_TRACE_HOME = "home_";
    public static final String DATA_TRACE_SEARCH_RESULT = "search_result_";
    public static final String DATA_TRACE_SEARCH_MIDDLE = "search_mid_";
    public static final String DATA_TRACE_LIBRARY = "library_";

    public static final String DATA_TRACE_LIMIT = "limit_";
    /**
     * Derived from DATA_TRACE_LIMIT, so its value is "limit_end_"; changing DATA_TRACE_LIMIT
     * renames this and every other name built from it below.
     */
    public static final String DATA_TRACE_LIMIT_END = DATA_TRACE_LIMIT + "end_";
    public static final String DATA_TRACE_BUY = "buy_";
    /**
     * Unlike its neighbours this holds a %s placeholder, so it yields a name through
     * formatDataTrace: with "share" it gives "me_share".
     */
    public static final String DATA_TRACE_ME = "me_%s";
    public static final String DATA_TRACE_DOWNLOAD = "download_";
    public static final String DATA_TRACE_OPEN_TRIAL = "open_trial_";
    public static final String DATA_TRACE_OPEN_END = "open_end_";

    public static final String DATA_TRACE_EXIT_POP = "exit_pop_";
    public static final String DATA_TRACE_BANNER = "banner_";
    public static final String DATA_TRACE_PLAYLIST = "playlist_";
    public static final String DATA_TRACE_SINGLE_DOWNLOAD = "single_download_";
    public static final String DATA_TRACE_MORE_SITES = "more_sites_";

    public static final String PASTE_URL_AUDIO_LANGUAGE_CLICK = "paste_url_audio_language_click";
    public static final String SEARCH_FORMATMORE_AUDIO_LANGUAGE_CLICK = "search_formatmore_audio_language_click";
    public static final String BROWSE_AUDIO_LANGUAGE_CLICK = "browse_audio_language_click";
    public static final String LIBRARY_SETTING_AUDIO_LANGUAGE_CLICK = "library_setting_audio_language_click";
    public static final String ME_SETTINGS_AUDIO_LANGUAGE_CLICK = "me_settings_audio_language_click";
    public static final String ME_SETTINGS_COLOR_CLICK = "me_settings_color_click";

    /**
     * Lower-case tier prefixes; appending "0_show" to LIMIT_GENERAL_DL_ produces exactly the text
     * of LIMIT_GENERAL_DL_0_SHOW below.
     */
    public static final String LIMIT_GENERAL_DL_ = "limit_general_dl_";
    public static final String LIMIT_HQ_DL_ = "limit_hq_dl_";
    public static final String LIMIT_HD_DL_ = "limit_hd_dl_";

    //General下载失败停在数字0(当General数量消耗完后，停留的数字就是0)
    public static final String LIMIT_GENERAL_DL_0_SHOW = "limit_general_dl_0_show";

    //HQ下载失败停在数字0(当HQ数量消耗完后，停留的数字就是0)
    public static final String LIMIT_HQ_DL_0_SHOW = "LIMIT_HQ_DL_0_SHOW";
    //HD下载失败停在数字0(当HD数量消耗完后，停留的数字就是0)
    public static final String LIMIT_HD_DL_0_SHOW = "LIMIT_HD_DL_0_SHOW";

    public static final String CLICK_TRIAL = "click_trial";

    public static final String DATA_TRACE_UPGRADE_TO_PRO = "upgrade_to_pro";

    public static final String CLICK_CLOSE = "click_close";
    public static final String CLICK_BUY = "click_buy";
    public static final String CLICK_LOGIN = "click_login";
    public static final String COMPLETE_OPEN = "complete_open";
    public static final String COMPLETE_PLAY = "complete_play";
    public static final String AD_FREE_SHOW = "ad_free_show";


    /**
     * The %d sits at the end of this base pattern and the two derived patterns append after it, so
     * one integer arg lands before the suffix: with 2 the upgrade pattern gives
     * "limit_free_dl_show2_upgrade" and the watch-ads pattern "limit_free_dl_show2_watch_ads".
     */
    public static final String DATA_TRACE_LIMIT_FREE_DL_SHOW_FORMAT = DATA_TRACE_LIMIT + "free_dl_show%d";
    public static final String DATA_TRACE_LIMIT_FREE_DL_SHOW_UPGRADE_FORMAT = DATA_TRACE_LIMIT_FREE_DL_SHOW_FORMAT + "_upgrade";
    public static final String DATA_TRACE_LIMIT_FREE_DL_SHOW_WATCH_ADS_FORMAT = DATA_TRACE_LIMIT_FREE_DL_SHOW_FORMAT + "_watch_ads";
    /**
     * Fixed names sharing the DATA_TRACE_LIMIT prefix; they contain no placeholder and can go
     * straight to dataTrace.
     */
    public static final String DATA_TRACE_LIMIT_FREE_DL_RUNOUT_SHOW = DATA_TRACE_LIMIT + "free_dl_runout_show";
    public static final String DATA_TRACE_LIMIT_FREE_DL_RUNOUT_UPGRADE = DATA_TRACE_LIMIT + "free_dl_runout_upgrade";
    public static final String DATA_TRACE_LIMIT_OPEN_APP_SHOW = DATA_TRACE_LIMIT + "open_app_show";
    public static final String DATA_TRACE_LIMIT_OPEN_APP_UPGRADE = DATA_TRACE_LIMIT + "open_app_upgrade";
    public static final String SET_LANGUAGE = "set_language";

    public static final String HOME_DL = "home_dl";//首页-点击加号下载
    public static final String SEARCH_RESULT_DL = "search_result_dl";//搜索结果页-点击下载按钮
    public static final String LIBRARY_NO_FILES_HOW_TO_DL = "library_no_files_how_to_dl";//library页面点击how to use下载页面
    public static final String POPUP_DOWNLOAD_QUERY = "popup_download_query";
    public static final String HOME_POP_SHOW = "home_pop_show";
    public static final String HOME_POP_CLICK = "home_pop_click";
    public static final String PASTE_URL_POPUP = "paste_url_popup";
    public static final String WATCH_ADS_CLICK = "watch_ads_click";

    public static final String SPEEDUP_OPEN = "speedup_open";
    public static final String SPEEDUP_SHOW = "speedup_show";
    public static final String SPEEDUP_CLICK = "speedup_click";
    public static final String SPEEDUP_CLOSE = "speedup_close";
    public static final String SEARCH_DL_BATCH_CHANNEL = "search_dl_batch_channel";//搜索结果页-批量下载channel
    public static final String SEARCH_DL_BATCH_PLAYLIST = "search_dl_batch_playlist";//搜索结果页-批量下载playlist
    public static final String PLAYER_NEW_PRODUCT_CLICK = "player_new_product_click";
    public static final String ME_SHARE_CLICK = "me_share_click";//me页面-分享
    public static final String ME_COPY_CLICK = "me_copy_click";//me页面-点击复制链接
    public static final String ME_OTHER_APPS_CLICK = "me_other_apps_click";//me页面-更多应用
    public static final String OTHER_SHARE_CLICK = "other_share_click";//更多其他应用中分享弹框
    public static final String OTHER_COPY_CLICK = "other_copy_click";//更多其他应用中复制链接
    public static final String LIBRARY_VIDEO_PRODUCT_CLICK = "library_video_product_click";//library,点击视频，视频产品点击次数
    public static final String LIBRARY_MUSIC_PRODUCT_CLICK = "library_music_product_click";//library,点击音频，音频产品点击次数
    public static final String LIBRARY_FILESMORE_PRODUCT_CLICK = "library_filesmore_product_click";//library,点击files更多选项，产品点击次数
    public static final String LIBRARY_FILESMORE_SET_RINGTONE = "library_filesmore_set_ringtone";//library,点击files选项卡中set ringtone
    public static final String LIBRARY_SETTING_PRODUCT_CLICK = "library_setting_product_click";//library,点击settings，产品点击次数
    public static final String LIBRARY_DL_SETTING = "library_dl_setting";//library,下载设置页点击restore defaults 设置按钮
    public static final String LIBRARY_NO_FILES_FEEDBACK = "library_no_files_feedback";//library,feedback按钮
    public static final String LIBRARY_DOWNLOADING_PRODUCT_CLICK = "library_downloading_product_click";//library,点击downloading产品点击次数
    public static final String LIBRARY_DOWNLOADED_PRODUCT_CLICK = "library_downloaded_product_click";//library,点击DOWNLOADED产品点击次数
    public static final String RESOURCE_PACK_SHOW = "resource_pack_show";//资源包弹框出现
    public static final String RESOURCE_PACK_CLICK_DOWNLOAD = "resource_pack_click_download";//点击下载资源包
    public static final String RESOURCE_PACK_CLICK_EXPLORE = "resource_pack_click_explore";//点击浏览资源包
    public static final String RESOURCE_PACK_LOAD = "resource_pack_load";//index加载个数
    public static final String RESOURCE_PACK_LOAD_SUCCESS = "resource_pack_load_success";//index加载资源成功个数

    public static final String HOME_ADD_TO_PLAYLIST = "home_add_to_playlist";//首页-点击加到播放列表
    public static final String BANNER_CLICK = "banner_click";
    public static final String BANNER_CLICK_UPGRADE = "banner_click_upgrade";
    public static final String HOME_BANNER_CLICK = "home_banner_click";
    public static final String HOME_BANNER_CLICK_UPGRADE = "home_banner_click_upgrade";
    public static final String LIBRARY_BANNER_CLICK = "library_banner_click";
    public static final String LIBRARY_BANNER_CLICK_UPGRADE = "library_banner_click_upgrade";


    public static final String PLAYER_SHUFFLE_CLICK = "player_shuffle_click";//播放页-shuffle
    public static final String PLAYER_REPEAT_CLICK = "player_repeat_click";//播放页-repeat
    public static final String PLAYER_SHARE_CLICK = "player_share_click";//播放页-share
    public static final String PLAYER_SHARE_CLICK2 = "player_share_click2";

    public static final String HOME_PLAY_ALL = "home_play_all";//我的-播放全部
    public static final String HOME_SINGLE_PALY = "home_single_paly";//我的-播放单个
    public static final String HOME_MUSIC_WORDS = "home_music_words";

    public static final String PLAYLIST_ACTIVITY_SHOW = "playlist_activity_show";//音乐列表活动展示
    public static final String PLAYLIST_ACTIVITY_CLICK_UPGRADE = "playlist_activity_click_upgrade";
    public static final String PLAYLIST_ACTIVITY_CLICK = "playlist_activity_click";

    public static final String HOME_MORE_CLICK = "home_more_click";
    public static final String HOME_MORE_SITES_CLICK = "home_more_sites_click";

    public static final String HOME_FEEDBACK = "home_feedback";

    public static final String RENAME_BF_DOWNLOAD = "rename_bf_download";//下载前重命名

    public static final String HOME_ACTIVITY_SHOW = "home_activity_show";//home活动展示
    public static final String HOME_ACTIVITY_CLICK = "home_activity_click";
    public static final String HOME_ACTIVITY_CLICK_UPGRADE = "home_activity_click_upgrade";
    public static final String HOME_NEW_PRODUCT_CLICK = "home_new_product_click";
    public static final String BUY_NOW = "buy_now";//首页下面 buy now按钮

    /**
     * Bare names without a trailing underscore, usable as a suffix or a format arg:
     * formatDataTrace(DATA_TRACE_AD_INTERSTITIAL_SHOW_FORMAT, SEARCH_RESULT, null) gives
     * "ad_interstitial_search_result_show".
     */
    public static final String HOME = "home";
    public static final String SEARCH = "search";
    public static final String SEARCH_RESULT = "search_result";
    public static final String LIBRARY = "library";
    public static final String DOWNLOAD_OPTION = "download_option";
    public static final String FREE_DL_SHOW = "free_dl_show";
    public static final String OPEN_APP = "open_app";

    /**
     * Each pattern has one %s slot in the middle, filled by formatDataTrace; %s accepts any
     * object, so a number also works, e.g. 5 with the banner click pattern gives
     * "ad_banner_5_click".
     */
    public static final String DATA_TRACE_AD_INTERSTITIAL_SHOW_FORMAT = "ad_interstitial_%s_show";
    public static final String DATA_TRACE_AD_INTERSTITIAL_CLOSE_FORMAT = "ad_interstitial_%s_close";
    public static final String DATA_TRACE_AD_BANNER_SHOW_FORMAT = "ad_banner_%s_show";
    public static final String DATA_TRACE_AD_BANNER_CLICK_FORMAT = "ad_banner_%s_click";
    public static final String SEARCH_MID_PV = "search_mid_pv";
    public static final String SEARCH_MID_BANNER_CLICK = "search_mid_banner_click";
    public static final String SEARCH_MID_BANNER_CLICK_UPGRADE = "search_mid_banner_click_upgrade";

    public static final String SEARCH_RESULT_PV = "search_result_pv";
    public static final String SEARCH_RESULT_BANNER_UPGRADE = "search_result_banner_click_upgrade";
    public static final String SEARCH_RESULT_VIDEO_PLAY = "search_result_video_play";
    public static final String SEARCH_RESULT_SINGLE_PLAY = "search_result_single_play";//播放单个单曲
    public static final String SEARCH_RESULT_BATCH_DOWNLOAD_CLICK = "search_result_batch_download_click"; //点击搜索结果页-点击批量下载按钮
    public static final String SEARCH_RESULT_MORE_CLICK = "search_result_more_click";//点击搜索结果页-点击下载更多按钮
    public static final String SEARCH_RESULT_PLAY_ALL = "search_result_play_all";
    public static final String SEARCH_RESULT_BANNER_CLICK = "search_result_banner_click";
    public static final String SEARCH_RESULT_ADD_TO_PLAYLIST = "search_result_add_to_playlist";//点击搜索结果页-点击加到播放列表
    public static final String SEARCH_RESULT_FILTER = "search_result_filter";
    public static final String SEARCH_RESULT_VIDEOS = "search_result_videos";
    public static final String SEARCH_RESULT_SHORTS = "search_result_shorts";
    public static final String SEARCH_WORD = "search_word";
    public static final String SEARCH_RESULT_BATCH_DOWNLOAD = "search_result_batch_download";
    public static final String SEARCH_RESULT_YT_MUSIC = "search_result_yt_music";
    public static final String REMOVE_ADS_CLICK = "remove_ads_click";
    public static final String SEARCH_DL_ONE_CLICK_DOWNLOAD = "search_dl_one_click_download";//点击搜索结果页-点击下载
    public static final String SEARCH_DL_MORE_FORMAT = "search_dl_more_format";//点击搜索结果页-点击下载后的更多转码选项
    public static final String SEARCH_DL_BATCH_UPGRADE = "search_dl_batch_upgrade";//激活批量下载
    public static final String SEARCH_DL_BATCH_SHOW = "search_dl_batch_show"; //搜索结果页-批量下载
    public static final String SEARCH_DL_BATCH_DOWNLOAD = "search_dl_batch_download"; //搜索结果页-批量下载
    /**
     * The 150 is only text in the event name; nothing in this class counts or limits a batch.
     */
    public static final String SEARCH_BATCH_DOWNLOADS_EXCEED_150 = "search_batch_downloads_exceed_150";
    public static final String POPUP_DOWNLOAD_QUERY_CLIPS = "popup_download_query_clips"; //下载更多弹框查询之后
    public static final String POPUP_DOWNLOAD_QUERY_PLAYLISTS = "popup_download_query_playlists"; //下载更多弹框查询之后

    //=======================新版埋点=======================
    public static final String POPUP_URL_DETECT_SHOW = "popup_url_detect_show";//url识别弹框（移动到剪切板）
    public static final String POPUP_URL_DETECT_CLICK = "popup_url_detect_click";//url弹框点击（下载或关闭）


    public static final String ME_ACTIVITY_CLICK = "me_activity_click";
    public static final String ME_ACTIVITY_CLICK_UPGRADE = "me_activity_click_upgrade";
    public static final String ME_ACTIVITY_CLICK2 = "me_activity_click2";
    public static final String ME_ACTIVITY_CLICK_UPGRADE2 = "me_activity_click_upgrade2";
    public static final String ME_ACTIVITY_SHOW = "me_activity_show";
    public static final String ME_ACTIVITY_SHOW2 = "me_activity_show2";

    public static final String MORE_SITES = "more_sites";
    public static final String SITE = "site";
    public static final String AD_CLICK_LOGIN = "ad_click_login";
    public static final String AD_CLICK_UPGRADE = "ad_click_upgrade";

    public static final String ADD_TO_PLAYLIST_OFFLINE = "add_to_playlist_offline";//从离线资源页添加至播放列表
    public static final String ADD_TO_PLAYLIST_ONLINE = "add_to_playlist_online";//从在线资源页添加至播放列表
    public static final String PL_PLAYALL = "pl_playall";//播放列表页点击playall

    /**
     * The 3 is likewise fixed text in the name, not a count this class checks.
     */
    public static final String LIMIT_3_TIMES_SHOW = "limit_3_times_show";
    public static final String LIMIT_3_TIMES_CLICK = "limit_3_times_click";
    public static final String LIMIT_3_TIMES_CLICK_UPGRADE = "limit_3_times_click_upgrade";

    //new limit
    public static final String LIMIT_HQ_SHOW = "limit_HQ_show";
    /**
     * These values keep upper-case HQ and HD; names reach both backends exactly as written, so
     * they are counted apart from the lower-case names built from LIMIT_HQ_DL_ and LIMIT_HD_DL_.
     */
    public static final String LIMIT_HQ_CLICK = "limit_HQ_click";
    public static final String LIMIT_HQ_CLICK_UPGRADE = "limit_HQ_click_upgrade";
    public static final String LIMIT_HD_SHOW = "limit_HD_show";
    public static final String LIMIT_HD_CLICK = "limit_HD_click";
    public static final String LIMIT_HD_CLICK_UPGRADE = "limit_HD_click_upgrade";
    public static final String LIMIT_DURATION_SHOW = "limit_duration_show";
    public static final String LIMIT_DURATION_CLICK = "limit_duration_click";
    public static final String LIMIT_DURATION_CLICK_UPGRADE = "limit_duration_click_upgrade";
    public static final String LIMIT_BATCH_DOWNLOAD_SHOW = "limit_batch_download_show";

    public static final String LIMIT_BATCH_DOWNLOAD_CLICK = "limit_batch_download_click";
    public static final String LIMIT_BATCH_DOWNLOAD_CLICK_UPGRADE = "limit_batch_download_click_upgrade";

    public static final String LIMIT_EXPIRED_SHOW = "limit_expired_show";

    /**
     * The constant names drop the _new suffix their values carry, so callers using
     * LIMIT_EXPIRED_CLICK report "limit_expired_click_new"; the same holds for OPEN_POP_CLICK and
     * OPEN_POP_CLICK_UPGRADE below.
     */
    public static final String LIMIT_EXPIRED_CLICK = "limit_expired_click_new";
    public static final String LIMIT_EXPIRED_CLICK_UPGRADE = "limit_expired_click_upgrade_new";

    public static final String LIMIT_ACTIVITY_SHOW = "limit_activity_show";
    public static final String LIMIT_ACTIVITY_CLICK = "limit_activity_click";
    public static final String LIMIT_ACTIVITY_CLICK_UPGRADE = "limit_activity_click_upgrade";

    public static final String OPEN_POP_SHOW = "open_pop_show";
    public static final String OPEN_POP_CLICK = "open_pop_click_new";
    public static final String OPEN_POP_CLICK_UPGRADE = "open_pop_click_upgrade_new";

    public static final String EXIT_POP_SHOW = "exit_pop_show";
    public static final String EXIT_POP_CLICK = "exit_pop_click";
    public static final String EXIT_POP_CLICK_UPGRADE = "exit_pop_click_upgrade";

    public static final String POP_SHOW = "pop_show";
    public static final String POP_CLICK = "pop_click";

    /**
     * Show and click names pair up by the digit they carry, which is fixed text rather than a
     * formatted value.
     */
    public static final String POP_UP1_SHOW = "pop_up1_show";
    public static final String UPGRADE1_CLICK = "upgrade1_click";
    public static final String POP_UP2_SHOW = "pop_up2_show";
    public static final String UPGRADE2_CLICK = "upgrade2_click";
    public static final String POP_UP3_SHOW = "pop_up3_show";
    public static final String UPGRADE3_CLICK = "upgrade3_click";
    /**
     * These spell out what joining CLICK_LOGIN, CLICK_BUY or CLICK_CLOSE to DATA_TRACE_LIMIT_END
     * would give, e.g. DATA_TRACE_LIMIT_END with CLICK_BUY yields "limit_end_click_buy".
     */
    public static final String LIMIT_END_CLICK_LOGIN = "limit_end_click_login";
    public static final String LIMIT_END_CLICK_BUY = "limit_end_click_buy";
    public static final String LIMIT_END_CLICK_CLOSE = "limit_end_click_close";
    public static final String LIBRARY_POP_SHOW = "library_pop_show";
    public static final String LIBRARY_POP_CLICK = "library_pop_click";
    public static final String LIBRARY_POP_CLICK_UPGRADE = "library_pop_click_upgrade";

    /**
     * Equal to DATA_TRACE_LIMIT_END joined with "pop_show".
     */
    public static final String LIMIT_END_POP_SHOW = "limit_end_pop_show";

    public static final String URL_USER_LOGIN = "url_user_login";
    public static final String URL_CLICK = "url_click";

    /**
     * The trailing 2 keeps these apart from LIBRARY_POP_SHOW and LIBRARY_POP_CLICK, so each pair
     * is counted under its own name.
     */
    public static final String LIBRARY_POP_SHOW2 = "library_pop_show2";
    public static final String LIBRARY_POP_CLICK2 = "library_pop_click2";
}
