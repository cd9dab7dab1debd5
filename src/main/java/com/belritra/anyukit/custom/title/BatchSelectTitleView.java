/*
 * Inflates the batch-mode title into itself and wires its buttons to the inherited TitleListener.
 * The cancel and delete views send fixed ids, and the select-all button sends one of two ids
 * depending on mAllSelect. The owner drives the rest: the count text, the delete button's colour
 * and enabled state, and the select mode.
 */
package com.belritra.anyukit.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belritra.anyukit.R;

/**
 * The title in batch mode: leave (40), the selection count, select all (50) or none (60), and
 * delete (70).
 */
public class BatchSelectTitleView extends CustomTitleSkinView {
    private final TextView mCount;
    private final TextView mAll;
    private final TextView mDelete;
    private boolean mAllSelect;

    public BatchSelectTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation comes first because the findViewById and addAction calls below need the child
        // views in place.
        LayoutInflater.from(context).inflate(R.layout.layout_batch_title, this);
        mCount = findViewById(R.id.batch_count);
        mAll = findViewById(R.id.batch_all);
        mDelete = findViewById(R.id.batch_delete);
        addAction(R.id.batch_cancel, 40);
        addAction(R.id.batch_delete, 70);
        mAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleListener != null) {
                    // The click does not change mAllSelect; only setAllSelect does, so the label
                    // and the id sent stay in step only through that call.
                    mTitleListener.onTitleRight(mAllSelect ? 60 : 50);
                }
            }
        });
    }

    public void initBatchOption() {
        mCount.setText("");
        setAllSelect(false);
        // Back to the start: no count, the select-all action, and delete greyed out and disabled.
        setDeleteColor(getResources().getColor(R.color.color_c5c5c5), false);
    }

    public void setSelectNumText(String text) {
        mCount.setText(text);
    }

    public void setDeleteColor(int color, boolean enabled) {
        mDelete.setTextColor(color);
        mDelete.setEnabled(enabled);
    }

    /**
     * With something selected the action clears the selection, else it selects all.
     */
    public void setAllSelect(boolean allSelect) {
        mAllSelect = allSelect;
        mAll.setText(allSelect ? R.string.select_none : R.string.select_all);
    }
}
