/*
 * A wrap-content pop-up on a white background that holds focus and closes on a touch outside it.
 */
package com.belritra.anyukit.pop.menu.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A pop-up that closes when touched outside; its rows report to a PopItemListener.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context, View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
        setOutsideTouchable(true);
    }

    public interface PopItemListener {
        /**
         * position is the row's index and data its item.
         */
        void onPopItemSelect(int position, Object data);
    }
}
