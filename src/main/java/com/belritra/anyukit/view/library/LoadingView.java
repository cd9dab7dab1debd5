package com.belritra.anyukit.view.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The tip a library page shows in place of its list: loading, or why the list is empty.
 */
public class LoadingView extends TextView {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text and makes the tip visible; nothing in this class hides it again.
     */
    public void showFirstTip(String tip) {
        setText(tip);
        setVisibility(VISIBLE);
    }
}
