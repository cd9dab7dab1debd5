package com.belritra.anyukit.entity;

/**
 * A banner from the server: the image to show and what a click does.
 */
public class BroadcastEntity extends BaseMultiEntity {
    private String imageUrl;
    private BehaviorBean behavior;

    public BroadcastEntity(String imageUrl, BehaviorBean behavior) {
        // Every banner takes item type 0, so type 0 must map to the banner layout.
        super(0);
        this.imageUrl = imageUrl;
        this.behavior = behavior;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public BehaviorBean getBehavior() {
        return behavior;
    }
}
