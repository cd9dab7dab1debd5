/*
 * Stand-in for the kcode utility library's status bar helper (not served): makes room for the
 * status bar above a bar drawn under it.
 */
package com.kcode.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtils {
    public static void setHeightAndPadding(Context context, View view) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusBar;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBar, view.getPaddingRight(), view.getPaddingBottom());
    }
}
