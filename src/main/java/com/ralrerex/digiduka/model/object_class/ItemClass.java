package com.ralrerex.digiduka.model.object_class;

import android.graphics.Bitmap;

/**
 * A menu row: name shown, icon, and a tag the click handler matches on.
 */
public class ItemClass {

    private String name;
    private Bitmap image;
    private String tag;

    public ItemClass(String name, Bitmap image, String tag) {
        this.name = name;
        this.image = image;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTag() {
        return tag;
    }
}
