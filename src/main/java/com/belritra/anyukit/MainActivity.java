/*
 * Hosts the library view and wires it to the rest of the app. onCreate sets up analytics and ads,
 * gives the library its banner, registers for EventBus events and connectivity broadcasts, then
 * starts and binds the player and download services, whose binders reach the library as each
 * connects. Events and the login flag checked in onResume become refresh calls on the library, and
 * onDestroy undoes the registrations and bindings. A static reference lets other code reach the
 * live instance.
 */
package com.belritra.anyukit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.belritra.ads.UnityAdsManage;
import com.belritra.anyukit.config.DataTrace;
import com.belritra.anyukit.download.FileDownloadService;
import com.belritra.anyukit.entity.BehaviorBean;
import com.belritra.anyukit.entity.BroadcastEntity;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.belritra.anyukit.view.base.BaseLinkActivity;
import com.belritra.anyukit.view.library.LibraryLayoutViewNeo;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.net.receiver.NetConnetcedReceiver;
import com.unity3d.services.banners.UnityBanners;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the Library screen. It starts the music and download services and binds them,
 * and sets up ads and analytics.
 */
public class MainActivity extends BaseLinkActivity {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity, so a
     * newer instance that already replaced it keeps its entry.
     */
    private static MainActivity sInstance;

    /**
     * Set when a login page stored a site's cookies, so the waiting downloads can go on.
     */
    public boolean isNotifyItemLogin;

    private View mBottomBar;
    private LibraryLayoutViewNeo mLibrary;
    /**
     * Null until the player binding connects; onDestroy checks it before the library's
     * playlist-listener call.
     */
    private PlayerServicePlus mPlayerService;
    private final NetConnetcedReceiver mNetReceiver = new NetConnetcedReceiver();

    private final ServiceConnection mPlayerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder holds only for a service in this process; the service is
            // handed to the library before initPlayer runs.
            mPlayerService = ((PlayerServicePlus.LocalBinder) service).getService();
            mLibrary.setPlayerService(mPlayerService);
            mLibrary.initPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The download service goes straight to the library; the activity keeps no reference
            // of its own.
            mLibrary.bindDownloadService(((FileDownloadService.LocalBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static MainActivity Instance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(R.layout.activity_main);
        mBottomBar = findViewById(R.id.bottom_bar);
        DataTrace.init(this);
        UnityAdsManage.Instance().initUnityAds(this);
        UnityBanners.setBannerListener(UnityAdsManage.Instance().new UnityAdsListener());

        // The library is set up before the bindings below, since both service callbacks call into
        // mLibrary.
        mLibrary = findViewById(R.id.library_view);
        mLibrary.setmActivity(this);
        mLibrary.init(this);
        mLibrary.setActivity(this);
        mLibrary.switchToDownloads();
        // There is no banner server here: the library banner comes from the ads SDK.
        List<BroadcastEntity> banners = new ArrayList<>();
        banners.add(new BroadcastEntity(null, new BehaviorBean("unity")));
        mLibrary.updateBanners(banners);

        // Registered here and unregistered in onDestroy, so onEvent runs only while the activity
        // exists.
        EventBus.getDefault().register(this);
        registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        startAndBind(PlayerServicePlus.class, mPlayerConnection);
        startAndBind(FileDownloadService.class, mDownloadConnection);
    }

    private void startAndBind(Class<?> service, ServiceConnection connection) {
        Intent intent = new Intent(this, service);
        // Started as well as bound, so each service keeps running after unbindService in onDestroy
        // instead of ending with its last binding.
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Back from a login page that stored its site's cookies: the downloads waiting for it go on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isNotifyItemLogin) {
            // Cleared before the call so the waiting downloads restart once per login, not on
            // every later resume.
            isNotifyItemLogin = false;
            mLibrary.getDownloadsView().itemLoginStartDownLoad();
        }
    }

    /**
     * 10003: the play state changed; 10005: a file was opened or found missing; 20026: the
     * speed-up switch changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBase event) {
        // Codes other than these three are ignored.
        switch (event.getCode()) {
            case 10003:
                mLibrary.refreshStatus();
                break;
            case 10005:
                mLibrary.refreshAllLibrary();
                break;
            case 20026:
                mLibrary.updateSpeedUp();
                break;
        }
    }

    public void hideBottom(boolean hide) {
        mBottomBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The library gets the back press first; the activity handles it only when backPressed
        // returns false.
        if (!mLibrary.backPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The library's detach calls run before the services are unbound, the playlist one only if
        // the player service ever connected.
        if (mPlayerService != null) {
            mLibrary.removePlaylistener();
        }
        mLibrary.removeDownloadListener();
        mLibrary.removeSpeedUpListener();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mNetReceiver);
        unbindService(mPlayerConnection);
        unbindService(mDownloadConnection);
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
