/*
 * Implements Volley's ImageLoader.ImageCache on disk. putBitmap compresses a bitmap to a file and
 * then trims the folder, and getBitmap decodes the file back and refreshes its modified time.
 * Recency is the file's lastModified, so both reads and writes mark a file as recently used. Both
 * public methods are synchronized, so a trim cannot run during another read or write.
 */
package com.ralrerex.digiduka.model.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Image cache on disk: one compressed file a key in the cache folder uniqueName. When the folder
 * grows past cacheSize bytes, the least recently used files are deleted.
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {

    private final File directory;
    private final int cacheSize;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    public DiskLruImageCache(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat compressFormat, int quality) {
        this.directory = new File(context.getCacheDir(), uniqueName);
        // The result is ignored: an existing folder is fine, and a folder that failed to be
        // created shows up later as write errors.
        this.directory.mkdirs();
        this.cacheSize = cacheSize;
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    public synchronized Bitmap getBitmap(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        // Touching the file on each read keeps an image that is read often from being trimmed
        // first.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Override
    public synchronized void putBitmap(String key, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            bitmap.compress(compressFormat, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after every write, including one that failed.
        trim();
    }

    /**
     * Keys are URLs, so the file is named by the key's hash.
     */
    private File fileFor(String key) {
        // For example, key "a" has hashCode 97 and maps to the file named 61.
        return new File(directory, Integer.toHexString(key.hashCode()));
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // The oldest files go first until the total fits. With cacheSize 100 and three files of 40
        // bytes each, deleting the oldest leaves 80 and the loop stops.
        for (int i = 0; i < files.length && total > cacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
