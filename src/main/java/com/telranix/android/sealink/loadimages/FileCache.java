package com.telranix.android.sealink.loadimages;

import android.content.Context;

import java.io.File;

/** The folder of the app's cache where loaded images are kept; clear() empties it. */
public class FileCache {
    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        // The result is ignored; the folder may already exist.
        cacheDir.mkdirs();
    }

    public void clear() {
        // listFiles returns null when the folder is missing or cannot be read.
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        // Only direct children are removed; delete fails on a subfolder that is not empty.
        for (File f : files)
            f.delete();
    }
}
