/*
 * Extracts every entry of a zip file under a target folder, recreating its subfolders. It returns
 * true after the last entry; on any exception it logs the error and returns false.
 */
package com.telranix.android.sealink.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a downloaded test-image zip into the user's folder. */
public class Unzip {
    private final String zipFile, location;

    public Unzip(String zipFile, String location) {
        this.zipFile = zipFile;
        // A trailing slash is added so that entry names can be appended directly.
        this.location = location.endsWith("/") ? location : location + "/";
    }

    public boolean unzip() {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(location + entry.getName());
                // Canonical paths resolve segments such as "..". An entry that resolves outside
                // the base throws, and the catch turns that into false, while files from earlier
                // entries stay written.
                String base = new File(location).getCanonicalPath() + File.separator;
                if (!out.getCanonicalPath().startsWith(base))
                    throw new SecurityException("Zip entry outside target folder: " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created for files whose folder entry comes later or not at
                // all.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zin.read(buffer)) > 0)
                        os.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Unzip", "" + e);
            return false;
        }
    }
}
