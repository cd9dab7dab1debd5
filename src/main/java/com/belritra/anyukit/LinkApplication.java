package com.belritra.anyukit;

import android.app.Application;

/**
 * The application: gives the process-wide context to the helpers that need one, answers whether
 * the user has bought pro, and builds the addresses of the maker's web pages.
 */
public class LinkApplication extends Application {
    /**
     * Null until onCreate runs.
     */
    private static LinkApplication sApplication;

    /**
     * Unpaid until a purchase says otherwise; no purchase flow exists in this app.
     */
    private boolean pro;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static LinkApplication getApplication() {
        return sApplication;
    }

    public boolean isPro() {
        return pro;
    }

    /**
     * For tests only: nothing in the app makes the user pro.
     */
    void setPro(boolean pro) {
        this.pro = pro;
    }

    /**
     * Joins the web pages' base address with the path held in the given string resource.
     */
    public String makeEntireUrl(int stringRes) {
        // Plain concatenation with no separator added: any slash between the two parts has to be
        // in the resources.
        return getString(R.string.base_url) + getString(stringRes);
    }
}
