/*
 * Shows the score and report links for the test whose id, name and question count are read from
 * shared preferences, fetched from a student-records service as soon as the view is built. Every
 * result widget starts hidden; getWebResponse then shows either the score block or a message, and
 * stores the links and ttaken_id that the click handlers need. The report and answer-sheet buttons
 * open a cached PDF when it exists and otherwise download it with DownloadFileFromURL, sometimes
 * after a GET_REPORT request resolves the real link. The certificate button fetches an image link,
 * which showImageWithShare loads, saves as a PNG and offers to share.
 */
package com.telranix.android.sealink.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.UserRating;
import com.telranix.android.sealink.customViews.TouchImageView;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.DashboardServiceHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.FormBody;

import org.json.JSONObject;

public class ReportsFragment extends Fragment implements OnWebServiceResult,View.OnClickListener {
    TextView score_no;
    String testname;
    RelativeLayout top_layer;
    TextView score_txt, no_report,test_name;
    /**
     * Read from preferences in onCreateView and again in getReportsLink, then sent as a string
     * both in the request and to the rating screen.
     */
    int test_id;
    int que_count;
    String que_link;
    /**
     * Answer-sheet URL from the "check_sheet" field of the REPORT_TAB reply; it is passed to the
     * download unchanged.
     */
    String check_sheet;
    /**
     * report_link holds "pdf_link" from the reply; ttaken_id names both cached PDFs and is posted
     * to the report and certificate services; certificate_url holds the last certificate link.
     */
    String report_link,ttaken_id,certificate_url;
    Button report, answersheet,report_guide_btn;
    LinearLayout score_layer;
    ImageView home;
    LinearLayout report_btn;
    LinearLayout ans_btn,share_certificate;
    String score;
    /**
     * Local PDF chosen by the most recent report or answer-sheet click; onResume and
     * DownloadFileFromURL.onPostExecute both read it.
     */
    File file;
    TextView text_header;
    /**
     * The only id for which onCreateDialog builds a dialog.
     */
    public static final int progress_bar_type = 0;
    /**
     * File Uri of the last certificate image written by SaveBitmap; onShareItem does nothing while
     * it is null.
     */
    private Uri bmpUri;
    /**
     * Replaced by each DownloadFileFromURL constructor; onPostExecute reads its progress to judge
     * whether the download finished.
     */
    private ProgressDialog pDialog;
    /**
     * Base folder, overwritten by both click handlers and by every DownloadFileFromURL
     * constructor; the constructor's value is the one the download writes to and opens.
     */
    String path;
    /**
     * Loading dialog shown around service calls and hidden in the getWebResponse branches.
     */
    private Dialog customProcessing;
    ProgressBar progressbar;
    /**
     * Set by doInBackground to the requested file name so onPostExecute can rebuild the full path.
     */
    String fileName;
    public CallAddr service;
    View rootView;
    /**
     * Stays "" unless a REPORT_TAB reply carries feedback_id; only the value "0" triggers the
     * rating prompt.
     */
    String feedback_id="";
    /**
     * Keeps the rating prompt to one launch per fragment instance.
     */
    boolean opened = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reports_tab, container, false);
        customProcessing = new Dialog(getContext());
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        testname = SharedPrefManager.getPrefVal(getActivity(), "tab_test_name");
        test_id = SharedPrefManager.getIntPrefVal(getActivity(), "tab_test_id");
        que_count = SharedPrefManager.getIntPrefVal(getActivity(), "tab_que_count");
        score_no = (TextView) rootView.findViewById(R.id.score_no);
        score_no.setGravity(Gravity.CENTER);
        top_layer = (RelativeLayout) rootView.findViewById(R.id.report_top_layer);
        share_certificate = (LinearLayout)rootView.findViewById(R.id.share_certificate);
        report_guide_btn = (Button)rootView.findViewById(R.id.report_guide_btn);
        report_guide_btn.setOnClickListener(this);
        // All result widgets start hidden, so nothing shows until the REPORT_TAB reply picks
        // between the score block and the no_report message.
        top_layer.setVisibility(View.GONE);
        score_txt = (TextView) rootView.findViewById(R.id.score_txt);
        no_report = (TextView) rootView.findViewById(R.id.no_report);
        report = (Button) rootView.findViewById(R.id.report);
        answersheet = (Button) rootView.findViewById(R.id.answersheet);
        report.setOnClickListener(this);
        answersheet.setOnClickListener(this);
        report_btn = (LinearLayout) rootView.findViewById(R.id.report_btn);
        ans_btn = (LinearLayout) rootView.findViewById(R.id.ans_btn);
        no_report.setVisibility(View.GONE);
        report.setVisibility(View.GONE);
        answersheet.setVisibility(View.GONE);
        report_btn.setVisibility(View.GONE);
        ans_btn.setVisibility(View.GONE);
        score_txt.setVisibility(View.GONE);
        score_no.setVisibility(View.GONE);
        share_certificate.setVisibility(View.GONE);
        share_certificate.setOnClickListener(this);
        CommonUtilities.changeStatusbar(getActivity());
        path = CommonUtilities.getPath(getActivity(),SharedPrefManager.getPrefVal(getActivity(),"user_id"), "");
        CommonUtilities.setTypeface(getActivity(), score_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), no_report, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), score_no, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), report, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(getActivity(), answersheet, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        // The request is issued here, so each view creation fetches the score again.
        getReportsLink(getContext());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rating screen opens only after the server reported feedback_id "0" and a report or
        // answer-sheet PDF exists locally, for example on returning from the PDF viewer.
        if (feedback_id.equals("0") && file != null && file.exists() && !opened){
            DashboardServiceHandler data=new DashboardServiceHandler();
            data.setTest_name(testname);
            data.setTest_id(""+test_id);
            data.setAction("user_rating");
            data.setTitle("we need your feedback");
            data.setButtonText("feedback");
            Intent i = new Intent(getActivity(),UserRating.class);
            i.putExtra("data",data);
            startActivity(i);
            opened= true;
        }

    }

    /**
     * Posts action=test_score with the user id, test id and lot id to the student-records
     * endpoint; the reply arrives in getWebResponse as REPORT_TAB, and any exception while
     * building the request is only logged.
     */
    public void getReportsLink(Context context) {
        try {
            // Re-read so the request uses the current preference value rather than the one
            // captured at view creation.
            test_id = SharedPrefManager.getIntPrefVal(context, "tab_test_id");
            Log.e("Test idd", "id = " + test_id);
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("action", "test_score");
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            formBuilder.add("test_id",""+test_id);
            formBuilder.add("paper_lot_id",""+SharedPrefManager.getIntPrefVal(context,"tab_lot_id"));
            if(NetworkStatus.getInstance(context).isConnectedToInternet()) {
                service = new CallAddr(context, CommonUtilities.getDomainOneUrl(context)+"/app/common_services/module_student_records.php"+"/test_score", formBuilder, CommonUtilities.SERVICE_TYPE.REPORT_TAB, this);
                // The loading dialog is handed the call and shown before execute; each REPORT_TAB
                // branch hides it. When offline it is never shown.
                CommonUtilities.showLoading(customProcessing, context, service, "Loading...", false, false);
                service.execute();
            }
            else {
                CommonUtilities.showToast(context,"Please check your internet connection.");
            }
        } catch (Exception e) {
            Log.e("exception", "ex = " + e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.answersheet) {
            // The cached answer-sheet path is
            // path/user_id/TestUpload/Reports/Answersheet_<ttaken_id>.pdf; with ttaken_id "57" the
            // name is Answersheet_57.pdf.
            path = CommonUtilities.getPath(getActivity(),SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
            file = new File(path + "/" + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + "TestUpload/Reports/" + "Answersheet_"+ ttaken_id + ".pdf");
            if (file.exists()) {
                String fileName = path + "/" + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + "TestUpload/Reports/" + "Answersheet_" + ttaken_id + ".pdf";
                DownloadFragment.openPdfIntent(getActivity(), fileName);
            } else {
                // Downloads check_sheet under the same file name; ttaken_id and check_sheet come
                // from a successful REPORT_TAB reply, which is also what makes this button
                // visible.
                new DownloadFileFromURL(getActivity()).execute(check_sheet , "Answersheet_" + ttaken_id + ".pdf");
            }
        } else if (id == R.id.report) {
            path = CommonUtilities.getPath(getActivity(),SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
            file = new File(path + "/" + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + "TestUpload/Reports/" + "Report_"+ ttaken_id + ".pdf");
            if (file.exists()) {
                String fileName = path + "/" + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + "TestUpload/Reports/" + "Report_"+ttaken_id + ".pdf";
                DownloadFragment.openPdfIntent(getActivity(), fileName);
            } else {
                if(report_link.endsWith(".pdf") && report_link.startsWith("http")){
                    new DownloadFileFromURL(getActivity()).execute(report_link, "Report_"+ttaken_id + ".pdf");
                }
                else {
                    if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        // Loading is shown here and hidden in the GET_REPORT branch of
                        // getWebResponse.
                        CommonUtilities.showLoading(customProcessing, getContext(), "", false);
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        formBuilder.add("id", ttaken_id);
                        // A local variable, so the field still refers to the REPORT_TAB call.
                        CallAddr service = new CallAddr(getActivity(), report_link, formBuilder, CommonUtilities.SERVICE_TYPE.GET_REPORT, this, true);
                        service.execute();
                    } else {
                        Toast.makeText(getActivity(),"Please check your internet connection.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (id == R.id.share_certificate) {
            // Asks for the certificate link of this attempt; the reply is handled as
            // GET_CERTIFICATE_LINK.
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("action", "k12_certificate");
            formBuilder.add("ttaken_id", ttaken_id);
            if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
                new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext())+"/app/sas_wts_Services" +"/k12_app_services_20.php", formBuilder, CommonUtilities.SERVICE_TYPE.GET_CERTIFICATE_LINK, this).execute();
            else {
                Toast.makeText(getActivity(), "Please check your internet connection.",Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_TYPE, boolean isSuccess) {
        // Each reply is routed by the service type the request was created with.
        switch (service_TYPE) {
            case REPORT_TAB:
                try {
                    JSONObject json = new JSONObject(response);
                    // Any non-zero success value shows the score block; 0 shows the server message
                    // instead.
                    if (json.getInt("success") != 0) {
                        share_certificate.setVisibility(View.VISIBLE);
                        score_no.setVisibility(View.VISIBLE);
                        no_report.setVisibility(View.GONE);
                        report.setVisibility(View.VISIBLE);
                        answersheet.setVisibility(View.VISIBLE);
                        score_txt.setVisibility(View.VISIBLE);
                        report_btn.setVisibility(View.VISIBLE);
                        ans_btn.setVisibility(View.VISIBLE);
                        score = json.getString("total_marks");
                        check_sheet = json.getString("check_sheet");
                        report_link = json.getString("pdf_link");
                        // Without the key, feedback_id keeps its earlier value, which suppresses
                        // the rating prompt.
                        if(json.has("feedback_id"))
                            feedback_id = json.getString("feedback_id");
                        score_no.setText(score);
                        ttaken_id = json.getString("ttaken_id");
                        // A percentage of 0 or below hides the certificate button that was shown a
                        // few lines above.
                        int percentage_data = json.getInt("percentage_data");
                        if(percentage_data <=0){
                            share_certificate.setVisibility(View.GONE);
                        }
                        CommonUtilities.hideLoading(customProcessing);

                    } else {
                        // The message is rendered as HTML, so tags in it become formatting.
                        no_report.setText(Html.fromHtml(json.getString("message")));
                        no_report.setVisibility(View.VISIBLE);
                        report.setVisibility(View.GONE);
                        answersheet.setVisibility(View.GONE);
                        score_txt.setVisibility(View.GONE);
                        report_btn.setVisibility(View.GONE);
                        ans_btn.setVisibility(View.GONE);
                        score_no.setVisibility(View.GONE);
                        share_certificate.setVisibility(View.GONE);
                        CommonUtilities.hideLoading(customProcessing);
                    }
                } catch (Exception ex) {
                    // A parse failure or a missing key throws and ends here, hiding again any
                    // widgets already made visible in the success branch.
                    no_report.setText("Something went wrong");
                    no_report.setVisibility(View.VISIBLE);
                    report.setVisibility(View.GONE);
                    answersheet.setVisibility(View.GONE);
                    score_txt.setVisibility(View.GONE);
                    report_btn.setVisibility(View.GONE);
                    ans_btn.setVisibility(View.GONE);
                    score_no.setVisibility(View.GONE);
                    share_certificate.setVisibility(View.GONE);
                    CommonUtilities.hideLoading(customProcessing);
                }
                break;
            case GET_REPORT:
                try{
                    JSONObject json = new JSONObject(response);
                    // Only success equal to 1 starts a download; any other value just reaches the
                    // hideLoading below.
                    if (json.getInt("success") == 1) {
                        Log.e(json.getString("link"),json.getString("link"));
                        // An absolute PDF link is downloaded as is; anything else is prefixed with
                        // the second domain URL, so "/files/r.pdf" becomes that domain followed by
                        // "/files/r.pdf".
                        if(json.getString("link").endsWith(".pdf") && json.getString("link").startsWith("http")){
                            Log.e("alexis",CommonUtilities.getDomainTwoUrl(getContext())+json.getString("link"));
                            new DownloadFileFromURL(getActivity()).execute(json.getString("link"), "Report_"+ttaken_id + ".pdf");
                            CommonUtilities.hideLoading(customProcessing);
                        }
                        else {
                            Log.e("alexis",CommonUtilities.getDomainTwoUrl(getContext())+json.getString("link"));
                            new DownloadFileFromURL(getActivity()).execute(CommonUtilities.getDomainTwoUrl(getContext())+json.getString("link"), "Report_"+ttaken_id + ".pdf");
                            CommonUtilities.hideLoading(customProcessing);
                        }
                    }
                }catch (Exception ex){
                    CommonUtilities._Log(CommonUtilities.logs.e,"GET_REPORT",ex.getMessage());
                }
                // Runs after the try in every case, so the loading dialog also closes on failure
                // or an unsuccessful reply.
                CommonUtilities.hideLoading(customProcessing);
                break;
            case GET_CERTIFICATE_LINK:
                if(CommonUtilities.checkSuccess(response)){
                    //get certificate url
                    try{
                        JSONObject json = new JSONObject(response);
                        certificate_url = json.getString("link");
                        // Spaces are encoded as %20 because java.net.URI rejects raw spaces with a
                        // URISyntaxException.
                        URI url = new URI(certificate_url.replace(" ", "%20"));
                        CommonUtilities._Log(CommonUtilities.logs.e,"url",certificate_url  + "  URI = " + url);
                        // An empty link opens no dialog.
                        if(!certificate_url.isEmpty()) {
                            showImageWithShare(url);
                        }

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            // The certificate case has no break and falls into default, which only breaks.
            default:
                break;
        }
    }

    public void setProgressBar(boolean isConnection) {
    }


    /**
     * Takes a URL and a file name, writes the file into path while a horizontal progress dialog
     * tracks it, then opens it as a PDF if progress reached 100.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context mContext;

        public DownloadFileFromURL(Context c) {
            super();
            this.mContext = c;
            pd = new ProgressDialog(mContext);
            // Rebuilds the shared path field from the user id and the TestUpload/Reports/ folder;
            // this value, not the one from the click handler, is used for writing and opening.
            path = CommonUtilities.getPath(mContext,SharedPrefManager.getPrefVal(mContext, "user_id")+"/"+SharedPrefManager.getPrefVal(mContext,"user_id")+ "/" + "TestUpload/Reports/","");
            // The folder is checked or created before any write.
            CommonUtilities.dirChecker(path);
            // A fresh dialog per task, replacing the field that onPostExecute later reads.
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // Content length is -1 when the server does not send it, which switches progress
                // reporting off below.
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream());

                // Stored in the outer field for onPostExecute.
                fileName = f_url[1];

                // Output stream to write file
                OutputStream output = new FileOutputStream(path + fileName);

                // The file is copied in 1024-byte chunks.
                byte data[] = new byte[1024];

                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }


                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // With an unknown length the bar jumps to 100 after the full read, so
                // onPostExecute still treats the download as complete.
                if (lenghtOfFile <= 0)
                    publishProgress("100");

            } catch (Exception e) {
            }
            // The result is unused; onPostExecute decides only by the dialog's progress.
            return null;
        }


        /**
         * Progress values travel as strings and are parsed back to int here.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The dialog is dismissed first, but its progress value stays readable for the
            // completion check.
            pDialog.dismiss();
            //Open file
            if(pDialog.getProgress()!=100){
                // download did not complete
                file.delete();
            }
            else {
                Log.e(path + fileName, "---" + path + fileName);
                // Opens the file at the same path + fileName the download wrote to.
                DownloadFragment.openPdfIntent(getActivity(), path + fileName);
            }
        }
    }

    /**
     * Builds and shows the same horizontal download dialog as DownloadFileFromURL for
     * progress_bar_type; any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Shows the certificate image in a titleless dialog with Share and No thanks buttons; the
     * image loads asynchronously, and Share only works once the loaded bitmap has been saved to
     * bmpUri.
     */
    private void showImageWithShare(URI uri){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onShareItem();

            }
        }).setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        final AlertDialog dialog = builder.create();
        View mview = getActivity().getLayoutInflater().inflate(R.layout.dialog_show_share_image,null);
        dialog.setView(mview);
        // Requested before the dialog is shown, as window features must be set before the window
        // is displayed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final ProgressBar progressbar = (ProgressBar)mview.findViewById(R.id.progressbar);
        dialog.getWindow().setBackgroundDrawable(null);
        final TouchImageView touch_image_view = (TouchImageView)mview.findViewById(R.id.touch_image_view);
        // When Glide delivers the drawable it is turned into a bitmap, saved as a PNG for sharing,
        // shown in the zoomable view, and the spinner is hidden.
        Glide.with(getContext()).load(uri.toString())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Bitmap bitmap = drawableToBitmap(resource);
                        bmpUri = SaveBitmap( bitmap);
                        touch_image_view.setImageBitmap(bitmap);
                        progressbar.setVisibility(View.GONE);

                    }
                });
        // Shown at once, with the spinner visible until the image arrives.
        dialog.show();

    }
    /**
     * Shares the saved image with a promotional text that ends with the share_link preference; the
     * helper's name suggests this app is excluded from the choice of targets.
     */
    public void onShareItem() {
        if(bmpUri!=null) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Event", "onShareItemCalled");
            CommonUtilities.shareExludingApp(getActivity(), getActivity().getPackageName(), bmpUri,"Hi, Checkout this unique TCY-K12 App for CBSE IX-XII. Click here: "+SharedPrefManager.getPrefVal(getActivity(),"share_link"));
        }
    }

    /**
     * Bitmap drawables return their own bitmap; others are drawn onto a new ARGB_8888 bitmap of
     * their intrinsic size.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Sizes of 0 or below become 1, because Bitmap.createBitmap throws for them; a drawable
        // reporting -1 by -1 yields a 1x1 bitmap.
        intrinsicWidth = intrinsicWidth <= 0?1:intrinsicWidth;
        intrinsicHeight = intrinsicHeight <= 0?1:intrinsicHeight;
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap to the app's external Downloads folder under a millisecond timestamp, so
     * each call creates a new file; it returns null if writing fails.
     */
    public Uri SaveBitmap(Bitmap finalBitmap) {
        Uri uri = null;
        try {
            File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    , "share_image_" + System.currentTimeMillis() + ".png");

            // Creates the folder in case it does not exist yet.
            file.getParentFile().mkdirs();

            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            uri = Uri.fromFile(file);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;

    }
}
