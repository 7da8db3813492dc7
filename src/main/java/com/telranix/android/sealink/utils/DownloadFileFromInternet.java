/*
 * Downloads a URL into a file on a background thread with OkHttp, resuming with a Range request
 * when an earlier attempt stored a Last-Modified value and the file already exists. download waits
 * for connectivity, checks the HTTP status and storage size, then streams the body into the file
 * in 8192-byte reads while sending percent progress to ProgressListener. Failures go to
 * ErrorOccurredListener, and any failure other than an HTTP error or low storage re-enters
 * download through retryDownload. Fields such as downloaded, strLastModified, fileLength and
 * retries persist across these attempts, and stopDownload sets a flag that the read loop checks.
 */
package com.telranix.android.sealink.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.network.NetworkStatus;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadFileFromInternet {
    long fileLength;
    ErrorOccurredListener errorOccurredListener;
    private Request.Builder builder;
    Context context;
    private BufferedSink sink;
    private Call call;
    private Buffer sinkBuffer;
    BufferedSource source;
    File destFile;
    /**
     * Starts empty so the first attempt never resumes; it is then set from the first full response
     * and becomes null if that response has no Last-Modified header, which also keeps later
     * attempts from resuming.
     */
    private String strLastModified = "";
    /**
     * Byte offset already on disk, kept across retries and used both for the Range header and as
     * the starting count for progress.
     */
    long downloaded = 0;
    /**
     * Counts retries across all attempts on this object and is never reset.
     */
    private int retries = 0;
    private boolean stop = false;
    private boolean memoryExcep = false;
    private boolean httpError = false;
    String url;
    ProgressListener pubListener;

    public DownloadFileFromInternet(Context context) {
        this.context = context;
        CommonUtilities._Log(CommonUtilities.logs.e, "Const", "Yo This one");
    }

    public void download(String url, File destFile) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Const", "Starting of download function");
        // Each call, including each retry, starts a new thread, and every attempt shares this
        // object's fields.
        Thread t = new Thread(() -> {
            try {
                // wait until a connection is available
                while (!NetworkStatus.getInstance(context).isConnectedToInternet()) {

                }
                this.url = url;
                this.destFile = destFile;
                builder = new Request.Builder();
                builder.url(url);
                CommonUtilities._Log(CommonUtilities.logs.e, "url", url);

                // Resuming needs both an existing file and a validator from an earlier response,
                // because If-Range must carry the Last-Modified value.
                if (destFile.exists() && strLastModified != null && !strLastModified.isEmpty()) {
                    downloaded = destFile.length();
                    CommonUtilities._Log(CommonUtilities.logs.e, "File", "file located");
                }

                if (downloaded > 0) {
                    // With 400000 bytes on disk this sends "bytes=400000-"; If-Range lets the
                    // server send the whole file instead when it has changed.
                    builder.addHeader("Range", "bytes=" + downloaded + "-");
                    builder.addHeader("If-Range", strLastModified);
                }

                Request request = builder.build();
                OkHttpClient client = new OkHttpClient();
                call = client.newCall(request);
                Response response = call.execute();
                if (!response.isSuccessful()) {
                    httpError = true;
                    response.close();
                    if (errorOccurredListener != null) {
                        errorOccurredListener.downloadStopped(1);
                    }
                    // InterruptedIOException skips the reason-0 callback in the catch, and
                    // httpError blocks the retry.
                    throw new InterruptedIOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                CommonUtilities._Log(CommonUtilities.logs.e, "spaces", "avail= " + getSpace() + " file size= " + Objects.requireNonNull(body).contentLength());
                // Compares megabytes: a 300 MB body gives a threshold of 600, so storage of 600 MB
                // or less aborts; an unknown length of -1 gives (-2)/1048576 = 0, so the check
                // only fails when space is 0 or less.
                if (getSpace() <= ((body.contentLength() * 2) / (1024 * 1024))) {

                    memoryExcep = true;
                    CommonUtilities._Log(CommonUtilities.logs.e, "i am ", "here ditto");
                    ((Activity) context).runOnUiThread(() -> {

                        // context must be an Activity here, because the dialog is posted through
                        // runOnUiThread and dismissing it finishes the activity.
                        CommonUtilities.showDialog(context, "", "Not enough memory to store files.", v -> {
                            CommonUtilities.dialog.dismiss();
                            ((Activity) context).finish();
                        }, null, 0, "", "", 0);
                    });
                    if (errorOccurredListener != null) {
                        TCYClassrooms.token2 = "";
                        CommonUtilities._Log(CommonUtilities.logs.e, "stopped ", " 1");
                        errorOccurredListener.downloadStopped(1);
                    }
                    // memoryExcep prevents a retry, and this exception type suppresses the
                    // reason-0 callback.
                    throw new InterruptedIOException();
                }
                Headers headers = response.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    System.out.println(headers.name(i) + ": " + headers.value(i));
                }
                // fileLength is taken only from a full response so that it stays the total size;
                // it is -1 when the length is unknown, which turns off percent updates.
                if (downloaded <= 0) {
                    strLastModified = response.headers().get("Last-Modified");
                    fileLength = body.contentLength();
                    CommonUtilities._Log(CommonUtilities.logs.e, "new flie", fileLength + "");
                }
                source = body.source();

                // a partial response continues the existing file
                sink = Okio.buffer(response.code() == 206 ? Okio.appendingSink(this.destFile) : Okio.sink(this.destFile));
                sinkBuffer = sink.buffer();

                // Starting at the resumed offset makes percent cover the whole file: 400000 on
                // disk plus one 8192-byte read out of 1000000 gives 408192, which is 40%.
                long totalRead = (downloaded > 0) ? downloaded : 0;
                long readCount;
                while ((readCount = source.read(sinkBuffer, 8192)) != -1) {
                    // The chunk just read still sits in sinkBuffer and reaches the file through
                    // the flush after the loop.
                    if (stop) {
                        call.cancel();
                        break;
                    }
                    sink.emit();
                    totalRead += readCount;
                    if (fileLength > 0) {
                        int progress = (int) ((totalRead * 100) / fileLength);
                        if (pubListener != null) {
                            pubListener.publishProgress(progress);
                        }
                    }
                }
                sink.flush();
                sink.close();
                source.close();
                // When the length is unknown, a single 100 is sent once the body is fully written.
                if (fileLength <= 0 && !stop && pubListener != null) {
                    pubListener.publishProgress(100);
                }
            } catch (final Exception e) {
                TCYClassrooms.token2 = "";
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                // Reason 0 is reported only for exceptions other than InterruptedIOException, so
                // HTTP and storage failures are not reported twice.
                if (!(e instanceof InterruptedIOException)) {
                    if (errorOccurredListener != null) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "stopped ", " 0");
                        errorOccurredListener.downloadStopped(0);
                        if (pubListener != null) {
                            pubListener.publishProgress(0);
                        }
                    }
                }
                // a connection lost on the way resumes; a failure that persists stops after three tries
                if (!memoryExcep && !httpError && retries++ < 3) {
                    retryDownload();
                }
            }
        });
        t.start();
    }

    // total size of the external storage in MB
    private long getSpace() {
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(path);

        // Multiplies block size by block count to get bytes, then divides by 1024*1024 to get
        // whole megabytes.
        long totalBlocks = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
        totalBlocks = totalBlocks / (1024 * 1024);
        System.out.println("Megs :" + totalBlocks);
        return totalBlocks;
    }

    public void setErrorListener(ErrorOccurredListener errorListener) {
        this.errorOccurredListener = errorListener;
    }

    public void setPubListener(ProgressListener pubListener) {
        this.pubListener = pubListener;
    }

    /**
     * Relies on a previous download having stored url and destFile; it starts a fresh thread with
     * them.
     */
    public void retryDownload() {
        CommonUtilities._Log(CommonUtilities.logs.e, "retryDownload url", url);
        download(url, destFile);
    }

    public interface ErrorOccurredListener {
        /**
         * The shown code passes 1 for an HTTP error or low storage and 0 for other failures.
         */
        void downloadStopped(int reason);
    }

    public interface ProgressListener {
        void publishProgress(int percent);
    }

    public void stopDownload() {
        // Takes effect only after the next read returns, at which point the call is cancelled.
        stop = true;
    }
}
