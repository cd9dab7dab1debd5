package com.belritra.anyukit.service.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belritra.anyukit.ProcessService;

/**
 * The music service's companion: the music service keeps it bound, and binds it again when it
 * goes away, so the two keep each other running.
 */
public class DaemonService extends Service {
    private final IBinder mBinder = new ProcessService.Stub() {
        @Override
        public String getServiceName() {
            // Every client that binds gets this same binder.
            return DaemonService.class.getSimpleName();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
