package com.belritra.anyukit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belritra.ads.UnityAdsManage;
import com.belritra.anyukit.config.DataTrace;
import com.belritra.anyukit.download.FileDownloadService;
import com.belritra.anyukit.music.player.PlayerServicePlus;
import com.unity3d.services.banners.UnityBanners;

/**
 * The launcher: starts the music and download services and binds them, and sets up ads and
 * analytics.
 */
public class MainActivity extends FragmentActivity {
    private static MainActivity sInstance;

    /**
     * Set when a login page stored a site's cookies, so the waiting downloads can go on.
     */
    public boolean isNotifyItemLogin;

    private View mBottomBar;
    private PlayerServicePlus mPlayerService;
    private FileDownloadService mDownloadService;

    private final ServiceConnection mPlayerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayerService = ((PlayerServicePlus.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPlayerService = null;
        }
    };

    private final ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadService = ((FileDownloadService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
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
        startAndBind(PlayerServicePlus.class, mPlayerConnection);
        startAndBind(FileDownloadService.class, mDownloadConnection);
    }

    private void startAndBind(Class<?> service, ServiceConnection connection) {
        Intent intent = new Intent(this, service);
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void hideBottom(boolean hide) {
        mBottomBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mPlayerConnection);
        unbindService(mDownloadConnection);
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
