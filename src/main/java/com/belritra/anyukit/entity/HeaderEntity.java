package com.belritra.anyukit.entity;

/**
 * The header of a library section, with the number of rows under it.
 */
public class HeaderEntity extends BaseMultiEntity {
    /**
     * Set by the caller; it does not follow the section's rows.
     */
    private int mSize;

    public HeaderEntity(int type, int size) {
        super(type);
        mSize = size;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }
}
