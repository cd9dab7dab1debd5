/*
 * Drives the MusicPlayerList singleton on Robolectric's shadow MediaPlayer. Every lifecycle and
 * insert callback is recorded as a string in calls, so each test can assert the exact order of
 * events. The setup re-runs init, gives the player a three-track queue and attaches the recording
 * Service. Playback starts asynchronously, so tests idle the main looper before they check state.
 */
package com.belritra.anyukit.music.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.belritra.anyukit.AppTestCase;
import com.belritra.anyukit.LinkApplication;
import com.belritra.anyukit.music.MusicContent;
import com.belritra.anyukit.music.MusicNotification;
import com.belritra.anyukit.music.player.status.PlayInsertListener;
import com.belritra.anyukit.music.player.status.PlayLifeCycle;
import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicPlayerListTest extends AppTestCase {
    private final List<String> calls = new ArrayList<>();
    private MusicPlayerList player;

    /** What the player tells the music service. */
    private class Service implements PlayLifeCycle, PlayInsertListener {
        public void lifePlay(int position, int duration) { calls.add("play " + duration); }
        public void lifePause() { calls.add("pause"); }
        /**
         * Reads the current track when the callback runs, so the recorded id shows which track was
         * current when preparing began.
         */
        public void lifePrepare() { calls.add("prepare " + player.getCurrentMusic().getFileId()); }
        public void lifeError(Exception e) { calls.add("error"); }
        public void lifeReset() { calls.add("reset"); }
        public void lifeCancelAll() { calls.add("cancel all"); }
        public void lifeInit(int length) { calls.add("init " + length); }
        /**
         * Records the file ids of the whole queue the player passes, which shows where the
         * inserted track landed.
         */
        public void onPlayInsert(long id, List playList) {
            List<Integer> files = new ArrayList<>();
            for (Object item : playList) {
                files.add(((MusicContent.MusicItem) item).getFileId());
            }
            calls.add("insert after " + id + " " + files);
        }
    }

    /**
     * File id n gets id 10n and path /music/n.wav, so the file id alone identifies a track in
     * assertions.
     */
    private static MusicContent.MusicItem track(int fileId) {
        return new MusicContent.MusicItem(fileId * 10L, fileId, null, "track " + fileId, "", "0:03",
                "/music/" + fileId + ".wav", null, "", null, 1, "wav", 0, null);
    }

    @Before
    public void startPlayer() {
        // Every data source reports 3000 ms. That is the number in the init and play entries, and
        // the time the end-of-track test waits out.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicPlayerList.init();
        player = MusicPlayerList.getPlayer();
        player.setPlayList(new ArrayList<>(Arrays.asList(track(1), track(2), track(3))));
        player.setContext(LinkApplication.getApplication());
        Service service = new Service();
        player.setLifeCycle(service);
        player.setPlayInsertListener(service);
    }

    private int current() {
        return player.getCurrentMusic().getFileId();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playingReportsItsLifeAndKeepsTheCurrentTrack() {
        player.playCurrent();
        idle();
        assertTrue(player.isPlaying());
        // The order is prepare, then init with the duration, then play. The current track is also
        // saved as JSON under CURRENT_PLAY.
        assertEquals(Arrays.asList("prepare 1", "init 3000", "play 3000"), calls);
        assertEquals(1, new Gson().fromJson(SharedPreferencesUtils.getKey(null, SharedPreferencesUtils.CURRENT_PLAY),
                MusicContent.MusicItem.class).getFileId());

        player.renameMusic(1, "track 1", "renamed");
        assertTrue(SharedPreferencesUtils.getKey(null, SharedPreferencesUtils.CURRENT_PLAY).contains("renamed"));
        player.pause();
        player.restart();
        player.stopAll();
        // The first three entries come from playCurrent, so entries 3 to 5 belong to pause,
        // restart and stopAll, in that order.
        assertEquals(Arrays.asList("pause", "play 3000", "cancel all"), calls.subList(3, 6));
        assertFalse(player.isPlaying());

        // A new queue finds the kept track again.
        player.setPlayList(new ArrayList<>(Arrays.asList(track(3), track(1))));
        // Index 0 of the new list is track 3. Getting 1 shows the current track is found again by
        // its identity, not by its old position.
        assertEquals(1, current());
    }

    @Test
    public void singleStopsAtTheEndRepeatWrapsAround() {
        player.playCurrent();
        idle();
        // 3100 ms passes the 3000 ms duration, so completion moves to track 2 without any call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, current());
        player.playNext();
        idle();
        // At the last track, another next leaves track 3 current and pauses. Three previous steps
        // stop at track 1 and go no further.
        player.playNext();
        assertEquals(3, current());
        assertFalse(player.isPlaying());
        assertEquals("pause", calls.get(calls.size() - 1));
        player.playPrevious();
        player.playPrevious();
        player.playPrevious();
        assertEquals(1, current());

        player.setMode(MusicPlayerList.Mode.MODE_REPEAT);
        // In repeat mode, previous from the first track wraps to the last, and next from the last
        // wraps to the first.
        player.playPrevious();
        assertEquals(3, current());
        player.playNext();
        assertEquals(1, current());
        // Running init again still reports repeat mode.
        MusicPlayerList.init();
        assertEquals(MusicPlayerList.Mode.MODE_REPEAT, MusicPlayerList.getPlayer().getMode());
    }

    @Test
    public void randomNeverPicksTheSameTrackTwice() {
        player.setMode(MusicPlayerList.Mode.MODE_RANDOM);
        player.playCurrent();
        // Forty steps in random mode over three tracks; each step must land on a different track
        // from the one before.
        for (int i = 0; i < 40; i++) {
            int before = current();
            player.playNext();
            assertNotEquals(before, current());
        }
    }

    @Test
    public void insertsGoAfterTheCurrentTrack() {
        player.playCurrent();
        idle();
        calls.clear();
        // Each insert goes right after the current track 1. Adding track 3, which is already
        // queued, moves it there instead of adding a second copy. Both reports carry -1 as the id.
        player.addMusic(track(4), false);
        player.addMusic(track(3), false);
        assertEquals(Arrays.asList("insert after -1 [1, 4, 2, 3]", "insert after -1 [1, 3, 4, 2]"), calls);
        assertEquals(1, current());
        // With true, the added track becomes current and starts playing.
        player.addMusic(track(2), true);
        idle();
        assertEquals(2, current());
        assertTrue(player.isPlaying());
    }

    @Test
    public void removingTheCurrentTrackStopsItOrPlaysOn() {
        player.playCurrent();
        idle();
        // Removing the playing track moves to the next track and keeps playing.
        player.removeMusic(1, false, true);
        idle();
        assertEquals(2, current());
        assertTrue(player.isPlaying());

        // With true as the second argument, removing the current track stops playback, and track 3
        // still becomes current.
        player.removeMusic(2, true, true);
        assertFalse(player.isPlaying());
        assertEquals(3, current());
        // The other overload removes the last track. Each of the three removals reports reset
        // once.
        player.removeMusic(false, 3, true);
        assertEquals(0, player.getPlayList().size());
        assertEquals(3, Collections.frequency(calls, "reset"));
    }

    @Test
    public void notificationButtonsCarryTheirCodes() {
        Context context = LinkApplication.getApplication();
        // Posts the notification and reads back its four action intents. They carry the type codes
        // in order, and the second uses the PLAY action.
        MusicNotification.getMusicNotification(context).updateMusicNotification("song", true, context, false, null, null);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("song", notification.extras.getString(Notification.EXTRA_TITLE));
        int[] codes = new int[4];
        for (int i = 0; i < 4; i++) {
            codes[i] = shadowOf(notification.actions[i].actionIntent).getSavedIntent().getIntExtra("type", -1);
        }
        assertEquals("[30001, 30002, 30003, 30004]", Arrays.toString(codes));
        assertEquals("com.belritra.anyukit.musicnotificaion.To.PLAY",
                shadowOf(notification.actions[1].actionIntent).getSavedIntent().getAction());
    }
}
