/*
 * Downloads one file on a background thread and saves it under the external path in a folder named
 * after the current user, while a horizontal ProgressDialog shows percent and size. doInBackground
 * takes the URL as args[0] and the file name as args[1]. It appends fixed query parameters and
 * streams the body to disk, publishing progress per 4 KB chunk. onPostExecute treats progress 100
 * as completion. On completion it notifies the optional DownloadComplete listener and opens the
 * file. Otherwise it deletes whatever partial file was written.
 */
package com.telranix.android.sealink.backgroundservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadFileService extends AsyncTask<String, Integer, String> {

    /**
     * Static, so these values are shared by every instance; a second concurrent download
     * overwrites the file name the first will open or delete.
     */
    static Context mContext;
    static String currentFileName = "";
    double fileLength, total;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    DownloadComplete downloadComplete;
    ProgressDialog pd;
    String size_str;
    public static String url, fileName;
    String path,ttaken;

    /**
     * Builds the per-user target folder once; dirChecker is called here so the directory exists
     * before any FileOutputStream is opened.
     */
    public DownloadFileService(Context context) {
        mContext = context;
        pd = new ProgressDialog(context);
        path = CommonUtilities.externalPath(mContext);
        path = path + SharedPrefManager.getPrefVal(context, "user_id") + "/";
        CommonUtilities.dirChecker(path);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMax(100);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("Downloading....");
        pd.show();
    }

    @Override
    protected String doInBackground(String... args) {
        url = args[0];
        currentFileName = "";

        downloadfiles(args);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        pd.dismiss();
        // Progress reaches 100 only after a full read of a known-length body, or after any read
        // when the length is unknown.
        if (pd.getProgress() == 100) {
            if (downloadComplete != null)
                downloadComplete.changeIcon(true);
            CommonUtilities.openFile(mContext, currentFileName);
        } else {
            // incomplete download: remove the partial file
            try {
                File deleteFile = new File(currentFileName);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void downloadfiles(String[] params) {
        try {
            TCYClassrooms.token = CommonUtilities.getToken(mContext,TCYClassrooms.token2);
            // When storage is not writable nothing is downloaded, progress stays 0, and
            // onPostExecute takes the delete branch.
            if (externalStorageCheck()) {

                URL url = new URL(
                        params[0] +
                                "?dev=1&platform=android&app_type=mycoach&app_flag=422" +
                                "&beta_idd=" + SharedPrefManager.getPrefVal(mContext, "beta_id")
                );
                // A separate connection is opened just for the length; getContentLength returns -1
                // when the server sends none.
                fileLength = url.openConnection().getContentLength();
                size_str = formatter(fileLength);

                // download the file
                InputStream inputStream = new BufferedInputStream(url.openStream());

                fileName = params[1];

                // An existing file with the same name in the user folder is overwritten.
                OutputStream output = new FileOutputStream(path + fileName);
                currentFileName = path + fileName;

                byte data[] = new byte[4096];
                total = 0;
                int count;

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // Example: 2048 of 8192 bytes gives (2048*100)/8192 = 25 percent; a known
                    // length of zero or less reports 0 until the end.
                    publishProgress(fileLength > 0 ? (int) ((total * 100) / fileLength) : 0);
                    output.write(data, 0, count);
                }
                if (fileLength <= 0)
                    publishProgress(100);
                output.flush();

                // closing streams
                output.close();
                inputStream.close();

            }
        } catch (Exception e) {
            TCYClassrooms.token2 = "";
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread; total is read here while doInBackground may still be adding to it.
     */
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate( progress);
        pd.setProgress(progress[0]);
        String downloadSize = formatter(total);
        pd.setMessage("Downloading...\n" + downloadSize + " of " + size_str);
    }

    /**
     * Example: 1572864 bytes gives "1.5 MB", while exactly 1048576 is not above the limit and
     * gives "1024 KB"; at most two decimals are shown.
     */
    protected String formatter(double value) {
        String returnVal = "";

        DecimalFormat df = new DecimalFormat("###.##");
        if (value > 1024 * 1024) {
            returnVal = ((df.format(value / (1024 * 1024))) + " MB");
        } else {
            returnVal = ((df.format(value / (1024))) + " KB");
        }

        return returnVal;
    }

    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount sets the availability flags but still
     * blocks the download.
     */
    protected boolean externalStorageCheck() {
        boolean check = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
            check = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return check;
    }

    public void setDownloadComplete(DownloadComplete download) {
        downloadComplete = download;
    }

    /**
     * Implemented by callers that want a signal after a complete download; only true is ever
     * passed.
     */
    public interface DownloadComplete {
        public void changeIcon(boolean val);
    }
}
