/*
 * Keeps an ordered play queue with one current index and drives one MediaPlayer over it. Each
 * track change goes through playIndex, which sets the index, saves the track under CURRENT_PLAY,
 * reports lifePrepare and calls play. play resets the player and prepares the file asynchronously.
 * onPrepared starts it, reports lifeInit and starts a one-second ticker. Completion calls
 * playNext, which picks the next index by the mode. One shared instance is made by init and read
 * with getPlayer. Its Handler runs on the main looper, so the ticker and the queue changes share
 * the main thread.
 */
package com.belritra.anyukit.music.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belritra.anyukit.music.MusicContent;
import com.belritra.anyukit.music.player.list.PlayList;
import com.belritra.anyukit.music.player.player.AbstractPlayer;
import com.belritra.anyukit.music.player.status.PlayInsertListener;
import com.belritra.anyukit.music.player.status.PlayLifeCycle;
import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The play queue and its player, on Android's MediaPlayer. It reports to its PlayLifeCycle:
 * lifePrepare and lifeInit as a track loads, lifePlay about once a second while it plays,
 * lifePause, lifeReset when a track is dropped, lifeCancelAll when everything stops, lifeError.
 * The current track is kept under the CURRENT_PLAY setting and the mode under PLAY_MODE.
 * Use it from the main thread.
 */
public class MusicPlayerList extends AbstractPlayer implements PlayList {
    /**
     * Picks how playNext and playPrevious choose a track. It is stored by name under PLAY_MODE,
     * and init reads it back with valueOf, so renaming a constant makes a saved value throw
     * IllegalArgumentException.
     */
    public enum Mode {MODE_SINGLE, MODE_REPEAT, MODE_RANDOM}

    /**
     * Null until init runs; init replaces it, releasing the old one first.
     */
    private static MusicPlayerList sPlayer;

    private final List<MusicContent.MusicItem> mPlayList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private MediaPlayer mMediaPlayer;
    /**
     * -1 means there is no current track; getCurrentMusic returns null for any index outside the
     * queue.
     */
    private int mCurrent = -1;
    private Mode mMode = Mode.MODE_SINGLE;
    private Context mContext;
    private PlayLifeCycle mLifeCycle;
    private PlayInsertListener mInsertListener;
    /**
     * Paused for another sound (a video, a call, a focus loss) rather than by the user.
     */
    private boolean mVideo;

    /**
     * Posts itself again 1000 ms later only while isPlaying holds, so the chain ends by itself
     * once playback stops; pause, restart and reset also remove any pending post.
     */
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = mMediaPlayer.getCurrentPosition();
                // Keeps the playing item's position up to date, so a saved copy of the item
                // carries it.
                getCurrentMusic().setCurrentPosition(position);
                mLifeCycle.lifePlay(position, mMediaPlayer.getDuration());
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    static void init() {
        if (sPlayer != null) {
            // Frees the old MediaPlayer before the reference is replaced.
            sPlayer.release();
        }
        sPlayer = new MusicPlayerList();
        String mode = SharedPreferencesUtils.getKey(null, SharedPreferencesUtils.PLAY_MODE);
        if (!TextUtils.isEmpty(mode)) {
            // Restores the mode set by setMode; a saved name that is not a constant makes valueOf
            // throw.
            sPlayer.mMode = Mode.valueOf(mode);
        }
    }

    public static MusicPlayerList getPlayer() {
        return sPlayer;
    }

    /**
     * The restored queue; the track kept under CURRENT_PLAY is current again, not playing.
     */
    void setPlayList(List<MusicContent.MusicItem> playList) {
        mPlayList.clear();
        mPlayList.addAll(playList);
        // Falls back to the first track, or to -1 for an empty queue, when nothing saved matches.
        mCurrent = mPlayList.isEmpty() ? -1 : 0;
        String saved = SharedPreferencesUtils.getKey(null, SharedPreferencesUtils.CURRENT_PLAY);
        if (!TextUtils.isEmpty(saved)) {
            // Only the saved item's file id is used. Example: queue of three with the saved id at
            // index 2 gives mCurrent 2; an id no longer queued keeps 0.
            int index = indexOf(new Gson().fromJson(saved, MusicContent.MusicItem.class).getFileId());
            if (index >= 0) {
                mCurrent = index;
            }
        }
    }

    void setContext(Context context) {
        mContext = context;
    }

    void setLifeCycle(PlayLifeCycle lifeCycle) {
        mLifeCycle = lifeCycle;
    }

    void setPlayInsertListener(PlayInsertListener insertListener) {
        mInsertListener = insertListener;
    }

    void setVideo(boolean video) {
        mVideo = video;
    }

    public List<MusicContent.MusicItem> getPlayList() {
        return mPlayList;
    }

    public MusicContent.MusicItem getCurrentMusic() {
        return mCurrent >= 0 && mCurrent < mPlayList.size() ? mPlayList.get(mCurrent) : null;
    }

    public boolean isPlaying() {
        // hasInit is set in onPrepared and cleared in reset, so the MediaPlayer is never asked
        // before it is loaded or while it is null.
        return hasInit() && mMediaPlayer.isPlaying();
    }

    Mode getMode() {
        return mMode;
    }

    void setMode(Mode mode) {
        mMode = mode;
        // Persisted so the next init starts in the same mode.
        SharedPreferencesUtils.setKey(mContext, SharedPreferencesUtils.PLAY_MODE, mode.name());
    }

    /**
     * Puts the track right after the current one (moving it there if it is queued already) and
     * reports the whole new order, so that every saved position follows it; with restart it plays
     * at once.
     */
    public void addMusic(MusicContent.MusicItem item, boolean restart) {
        int existing = indexOf(item.getFileId());
        // The current track is only replaced in place, keeping its position; it is not moved or
        // reported.
        if (existing >= 0 && existing == mCurrent) {
            mPlayList.set(existing, item);
        } else {
            if (existing >= 0) {
                mPlayList.remove(existing);
                // Removing an earlier entry shifts the current one down by one. Example: [A,B,C]
                // with B current, add A: [B,C] with B at 0, then A goes to 1, giving [B,A,C].
                if (existing < mCurrent) {
                    mCurrent--;
                }
            }
            mPlayList.add(mCurrent + 1, item);
            if (mInsertListener != null) {
                // The listener gets a copy of the new order, so later queue changes do not alter
                // what it received.
                mInsertListener.onPlayInsert(-1, new ArrayList<>(mPlayList));
            }
            if (mCurrent < 0) {
                // On an empty queue the new track went in at 0 and becomes current.
                mCurrent = 0;
            }
            // Finds the position the item was just inserted at, for the restart below.
            existing = mPlayList.indexOf(item);
        }
        if (restart) {
            // When the item was already current, this plays it again from the start.
            playIndex(existing);
        }
    }

    void clearAllMusic() {
        // Stops playback before the queue empties; no lifecycle event is reported here.
        reset();
        mPlayList.clear();
        mCurrent = -1;
        // Clears the saved track so setPlayList restores none.
        SharedPreferencesUtils.setKey(mContext, SharedPreferencesUtils.CURRENT_PLAY, "");
    }

    void renameMusic(int fileId, String oldTitle, String newTitle) {
        int index = indexOf(fileId);
        if (index >= 0) {
            mPlayList.get(index).setTitle(newTitle);
            if (index == mCurrent) {
                // Only the current track is stored, so only its rename needs saving again.
                saveCurrent();
            }
        }
    }

    /**
     * Takes the track out of the queue. The current one stops; unless needStop, the next one goes
     * on playing if this one was.
     */
    public void removeMusic(int fileId, boolean needStop, boolean isPlaying) {
        int index = indexOf(fileId);
        if (index < 0) {
            return;
        }
        mPlayList.remove(index);
        if (index < mCurrent) {
            // An earlier entry's removal shifts the current one down so it still names the same
            // track.
            mCurrent--;
        } else if (index == mCurrent) {
            reset();
            mLifeCycle.lifeReset();
            // The track after the removed one takes its index. Removing the last track moves back
            // one instead. Example: [A,B,C] with C current, remove C: size 2, so B becomes
            // current.
            if (mCurrent >= mPlayList.size()) {
                mCurrent = mPlayList.size() - 1;
            }
            // An emptied queue leaves mCurrent at -1 and nothing plays.
            if (!needStop && isPlaying && mCurrent >= 0) {
                playIndex(mCurrent);
            }
        }
    }

    /**
     * The same for one of several tracks removed together; the caller plays on afterwards.
     */
    public void removeMusic(boolean currentPlay, int fileId, boolean needStop) {
        // Passes false for isPlaying, so the current track is never restarted from here.
        removeMusic(fileId, needStop, false);
    }

    public void playCurrent() {
        if (!mPlayList.isEmpty()) {
            // Math.max makes an unset index start at the first track.
            playIndex(Math.max(mCurrent, 0));
        }
    }

    /**
     * Single plays the queue in order and stops at its end, repeat wraps around, random picks
     * another track.
     */
    @Override
    public void playNext() {
        if (mPlayList.isEmpty()) {
            return;
        }
        // In single mode the last track stops playback and reports a pause rather than wrapping.
        if (mMode == Mode.MODE_SINGLE && mCurrent >= mPlayList.size() - 1) {
            reset();
            mLifeCycle.lifePause();
            return;
        }
        // Example: three tracks, current 2, repeat mode: (2+1)%3 gives 0. Single mode only reaches
        // the modulo before the last track.
        playIndex(mMode == Mode.MODE_RANDOM ? randomIndex() : (mCurrent + 1) % mPlayList.size());
    }

    @Override
    public void playPrevious() {
        if (mPlayList.isEmpty()) {
            return;
        }
        int size = mPlayList.size();
        // Example: three tracks, current 0: repeat gives (0-1+3)%3 = 2; single clamps to 0 and
        // replays the first.
        playIndex(mMode == Mode.MODE_RANDOM ? randomIndex()
                : mMode == Mode.MODE_REPEAT ? (mCurrent - 1 + size) % size : Math.max(mCurrent - 1, 0));
    }

    void stopAll() {
        // Reports lifeCancelAll even when nothing was loaded; stopMusic reports only for a loaded
        // track.
        reset();
        mLifeCycle.lifeCancelAll();
    }

    void stopMusic() {
        if (hasInit()) {
            reset();
            mLifeCycle.lifeReset();
        }
    }

    @Override
    protected void play(final int direction, String url) throws Exception {
        // setDataSource is only allowed in the idle state, which reset returns the player to; the
        // MediaPlayer is kept and reused.
        reset();
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        mMediaPlayer.setDataSource(url);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Marked loaded before the ticker runs, since the ticker checks isPlaying.
                hasInit(true);
                mp.start();
                mLifeCycle.lifeInit(mp.getDuration());
                // Runs at once for an immediate lifePlay, then posts itself each second.
                mTicker.run();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNext();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion and move to the next track.
                reset();
                mLifeCycle.lifeError(new Exception("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
        // Returns at once; playback begins in onPrepared.
        mMediaPlayer.prepareAsync();
    }

    @Override
    protected void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            // No lifePlay reports arrive while paused.
            mHandler.removeCallbacks(mTicker);
            mLifeCycle.lifePause();
        }
    }

    /**
     * Plays on where the track was paused, or loads the current track again.
     */
    @Override
    protected void restart() {
        if (hasInit()) {
            mMediaPlayer.start();
            // Removes any pending tick first so two chains never run together.
            mHandler.removeCallbacks(mTicker);
            mTicker.run();
        } else {
            playCurrent();
        }
    }

    @Override
    protected void reset() {
        mHandler.removeCallbacks(mTicker);
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        // Later calls such as seekTo and isPlaying treat the player as not loaded until the next
        // onPrepared.
        hasInit(false);
    }

    @Override
    protected void release() {
        reset();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Cleared so the next play creates a new MediaPlayer.
            mMediaPlayer = null;
        }
    }

    @Override
    protected void seekTo(int time) {
        // Seeks before loading finishes are dropped.
        if (hasInit()) {
            mMediaPlayer.seekTo(time);
        }
    }

    private void playIndex(int index) {
        mCurrent = index;
        // Saved before loading, so a restored queue points at this track even if loading fails.
        saveCurrent();
        mLifeCycle.lifePrepare();
        try {
            play(index, getCurrentMusic().getPath());
        } catch (Exception e) {
            reset();
            mLifeCycle.lifeError(e);
        }
    }

    /**
     * Callers return early on an empty queue, since nextInt(0) throws.
     */
    private int randomIndex() {
        int size = mPlayList.size();
        if (size < 2 || mCurrent < 0) {
            return mRandom.nextInt(size);
        }
        // Draws from the other size-1 tracks and skips past the current one, so it is never
        // repeated. Example: size 4, current 1: draws 0, 1, 2 map to 0, 2, 3.
        int index = mRandom.nextInt(size - 1);
        return index >= mCurrent ? index + 1 : index;
    }

    /**
     * Linear search for the first entry with the file id, or -1.
     */
    private int indexOf(int fileId) {
        for (int i = 0; i < mPlayList.size(); i++) {
            if (mPlayList.get(i).getFileId() == fileId) {
                return i;
            }
        }
        return -1;
    }

    private void saveCurrent() {
        // Stores the whole current item as JSON; setPlayList reads back only its file id.
        SharedPreferencesUtils.setKey(mContext, SharedPreferencesUtils.CURRENT_PLAY, new Gson().toJson(getCurrentMusic()));
    }
}
