/*
 * Adds a RecyclerView decoration that draws a line of one colour under each row. Sizes are given
 * in dp and converted to pixels once. getItemOffsets reserves the space that onDraw paints.
 */
package com.belritra.anyukit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kcode.lib.utils.PixelUtils;

public class UIUtil {

    /**
     * A line of the given colour and height (dp) under every row, inset by the left and right
     * margins (dp); the top and bottom margins (dp) go around each row.
     */
    public static void setRecyclerViewDivider(RecyclerView recyclerView, final int top, int left, int right, final int bottom,
                                              int colorRes, int height) {
        Context context = recyclerView.getContext();
        // Converted once here and captured by the decoration, not on every layout.
        final int topPx = PixelUtils.dp2px(context, top);
        final int leftPx = PixelUtils.dp2px(context, left);
        final int rightPx = PixelUtils.dp2px(context, right);
        final int bottomPx = PixelUtils.dp2px(context, bottom);
        final int heightPx = PixelUtils.dp2px(context, height);
        final Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(colorRes));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Example: top 8, bottom 8, height 1 at a density of 2 (16, 16 and 2 px) leaves 16
                // px above each row and 18 px below it.
                outRect.set(0, topPx, 0, bottomPx + heightPx);
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    // Starts the line bottomPx under the row, inside the space reserved above.
                    int y = child.getBottom() + bottomPx;
                    // Spans the list's padded width, narrowed by the left and right insets.
                    canvas.drawRect(parent.getPaddingLeft() + leftPx, y, parent.getWidth() - parent.getPaddingRight() - rightPx, y + heightPx, paint);
                }
            }
        });
    }
}
