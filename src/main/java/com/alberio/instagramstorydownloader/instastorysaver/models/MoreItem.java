package com.alberio.instagramstorydownloader.instastorysaver.models;

/**
 * A row of the More menu: an item with an icon (view type 0) or a header (view type 1).
 */
public class MoreItem {
    int image;
    String name;
    int view_type;

    public MoreItem(int image, String name) {
        this.image = image;
        this.name = name;
    }

    public MoreItem(String name) {
        this.name = name;
        this.view_type = 1;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getView_type() {
        return view_type;
    }
}
