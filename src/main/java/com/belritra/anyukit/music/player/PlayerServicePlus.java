/*
 * Runs the background music player: on creation it copies the stored playlist rows from
 * DataBaseManager into the MusicPlayerList singleton and registers itself as that player's
 * lifecycle and insert listener. Commands arrive from notification broadcasts, media buttons,
 * MediaSession callbacks, phone-call state and audio-focus changes, and each one ends in restart,
 * pause, playNext, playPrevious or stopAll. Player stages flow back through the life* callbacks,
 * which refresh the notification, the media session and registered PlayMusicChangeListeners. The
 * call and focus listeners share a pauseByUser flag, so neither resumes after an explicit pause.
 * The notify flag limits lifePlay's one-time work to the first tick after each init, pause or
 * reset.
 */
package com.belritra.anyukit.music.player;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.MainActivity;
import com.belritra.anyukit.ProcessService;
import com.belritra.anyukit.config.DataTrace;
import com.belritra.anyukit.music.MusicContent;
import com.belritra.anyukit.music.MusicNotification;
import com.belritra.anyukit.music.player.status.PlayInsertListener;
import com.belritra.anyukit.music.player.status.PlayLifeCycle;
import com.belritra.anyukit.service.core.DaemonService;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerManager;

/**
 * Implementing PlayLifeCycle and PlayInsertListener lets the shared MusicPlayerList report
 * playback stages and playlist insertions back to this service; onCreate registers it for both.
 */
public class PlayerServicePlus extends Service implements PlayLifeCycle, PlayInsertListener{
    private final LocalBinder mBinder = new LocalBinder();
    /**
     * Set in onCreate and returned by Instance(). onDestroy clears it only when the player exists,
     * and it is null before onCreate, so callers must handle null.
     */
    private static PlayerServicePlus sPlayerService;
    private MusicNotification mMusicNotify = null;
    private MusicBroadcast mMusicBroadcast = null;
    /**
     * Receivers of track-change and clear events. setListener keeps the entries unique, and the
     * notify methods call them in the order they were added.
     */
    private List<PlayMusicChangeListener> mMusicChangeListener = new ArrayList<>();
    /**
     * lifeInit, lifePause and lifeReset set this to false. lifePlay sets it to true after its
     * first run, so focus, notification and session updates happen once per playing stretch rather
     * than on every progress tick.
     */
    private boolean notify = false;
    private boolean initNotify = false;
    
    private MediaSessionCompat mediaSession;
    private PlayerServiceConnection connection;
    private TelephonyManager telephonyManager;
    private CustomPhoneStateListener customPhoneStateListener;
    private CustomAudioListener customAudioListener;
    /**
     * Built once in bindPhoneCallListener on API 26 and up. requestFocus and abandonAudioFocus
     * both pass this same object, so it must exist before the first lifePlay.
     */
    private AudioFocusRequest request;
    private AudioManager audioManager;
    private AudioAttributes attributes;
    
    private BluetoothAdapter bluetoothAdapter;
    
    /**
     * Passed to the focus request so focus-change callbacks are delivered on this handler's
     * looper, which belongs to the thread that constructed the service.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    
    /**
     * Starts as whether the adapter is enabled, then follows the headset connect and disconnect
     * broadcasts handled in MusicBroadcast.
     */
    private boolean isBluetoothConnected = false;
    
    /**
     * Creates the notification helper lazily; later calls keep the first instance.
     */
    private void initNotify() {
        if (mMusicNotify == null) {
            mMusicNotify = MusicNotification.getMusicNotification(this);
        }
    }
    
    /**
     * One receiver handles notification commands, the custom pause action, media buttons,
     * noisy-audio and Bluetooth state changes. The media session and Bluetooth adapter are also
     * set up here, so they exist only once onCreate reaches this call.
     */
    private void registerBroadcast() {
        mMusicBroadcast = new MusicBroadcast(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belritra.anyukit.musicnotificaion.To.PLAY");
        intentFilter.addAction("com.belritra.anyukit.musicnotificaion.To.NEXT");
        intentFilter.addAction("com.belritra.anyukit.musicnotificaion.To.PRE");
        intentFilter.addAction("com.belritra.anyukit.musicnotificaion.To.STOP");
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction("android.intent.action.com.belritra.anyukit.action_pause_music");
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);

        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        // From Android 13 a receiver of the app's own actions must say it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMusicBroadcast, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMusicBroadcast, intentFilter);
        }
        
        initMediaSession();
        
        initBluetoothAdapter();
    }
    
    /**
     * If construction throws, mediaSession stays null and updateMediaSessionPlaybackState returns
     * early instead of using it.
     */
    private void initMediaSession() {
        try {
            mediaSession = new MediaSessionCompat(this, "PlayerServicePlus");
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | 
                                 MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
            

            // The initial state advertises play, pause, skip and stop, so controllers can show
            // those buttons before any track has played. updateMediaSessionPlaybackState repeats
            // the same action set.
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY | 
                               PlaybackStateCompat.ACTION_PAUSE | 
                               PlaybackStateCompat.ACTION_SKIP_TO_NEXT | 
                               PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | 
                               PlaybackStateCompat.ACTION_STOP);
            mediaSession.setPlaybackState(stateBuilder.build());

            mediaSession.setCallback(new MediaSessionCallback());

            // The session must be active to receive controller commands and media buttons through
            // MediaSessionCallback.
            mediaSession.setActive(true);
        } catch (Exception e) {
            L.e("MediaSession", "Failed to initialize MediaSession: " + e.getMessage());
        }
    }
    
    private void initBluetoothAdapter() {
        try {
            // getDefaultAdapter returns null on devices without Bluetooth, which leaves
            // isBluetoothConnected false.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                isBluetoothConnected = bluetoothAdapter.isEnabled();
            }
        } catch (Exception e) {
            L.e("Bluetooth", "Failed to initialize Bluetooth: " + e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connection = new PlayerServiceConnection();
        sPlayerService = this;
        // The list singleton must be initialised before any getPlayer call below.
        MusicPlayerList.init();
        initNotify();
        List<MusicContent.MusicItem> listAll = new ArrayList<>();
        // Each stored playlist row becomes a MusicItem with an empty artist field, kept in the
        // order the database returns.
        ArrayList<DataBaseManager.PlaylistItem> list = DataBaseManager.Instance(this).getAllPlaylist(1,"");
        for(int i = 0;i < list.size();i++){
            DataBaseManager.PlaylistItem playlistItem = list.get(i);
            MusicContent.MusicItem musicItem = new MusicContent.MusicItem(playlistItem.mPlaylistId,
                    playlistItem.mFileId,
                    playlistItem.mCoverUrl,
                    playlistItem.mShowname,
                    "",
                    playlistItem.mDuration,
                    playlistItem.getAbsolutePath(),
                    playlistItem.mSourceUrl,
                    playlistItem.mVideoUrl,
                    playlistItem.mMediaUrl,
                    playlistItem.mMediaLocation,
                    playlistItem.mFormat,
                    playlistItem.mState,
                    playlistItem.mDate);
            listAll.add(musicItem);
        }
        MusicPlayerList.getPlayer().setPlayList(listAll);
        MusicPlayerList.getPlayer().setContext(MainActivity.Instance());
        // From here on the player reports its stages through lifePrepare, lifeInit, lifePlay,
        // lifePause, lifeReset, lifeCancelAll and lifeError, and reports insertions through
        // onPlayInsert.
        MusicPlayerList.getPlayer().setLifeCycle(this);
        MusicPlayerList.getPlayer().setPlayInsertListener(this);
        // Receivers and the call listener are registered only after the list and callbacks are
        // set, so their first events act on the configured player.
        registerBroadcast();
        bindPhoneCallListener();
    }


    /**
     * Accepts one or two digit minutes and exactly two digit seconds. For example, "3:25" gives (3
     * * 60 + 25) * 1000 = 205000. Null, "1:02:03" or "3:5" throws IllegalArgumentException.
     */
    public static long timeToMillis(String time) {
        if (time == null || !time.matches("\\d{1,2}:\\d{2}")) {
            throw new IllegalArgumentException("Invalid time format, expected mm:ss");
        }

        String[] parts = time.split(":");
        int minutes = Integer.parseInt(parts[0]);
        int seconds = Integer.parseInt(parts[1]);

        return (minutes * 60 + seconds) * 1000L;
    }

    /**
     * Two parts are read as minutes and seconds, and three parts as hours, minutes and seconds.
     * Any other count throws IllegalArgumentException, non-numeric parts throw
     * NumberFormatException from parseInt, and null throws NullPointerException at split. For
     * example, "1:02:03" gives (3600 + 120 + 3) * 1000 = 3723000.
     */
    public static long flexibleTimeToMillis(String time) {
        String[] parts = time.split(":");
        int hours = 0, minutes, seconds;

        if (parts.length == 2) {
            minutes = Integer.parseInt(parts[0]);
            seconds = Integer.parseInt(parts[1]);
        } else if (parts.length == 3) {
            hours = Integer.parseInt(parts[0]);
            minutes = Integer.parseInt(parts[1]);
            seconds = Integer.parseInt(parts[2]);
        } else {
            throw new IllegalArgumentException("Invalid time format, must be mm:ss or HH:mm:ss");
        }

        // The long multipliers keep the sum in long arithmetic, so a large hour value does not
        // overflow int before the final multiply.
        return ((hours * 3600L) + (minutes * 60L) + seconds) * 1000L;
    }
    
    /**
     * Registers for call-state changes and prepares audio focus without requesting it;
     * requestFocus later uses what is built here. If the phone-state permission is missing the
     * failure is only logged, and playback continues without call handling.
     */
    private void bindPhoneCallListener(){
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        customPhoneStateListener = new CustomPhoneStateListener(this);
        try {
            telephonyManager.listen(customPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            L.e("PhoneState", "Failed to listen to calls: " + e.getMessage());
        }
        customAudioListener = new CustomAudioListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);//获取音频管理器

        // AudioAttributes needs API 21. Below that, attributes stays null, and the request below
        // is built only on API 26 and up, where attributes is always set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // With setWillPauseWhenDucked, the system reports a duck loss instead of lowering the
            // volume itself, and CustomAudioListener pauses on it like any other non-gain change.
            // A delayed grant arrives later as AUDIOFOCUS_GAIN, which resumes playback.
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setWillPauseWhenDucked(true)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(customAudioListener,handler)
                    .setAudioAttributes(attributes)
                    .build();
        }
    }
    /**
     * Called from lifePlay on the first tick of each play session. On API 26 and up, the prebuilt
     * request from bindPhoneCallListener is used. Before that, the legacy call uses STREAM_MUSIC.
     */
    private void requestFocus(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            audioManager.requestAudioFocus(request);
        }else{
            audioManager.requestAudioFocus(customAudioListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);//请求焦点
        }
    }

    /**
     * LISTEN_NONE drops the call-state registration made in bindPhoneCallListener. Audio focus is
     * abandoned even if it was never requested.
     */
    private void unBindPhoneCallListener(){
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The same listener instance registered in bindPhoneCallListener has to be passed here for
        // the registration to be dropped.
        telephonyManager.listen(customPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        abandonAudioFocus();
    }
    private void abandonAudioFocus(){
        // The platform matches an abandon call to the earlier request by the same request object
        // or listener, which is why both come from the fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(request);
        }else{
            audioManager.abandonAudioFocus(customAudioListener);
        }
    }
    
    /**
     * Kept in both listeners so neither the end of a call nor a focus gain resumes playback the
     * user paused. pause sets it; restart and playMusic clear it.
     */
    private void setPauseByUser(boolean pause){
        customAudioListener.setPauseByUser(pause);
        customPhoneStateListener.setPauseByUser(pause);
    }
    
    /**
     * Pauses when a call rings or is answered and resumes when the line returns to idle. The weak
     * reference keeps the listener from holding the service alive, and it turns callbacks into
     * no-ops once the service is gone.
     */
    private static class CustomPhoneStateListener extends PhoneStateListener{
        private WeakReference<PlayerServicePlus> weakReference;
        private boolean flag = false;
        private boolean pauseByUser;

        public CustomPhoneStateListener(PlayerServicePlus playerServicePlus){
            weakReference = new WeakReference<>(playerServicePlus);
        }
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            if(weakReference.get() != null){
                PlayerServicePlus playerServicePlus = weakReference.get();
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:// 电话 停止状态
                        // Only the resume is skipped after a manual pause; ringing and off-hook
                        // still pause.
                        if (pauseByUser) return;//如果是手动暂停的
                        resumeMusic(playerServicePlus);
                        L.e("CALL_STATE_IDLE","CALL_STATE_IDLE");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:// 电话 响铃状态
                        pauseMusic();
                        L.e("CALL_STATE_RINGING","CALL_STATE_RINGING");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:// 电话 接听状态
                        pauseMusic();
                        L.e("CALL_STATE_OFFHOOK","CALL_STATE_OFFHOOK");
                        break;
                }
            }
        }

        /**
         * Does nothing until the player has been initialised. setVideo(true) is set before
         * pausing, and resumeMusic clears it before restarting.
         */
        private void pauseMusic() {
            if(MusicPlayerList.getPlayer().hasInit()){
                MusicPlayerList.getPlayer().setVideo(true);
                MusicPlayerList.getPlayer().pause();
            }
        }

        private void resumeMusic(PlayerServicePlus playerServicePlus) {
            if(MusicPlayerList.getPlayer().hasInit()){
                MusicPlayerList.getPlayer().setVideo(false);
                // restart also clears pauseByUser in both listeners, so a later call or focus
                // change is handled normally.
                playerServicePlus.restart();
            }
        }

        public void setPauseByUser(boolean pauseByUser) {
            this.pauseByUser = pauseByUser;
        }
    }
    
    /**
     * AUDIOFOCUS_GAIN means resume, and every other value, including transient and duck losses,
     * means pause. It holds the service weakly, like the call listener.
     */
    private static class CustomAudioListener implements AudioManager.OnAudioFocusChangeListener{
        private boolean flag;
        private boolean pauseByUser;
        private WeakReference<PlayerServicePlus> weakReference;
        
        public CustomAudioListener(PlayerServicePlus playerServicePlus){
            weakReference = new WeakReference<>(playerServicePlus);
        }
        @Override
        public void onAudioFocusChange(int focusChange) {
            L.e("onAudioFocusChange","focusChange"+"-->"+focusChange);
            if(weakReference.get() != null){
                PlayerServicePlus playerServicePlus = weakReference.get();
                // After a manual pause both losses and gains are ignored, so regaining focus never
                // restarts music the user paused.
                if (pauseByUser) return;//如果是手动暂停的
                if(focusChange == AudioManager.AUDIOFOCUS_GAIN){
                    resumeMusic(playerServicePlus);
                }else {
                    pauseMusic(playerServicePlus);
                }
            }
        }

        private void pauseMusic(PlayerServicePlus playerServicePlus) {
            if(MusicPlayerList.getPlayer().hasInit()){
                MusicPlayerList.getPlayer().setVideo(true);
                MusicPlayerList.getPlayer().pause();
            }
        }

        private void resumeMusic(PlayerServicePlus playerServicePlus) {
            if(MusicPlayerList.getPlayer().hasInit()){
                MusicPlayerList.getPlayer().setVideo(false);
                playerServicePlus.restart();
            }
        }
        public void setPauseByUser(boolean pauseByUser) {
            this.pauseByUser = pauseByUser;
        }
    }
    /**
     * Stops and releases the player, releases the media session, removes the notification,
     * unregisters the receiver and the call listener, abandons focus, then unbinds the daemon.
     * unbindService throws IllegalArgumentException when onStart never bound it; that is caught
     * and logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MusicPlayerList.getPlayer() != null) {
            MusicPlayerList.getPlayer().stopMusic();
            MusicPlayerList.getPlayer().release();
            sPlayerService = null;
        }
        
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        
        cancelNotification();
        unregisterBroadcast();
        unBindPhoneCallListener();
        try {
            unbindService(connection);
        } catch (IllegalArgumentException e) {
            L.e("Daemon", "Not bound: " + e.getMessage());
        }
    }

    private void unregisterBroadcast() {
        // The receiver exists only after registerBroadcast has run; the null check skips
        // unregistering when it never did.
        if (mMusicBroadcast != null) {
            unregisterReceiver(mMusicBroadcast);
        }
    }

    /**
     * Gives code without a binder access to the running service. It returns null before onCreate.
     */
    public static PlayerServicePlus Instance() {
        return sPlayerService;
    }

    /**
     * Every bind gets the same LocalBinder, whose getService gives in-process clients direct
     * access.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Keeps the daemon service alive. When the binding drops, the daemon is started again and
     * rebound with BIND_IMPORTANT through this same connection, so each disconnect triggers
     * another restart.
     */
    class PlayerServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
           
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Restart and rebind the daemon service when it goes away
            startService(new Intent(PlayerServicePlus.this, DaemonService.class));
            bindService(new Intent(PlayerServicePlus.this, DaemonService.class),
                    connection, Context.BIND_IMPORTANT);
        }
    }




    /**
     * contains compares with equals, so adding an equal listener twice keeps one entry.
     */
    public void setListener(PlayMusicChangeListener mListener) {
        if (!mMusicChangeListener.contains(mListener)) {
            mMusicChangeListener.add(mListener);
        }
    }

    public void removeListener(PlayMusicChangeListener mListener) {
        if (mMusicChangeListener.contains(mListener)) {
            mMusicChangeListener.remove(mListener);
        }
    }

    /**
     * A fileId of -1 means no current track, as passed by clearPlaylist, lifeReset and
     * lifeCancelAll. Listeners run synchronously on the caller's thread.
     */
    public void notifyMusicChange(int fileId) {
        for (PlayMusicChangeListener listener : mMusicChangeListener) {
            listener.onCurrentPlayMusicChanged(listener, fileId);
        }
    }

    public void notifyClearAllMusicChange() {
        for (PlayMusicChangeListener listener : mMusicChangeListener) {
            listener.onClearAllPlayMusic();
        }
    }

    /**
     * Both cancel methods do nothing until initNotify has created the helper.
     */
    public void cancelNotification() {
        if (mMusicNotify != null) mMusicNotify.onCancelMusicNotifi(this);
    }

    public void cancelAllNotification() {
        if (mMusicNotify != null)  mMusicNotify.cancelAll();
    }


    /**
     * The current track is stopped before the item is added with restart set. Clearing pauseByUser
     * lets the call and focus listeners resume it later.
     */
    public void playMusic(MusicContent.MusicItem musicItem) {
        MusicPlayerList.getPlayer().stopMusic();
        MusicPlayerList.getPlayer().setVideo(false);
        MusicPlayerList.getPlayer().addMusic(musicItem,true);
        setPauseByUser(false);
    }

    /**
     * The notification is refreshed so it reflects the state after the seek.
     */
    public void seekTo(int progress) {
        MusicPlayerList.getPlayer().seekTo(progress);
        updateMusicNotify(false);
    }

    public void restart() {
        MusicPlayerList.getPlayer().restart();
        setPauseByUser(false);
    }

    /**
     * Marking the pause as manual stops the end of a call or a focus gain from resuming it.
     */
    public void pause() {
        MusicPlayerList.getPlayer().pause();
        setPauseByUser(true);
    }

    /**
     * Works like playMusic, except the caller chooses restart and pauseByUser is left unchanged.
     */
    public void addMusic(MusicContent.MusicItem musicItem,boolean restart) {
        MusicPlayerList.getPlayer().stopMusic();
        MusicPlayerList.getPlayer().setVideo(false);
        MusicPlayerList.getPlayer().addMusic(musicItem,restart);
    }

    /**
     * Clears the in-memory list first, then the stored playlist; listeners then receive -1
     * followed by the clear-all callback.
     */
    public void clearPlaylist() {
        MusicPlayerList.getPlayer().clearAllMusic();
        DataBaseManager.Instance(this).clearPlaylist();
        notifyMusicChange(-1);
        notifyClearAllMusicChange();
    }

    public boolean isPlaying(){
        return MusicPlayerList.getPlayer().isPlaying();
    }
    /**
     * The notification is refreshed only when the renamed file is the current track, because the
     * notification shows the current track's title.
     */
    public void renameCurrentMusic(int fileId,String oldTitle,String newTitle) {
        MusicPlayerList.getPlayer().renameMusic(fileId, oldTitle, newTitle);
        if(MusicPlayerList.getPlayer().getCurrentMusic() != null){
            if(MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == fileId){
                updateMusicNotify(false);
            }
        }
    }

    /**
     * Toggles between single and repeat: SINGLE becomes REPEAT, while REPEAT and RANDOM both
     * become SINGLE.
     */
    public void changeMode() {
        MusicPlayerList.Mode mode = MusicPlayerList.getPlayer().getMode();
        switch (mode) {
            case MODE_SINGLE:
                MusicPlayerList.getPlayer().setMode(MusicPlayerList.Mode.MODE_REPEAT);
                break;
            case MODE_REPEAT:
            case MODE_RANDOM:
                MusicPlayerList.getPlayer().setMode(MusicPlayerList.Mode.MODE_SINGLE);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles shuffle: SINGLE or REPEAT becomes RANDOM, and RANDOM always returns to REPEAT rather
     * than the earlier mode. For example, SINGLE goes to RANDOM and then to REPEAT.
     */
    public void changeModeRandom() {
        MusicPlayerList.Mode mode = MusicPlayerList.getPlayer().getMode();
        switch (mode) {
            case MODE_SINGLE:
            case MODE_REPEAT:
                MusicPlayerList.getPlayer().setMode(MusicPlayerList.Mode.MODE_RANDOM);
                break;
            case MODE_RANDOM:
                MusicPlayerList.getPlayer().setMode(MusicPlayerList.Mode.MODE_REPEAT);
                break;
            default:
                break;
        }
    }
    public MusicPlayerList getPlayList() {
        return MusicPlayerList.getPlayer();
    }

    /**
     * When a current track exists, refreshes the notification with showPause true and reports that
     * track's file id to listeners.
     */
    @Override
    public void lifePrepare() {
        if(MusicPlayerList.getPlayer().getCurrentMusic() != null){
            updateMusicNotify(true);
            notifyMusicChange(MusicPlayerList.getPlayer().getCurrentMusic()==null?-1:MusicPlayerList.getPlayer().getCurrentMusic().getFileId());
        }
    }

    /**
     * Resetting notify makes the next lifePlay repeat its one-time work for the new track. It then
     * refreshes the notification, reports the file id and records a "play_music_key" trace event.
     */
    @Override
    public void lifeInit(int currentID) {
        notify = false;
        if(MusicPlayerList.getPlayer().getCurrentMusic() != null){
            updateMusicNotify(false);
            notifyMusicChange(MusicPlayerList.getPlayer().getCurrentMusic()==null?-1:MusicPlayerList.getPlayer().getCurrentMusic().getFileId());
            DataTrace.dataTrace(getApplicationContext(),
                    "play_music_key", null);
        }
    }

    /**
     * Only the first call after notify was reset does any work: it requests audio focus, pauses
     * any playing video, sends event 10003, and updates the notification and media session. Later
     * progress ticks return at the first check.
     */
    @Override
    public void lifePlay(int currentProgress, int duration) {
        if(!notify){
            requestFocus();
            notify = true;
            pauseVideo();
            EventBusManager.sendEvent(new EventBase<Object>(10003));
            if(MusicPlayerList.getPlayer().getCurrentMusic() != null){
                updateMusicNotify(false);
            }
            updateMediaSessionPlaybackState();
        }
    }
    
    /**
     * Pauses the GiraffePlayer that PlayerManager reports as current if it is playing, so music
     * and video do not play at the same time.
     */
    private void pauseVideo() {
        GiraffePlayer currentPlayer = PlayerManager.getInstance().getCurrentPlayer();
        if(currentPlayer!=null && currentPlayer.isPlaying()){
            currentPlayer.pause();
        }
    }

    /**
     * Clears notify so that resuming requests focus and refreshes state again. It sends the same
     * 10003 event as lifePlay and publishes the paused state; audio focus is not abandoned here.
     */
    @Override
    public void lifePause() {
        notify = false;
        EventBusManager.sendEvent(new EventBase<Object>(10003));
        if(MusicPlayerList.getPlayer().getCurrentMusic() != null){
            updateMusicNotify(false);
        }
        updateMediaSessionPlaybackState();
    }

    /**
     * Clears notify and tells listeners there is no current track.
     */
    @Override
    public void lifeReset() {
        notify = false;
        notifyMusicChange(-1);
    }

    /**
     * Publishes PLAYING or PAUSED at the track's current position at normal speed, with the same
     * actions as initMediaSession, then sets title, artist and duration. Any exception is logged
     * and swallowed. The playback state is published before the metadata, so a duration that
     * flexibleTimeToMillis rejects leaves the new state in place and the old metadata unchanged.
     */
    private void updateMediaSessionPlaybackState() {
        if (mediaSession == null) return;
        
        try {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY | 
                               PlaybackStateCompat.ACTION_PAUSE | 
                               PlaybackStateCompat.ACTION_SKIP_TO_NEXT | 
                               PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | 
                               PlaybackStateCompat.ACTION_STOP);
            
            if (isPlaying()) {
                stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 
                                     MusicPlayerList.getPlayer().getCurrentMusic().getCurrentPosition(), 1.0f);
            } else {
                stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 
                                     MusicPlayerList.getPlayer().getCurrentMusic().getCurrentPosition(), 1.0f);
            }
            
            mediaSession.setPlaybackState(stateBuilder.build());
            // 更新媒体会话的元数据
            if (MusicPlayerList.getPlayer().getCurrentMusic() != null) {
                MusicContent.MusicItem currentMusic = MusicPlayerList.getPlayer().getCurrentMusic();
                // Duration must be "mm:ss" or "HH:mm:ss"; for example, "4:05" becomes 245000
                // milliseconds.
                MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentMusic.getTitle())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentMusic.getArtist())
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, PlayerServicePlus.flexibleTimeToMillis(currentMusic.getDuration()));
                
                mediaSession.setMetadata(metadataBuilder.build());
            }
        } catch (Exception e) {
            L.e("MediaSession", "Failed to update playback state: " + e.getMessage());
        }
    }
    
    /**
     * Reports -1 to listeners like lifeReset, but leaves notify unchanged.
     */
    @Override
    public void lifeCancelAll() {
        notifyMusicChange(-1);
    }

    /**
     * Stores a new index for each inserted item: item i gets id + 1 + i. With id 4 and three
     * items, their rows receive indexes 5, 6 and 7. The raw list's elements are cast to MusicItem,
     * so any other element type throws ClassCastException.
     */
    @Override
    public void onPlayInsert(long id,List list) {
        L.e("onPlayInsert","onPlayInsert"+"-->"+id);
        for(int i =0;i<list.size();i++){
            MusicContent.MusicItem item = (MusicContent.MusicItem) list.get(i);
            long index = (id+1+i);
            L.e("onPlayInsert",item.getId()+","+index);
            DataBaseManager.Instance(getApplicationContext()).updatePlaylist(item.getId(),index);
        }
    }
    
    
    /**
     * Extends ProcessService.Stub and adds getService for in-process clients. getServiceName
     * returns the runtime class's simple name, which is "LocalBinder".
     */
    public class LocalBinder extends ProcessService.Stub {
        public PlayerServicePlus getService() {
            return PlayerServicePlus.this;
        }

        @Override
        public String getServiceName() throws RemoteException {
            return this.getClass().getSimpleName();
        }
    }

    /**
     * onCurrentPlayMusicChanged receives -1 when no track is current.
     */
    public interface PlayMusicChangeListener {
        void onCurrentPlayMusicChanged(Object sender, int fileId);

        void onClearAllPlayMusic();
    }

    public class PlayerBinder extends Binder {
        public PlayerServicePlus getService() {
            return PlayerServicePlus.this;
        }
    }
    

    /**
     * Reads the current track's title, cover and media URL, so a current track must exist when
     * this is called; isPlaying decides the play state shown. It does nothing until initNotify has
     * run.
     */
    private void updateMusicNotify(boolean showPause) {
        if (mMusicNotify != null) {
            mMusicNotify.updateMusicNotification(
                    MusicPlayerList.getPlayer().getCurrentMusic().getTitle(), 
                    isPlaying(), 
                    this,
                    showPause, 
                    MusicPlayerList.getPlayer().getCurrentMusic().getCover(),
                    MusicPlayerList.getPlayer().getCurrentMusic().getMediaUrl());
        }
    }
    
    /**
     * Registered in registerBroadcast. It holds the service weakly, and every handler checks the
     * reference, so a broadcast that arrives after the service is gone does nothing.
     */
    private static class MusicBroadcast extends BroadcastReceiver {

        private WeakReference<PlayerServicePlus> weakReference;

        public MusicBroadcast(PlayerServicePlus playerServicePlus) {
            weakReference = new WeakReference<>(playerServicePlus);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.e("MusicBroadcast", "Received action: " + action);
            
            // 处理通知点击事件
            int notificationType = intent.getIntExtra("type", -1);
            // The "type" extra is checked before the action. A broadcast with a positive type runs
            // a notification command whatever its action, and the action branches below still run
            // as well.
            if (notificationType > 0) {
                musicNotificationService(notificationType);
            }
            
            // 处理媒体按钮事件
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only key-down events act, so a press that delivers both down and up events
                // toggles playback once.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    handleMediaButtonEvent(keyEvent);
                }
            }
            // 处理蓝牙连接状态变化
            else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // EXTRA_STATE carries BluetoothProfile state values. A missing extra gives -1,
                // which matches no case.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                handleBluetoothConnectionChange(state);
            }
            // 处理音频会话状态变化
            else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                // 音频输出变化（如拔出耳机），暂停播放
                L.e("ACTION_AUDIO_BECOMING_NOISY", "ACTION_AUDIO_BECOMING_NOISY");
                // pause() marks this as a manual pause, so neither a focus gain nor the end of a
                // call resumes playback after the output becomes noisy.
                if (weakReference.get() != null && weakReference.get().isPlaying()) {
                    weakReference.get().pause();
                }
            }
            else if("android.intent.action.com.belritra.anyukit.action_pause_music".equals(action)){
                L.e("ACTION_PAUSE_MUSIC","ACTION_PAUSE_MUSIC");
                if (weakReference.get() != null && weakReference.get().isPlaying()) {
                    weakReference.get().pause();
                }
            }
        }

        private void handleMediaButtonEvent(KeyEvent keyEvent) {
            if (weakReference.get() == null) return;
            
            PlayerServicePlus service = weakReference.get();
            int keyCode = keyEvent.getKeyCode();
            L.e("MediaButton", "Key code: " + keyCode);
            
            // The play and pause keys act only when they would change the state; the headset hook
            // and the play/pause key toggle.
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (!service.isPlaying()) {
                        service.restart();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (service.isPlaying()) {
                        service.pause();
                    }
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (service.isPlaying()) {
                        service.pause();
                    } else {
                        service.restart();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (service.getPlayList() != null) {
                        service.getPlayList().playNext();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (service.getPlayList() != null) {
                        service.getPlayList().playPrevious();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (service.getPlayList() != null) {
                        service.getPlayList().stopAll();
                        service.cancelNotification();
                    }
                    break;
            }
        }
        
        /**
         * Intermediate states such as connecting or disconnecting leave isBluetoothConnected
         * unchanged.
         */
        private void handleBluetoothConnectionChange(int state) {
            if (weakReference.get() == null) return;
            
            PlayerServicePlus service = weakReference.get();
            switch (state) {
                case BluetoothProfile.STATE_CONNECTED:
                    L.e("Bluetooth", "Bluetooth headset connected");
                    service.isBluetoothConnected = true;
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    L.e("Bluetooth", "Bluetooth headset disconnected");
                    service.isBluetoothConnected = false;
                    break;
            }
        }

        /**
         * 30001 plays the previous track, 30002 toggles between play and pause, 30003 plays the
         * next track, and 30004 stops everything and removes the notification. Any other code is
         * ignored.
         */
        private void musicNotificationService(int code) {
            if (weakReference.get() == null) return;
            switch (code) {
                case 30001:
                    weakReference.get().getPlayList().playPrevious();
                    break;
                case 30002:
                    if (weakReference.get().isPlaying()) {
                        weakReference.get().pause();
                    } else {
                        weakReference.get().restart();
                    }
                    break;
                case 30003:
                    weakReference.get().getPlayList().playNext();
                    break;
                case 30004:
                    weakReference.get().getPlayList().stopAll();
                    weakReference.get().cancelNotification();
                    break;
            }
        }
    }
    
    /**
     * Mirrors the media-button handling for controllers attached to the session. Calls go through
     * the service's own restart and pause, so pauseByUser changes the same way as for buttons.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            L.e("MediaSession", "onPlay");
            if (!isPlaying()) {
                restart();
            }
        }
        
        @Override
        public void onPause() {
            L.e("MediaSession", "onPause");
            if (isPlaying()) {
                pause();
            }
        }
        
        @Override
        public void onSkipToNext() {
            L.e("MediaSession", "onSkipToNext");
            if (getPlayList() != null) {
                getPlayList().playNext();
            }
        }
        
        @Override
        public void onSkipToPrevious() {
            L.e("MediaSession", "onSkipToPrevious");
            if (getPlayList() != null) {
                getPlayList().playPrevious();
            }
        }
        
        @Override
        public void onStop() {
            L.e("MediaSession", "onStop");
            if (getPlayList() != null) {
                getPlayList().stopAll();
                cancelNotification();
            }
        }
    }
    
    /**
     * The default onStartCommand calls this for each start request. It binds the daemon service
     * with BIND_IMPORTANT through the shared connection, and onDestroy unbinds it.
     */
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Intent intent2 = new Intent(this,DaemonService.class);
        this.bindService(intent2,connection,BIND_IMPORTANT);
    }

    @Override
    public void lifeError(Exception e) {

    }
}
