package com.ralrerex.digiduka.model.network;

import com.ralrerex.digiduka.model.object_class.ImageResponse;

import java.util.List;

/**
 * Reply of a media upload: the stored files under data.
 */
public class ImageUploadResponse {

    private List<ImageResponse> data;

    public List<ImageResponse> getData() {
        return data;
    }
}
