/*
 * Downloads a file on a background thread into a per-user folder while a horizontal ProgressDialog
 * shows the percent and the sizes, then either opens the file or deletes the partial copy.
 * execute(url, fileName) appends fixed query parameters and the stored "beta_id" to the URL,
 * refreshes TCYClassrooms.token, and copies the stream, keeping the full path in the static
 * currentFileName. onPostExecute treats progress of exactly 100 as success, notifies
 * DownloadComplete, and opens the file through gotoFile, which picks the PDF viewer or a chooser
 * from the URL text. The static context, url and currentFileName are shared by all instances, so
 * the latest instance's values win.
 */
package com.telranix.android.sealink.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.telranix.android.sealink.TCYClassrooms;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadFileService extends AsyncTask<String, Integer, String> {
    double total;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    static Context mContext;
    public static String url;
    ProgressDialog pd;
    String path;
    public static String fileName;
    /**
     * -1 when the server sends no Content-Length, which switches progress to a single 100 after
     * the copy.
     */
    double fileLength;
    String size_str;
    String ttaken;
    DownloadComplete downloadComplete;
    /**
     * Reset to empty at the start of each download, so a failure before the file opens leaves it
     * empty rather than naming an earlier download's file.
     */
    static String currentFileName = "";

    public DownloadFileService(Context context) {
        mContext = context;
        pd = new ProgressDialog(mContext);
        // The folder comes from getPath with the stored user id and goes through dirChecker before
        // any write.
        path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "") + "/";
        CommonUtilities._Log(CommonUtilities.logs.e,"jdoe","e.getMessage()"+path);
        CommonUtilities.dirChecker(path);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A maximum of 100 matches the integer percent from doInBackground, and onPostExecute
        // compares against it.
        pd.setMax(100);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("Downloading....");
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        url = params[0];
        downloadfiles(params);
        return null;
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        pd.dismiss();
        // Success means the bar reached exactly 100; the percent is truncated, so 999 of 1000
        // bytes gives 99, and only a full copy or the unknown-length path passes.
        if (pd.getProgress() == 100) {
            if (downloadComplete != null) {
                downloadComplete.changeIcon(true);
            }
            gotoFile();
        } else {
            // remove the incomplete file
            try {
                // Deletes whatever was written so far; any error here is ignored.
                File file = new File(currentFileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {

            }
        }
    }

    protected void downloadfiles(String[] params) {
        currentFileName = "";
        try {
            // The token is refreshed from token2 before the request, and any exception in this
            // method clears token2.
            TCYClassrooms.token = CommonUtilities.getToken(mContext, TCYClassrooms.token2);
            //only download when the external storage is mounted and writable
            if (externalStorageCheck()) {
                // The query string is appended with a leading "?", so params[0] must carry no
                // query of its own.
                URL baseUrl = new URL(params[0] + "?dev=1&platform=android&app_type=mycoach&app_flag=422&beta_idd="+SharedPrefManager.getPrefVal(mContext,"beta_id"));
                CommonUtilities._Log(CommonUtilities.logs.e, "DownloadFileService", "url=" + baseUrl);
                fileLength = baseUrl.openConnection().getContentLength();
                size_str = formatter(fileLength);
                InputStream inputStream = new BufferedInputStream(baseUrl.openStream());
                fileName = params[1];
                OutputStream outputStream = new FileOutputStream(path + fileName);
                // Recorded only after the output stream opens, so a failure before that leaves it
                // empty and nothing is deleted.
                currentFileName = path + fileName;
                byte[] data = new byte[4096];
                int count;
                total = 0;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // Guards against an unknown length; 2048 of 8192 bytes publishes 25.
                    if (fileLength > 0) {
                        publishProgress((int) ((total * 100) / fileLength));
                    }
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // For an unknown length a single 100 is published once the stream ends, and
                // onPostExecute reads that as success.
                if (fileLength <= 0) {
                    publishProgress(100);
                }
            }
        } catch (Exception e) {
            TCYClassrooms.token2="";
            CommonUtilities._Log(CommonUtilities.logs.e,"jdoe",e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        pd.setProgress(values[0]);
        String downloadedVal;
        downloadedVal = formatter(total);
        pd.setMessage("Downloading...\n" + downloadedVal + " of " + size_str);
    }

    /**
     * Same scale as elsewhere: 524288 gives "512 KB" and 5242880 gives "5 MB".
     */
    protected String formatter(double val) {
        String hrSize = null;
        DecimalFormat dec = new DecimalFormat("###.##");
        double k = val / 1024.0;
        double m = val / (1024.0 * 1024.0);
        if (val > (1024.0 * 1024.0)) {
            hrSize = dec.format(m).concat(" MB");
        } else {
            hrSize = dec.format(k).concat(" KB");
        }
        return hrSize;
    }

    //checks whether the sd card is available or not
    protected boolean externalStorageCheck() {
        // Only a mounted, writable card returns true; otherwise downloadfiles skips the copy,
        // progress stays 0, and onPostExecute takes the cleanup path.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return false;
    }

    //opens the downloaded file, as a pdf or with a chosen application
    public static void gotoFile() {
        // Static, so it uses the url and file of the most recent download; a URL containing ".pdf"
        // anywhere, in any case, goes to the PDF viewer, and anything else goes to openDocument.
        CommonUtilities._Log(CommonUtilities.logs.e, "Current Name of file", currentFileName);
        if (url.toLowerCase().contains(".pdf")) {
            CommonUtilities._Log(CommonUtilities.logs.e,"jdoe","e.getMessage()"+currentFileName);
            CommonUtilities.openPdfIntent(mContext, currentFileName);
        } else openDocument(mContext, currentFileName);
    }

    /**
     * Shares the file through the FileProvider registered as the package name plus ".provider",
     * granting read and write access to the chosen app.
     */
    public static void openDocument(Context context, String fileName) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(1024);
        File file = new File(fileName);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                file);
        String extension =
                android.webkit.MimeTypeMap.getFileExtensionFromUrl(android.net.Uri.fromFile(file).toString());

        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension);
        if (extension.equalsIgnoreCase("") || mimetype == null) {
            // if there is no extension or there is no definite mimetype, still try to open the file
            intent.setDataAndType(uri, "text/*");
        } else {
            intent.setDataAndType(uri, mimetype);
        }
// custom message for the intent
        context.startActivity(Intent.createChooser(intent, "Choose an Application:"));
    }

    /**
     * Optional; onPostExecute calls changeIcon(true) only on success and only when a listener is
     * set.
     */
    public void setDownloadComplete(DownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    public interface DownloadComplete {
        void changeIcon(boolean isComplete);
    }
}
