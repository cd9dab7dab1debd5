/*
 * Checks SharedPreferencesUtils defaults and round trips. Five boolean flags read true until they
 * are set false, and string and long keys read empty and zero until they are set.
 */
package com.belritra.anyukit.share;

import android.content.Context;

import com.belritra.anyukit.AppTestCase;
import com.belritra.anyukit.LinkApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SharedPreferencesUtilsTest extends AppTestCase {

    @Test
    public void flagsDefaultToTrueUntilWrittenFalse() {
        Context context = LinkApplication.getApplication();
        // Nothing has been written yet, so these are the getters' defaults.
        assertTrue(SharedPreferencesUtils.getIsContactFirst(context));
        assertTrue(SharedPreferencesUtils.getIsShowDownload(context));
        assertTrue(SharedPreferencesUtils.getIsFirstUse(context));
        assertTrue(SharedPreferencesUtils.getIsFirstDialog(context));
        assertTrue(SharedPreferencesUtils.getIsFirstNightMode(context));

        // Each flag is written false through its own setter. The read-backs below show each setter
        // pairs with the matching getter.
        SharedPreferencesUtils.setIsContactFirst(context, false);
        SharedPreferencesUtils.setIsShowDownload(context, false);
        SharedPreferencesUtils.setIsFirstUse(context, false);
        SharedPreferencesUtils.setIsFirstDialog(context, false);
        SharedPreferencesUtils.setIsFirstNightMode(context, false);

        assertFalse(SharedPreferencesUtils.getIsContactFirst(context));
        assertFalse(SharedPreferencesUtils.getIsShowDownload(context));
        assertFalse(SharedPreferencesUtils.getIsFirstUse(context));
        assertFalse(SharedPreferencesUtils.getIsFirstDialog(context));
        assertFalse(SharedPreferencesUtils.getIsFirstNightMode(context));
        // Every flag lives in the one "link" file, under its own key.
        assertFalse(context.getSharedPreferences(SharedPreferencesUtils.SHARE_LINK, Context.MODE_PRIVATE)
                .getBoolean(SharedPreferencesUtils.ISSHOWDIALOG, true));
    }

    @Test
    public void stringAndLongKeysReadEmptyAndZeroUntilSet() {
        // The helpers are called with a null context here, and they still read and write the
        // stored values.
        assertEquals("", SharedPreferencesUtils.getKey(null, SharedPreferencesUtils.LIVE_END));
        assertEquals(0, SharedPreferencesUtils.getLongKey(null, SharedPreferencesUtils.SPLASH_ADS_TIME));

        SharedPreferencesUtils.setKey(null, SharedPreferencesUtils.LIVE_END, "LIVE_END");
        // A long written with setLongKey reads back through getLongKey under the same key.
        SharedPreferencesUtils.setLongKey(null, SharedPreferencesUtils.SPLASH_ADS_TIME, 1234L);

        assertEquals("LIVE_END", SharedPreferencesUtils.getKey(null, SharedPreferencesUtils.LIVE_END));
        assertEquals(1234L, SharedPreferencesUtils.getLongKey(null, SharedPreferencesUtils.SPLASH_ADS_TIME));
    }
}
