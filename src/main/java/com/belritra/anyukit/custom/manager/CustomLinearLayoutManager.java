/*
 * Builds a LinearLayoutManager with the given orientation and direction, adding no behaviour of
 * its own.
 */
package com.belritra.anyukit.custom.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The library lists' layout manager.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
