package com.ralrerex.digiduka.model.object_class;

/**
 * A side drawer row: icon resource and title.
 */
public class NavDrawerItem {

    private int image;
    private String title;

    public NavDrawerItem(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
