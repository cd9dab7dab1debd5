/*
 * Runs PlayerServicePlus inside the started app with a three-track playlist saved as playlist 1.
 * It checks how outside inputs steer playback: notification broadcasts, media buttons, the media
 * session callback, becoming noisy, audio focus and call state. Other tests cover mode cycling,
 * queue inserts and clearing mirrored into the saved playlist, and the time string parsers. The
 * files are saved before the app starts, so the service restores them as its queue.
 */
package com.belritra.anyukit.music.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.belritra.anyukit.AppTestCase;
import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.LinkApplication;
import com.belritra.anyukit.MainActivity;
import com.belritra.anyukit.R;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.music.MusicContent;
import com.belritra.anyukit.view.library.DownloadsView;
import com.belritra.anyukit.view.library.LibraryLayoutViewNeo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PlayerServicePlusTest extends AppTestCase {
    private final Context app = LinkApplication.getApplication();
    private PlayerServicePlus service;
    private int[] files;

    @Before
    public void startWithAPlaylist() {
        // 60000 ms per track keeps any track from ending during a test, so only the tested inputs
        // change the current track.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        DataBaseManager db = DataBaseManager.Instance(app);
        files = new int[]{addFile(1, "one", "mp3", "/one.mp3"), addFile(1, "two", "mp3", "/two.mp3"), addFile(1, "three", "mp3", "/three.mp3")};
        // addToPlaylist needs a listener; a mock takes the callbacks and ignores them.
        DataBaseManager.PlaylistListener ignore = org.mockito.Mockito.mock(DataBaseManager.PlaylistListener.class);
        for (int file : files) {
            db.addToPlaylist(file, 1, false, ignore);
        }
        MainActivity activity = startApp();
        // Requires exactly two bound service connections once the app has started, before the
        // service instance is taken.
        assertEquals(2, shadowOf(LinkApplication.getApplication()).getBoundServiceConnections().size());
        service = PlayerServicePlus.Instance();
    }

    private int current() {
        return service.getPlayList().getCurrentMusic().getFileId();
    }

    private void broadcast(Intent intent) {
        // setPackage makes the broadcast explicit to this app, and idling the main looper delivers
        // it before the caller asserts.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play() {
        // Resumes the current track. The assertion guards every test that needs playback running
        // first.
        service.restart();
        idle();
        assertTrue(service.isPlaying());
    }

    @Test
    public void playlistIsRestoredAndNotificationButtonsDriveIt() {
        assertEquals(3, service.getPlayList().getPlayList().size());
        assertEquals(files[0], current());
        play();
        // Each button has its own action and type code: 30003 moves to the next track, 30001 to
        // the previous one, 30002 toggles play and pause, and 30004 stops.
        broadcast(new Intent("com.belritra.anyukit.musicnotificaion.To.NEXT").putExtra("type", 30003));
        assertEquals(files[1], current());
        broadcast(new Intent("com.belritra.anyukit.musicnotificaion.To.PRE").putExtra("type", 30001));
        assertEquals(files[0], current());
        broadcast(new Intent("com.belritra.anyukit.musicnotificaion.To.PLAY").putExtra("type", 30002));
        assertFalse(service.isPlaying());
        broadcast(new Intent("com.belritra.anyukit.musicnotificaion.To.PLAY").putExtra("type", 30002));
        assertTrue(service.isPlaying());
        broadcast(new Intent("com.belritra.anyukit.musicnotificaion.To.STOP").putExtra("type", 30004));
        assertFalse(service.isPlaying());
    }

    private void key(int code) {
        // Sends only the ACTION_DOWN event of the key, inside a media-button broadcast.
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }

    @Test
    public void mediaButtonsAndSessionControlThePlayer() throws Exception {
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        idle();
        assertTrue(service.isPlaying());
        // The headset hook toggles, so the track playing before is paused after.
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(service.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(files[1], current());
        key(KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(service.isPlaying());

        // The session's callback, as the media session delivers transport controls to it.
        java.lang.reflect.Constructor<?> constructor = Class.forName(PlayerServicePlus.class.getName() + "$MediaSessionCallback")
                .getDeclaredConstructor(PlayerServicePlus.class);
        // The callback is a private inner class. Its constructor takes the service as the
        // enclosing instance and must be opened before use.
        constructor.setAccessible(true);
        MediaSessionCompat.Callback controls = (MediaSessionCompat.Callback) constructor.newInstance(service);
        // Skipping back from files[1] reaches files[0] and starts it playing.
        controls.onSkipToPrevious();
        idle();
        assertEquals(files[0], current());
        assertTrue(service.isPlaying());
        controls.onPause();
        idle();
        assertFalse(service.isPlaying());
        controls.onPlay();
        idle();
        assertTrue(service.isPlaying());
        controls.onStop();
        idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void noisyPauseFocusAndCallsPauseAndResumeUnlessTheUserPaused() {
        play();
        // Audio output becoming noisy pauses playback, and so does the app's own pause broadcast.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(service.isPlaying());
        play();
        broadcast(new Intent("android.intent.action.com.belritra.anyukit.action_pause_music"));
        assertFalse(service.isPlaying());

        play();
        // Takes the listener the service gave with its last focus request, so the test can feed
        // focus changes directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // A transient loss pauses and regaining focus resumes, because the pause did not come from
        // the user.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // A ringing call pauses and a return to idle resumes, in the same way as focus.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(service.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(service.isPlaying());

        // After a user pause, neither regained focus nor an idle call state restarts playback.
        service.pause();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void modesCycle() {
        MusicPlayerList player = service.getPlayList();
        List<MusicPlayerList.Mode> modes = new ArrayList<>();
        // changeMode gives repeat, then single. changeModeRandom enters random and, on a second
        // call, leaves it for repeat. The result of the fifth call is not checked; changeMode
        // after it gives single.
        service.changeMode();
        modes.add(player.getMode());
        service.changeMode();
        modes.add(player.getMode());
        service.changeModeRandom();
        modes.add(player.getMode());
        service.changeModeRandom();
        modes.add(player.getMode());
        service.changeModeRandom();
        service.changeMode();
        modes.add(player.getMode());
        assertEquals(Arrays.asList(MusicPlayerList.Mode.MODE_REPEAT, MusicPlayerList.Mode.MODE_SINGLE,
                MusicPlayerList.Mode.MODE_RANDOM, MusicPlayerList.Mode.MODE_REPEAT, MusicPlayerList.Mode.MODE_SINGLE), modes);
    }

    private List<Integer> saved() {
        List<Integer> order = new ArrayList<>();
        // Reads saved playlist 1 as file ids in stored order, to compare with the live queue.
        for (DataBaseManager.PlaylistItem item : DataBaseManager.Instance(app).getAllPlaylist(1, "")) {
            order.add(item.mFileId);
        }
        return order;
    }

    private List<Integer> queue() {
        List<Integer> order = new ArrayList<>();
        for (MusicContent.MusicItem item : service.getPlayList().getPlayList()) {
            order.add(item.getFileId());
        }
        return order;
    }

    @Test
    public void insertsAreSavedInTheQueuesOrderAndClearingEmptiesPlayerAndDatabase() {
        DataBaseManager db = DataBaseManager.Instance(app);
        MusicPlayerList player = service.getPlayList();
        play();
        // Index 2 holds files[2]. Adding it again moves it right after the playing files[0], and
        // the saved order follows.
        service.addMusic(player.getPlayList().get(2), false);
        assertEquals(Arrays.asList(files[0], files[2], files[1]), saved());

        // "Add to playlist" from a library page queues each new file right after the current one.
        DownloadsView page = ((LibraryLayoutViewNeo) MainActivity.Instance().findViewById(R.id.library_view)).getDownloadsView();
        int[] added = {addFile(1, "four", "mp3", "/four.mp3"), addFile(1, "five", "mp3", "/five.mp3")};
        for (int file : added) {
            // Wraps each file from its library row; false only queues it. Both files go directly
            // after files[0], so the second added lands before the first.
            page.showBottomDialog(new MusicContent.MusicItem(new LibraryFileItem(db.getLibraryItem(file))), false);
        }
        assertEquals(Arrays.asList(files[0], added[1], added[0], files[2], files[1]), queue());
        assertEquals(queue(), saved());

        // A track from before the current one moves after it, and the tracks between move up.
        player.playNext();
        service.addMusic(player.getPlayList().get(0), false);
        assertEquals(Arrays.asList(added[1], files[0], added[0], files[2], files[1]), queue());
        assertEquals(queue(), saved());

        // Clearing empties both the live queue and saved playlist 1.
        service.clearPlaylist();
        assertEquals(0, service.getPlayList().getPlayList().size());
        assertEquals(0, db.getAllPlaylist(1, "").size());
    }

    @Test
    public void timesToMilliseconds() {
        // Accepts m:ss only: 3*60+7 = 187 s and 12*60+34 = 754 s, times 1000.
        assertEquals(187000, PlayerServicePlus.timeToMillis("3:07"));
        assertEquals(754000, PlayerServicePlus.timeToMillis("12:34"));
        // The flexible form also takes h:mm:ss: 3600 + 2*60 + 3 = 3723 s.
        assertEquals(3723000, PlayerServicePlus.flexibleTimeToMillis("1:02:03"));
        assertEquals(187000, PlayerServicePlus.flexibleTimeToMillis("3:07"));
        // Three parts, no colon, a one-digit seconds field and null all throw
        // IllegalArgumentException.
        for (String bad : new String[]{"1:05:00", "65", "3:7", null}) {
            try {
                PlayerServicePlus.timeToMillis(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                // rejected
            }
        }
        // The flexible parser still rejects input with no colon, four parts or non-digits.
        for (String bad : new String[]{"65", "1:2:3:4", "a:b"}) {
            try {
                PlayerServicePlus.flexibleTimeToMillis(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                // rejected; NumberFormatException is one too
            }
        }
    }
}
