/*
 * Wraps one bitmap cache, disk or memory, behind a lazily created singleton, and pairs it with a
 * Volley ImageLoader that loads images through NetworkController's request queue. init must run
 * before the other methods, because it picks the cache and builds the loader. If it has not run,
 * getBitmap and putBitmap turn the resulting NullPointerException into an IllegalStateException.
 * Keys come from the given string's hash code, so any string can stand for a bitmap.
 */
package com.ralrerex.digiduka.model.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class ImageCacheManager {

    private ImageLoader.ImageCache myImageCache;
    private static ImageLoader myImageLoader;
    private static ImageCacheManager myInstance;

    public enum CacheType {
        DISK, MEMORY;
    }

    public static synchronized ImageCacheManager getInstance() {
        if (myInstance == null)
            myInstance = new ImageCacheManager();

        return myInstance;
    }

    /**
     * DISK builds a DiskLruImageCache from the name, size, format and quality; MEMORY and any
     * other value build a BitmapLruImageCache of cacheSize. NetworkController.initialize must
     * already have run, and calling init again replaces both the cache and the static loader.
     */
    public void init(Context context, String uniqueName, int cacheSize,
                     Bitmap.CompressFormat compressFormat, int quality,
                     CacheType type) {
        switch (type) {
            case DISK:
                myImageCache = new DiskLruImageCache(context, uniqueName,
                        cacheSize, compressFormat, quality);
                break;

            case MEMORY:
                myImageCache = new BitmapLruImageCache(cacheSize);

            default:
                myImageCache = new BitmapLruImageCache(cacheSize);
                break;
        }
        myImageLoader = new ImageLoader(NetworkController.getInstance().getRequestQueue(), myImageCache);

    }


    public Bitmap getBitmap(String url) {
        try {
            return myImageCache.getBitmap(createKey(url));
        } catch (NullPointerException e) {
            throw new IllegalStateException("Disk cache not initialized");
        }
    }

    public void putBitmap(String url, Bitmap bitmap) {
        try {
            myImageCache.putBitmap(createKey(url), bitmap);
        } catch (NullPointerException e) {
            throw new IllegalStateException("Disk cache not initialized");
        }
    }

    public void setImage(String imageUrl, ImageLoader.ImageListener listener) {
        myImageLoader.get(imageUrl, listener);
    }

    public ImageLoader getImageLoader(){
        return myImageLoader;
    }

    /**
     * Create a String key since cache uses Strings for its key. This allows
     * using any String to store a bitmap not just its url, in other words :
     * "this_is_a_bitmap" is now a valid key.
     */
    private String createKey(String key) {
        return String.valueOf(key.hashCode());
    }


}
