package com.belritra.anyukit.pop.bean;

/**
 * A row of a pop menu: its icon and title.
 */
public class PopMenuItem {
    /**
     * A drawable resource id; 0 shows no icon.
     */
    private final int icon;
    private final String title;

    public PopMenuItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
