/*
 * Stand-in for the kcode utility library's drawable tinting helper (not served).
 */
package com.kcode.lib.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableHelper {
    private final Context context;
    private int color;
    private Drawable drawable;

    private DrawableHelper(Context context) {
        this.context = context;
    }

    public static DrawableHelper withContext(Context context) {
        return new DrawableHelper(context);
    }

    public DrawableHelper withColor(int color) {
        this.color = color;
        return this;
    }

    public DrawableHelper withDrawable(int drawableRes) {
        drawable = context.getResources().getDrawable(drawableRes, context.getTheme()).mutate();
        return this;
    }

    public DrawableHelper tint() {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public void applyTo(ImageView imageView) {
        imageView.setImageDrawable(drawable);
    }
}
