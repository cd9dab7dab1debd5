package com.belritra.anyukit.entity;

/**
 * What a server banner does when clicked: "unity" banners are filled by the ads SDK instead.
 */
public class BehaviorBean {
    private String clickType;

    public BehaviorBean(String clickType) {
        this.clickType = clickType;
    }

    public String getClickType() {
        return clickType;
    }

    public static boolean isUnity(String clickType) {
        // The constant comes first, so a null click type simply is not "unity".
        return "unity".equals(clickType);
    }
}
