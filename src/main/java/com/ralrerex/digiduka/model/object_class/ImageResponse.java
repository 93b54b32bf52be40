package com.ralrerex.digiduka.model.object_class;

/**
 * An uploaded media file; its id is what a KYC submission refers to.
 */
public class ImageResponse {

    private String id;

    public String getId() {
        return id;
    }
}
