/*
 * Downloads one file over HTTP on a background thread into a per-user folder while a horizontal
 * ProgressDialog shows the percent and the sizes, then opens a PDF. The constructor only prepares
 * the target path. execute(url, fileName) shows the dialog in onPreExecute, copies the stream in
 * doInBackground, and refreshes the dialog in onProgressUpdate after each chunk. onPostExecute
 * then dismisses the dialog and opens the file named by the "filename" preference. The static
 * context and url are overwritten by each new instance, so the static gotoFile prompt uses
 * whichever context was set last.
 */
package com.telranix.android.sealink.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telranix.android.sealink.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadAssignedTests extends AsyncTask<String, Integer, String> {
    /**
     * Bytes copied so far; onProgressUpdate reads it on the UI thread, so the size it shows is
     * whatever the worker has reached when the update is handled.
     */
    double total;
    public static String url;
    public static String fileName;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    static Context mContext;
    ProgressDialog pd;
    String path;
    /**
     * Length the server reports before the copy starts; the running total is divided by it to get
     * the percent.
     */
    double fileLength;
    String size_str;
    String ttaken;
    boolean downloadFailed = false;


    /**
     * The target folder is the external path plus the stored user id plus a slash, and it goes
     * through dirChecker here, before any write.
     */
    public DownloadAssignedTests(Context context) {
        mContext = context;
        pd = new ProgressDialog(mContext);
        path = CommonUtilities.externalPath(context) + SharedPrefManager.getPrefVal(mContext, "user_id") + "/";
        CommonUtilities.dirChecker(path);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setCancelable(false);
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
        // downloadFailed is set only when downloadfiles throws; a copy skipped because storage is
        // not writable raises nothing, so this branch still runs.
        if (!downloadFailed) {
            // The name opened comes from the "filename" preference, not from params[1], so the
            // name written and the name opened are independent values.
            CommonUtilities.openPdfIntent(mContext, SharedPrefManager.getPrefVal(mContext, "filename"));
        }
    }

    protected void downloadfiles(String[] params) {
        try {
            //only download when the external storage is mounted and writable
            if (externalStorageCheck()) {
                // Two connections go to the same URL: the first only reads the Content-Length
                // header, and the second streams the body.
                URL baseUrl = new URL(params[0]);
                fileLength = baseUrl.openConnection().getContentLength();
                size_str = formatter(fileLength);
                InputStream inputStream = new BufferedInputStream(baseUrl.openStream());
                fileName = params[1];
                OutputStream outputStream = new FileOutputStream(path + fileName);
                // The copy runs in 4 KB chunks and publishes after each one; for example, 4096
                // bytes of an 8192-byte file gives (4096*100)/8192 = 50.
                byte[] data = new byte[4096];
                int count;
                total = 0;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / fileLength));
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        } catch (final Exception e) {
            downloadFailed = true;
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
     * Values above 1 MiB print in MB and all others in KB, with up to two decimals; 1536 gives
     * "1.5 KB", 2621440 gives "2.5 MB", and exactly 1048576 is not greater, so it gives "1024 KB".
     */
    protected String formatter(double val) {
        String hrSize;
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
        // Only MEDIA_MOUNTED returns true; read-only and every other state return false after
        // recording availability in the two flags.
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

    //checks whether people want to view the downloaded file or not
    public static void gotoFile() {

        // Builds a success prompt from the alert_dialog layout, using the static context of the
        // latest instance. The positive view closes it and opens the PDF named by the "filename"
        // preference; the negative view and the cross only dismiss it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        TextView cross = view.findViewById(R.id.cross);
        TextView title = view.findViewById(R.id.title);
        title.setText("Success!!!");
        TextView text = view.findViewById(R.id.text);
        text.setText("Do you want to view the downloaded file?");
        TextView positive = view.findViewById(R.id.positive);
        TextView negatve = view.findViewById(R.id.negative);
        // The cross label is set in the icon font, so its text renders as a glyph.
        CommonUtilities.setTypeface(mContext, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        dialogBuilder.setView(view);
        final AlertDialog alertDialog = dialogBuilder.create();
        // Touches outside do not close the prompt; the user must press one of the three views.
        alertDialog.setCanceledOnTouchOutside(false);
        dialogBuilder.setCancelable(false);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                CommonUtilities.openPdfIntent(mContext, SharedPrefManager.getPrefVal(mContext, "filename"));
            }
        });
        negatve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }
}
