/*
 * Resolves the file path from the current directory and file names every time save or load runs.
 * The chained setters must therefore be called before save or load; changing a name later points
 * later calls at a different file.
 */
package com.ralrerex.digiduka.model.object_class;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads one bitmap as a JPEG file in a private app directory.
 */
public class ImageSaver {

    private Context context;
    private String directoryName = "images";
    private String fileName = "image.jpeg";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public void save(Bitmap bitmap) {
        // An existing file with the same name is overwritten. A failure to open or close the file
        // is only printed, so the caller gets no sign that the save failed.
        try (FileOutputStream out = new FileOutputStream(getFile())) {
            // Quality 100 is the highest JPEG setting. JPEG has no alpha channel, so transparent
            // pixels are not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or unreadable.
     */
    public Bitmap load() {
        File file = getFile();
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    private File getFile() {
        // getDir creates the directory if it is missing, inside the app's own data area with an
        // "app_" prefix on its name.
        return new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
    }
}
