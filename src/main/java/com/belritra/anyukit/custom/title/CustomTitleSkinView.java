/*
 * A LinearLayout title bar holding one TitleListener; subclasses call addAction so a child view
 * reports a fixed id through onTitleRight when clicked.
 */
package com.belritra.anyukit.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A screen's title bar: its actions report their ids to the TitleListener.
 */
public class CustomTitleSkinView extends LinearLayout {
    protected TitleListener mTitleListener;

    public CustomTitleSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleListener(TitleListener listener) {
        mTitleListener = listener;
    }

    public View getTitleBar() {
        return this;
    }

    /**
     * The listener is read at click time, so it may be set after the actions, and a click with
     * none set does nothing; viewId must name an existing child.
     */
    protected void addAction(int viewId, final int actionId) {
        findViewById(viewId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleListener != null) {
                    mTitleListener.onTitleRight(actionId);
                }
            }
        });
    }

    public interface TitleListener {
        void onTitleLeft();

        void onTitleRight(int id);
    }
}
