/*
 * Base class for Robolectric tests of the app. Before each test it clears the static fields listed
 * in SINGLETONS by reflection. Its static helpers start MainActivity with its bound services, pump
 * the main looper until a condition holds, and insert library rows straight into the database.
 * Because the reset runs first, startApp always works against cleared singletons.
 */
package com.belritra.anyukit;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belritra.anyukit.download.FileDownloadService;
import com.belritra.anyukit.music.player.PlayerServicePlus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric keeps one class loader for all tests, so the app's singletons would outlive a test:
 * each test starts as a new process would, with them cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Each entry is a class name and one of its static fields; a class or field that cannot be
     * found makes Class.forName or getDeclaredField throw, failing the setup of every test.
     */
    private static final String[][] SINGLETONS = {
            {"com.belritra.anyukit.config.DataTrace", "mFirebaseAnalytics"},
            {"com.belritra.anyukit.DataBaseManager", "sInstance"},
            {"com.belritra.anyukit.download.FileDownloadManager", "sInstance"},
            {"com.belritra.anyukit.music.MusicNotification", "sInstance"},
            {"com.belritra.anyukit.music.player.PlayerServicePlus", "sPlayerService"},
            {"com.belritra.anyukit.MainActivity", "sInstance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
            {"androidx.core.content.FileProvider", "sCache"},
            {"com.belritra.anyukit.business.SpeedUp", "sInstance"},
            {"com.kcode.lib.net.receiver.NetConnetcedReceiver", "listeners"},
            {"com.kcode.lib.utils.DoubleClickUtils", "lastClick"},
            {"com.belritra.ads.UnityAdsManage", "UnityAdsIns"},
            {"com.unity3d.ads.UnityAds", "initialized"},
            {"com.unity3d.ads.UnityAds", "listeners"},
            {"com.unity3d.services.banners.UnityBanners", "bannerListener"},
    };

    @Before
    public void resetSingletons() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            Object value = field.get(null);
            // A closeable value is closed first, then cleared or reset below like any other.
            if (value instanceof AutoCloseable) {
                ((AutoCloseable) value).close();
            }
            // Collections and maps are emptied in place, so the field keeps the same object.
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (field.getType() == long.class) {
                // A long is set far in the past; half of Long.MIN_VALUE keeps a current time minus
                // it from overflowing. For example, 1,000,000 minus it is about 4.6e18, still
                // below Long.MAX_VALUE.
                field.setLong(null, Long.MIN_VALUE / 2);
            } else {
                // Booleans become false and any other field becomes null.
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    public static ActivityController<MainActivity> app;
    public static FileDownloadService downloadService;

    /**
     * Starts the app as a user does: the launcher activity, with the music and download services
     * it binds (Robolectric does not create bound services by itself, so they are made here).
     */
    public static MainActivity startApp() {
        Application application = LinkApplication.getApplication();
        // Each service is created by hand and its binder registered for its intent, so the
        // activity's bindService calls receive it.
        for (Class<? extends Service> service : Arrays.asList(PlayerServicePlus.class, FileDownloadService.class)) {
            Intent intent = new Intent(application, service);
            Service created = Robolectric.buildService(service).create().get();
            Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(application, service), created.onBind(intent));
            if (created instanceof FileDownloadService) {
                downloadService = (FileDownloadService) created;
            }
        }
        // setup drives the activity through create, start and resume; idling then runs the work
        // those steps posted to the main looper.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return app.get();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds with a 10 ms sleep each, about ten seconds plus looper time; the sleep
        // lets background threads progress between idles.
        for (int i = 0; i < 1000; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Adds a library row as the link parser does and returns its id.
     */
    public static int addFile(int location, String name, String format, String path) {
        DataBaseManager.LibraryItem item = new DataBaseManager.LibraryItem();
        item.mLocation = location;
        item.mName = name;
        item.mFormat = format;
        item.mPath = path;
        // The source URL is derived from the name and the duration is fixed, so rows differ only
        // in the fields passed in.
        item.mSourceUrl = "https://www.youtube.com/watch?v=" + name;
        item.mDuration = "3:07";
        // Returns the id that addLibraryItem gives the new row.
        return DataBaseManager.Instance(LinkApplication.getApplication()).addLibraryItem(item);
    }
}
