/*
 * Builds a white-text label with the given icon on its left and shows it as a short toast with
 * that custom view.
 */
package com.belritra.anyukit.custom;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belritra.anyukit.R;
import com.kcode.lib.utils.PixelUtils;

/**
 * A short message with an icon.
 */
public class CustomToast {

    public static void showToast(Context context, String text, int iconRes) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(context.getResources().getColor(android.R.color.white));
        view.setBackgroundResource(R.drawable.bg_toast);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // 0 for the other sides means no drawable there, and an iconRes of 0 shows no icon.
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // 12 dp in this screen's pixels serves as both the inner padding and the gap between icon
        // and text.
        int padding = PixelUtils.dp2px(context, 12);
        view.setCompoundDrawablePadding(padding);
        view.setPadding(padding, padding, padding, padding);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
