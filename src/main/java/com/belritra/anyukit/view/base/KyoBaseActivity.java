package com.belritra.anyukit.view.base;

import androidx.fragment.app.FragmentActivity;

/**
 * The app's activities.
 */
public class KyoBaseActivity extends FragmentActivity {

    /**
     * Whether the screen is drawn under the status bar, so that bars at its top need its height
     * added; the app's screens are not.
     */
    public boolean showImmersion() {
        // Screens drawn under the status bar override this to return true.
        return false;
    }
}
