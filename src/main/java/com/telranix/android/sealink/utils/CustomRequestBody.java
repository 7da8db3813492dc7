/*
 * Streams a file to OkHttp as a request body in 2048-byte segments, reporting to a
 * ProgressListener after each segment the whole percentage sent so far. contentLength reports the
 * file's length on disk, so the declared length matches the bytes written only while the file
 * stays unchanged during the upload.
 */
package com.telranix.android.sealink.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** A file as a request body that tells its listener how much of it has been sent, in percent. */
public class CustomRequestBody extends RequestBody {
    private static final int SEGMENT_SIZE = 2048;
    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    public CustomRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long sent = 0;
        byte[] buffer = new byte[SEGMENT_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                // The product is computed in long, so large files don't overflow int. The zero
                // guard avoids dividing by zero. For a 5000-byte file this reports 40 after the
                // first segment (2048*100/5000), 81 after the second and 100 after the last 904
                // bytes.
                listener.transferred(total == 0 ? 100 : (int) (sent * 100 / total));
            }
        }
    }

    public interface ProgressListener {
        void transferred(int num);
    }
}
