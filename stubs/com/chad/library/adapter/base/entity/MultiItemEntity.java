/*
 * Working replacement for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (the 2.x library
 * is not served): a row of a multi-type list says its view type.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
