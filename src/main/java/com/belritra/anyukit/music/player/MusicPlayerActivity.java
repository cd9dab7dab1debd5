/*
 * Binds to the player service in onCreate and redraws the whole screen from the service's play
 * list whenever anything may have changed: on connection, after each button press, on play-state
 * events from the event bus, on the service's track-change callbacks, and once a second while
 * resumed. Every handler returns early until the binding arrives, because the service reference
 * stays null until then.
 */
package com.belritra.anyukit.music.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belritra.anyukit.R;
import com.belritra.anyukit.music.MusicContent;
import com.kcode.lib.event.EventBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The music player screen: the current track with play/pause, previous, next, a seek bar and the
 * repeat and shuffle modes, all through the music service.
 */
public class MusicPlayerActivity extends FragmentActivity implements View.OnClickListener,
        PlayerServicePlus.PlayMusicChangeListener {
    private PlayerServicePlus mPlayerService;
    private TextView mTitle;
    private SeekBar mSeekBar;
    private Button mPlay;
    private Button mRepeat;
    private Button mShuffle;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registering as listener here is what drives onCurrentPlayMusicChanged and
            // onClearAllPlayMusic; the first refresh fills the screen as soon as the service is
            // there.
            mPlayerService = ((PlayerServicePlus.LocalBinder) service).getService();
            mPlayerService.setListener(MusicPlayerActivity.this);
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Reset to null so that clicks and refreshes stop using a service that is gone.
            mPlayerService = null;
        }
    };

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Reposts itself, so once started it runs every second until onPause removes it; it is
            // posted on the seek bar, so it runs through that view's handler.
            mSeekBar.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        mTitle = findViewById(R.id.player_title);
        mSeekBar = findViewById(R.id.player_seek);
        mPlay = findViewById(R.id.player_play);
        mRepeat = findViewById(R.id.player_repeat);
        mShuffle = findViewById(R.id.player_shuffle);
        for (View button : new View[]{findViewById(R.id.player_previous), mPlay, findViewById(R.id.player_next), mRepeat, mShuffle}) {
            button.setOnClickListener(this);
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser keeps the setProgress calls in refresh from seeking the player to where
                // it already is.
                if (fromUser && mPlayerService != null) {
                    mPlayerService.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // BIND_AUTO_CREATE starts the service if it is not running; the connection callback
        // arrives later, on the main thread.
        bindService(new Intent(this, PlayerServicePlus.class), mConnection, Context.BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs one refresh now and starts the once-a-second loop.
        mProgress.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSeekBar.removeCallbacks(mProgress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mPlayerService != null) {
            // The listener is removed before unbinding, so the service stops calling back into a
            // destroyed screen.
            mPlayerService.removeListener(this);
        }
        unbindService(mConnection);
    }

    @Override
    public void onClick(View v) {
        if (mPlayerService == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.player_previous) {
            mPlayerService.getPlayList().playPrevious();
        } else if (id == R.id.player_next) {
            mPlayerService.getPlayList().playNext();
        } else if (id == R.id.player_play) {
            // One button both pauses and resumes, chosen by the service's current state.
            if (mPlayerService.isPlaying()) {
                mPlayerService.pause();
            } else {
                mPlayerService.restart();
            }
        } else if (id == R.id.player_repeat) {
            mPlayerService.changeMode();
        } else if (id == R.id.player_shuffle) {
            mPlayerService.changeModeRandom();
        }
        // Redrawn right away, so the labels follow the press without waiting for the next tick.
        refresh();
    }

    /**
     * Play state changes come on the event bus (code 10003).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBase event) {
        if (event.getCode() == 10003) {
            refresh();
        }
    }

    @Override
    public void onCurrentPlayMusicChanged(Object sender, int fileId) {
        refresh();
    }

    @Override
    public void onClearAllPlayMusic() {
        refresh();
    }

    private void refresh() {
        if (mPlayerService == null) {
            return;
        }
        MusicPlayerList player = mPlayerService.getPlayList();
        MusicContent.MusicItem music = player.getCurrentMusic();
        mTitle.setText(music == null ? getString(R.string.no_music) : music.getTitle());
        mPlay.setText(mPlayerService.isPlaying() ? R.string.pause : R.string.play);
        // Repeat and shuffle are two values of one mode, so turning one on shows the other as off.
        mRepeat.setText(player.getMode() == MusicPlayerList.Mode.MODE_REPEAT ? R.string.repeat_on : R.string.repeat_off);
        mShuffle.setText(player.getMode() == MusicPlayerList.Mode.MODE_RANDOM ? R.string.shuffle_on : R.string.shuffle_off);
        if (music != null) {
            try {
                // The duration text is converted to milliseconds for the bar's maximum; if the
                // conversion throws, the maximum becomes 0.
                mSeekBar.setMax((int) PlayerServicePlus.flexibleTimeToMillis(music.getDuration()));
            } catch (RuntimeException e) {
                mSeekBar.setMax(0);
            }
            mSeekBar.setProgress((int) music.getCurrentPosition());
        }
    }
}
