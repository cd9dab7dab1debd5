/*
 * A TextView that offers only the layout-inflation constructor and adds no behaviour.
 */
package com.belritra.anyukit.custom.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view.
 */
public class CustomTextSkinView extends TextView {

    public CustomTextSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
