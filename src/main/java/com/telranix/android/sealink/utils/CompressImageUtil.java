/*
 * Reads an image file in two passes: first its bounds only, to choose a power-of-two sample size,
 * then its pixels. It scales the result so the longest side is at most MAX_SIDE and writes it as a
 * JPEG to a new file named with the current time. The static context must be set beforehand for
 * the file to go to the app cache; otherwise the system temp folder is used.
 */
package com.telranix.android.sealink.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Scales a photo down (longest side at most MAX_SIDE) and writes it again as a JPEG, for uploading. */
public class CompressImageUtil {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;
    private static CompressImageUtil instance;
    public static Context context;

    public static CompressImageUtil getInstance() {
        if (instance == null)
            instance = new CompressImageUtil();
        return instance;
    }

    /** The path of the compressed copy (in the app's cache), or the original path when it can't be read as an image. */
    public static String compressImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        // The bounds stay non-positive when the file is missing or not a decodable image, so the
        // path is returned unchanged.
        if (longest <= 0)
            return imagePath;
        options.inSampleSize = 1;
        // Example: with a longest side of 5000, 5000/2 = 2500 is at least 1280, so the size
        // becomes 2. Then 5000/4 = 1250 is below 1280, so it stops. The decode gives about 2500,
        // and the scale 1280/2500 brings it to 1280.
        while (longest / (options.inSampleSize * 2) >= MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null)
            return imagePath;
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f)
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        File dir = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File out = new File(dir, "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } catch (IOException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CompressImageUtil", e + "");
            return imagePath;
        }
        return out.getAbsolutePath();
    }

    /**
     * Gives the same result as compressImage.
     */
    public static String compressImageNew(String imagePath) {
        return compressImage(imagePath);
    }
}
