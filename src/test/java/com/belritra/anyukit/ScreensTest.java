/*
 * Drives three screens under Robolectric: the login web page, the IntentHelper calls that open
 * other pages, and file search feeding the music player. Each test first runs startApp from
 * AppTestCase, so the main activity exists before the screen under test is built. The last test
 * also seeds library rows with addFile and uses waitFor to hold until background playback reaches
 * the state it checks.
 */
package com.belritra.anyukit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritra.anyukit.music.player.MusicPlayerActivity;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.belritra.anyukit.router.IntentHelper;
import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.belritra.anyukit.view.browser.ItemLoginDiscoverActivity;
import com.belritra.anyukit.view.search.SearchFileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestCase {

    @Test
    public void loginPageKeepsTheSiteCookiesAndCloses() {
        MainActivity main = startApp();
        String url = "https://m.youtube.com/";
        // The login screen gets the url and auto-close extras, and is expected to load that url
        // straight away in its WebView.
        ItemLoginDiscoverActivity login = Robolectric.buildActivity(ItemLoginDiscoverActivity.class,
                new Intent().putExtra("url_extra", url).putExtra("EXTRA_FLAG_AUTO_CLOSE", true)).setup().get();
        // The WebView is taken as the first child of android.R.id.content, so this lookup only
        // works while the screen places it there first.
        WebView webView = (WebView) ((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Robolectric loads no real page, so a cookie is set for the url and onPageFinished is
        // called by hand. The expected result is that the cookie string is stored under
        // YOUTUBE_COOKIES, isNotifyItemLogin is raised on the main activity, and the screen
        // finishes itself.
        CookieManager.getInstance().setCookie(url, "SAPISID=s1");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals("SAPISID=s1", SharedPreferencesUtils.getKey(login, "YOUTUBE_COOKIES"));
        assertTrue(main.isNotifyItemLogin);
        assertTrue(login.isFinishing());
    }

    /**
     * getNextStartedActivity pops the oldest recorded start, so each check must follow its own
     * IntentHelper call in the same order.
     */
    @Test
    public void intentHelperOpensEachPage() {
        Activity activity = startApp();
        File video = new File(activity.getExternalFilesDir(null), "clip.mp4");
        IntentHelper.playVideoPath(activity, video.getAbsolutePath(), "clip", "", 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        // A file under getExternalFilesDir(null) comes back as a content uri from the app's file
        // provider under the downloads segment, with the read grant flag set so the viewing app
        // can open it.
        assertEquals("content://com.belritra.anyukit.fileprovider/downloads/clip.mp4", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The feedback mail is expected to carry the 403 code in its subject and the page url in
        // its body.
        IntentHelper.toFeedback(activity, 0, 403, "https://site/v");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("mailto:"), intent.getData());
        assertTrue(intent.getStringExtra(Intent.EXTRA_SUBJECT).contains("403"));
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("https://site/v"));

        // The help and price pages are expected to open with their url as the intent data.
        IntentHelper.toHelpCenter(activity, "http://localhost:8080/help", "Help");
        assertEquals("http://localhost:8080/help", shadowOf(activity).getNextStartedActivity().getDataString());
        IntentHelper.toPriceSchema(activity, "http://localhost:8080/price", "", "", 2);
        assertEquals("http://localhost:8080/price", shadowOf(activity).getNextStartedActivity().getDataString());
        IntentHelper.showMusicPlayer(activity);
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        IntentHelper.toSearchFile(activity);
        assertEquals(SearchFileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFindsFilesAndThePlayerScreenDrivesTheMusic() throws Exception {
        // Every data source gets a 60000 ms duration and no preparation delay, so the shadow
        // MediaPlayer can play without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Only one of the two names contains "song", so the search below should list exactly one
        // result.
        addFile(1, "Morning song", "mp3", "/song.mp3");
        addFile(2, "Evening clip", "mp4", "/clip.mp4");
        startApp();
        SearchFileActivity search = Robolectric.buildActivity(SearchFileActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("song");
        ListView list = search.findViewById(R.id.search_list);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the single result starts playback in the PlayerServicePlus singleton, which the
        // test then waits on.
        list.performItemClick(null, 0, 0);
        waitFor(() -> PlayerServicePlus.Instance().isPlaying());

        // The player screen opens after playback has begun, and the test waits until its title
        // shows the current track.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        waitFor(() -> "Morning song".equals(((TextView) player.findViewById(R.id.player_title)).getText().toString()));
        assertEquals(187000, ((SeekBar) player.findViewById(R.id.player_seek)).getMax());
        // Because music is playing, one click on play pauses it and relabels the button with the
        // play string; one click on repeat shows repeat_on.
        player.findViewById(R.id.player_play).performClick();
        assertTrue(!PlayerServicePlus.Instance().isPlaying());
        assertEquals(player.getString(R.string.play), ((TextView) player.findViewById(R.id.player_play)).getText().toString());
        player.findViewById(R.id.player_repeat).performClick();
        assertEquals(player.getString(R.string.repeat_on), ((TextView) player.findViewById(R.id.player_repeat)).getText().toString());
    }
}
