/*
 * Runs the download tab of a test screen. On creation it reads the current test's name, id and
 * question count from shared preferences, checks for a saved question-paper PDF and asks the
 * server for the paper's link. The reply reaches getWebResponse, which either reveals the download
 * button and instructions or hides them behind a message. Clicking the button opens the saved PDF
 * through openPdfIntent or, after a confirmation dialog, runs DownloadFileFromURL, which streams
 * the file to storage under a progress dialog and then opens it. The fields path, file, fileName
 * and que_link carry state between these steps, so a download relies on the link reply having
 * arrived first.
 */
package com.telranix.android.sealink.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.TestPhasesTabs;
import com.telranix.android.sealink.classes.TutorAssignedTests;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Serves both as click listener for the download, home and header views and as the
 * OnWebServiceResult callback for CallAddr requests, whose replies getWebResponse dispatches by
 * service type.
 */
public class DownloadFragment extends Fragment implements View.OnClickListener, OnWebServiceResult
{
    View v;
    /**
     * Base storage directory for the user; onCreateView, onClick and the DownloadFileFromURL
     * constructor all reassign it, so its value depends on which of them ran last.
     */
    String path;
    /**
     * Expected location of the saved question paper, e.g.
     * <path>/TestUpload/QuePapers/Ques_Paper_42.pdf for test id 42; onPostExecute deletes it when
     * a download does not reach 100 percent.
     */
    File file;
    LinearLayout layer1, action_btns;
    TextView txt1, txt2, txt3, txt4, instruction;
    String testname;
    int test_id, que_count;
    DBHelper helper;
    public Button download;
    /**
     * Remote PDF address taken from the test_pdf field of a successful GET_PDF_LINK reply; it
     * stays null until that reply is parsed, and it is the URL handed to DownloadFileFromURL.
     */
    String que_link;
    Button next, btn_buy_packs;
    ImageView home;
    TextView no_download;
    String updated_email;
    TextView text_header;
    RelativeLayout toplayer;
    //for custom dialog box
    AlertDialog alert;
    public CallAddr service;
    private ProgressDialog pDialog;
    TextView credits_text;
    AlertDialog customDialog;
    /**
     * Credit cost read from TestPhasesTabs; -1 is kept when the host activity is of another type,
     * and then credits_text keeps its layout text.
     */
    int download_credits = -1;
    String download_credits_text = "Download";
    private Dialog customProcessing;
    public boolean dataLoaded = false;
    /**
     * Becomes true once a link request has been sent, after which getDownloadLink returns before
     * starting another CallAddr request.
     */
    boolean loadmore = false;
    /**
     * Name of the downloaded file, written in doInBackground and joined with path in onPostExecute
     * to open the result.
     */
    String fileName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // customProcessing is created here because getDownloadLink, called at the end of this
        // method, shows it as the loading dialog.
        v = inflater.inflate(R.layout.download_tab, container, false);
        customProcessing = new Dialog(getContext());

        credits_text = (TextView) v.findViewById(R.id.credits_text);
        btn_buy_packs = (Button) v.findViewById(R.id.btn_buy_packs);
        btn_buy_packs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
            }
        });

        // The credit label changes only when the host is TestPhasesTabs: a cost of 2 shows
        // "Download/Email @ 2 Credit", zero shows the free label, and in both cases
        // download_credits_text is reset to "Download" so the button label stays plain.
        if (getActivity() != null && getActivity() instanceof TestPhasesTabs)
        {
            download_credits = ((TestPhasesTabs) getActivity()).download_credits;
            if (download_credits > 0)
            {
                download_credits_text = "Download/Email @ "+download_credits+" Credit";
                credits_text.setText(download_credits_text);
                download_credits_text = "Download";
            }
            else if (download_credits == 0)
            {
                download_credits_text = "Free Download/Email";
                credits_text.setText("Free Download/Email");
                download_credits_text = "Download";
            }
        }

        helper = CommonUtilities.getDBObject(getActivity());
        layer1 = (LinearLayout) v.findViewById(R.id.layer1);
        txt1 = (TextView) v.findViewById(R.id.txt1);
        txt2 = (TextView) v.findViewById(R.id.txt2);
        txt3 = (TextView) v.findViewById(R.id.txt3);
        txt4 = (TextView) v.findViewById(R.id.txt4);

        // test_id read here drives both the local file name and the link request sent by
        // getDownloadLink.
        testname = SharedPrefManager.getPrefVal(getActivity(), "tab_test_name");
        test_id = SharedPrefManager.getIntPrefVal(getActivity(), "tab_test_id");
        que_count = SharedPrefManager.getIntPrefVal(getActivity(), "tab_que_count");

        no_download = (TextView) v.findViewById(R.id.no_download);
        instruction = (TextView) v.findViewById(R.id.instruction);
        action_btns = (LinearLayout) v.findViewById(R.id.action_btns);
        download = (Button) v.findViewById(R.id.download);

        CommonUtilities.changeStatusbar(getActivity());
        path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
        file = new File(path + "/TestUpload/QuePapers/Ques_Paper_" + test_id + ".pdf");
        // The button label is the only record of whether a local copy was found; onClick compares
        // that label text to choose between opening and downloading.
        if (file.exists())
        {
            download.setText("View Question Paper");
        }
        else
        {
            download.setText(download_credits_text);
        }
        download.setOnClickListener(this);
        // The download views stay hidden until getWebResponse decides from the server reply which
        // of them to reveal.
        download.setVisibility(View.GONE);
        no_download.setVisibility(View.GONE);
        layer1.setVisibility(View.GONE);
        instruction.setVisibility(View.GONE);

        CommonUtilities.setTypeface(getActivity(), instruction, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt1, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt2, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt3, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt4, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), download, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        // Called last so every view the reply handler touches is already bound.
        getDownloadLink();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the test_pdf request with the user id and test id as form fields; without a connection
     * it shows a toast and hides the loading dialog instead, and any exception while building the
     * request is logged.
     */
    public void getDownloadLink()
    {
        try {
            CommonUtilities.showLoading(customProcessing, getContext(), "Loading...",false);
            FormBody.Builder body = new FormBody.Builder();
            body.add("action", "test_pdf");
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("test_id", test_id + "");

            if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                CommonUtilities.hideLoading(customProcessing);
            } else
            {
                new ProgressDialog(getActivity());
                // After the first request is started loadmore is true, so repeat calls return here
                // without sending a second request.
                if (loadmore)
                {
                    return;
                }

                // CallAddr gets this fragment as listener together with the GET_PDF_LINK type, so
                // its reply comes back through that case of getWebResponse.
                service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/common_services/module_student_records.php/test_pdf", body, CommonUtilities.SERVICE_TYPE.GET_PDF_LINK, this);
                service.execute();

                loadmore = true;
            }
        }catch (Exception e ) {
            CommonUtilities._Log(CommonUtilities.logs.e,"Error" , Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View view)
    {
        CommonUtilities.hideKeyboard(getActivity());
        // Of these ids, onCreateView registers this listener only on the download button.
        switch (view.getId())
        {
            case R.id.download:
                // The file is rebuilt from current preferences on each click rather than reusing
                // the one set in onCreateView.
                path = CommonUtilities.getPath(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "user_id"), "");
                file = new File(path + "/TestUpload/QuePapers/Ques_Paper_" + test_id + ".pdf");
                // Both conditions must hold: the file must exist and the label must read View
                // Question Paper, compared ignoring case; otherwise the download branch runs, even
                // when an older copy is on disk.
                if (file.exists() && download.getText().toString().equalsIgnoreCase("View Question Paper"))
                {
                    String pdfPath = path + "/TestUpload/QuePapers/Ques_Paper_" + test_id + ".pdf";

                    openPdfIntent(getActivity(), pdfPath);
                }
                else
                {
                    // Only the dialog's positive button starts the download; the first argument is
                    // que_link and the second the target name, e.g. Ques_Paper_42.pdf.
                    View.OnClickListener listener = onClick -> {
                        if(onClick.getId()==R.id.positive){
                            CommonUtilities.hideDialog();
                            new DownloadFileFromURL(getActivity()).execute(que_link, "Ques_Paper_" + test_id + ".pdf");
                        }
                    };

                    // The confirmation appears before every download, since a copy is fetched
                    // again whenever the label is not View Question Paper.
                    CommonUtilities.showCustomDefaultDialog(getActivity(), "Download only when you are ready for a test", listener, "OK", "CANCEL", false);
                }
                break;
            // Goes back to the test list for the current topic, passing topic name and id from
            // preferences, and finishes the host activity so it is not left behind.
            case R.id.header_txt:
                Intent intenTestQuestions = new Intent(getActivity(), TutorAssignedTests.class);
                intenTestQuestions.putExtra("topic_name", SharedPrefManager.getPrefVal(getActivity(), "tab_topic_name"));
                intenTestQuestions.putExtra("topic_id", SharedPrefManager.getLongPrefVal(getActivity(), "tab_topic_id"));
                startActivity(intenTestQuestions);
                getActivity().finish();
                break;

            case R.id.home:
                Intent intent = null;
                int user_type = SharedPrefManager.getIntPrefVal(getActivity(), "user_type");

                // user_type 0 and 2 both open B2bDashboard and 1 opens TutorAssignedTests; the
                // new-task and clear-top flags bring that screen forward and clear activities
                // above it if it is already running.
                if (user_type == 0) {
                    intent = new Intent(getActivity(), B2bDashboard.class);
                } else if (user_type == 1) {
                    intent = new Intent(getActivity(), TutorAssignedTests.class);
                } else if (user_type == 2) {
                    intent = new Intent(getActivity(), B2bDashboard.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }

    }



    /**
     * Streams a URL to storage on a background thread: the constructor prepares the directory and
     * dialog, doInBackground copies bytes and publishes percentages, onProgressUpdate moves the
     * bar and onPostExecute decides from the final bar value whether the file is kept and opened.
     * Its arguments are the URL followed by the file name.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String>
    {
        Context mContext;
        ProgressDialog pd;

        public DownloadFileFromURL(Context mContext)
        {
            this.mContext=mContext;
            pd = new ProgressDialog(mContext);
            // Overwrites the outer path with the download directory, which dirChecker is asked to
            // create before any file is opened in it and which later code joins with fileName.
            path = CommonUtilities.getPath(mContext, SharedPrefManager.getPrefVal(mContext, "user_id") + "/TestUpload/QuePapers/", "");
            CommonUtilities.dirChecker(path);
            // The outer pDialog field is the dialog that onPreExecute configures and shows and
            // that the later callbacks update.
            pDialog = new ProgressDialog(mContext);
        }

        /**
         * A horizontal bar with max 100 matches the 0 to 100 percentages published by
         * doInBackground; it cannot be cancelled by back or an outside touch, so it stays until
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // show progress bar
            pDialog.setMax(100);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url)
        {
            int count;
            try
            {
                // f_url[0] is the link and f_url[1] the file name; a null or malformed link throws
                // here before any file is written.
                URL url = new URL(f_url[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conexion.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                fileName = f_url[1];
                // The name is appended to path directly, with no separator added here.
                OutputStream output = new FileOutputStream(path + fileName);

                byte data[] = new byte[1024];

                // total is a long so total * 100 cannot overflow for large files; e.g. 125000 of
                // 250000 bytes gives 12500000 / 250000 = 50 percent.
                long total = 0;

                // Reads in 1024-byte chunks until read returns -1 at end of stream, writing each
                // chunk only up to the count actually read.
                while ((count = input.read(data)) != -1)
                {
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0) {
                        // Progress is published only when the server reports a length; otherwise
                        // the bar waits for the single 100 after the loop.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // length unknown: mark as complete once the whole stream is written
                if (lenghtOfFile <= 0) {
                    publishProgress("100");
                }

            } catch (Exception e)
            {

            }

            // Exceptions are swallowed, so success is judged only by the progress value that
            // onPostExecute reads.
            return null;
        }


        /**
         * Runs on the UI thread with the string published from doInBackground, parsed back to an
         * int for the bar.
         */
        protected void onProgressUpdate(String... progress)
        {
            super.onProgressUpdate(progress);
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            pDialog.dismiss();
            //When File is not downloaded is deleted.
            if (pDialog.getProgress()!=100) {
                // A run whose bar did not reach 100 removes the outer file; a full run relabels
                // the button so the next click opens the PDF instead of downloading again.
                file.delete();
            }
            else {
                download.setText("View Question Paper");
                openPdfIntent(getActivity(), path + fileName);
            }
        }
    }


    /**
     * Handles each CallAddr reply for this fragment; the cases hide customProcessing on both
     * success and failure paths so the loading dialog is closed.
     */
    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE service_type, boolean status)
    {
        switch (service_type)
        {
            case GET_PDF_LINK:
                try
                {
                    // checkSuccess2Case is tested before checkSuccess; both it and the final else
                    // show the server message, or Something went wrong when that message is empty,
                    // and hide the download views.
                    if (CommonUtilities.checkSuccess2Case(data))
                    {
                        String message = CommonUtilities.checkErrorMessage(data);
                        no_download.setText(!message.isEmpty() ? message : "Something went wrong");
                        action_btns.setVisibility(View.GONE);
                        download.setVisibility(View.GONE);
                        no_download.setVisibility(View.VISIBLE);
                        btn_buy_packs.setVisibility(View.GONE);
                        layer1.setVisibility(View.GONE);
                        instruction.setVisibility(View.GONE);
                        dataLoaded = true;
                        CommonUtilities.hideLoading(customProcessing);
                    } else if (CommonUtilities.checkSuccess(data))
                    {
                        // The reply JSON must carry a test_pdf string; if it is missing getString
                        // throws and the catch below shows the error message instead of the
                        // button.
                        JSONObject jData = new JSONObject(data);
                        action_btns.setVisibility(View.VISIBLE);
                        que_link = jData.getString("test_pdf");

                        download.setVisibility(View.VISIBLE);
                        instruction.setVisibility(View.VISIBLE);

                        no_download.setVisibility(View.GONE);
                        btn_buy_packs.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                        layer1.setVisibility(View.VISIBLE);
                        dataLoaded = true;
                        CommonUtilities.hideLoading(customProcessing);
                    } else
                    {
                        String message = CommonUtilities.checkErrorMessage(data);
                        no_download.setText(!message.isEmpty() ? message : "Something went wrong");
                        action_btns.setVisibility(View.GONE);
                        download.setVisibility(View.GONE);
                        no_download.setVisibility(View.VISIBLE);
                        btn_buy_packs.setVisibility(View.GONE);
                        layer1.setVisibility(View.GONE);
                        instruction.setVisibility(View.GONE);
                        dataLoaded = true;
                        CommonUtilities.hideLoading(customProcessing);
                    }

                    download.getVisibility();

                    CommonUtilities.hideLoading(customProcessing);
                } catch (Exception e)
                {
                    String message = CommonUtilities.checkErrorMessage(data);
                    no_download.setText(message);
                    action_btns.setVisibility(View.GONE);
                    download.setVisibility(View.GONE);
                    no_download.setVisibility(View.VISIBLE);
                    btn_buy_packs.setVisibility(View.GONE);
                    layer1.setVisibility(View.GONE);
                    instruction.setVisibility(View.GONE);
                    CommonUtilities.hideLoading(customProcessing);
                    CommonUtilities.hideLoading(customProcessing);
                    CommonUtilities._Log(CommonUtilities.logs.e, "test_pdf", e.getMessage());
                }
                break;

            // A success value of 0 shows the server message in a dialog; any other value marks the
            // paper as available and records the download locally.
            case DOWNLOAD_TAB:
            {
                try
                {
                    JSONObject jData = new JSONObject(data);
                    if (jData.getInt("success") == 0)
                    {
                        String message = jData.getString("message");
                        CommonUtilities.showDialog(getActivity(), "", message);
                    } else
                    {
                        download.setText("View Question Paper");
                        action_btns.setVisibility(View.VISIBLE);

                        download.setVisibility(View.VISIBLE);
                        instruction.setVisibility(View.VISIBLE);

                        no_download.setVisibility(View.GONE);
                        btn_buy_packs.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);

                        // Inserts a my_downloaded_tests row only when none exists for this test
                        // and user, so repeated replies do not create duplicates.
                        String where = "test_id = '" + test_id + "' AND user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "'";
                        if (helper.getFullCount("my_downloaded_tests", where) == 0) {
                            try {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                                contentValues.put("topic_id", SharedPrefManager.getLongPrefVal(getActivity(), "tab_topic_id"));
                                contentValues.put("topic_name", SharedPrefManager.getPrefVal(getActivity(), "tab_topic_name"));
                                contentValues.put("test_id", SharedPrefManager.getIntPrefVal(getActivity(), "tab_test_id"));
                                contentValues.put("test_name", SharedPrefManager.getPrefVal(getActivity(), "tab_test_name"));
                                contentValues.put("tab_lot_id", SharedPrefManager.getIntPrefVal(getActivity(), "tab_lot_id"));
                                contentValues.put("tab_que_count", SharedPrefManager.getIntPrefVal(getActivity(), "tab_que_count"));
                                contentValues.put("product_id", SharedPrefManager.getPrefVal(getActivity(), "product_id"));
                                contentValues.put("order_id", SharedPrefManager.getPrefVal(getActivity(), "order_id"));
                                contentValues.put("subject_name", SharedPrefManager.getPrefVal(getActivity(), "selected_subject"));
                                contentValues.put("selected_package", SharedPrefManager.getPrefVal(getActivity(), "selected_package"));
                                // Columns come from the same preference keys the tab reads at
                                // start-up plus the current date-time; an insert failure is
                                // printed and does not undo the view changes above.
                                contentValues.put("date", CommonUtilities.getDateTime());
                                helper.insertContentVals("my_downloaded_tests", contentValues);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    CommonUtilities.hideLoading(customProcessing);
                } catch (Exception e){
                    e.printStackTrace();
                    no_download.setVisibility(View.VISIBLE);
                    no_download.setText(getString(R.string.error_something_went_wrong));
                    CommonUtilities.hideLoading(customProcessing);
                }
            }
            break;

            // EMAIL_TEST and GET_EMAIL_SEND_FILE replies are only shown as a message dialog; a
            // parse failure just hides the loading dialog.
            case EMAIL_TEST:
                try
                {
                    JSONObject jData = new JSONObject(data);
                    CommonUtilities.showDialog(getActivity(), "", jData.getString("message"));
                    CommonUtilities.hideLoading(customProcessing);
                }catch (Exception e){
                    CommonUtilities.hideLoading(customProcessing);
                }
                break;

            case GET_EMAIL_SEND_FILE:
                try
                {
                    JSONObject jData = new JSONObject(data);
                    CommonUtilities.showDialog(getActivity(), "", jData.getString("message"));
                    jData.getInt("success");
                    CommonUtilities.hideLoading(customProcessing);
                }catch (Exception e)
                {
                    CommonUtilities.hideLoading(customProcessing);
                }
                break;
        }
    }

    /**
     * Shows or hides the same customProcessing dialog used by the link request.
     */
    public void setProgressBar(boolean isLoading)
    {
        if (isLoading)
        {
            CommonUtilities.showLoading(customProcessing, getContext(), null, "Loading...", false, false);
        } else
        {
            CommonUtilities.hideLoading(customProcessing);
        }
    }

    public static final int progress_bar_type = 0;

    /**
     * Static so it can be called with any Context; it builds a view intent for the PDF and falls
     * back to a prompt to install a reader when no app handles it.
     */
    public static void openPdfIntent(Context context, String pdfPath)
    {
        try {
            File pdfFile = new File(pdfPath);
            // From Nougat on, a content URI from the FileProvider with this authority is used and
            // read permission is granted to the viewer; earlier versions pass a file URI directly.
            if (CommonUtilities.isNougat()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "" + CommonUtilities.isNougat());
                Uri pdfUri = FileProvider.getUriForFile(context, "com.telranix.android.sealink.provider", pdfFile);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfUri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        }catch (ActivityNotFoundException e){

            // Only ActivityNotFoundException reaches this prompt; other failures, such as
            // FileProvider rejecting a path outside its configured roots, go to the general catch
            // and are only printed.
            AlertDialog.Builder customAlert = new AlertDialog.Builder(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.alert_dialog, null);

            TextView title = (TextView) v.findViewById(R.id.title);
            TextView text = (TextView) v.findViewById(R.id.text);
            TextView positive = (TextView) v.findViewById(R.id.positive);
            TextView negative = (TextView) v.findViewById(R.id.negative);
            TextView cross = (TextView) v.findViewById(R.id.cross);
            CommonUtilities.setTypeface(context, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

            title.setText("No PDF Reader Found");
            text.setText("Please install a pdf reader from Google Play.");
            positive.setText("Install Now");
            negative.setText("Later");

            customAlert.setView(v);

            positive.setEms(6);

            final AlertDialog dialog = customAlert.create();

            positive.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    // Opens a store search for PDF readers through the market scheme.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pdf%20reader"));
                    context.startActivity(intent);
                }
            });

            negative.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            cross.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
