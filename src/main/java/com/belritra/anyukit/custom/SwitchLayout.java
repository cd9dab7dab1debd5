/*
 * Passes the new state after each toggle to its listener; a tap reaches toggle through the
 * switch's click handling, while setChecked bypasses it.
 */
package com.belritra.anyukit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch whose listener hears only the user's toggles, not setChecked.
 */
public class SwitchLayout extends Switch {
    private OnCheckChangeListener listener;

    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        // super.toggle runs first, so isChecked already holds the new state.
        super.toggle();
        if (listener != null) {
            listener.onChecked(isChecked());
        }
    }

    public interface OnCheckChangeListener {
        void onChecked(boolean checked);
    }
}
