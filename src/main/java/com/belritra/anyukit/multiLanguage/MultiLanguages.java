/*
 * Reads the app's current locale and fetches a string resource in a chosen locale.
 */
package com.belritra.anyukit.multiLanguage;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Strings in the language the app shows.
 */
public class MultiLanguages {

    public static Locale getAppLanguage(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static String getLanguageString(Context context, Locale locale, int stringRes) {
        // Works on a copy so the app's own configuration stays unchanged; the derived context
        // resolves the string in the given locale only.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(stringRes);
    }
}
