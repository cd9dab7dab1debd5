/*
 * Shows the added PopMenuItem rows, top to bottom, in a BasePopupWindow dropped under an anchor
 * view. Each addItem inflates a row, remembers its position, and returns the menu for chaining. A
 * tap closes the window, then passes the row's position and item to the listener.
 */
package com.belritra.anyukit.pop;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritra.anyukit.R;
import com.belritra.anyukit.pop.bean.PopMenuItem;
import com.belritra.anyukit.pop.menu.base.BasePopupWindow;

/**
 * A menu under a view: the added rows, in order; a tap reports the row's position and item and
 * closes the menu.
 */
public class CustomPopMenu extends BasePopupWindow {
    private final Activity mActivity;
    private final View mAnchor;
    private final LinearLayout mRows;
    private PopItemListener mListener;

    public CustomPopMenu(Activity activity, View anchor) {
        // Delegates so one LinearLayout is both handed to super as the window's content and kept
        // as mRows.
        this(activity, anchor, new LinearLayout(activity));
    }

    private CustomPopMenu(Activity activity, View anchor, LinearLayout rows) {
        super(activity, rows);
        mActivity = activity;
        mAnchor = anchor;
        mRows = rows;
        mRows.setOrientation(LinearLayout.VERTICAL);
    }

    public CustomPopMenu addItem(final PopMenuItem item) {
        // The row count before adding: the first row gets 0, the second 1.
        final int position = mRows.getChildCount();
        TextView row = (TextView) mActivity.getLayoutInflater().inflate(R.layout.item_dialog_option, mRows, false);
        row.setText(item.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        // Padding is in pixels, not dp.
        row.setPadding(32, 0, 64, 0);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setListener may come before or after the
                // rows are added.
                dismiss();
                if (mListener != null) {
                    mListener.onPopItemSelect(position, item);
                }
            }
        });
        mRows.addView(row);
        return this;
    }

    public CustomPopMenu setListener(PopItemListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        showAsDropDown(mAnchor);
    }
}
