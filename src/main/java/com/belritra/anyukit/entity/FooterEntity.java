package com.belritra.anyukit.entity;

/**
 * The "view all" / "put away" row under a long downloads section.
 */
public class FooterEntity extends BaseMultiEntity {

    public FooterEntity(int type) {
        // The caller picks the item type, which decides the row layout.
        super(type);
    }
}
