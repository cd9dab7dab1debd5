/*
 * Checks that every tracked event shows up in the MobclickAgent log, read back through ShadowLog,
 * and that events reach Firebase only after DataTrace.init has run. The FirebaseAnalytics static
 * mock is open only during init, so DataTrace has to keep the instance it received then for the
 * later calls to reach it.
 */
package com.belritra.anyukit.config;

import android.os.Bundle;

import com.belritra.anyukit.AppTestCase;
import com.belritra.anyukit.LinkApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

public class DataTraceTest extends AppTestCase {

    /**
     * Returns the messages logged under the MobclickAgent tag in log order, which serve as the
     * record of every event sent.
     */
    private static List<String> umengEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void eventsReachUmengAlwaysAndFirebaseOnlyAfterInit() {
        LinkApplication app = LinkApplication.getApplication();
        // This event is sent before init; it should appear in the log as home_dl.
        DataTrace.dataTrace(app, DataTrace.getAppendDataTrace(DataTrace.DATA_TRACE_HOME, "dl"), null);

        FirebaseAnalytics firebase = mock(FirebaseAnalytics.class);
        try (MockedStatic<FirebaseAnalytics> statics = mockStatic(FirebaseAnalytics.class)) {
            statics.when(() -> FirebaseAnalytics.getInstance(any())).thenReturn(firebase);
            DataTrace.init(app);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "library");
        // getAppendDataTrace joins prefix and suffix: limit_ plus speedup_show gives
        // limit_speedup_show.
        DataTrace.dataTrace(app, DataTrace.getAppendDataTrace("limit_", "speedup_show"), null);
        DataTrace.dataTrace(app, "library_downloaded_product_click", params);
        DataTrace.dataTrace(app, "click_close", Collections.<String, String>emptyMap());
        // Each format constant takes one argument: library gives ad_banner_library_show, and 2
        // gives limit_free_dl_show2_upgrade.
        DataTrace.formatDataTrace(DataTrace.DATA_TRACE_AD_BANNER_SHOW_FORMAT, "library", null);
        DataTrace.formatDataTrace(DataTrace.DATA_TRACE_LIMIT_FREE_DL_SHOW_UPGRADE_FORMAT, 2, null);

        // A log line is the event name, followed by the map's toString when a map is given, so a
        // null map adds nothing and an empty map adds {}.
        assertEquals(java.util.Arrays.asList("home_dl", "limit_speedup_show",
                "library_downloaded_product_click {page=library}", "click_close {}",
                "ad_banner_library_show", "limit_free_dl_show2_upgrade"), umengEvents());
        // The event sent before init never reached Firebase; a null map stays null, an empty one
        // becomes an empty Bundle.
        ArgumentCaptor<Bundle> bundles = ArgumentCaptor.forClass(Bundle.class);
        verify(firebase).logEvent(eq("limit_speedup_show"), (Bundle) eq(null));
        // Captures are kept in call order, so index 0 below is the product click's bundle and
        // index 1 is click_close's.
        verify(firebase).logEvent(eq("library_downloaded_product_click"), bundles.capture());
        verify(firebase).logEvent(eq("click_close"), bundles.capture());
        verify(firebase).logEvent(eq("ad_banner_library_show"), (Bundle) eq(null));
        verify(firebase).logEvent(eq("limit_free_dl_show2_upgrade"), (Bundle) eq(null));
        verifyNoMoreInteractions(firebase);
        assertEquals("library", bundles.getAllValues().get(0).getString("page"));
        assertEquals(0, bundles.getAllValues().get(1).size());
        assertNull(bundles.getAllValues().get(1).getString("page"));
    }
}
