/*
 * Stand-in for the kcode utility library's connectivity receiver (not served): tells its
 * listeners when the network comes back and when it goes.
 */
package com.kcode.lib.net.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetConnetcedReceiver extends BroadcastReceiver {
    private static final List<NetWorkRetry> listeners = new CopyOnWriteArrayList<>();

    public static void addNetWorkRetryListener(NetWorkRetry listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        for (NetWorkRetry listener : listeners) {
            if (connected) {
                listener.onNetReConnect();
            } else {
                listener.onNetWorkDisconnect();
            }
        }
    }

    public interface NetWorkRetry {
        void onNetReConnect();

        void onNetWorkDisconnect();
    }
}
