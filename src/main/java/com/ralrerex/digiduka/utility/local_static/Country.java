package com.ralrerex.digiduka.utility.local_static;

import android.graphics.Bitmap;

/**
 * A row of the bundled countries table: ISO code, name, dial code without "+" and flag image.
 */
public class Country {

    private final String code;
    private final String name;
    private final String pin;
    private final Bitmap image;

    public Country(String code, String name, String pin, Bitmap image) {
        this.code = code;
        this.name = name;
        this.pin = pin;
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPin() {
        return pin;
    }

    public Bitmap getImage() {
        return image;
    }
}
