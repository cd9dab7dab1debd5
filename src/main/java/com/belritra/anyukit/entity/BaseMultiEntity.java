package com.belritra.anyukit.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the library lists; the item type picks the row layout.
 */
public class BaseMultiEntity implements MultiItemEntity {
    /**
     * The list adapter picks the row layout by this value, so every type used must have a layout
     * registered with the adapter.
     */
    private int mItemType;
    private boolean mSelected;

    public BaseMultiEntity(int itemType) {
        mItemType = itemType;
    }

    @Override
    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
