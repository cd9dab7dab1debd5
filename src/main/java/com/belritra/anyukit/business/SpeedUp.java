/*
 * A single instance tracks a speed-up window as an end time on the elapsed-realtime clock, plus a
 * permanent switch. Recording a watched ad raises the day's count in shared preferences, sets the
 * end 30 minutes ahead and starts a tick that reposts itself on the main looper. Each tick reports
 * the time left, or a finish call once it reaches zero.
 */
package com.belritra.anyukit.business;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.kcode.lib.utils.StringUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Download speed-up: a watched ad gives a period of it, counted down to the listeners about once
 * a second; a few ads a day at most (counted under the SPEED_UP setting). Pro users switch it on
 * for good.
 */
public class SpeedUp {
    private static final long SPEED_UP_TIME = 30 * 60 * 1000L;
    private static final int ADS_PER_DAY = 3;
    private static SpeedUp sInstance;

    /**
     * Copy-on-write, so a listener may remove itself from inside a callback.
     */
    private final List<SpeedUpListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mEndTime;
    private boolean mAllSpeedUp;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Example: 2500 ms left reports 2500 and waits 1000; with 500 left it waits only 500,
            // so the next tick sees 0, calls onCountDownFinish and posts nothing more.
            long left = getCountDownTime();
            for (SpeedUpListener listener : mListeners) {
                if (left > 0) {
                    listener.onSpeedUpCountDown(left);
                } else {
                    listener.onCountDownFinish();
                }
            }
            if (left > 0) {
                mHandler.postDelayed(this, Math.min(1000, left));
            }
        }
    };

    public static synchronized SpeedUp getInstance() {
        if (sInstance == null) {
            sInstance = new SpeedUp();
        }
        return sInstance;
    }

    public boolean isSpeedUp() {
        return mAllSpeedUp || getCountDownTime() > 0;
    }

    public long getCountDownTime() {
        // elapsedRealtime keeps counting through sleep and ignores clock changes; before any ad
        // mEndTime is 0, so this returns 0.
        return Math.max(0, mEndTime - SystemClock.elapsedRealtime());
    }

    public boolean canLoadSpeedAds() {
        return watchedToday() < ADS_PER_DAY;
    }

    public void onDownSpeedUpAdsWatched() {
        // Stored as today's yyyyMMdd, a colon and the new count. A fresh 30 minutes replaces any
        // time left; removeCallbacks keeps one tick chain, and run() reports at once on the
        // calling thread.
        SharedPreferencesUtils.setKey(null, SharedPreferencesUtils.SPEED_UP, today() + ":" + (watchedToday() + 1));
        mEndTime = SystemClock.elapsedRealtime() + SPEED_UP_TIME;
        mHandler.removeCallbacks(mTick);
        mTick.run();
    }

    public void allSpeedUp(boolean speedUp) {
        // Only affects isSpeedUp; no countdown starts.
        mAllSpeedUp = speedUp;
    }

    public void addSpeedUpListener(SpeedUpListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSpeedUpListener(SpeedUpListener listener) {
        mListeners.remove(listener);
    }

    private static String today() {
        return StringUtil.getFormatTime(System.currentTimeMillis(), "yyyyMMdd");
    }

    private static int watchedToday() {
        String watched = SharedPreferencesUtils.getKey(null, SharedPreferencesUtils.SPEED_UP);
        // substring(9) skips the eight date digits and the colon; a value from any other day
        // counts as 0, so the limit resets daily.
        return watched.startsWith(today() + ":") ? Integer.parseInt(watched.substring(9)) : 0;
    }

    public interface SpeedUpListener {
        void onSpeedUpCountDown(long countDownTime);

        void onCountDownFinish();
    }
}
