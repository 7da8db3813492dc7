/*
 * Shows the question-number grid for one practice test and, when a number is tapped, fetches that
 * question from the server and opens PracticeQuestionType1. onCreate reads the "data" intent
 * extra, and getQuestionNumbers parses it into ques_list, marking ids found in the DBHelper record
 * for this user and test. itemClicked records the tap, and getQuestionByPosition and executeQuery
 * then build and send the request. getWebResponse passes a successful reply to setUpQuestion.
 * setUpQuestion either starts the next activity at once or, when the question has audio, first
 * downloads the track with DownloadFileFromURL, whose onPostExecute starts it. testid,
 * category_id, quesPos, quesId and ques_list are shared state, set before the request and read
 * when the next activity is started.
 */
package com.telranix.android.sealink.barCodeScanDetail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.test_solution.handler.QuestionNumberHandler;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the ClickListener for the number grid and as the OnWebServiceResult for requests;
 * getQuestionNumbers and executeQuery register it as each.
 */
public class PracticeQuestionPallet extends AppCompatActivity
        implements QuestionNumberAdapterNew.ClickListener, OnWebServiceResult,
        Serializable {

    /**
     * Request object rebuilt on every executeQuery call and handed to showLoading together with
     * the dialog.
     */
    CallAddr Task;
    /**
     * Kept as a field so that the error report in setUpQuestion can include the request form that
     * produced the failing response.
     */
    FormBody.Builder formBody;
    /**
     * Raw track path read from the response before it is transformed into the download URL.
     */
    String audio_link = "";


    /**
     * data is the raw JSON from the launching intent; quesId and quesPos are the tapped question
     * id and its 0-based grid index, set in itemClicked and forwarded to the next activity.
     */
    String data, testid, category_id, quesId;
    String test_name;
    int quesPos;
    String URL;
    /**
     * Query string last built by getQuestionByPosition.
     */
    String key = "";


    Boolean isQuestionSelected = false;



    private Dialog customProcessing;

    LinearLayout question_container;
    QuestionNumberAdapterNew QuestionNumberAdapterNew;

    ArrayList<QuestionNumberHandler> ques_list;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_question_layout);
        // One dialog is reused as the loading indicator for every request and hidden before error
        // messages and before navigation.
        customProcessing = new Dialog(this);
        dbHelper = new DBHelper(this);
        // Opened once here; getQuestionNumbers reads from it and itemClicked writes to it for the
        // stored user_id and this testid.
        dbHelper.open();
        question_container = findViewById(R.id.question_container);
        // A missing extra becomes an empty string, which getQuestionNumbers treats as nothing to
        // show, so the container stays empty.
        data = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        getQuestionNumbers();
    }

    /**
     * Builds ques_list from the intent JSON, inflates the header and grid into question_container
     * and registers this activity for taps; any parse failure is only printed, leaving the screen
     * empty.
     */
    private void getQuestionNumbers() {

        if (!data.equalsIgnoreCase("")) {
            try {

                JSONObject obj = new JSONObject(data);
                test_name = obj.getString("s_name");
                testid = obj.getString("testid");
                category_id = obj.getString("category_id");

                CommonUtilities._Log(CommonUtilities.logs.e, "ques=", "s q=" + obj.getString("qids"));
                // qids holds comma-separated ids without brackets; wrapping them makes a JSON
                // array, e.g. "12,15,20" becomes [12,15,20] with three entries.
                String original = "[" + obj.getString("qids") + "]";
                JSONArray arr1 = new JSONArray(original);

                CommonUtilities._Log(CommonUtilities.logs.e, "ques=", "arr1=" + arr1);

                ques_list = new ArrayList<>();
                QuestionNumberHandler QuestionNumberHandler;

                // String of question ids for this user and test, searched below as a
                // comma-separated list.
                String details = dbHelper.get_test_details_for_table_entry(SharedPrefManager.getPrefVal(PracticeQuestionPallet.this, "user_id"), testid);

                //----------finding selected question id and do selection-----------//
                for (int i = 0; i < arr1.length(); i++) {
                    QuestionNumberHandler = new QuestionNumberHandler();

                    QuestionNumberHandler.setQuesId(arr1.get(i).toString());
                    // Appending a comma and looking for the id between commas avoids partial
                    // matches: with details "7,15,20", id 15 matches ",15," while id 5 finds no
                    // ",5,".
                    if ((details + ",").contains("," + arr1.get(i).toString() + ",")) {
                        QuestionNumberHandler.setQuestionSelected(true);
                        ques_list.add(QuestionNumberHandler);
                    } else {
                        QuestionNumberHandler.setQuestionSelected(false);
                        ques_list.add(QuestionNumberHandler);
                    }


                }

                // Inflated without a parent, so the header and grid are attached to
                // question_container by hand further down.
                View view = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.question_numbers_view, null);
                RecyclerView ques_recycler = view.findViewById(R.id.ques_recycler);
                TextView test_name1 = view.findViewById(R.id.test_name);
                ImageView close = view.findViewById(R.id.close);
                RelativeLayout header1 = view.findViewById(R.id.header1);


                header1.setVisibility(View.VISIBLE);
                test_name1.setText(Html.fromHtml(test_name));
                // Six numbers per row, so 14 questions fill three rows.
                ques_recycler.setLayoutManager(new GridLayoutManager(this, 6));

                // false is passed as the adapter's isSelection flag; each row's look comes from
                // its handler's selected flag.
                QuestionNumberAdapterNew = new QuestionNumberAdapterNew(this, ques_list, false);

                ques_recycler.setAdapter(QuestionNumberAdapterNew);
                QuestionNumberAdapterNew.setClickListener(this);

                question_container.addView(view);

                // The header's close button leaves the screen the same way the back key does.
                close.setOnClickListener(view1 -> onBackPressed());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a grid tap. It paints the tapped circle as selected straight away, records the visit
     * in DBHelper and requests that question. The view is the circle TextView, because the adapter
     * attaches its listener to that view.
     */
    @Override
    public void itemClicked(View view, int position) {

        TextView ques_circle = (TextView) view;
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_selected_circle);
        ques_circle.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
        ques_circle.setBackground(drawable);

        CommonUtilities._Log(CommonUtilities.logs.e, "itemClicked=", "=" + position);
        // getAdapterPosition reports -1 when the row is no longer bound; such a tap only changes
        // the colour and sends nothing.
        if (ques_list != null && position != -1) {
            dbHelper.put_test_details_view_data(SharedPrefManager.getPrefVal(PracticeQuestionPallet.this, "user_id"), testid, ques_list.get(position).getQuesId());

            isQuestionSelected = true;
            quesPos = position;
            quesId = ques_list.get(position).getQuesId();

            getQuestionByPosition(quesPos);

        }
    }

    /**
     * Builds the query for the question at pos and sends it; an empty list or a position of -1
     * sends nothing.
     */
    public void getQuestionByPosition(int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getQuesByPos", "pos=" + pos);
        if (ques_list != null && pos != -1) {
            if (ques_list.size() == 0)
                return;


            // For testid 9, question id 15 and category 3 this yields
            // "testId=9&practiceQuestionId=15&whichCategory=3&practiceQuestionTest=1&calledFromApp=1".
            key = "testId=" + testid + "&practiceQuestionId=" + ques_list.get(pos).getQuesId() + "&whichCategory=" + category_id + "&practiceQuestionTest=1&calledFromApp=1";
            executeQuery(key);
        }
    }

    private void executeQuery(String param) {

        // The query is passed through getEncVal and then base64 encoded, and it travels as the
        // single JSONParameters form field.
        formBody = new FormBody.Builder()
                .add("JSONParameters", CommonUtilities.encodeBase64(CommonUtilities.getEncVal(param), true));

        Task = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/testPlatforms/createTestJSON.php", formBody, CommonUtilities.SERVICE_TYPE.BARCODE_PRACTICE_CREATE_JSON, this);
        // Without a connection the request object is built but never executed, and only a toast is
        // shown.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(customProcessing, getApplicationContext(), "Loading...", Task, false);
            Task.execute();
        } else
            CommonUtilities.showToast(this, "Please check your internet connection");
    }

    /**
     * Only BARCODE_PRACTICE_CREATE_JSON is handled; on failure the loading dialog is hidden and a
     * snackbar shows the server's message, or a generic one when that message is empty.
     */
    @Override
    public void getWebResponse(String out, CommonUtilities.SERVICE_TYPE type, boolean tag) {

        switch (type) {
            case BARCODE_PRACTICE_CREATE_JSON:
                if (CommonUtilities.checkSuccess(out)) {
                    setUpQuestion(out);
                } else {
                    CommonUtilities.hideLoading(customProcessing);
                    String err1 = CommonUtilities.checkErrorMessage(out).isEmpty() ? "Something went wrong"
                            : CommonUtilities.checkErrorMessage(out);
                    CommonUtilities.showSnack(question_container.getRootView(), err1);
                }
                break;
        }
    }

    /**
     * Reads the first question of section "1" in testData. If it has a non-empty questionAudio,
     * the track under questionAudioTrackPaths "1" is downloaded before moving on; otherwise
     * PracticeQuestionType1 starts at once. In both cases the whole response is forwarded as the
     * "data" extra.
     */
    private void setUpQuestion(String out) {
        try {
            JSONObject json = new JSONObject(out);
            if (json.has("success") && json.getInt("success") == 1) {
                JSONObject mainData = json.getJSONObject("testData");
                JSONObject questionData = mainData.getJSONObject("sectionsData");
                JSONObject section = questionData.getJSONObject("1");
                JSONObject quesData = section.getJSONObject("questions").getJSONObject("1");
                if (quesData.has("questionAudio") && !quesData.getString("questionAudio").isEmpty()) {
                    section = mainData.getJSONObject("sectionsData").getJSONObject("1");
                    audio_link = section.getJSONObject("questionAudioTrackPaths").getString("1");
                    // The stored path goes through encodeBase64 with false and then getDecVal; the
                    // result is the URL that DownloadFileFromURL opens.
                    String audio = CommonUtilities.getDecVal(CommonUtilities.encodeBase64(audio_link, false));
                    // The loading dialog is left showing here; DownloadFileFromURL.onPostExecute
                    // hides it.
                    new DownloadFileFromURL(out, PracticeQuestionPallet.this).execute(audio, "audio" + ".mp3");
                } else {
                    CommonUtilities.hideLoading(customProcessing);
                    Intent audio = new Intent(getApplicationContext(), PracticeQuestionType1.class);
                    audio.putExtra("data", out);
                    audio.putExtra("intent_data", data);
                    audio.putExtra("testid", testid);
                    audio.putExtra("quesId", quesId);

                    audio.putExtra("data", out);
                    audio.putExtra("have_audio", false);
                    // q_number carries the 0-based grid position as text, e.g. "4" for the fifth
                    // circle.
                    audio.putExtra("q_number", "" + quesPos);
                    audio.putExtra("audio_path", "");
                    audio.putExtra("ques_list", ques_list);
                    audio.putExtra("category_id", category_id);

                    startActivity(audio);
                    // Finishing removes the grid from the back stack once the question screen has
                    // been started.
                    finish();
                }

            } else {
                CommonUtilities.hideLoading(customProcessing);
                String err1 = CommonUtilities.checkErrorMessage(out).isEmpty() ? "Something went wrong"
                        : CommonUtilities.checkErrorMessage(out);
                CommonUtilities.showSnack(question_container.getRootView(), err1);
            }
        } catch (Exception e) {
            // Any key missing along the expected JSON path lands here: the dialog is hidden, the
            // exception message is shown, and an error report is sent with the request form and
            // the raw response.
            CommonUtilities.hideLoading(customProcessing);
            e.printStackTrace();
            CommonUtilities.showSnack(question_container.getRootView(), e.getMessage());
            Log.e("tarandd", e.getMessage());
            CommonUtilities.sendErrorReport(this, CommonUtilities.SERVICE_TYPE.QUESTION_DETAIL, formBody, out, e);
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Downloads the question audio off the main thread, then opens PracticeQuestionType1 with
     * have_audio set to true. As an inner class, it reads the activity's data, testid, quesId,
     * quesPos, ques_list and category_id when it finishes.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        File myFile;
        Context mContext;
        String path, fileName, result;

        public DownloadFileFromURL(String out, Context ctx) {
            mContext = ctx;
            result = out;
            // The target directory is user_id/Pte/Audio/ under the path from getPath, and it is
            // passed to dirChecker before any write.
            path = CommonUtilities.getPath(ctx, SharedPrefManager.getPrefVal(ctx, "user_id") + "/" + "Pte/Audio/", "");
            CommonUtilities.dirChecker(path);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * f_url[0] is the URL and f_url[1] the file name; returns null on success and "error" on
         * any exception, and onPostExecute treats that result as the outcome.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // This connection is used only to read the content length; the bytes come from a
                // second stream opened with openStream.
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream());

                fileName = f_url[1];
                // Output stream to write file
                OutputStream output = new FileOutputStream(path + fileName);
                // Data is copied in 1 KB chunks straight to the file.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lengthOfFile > 0) {
                        // Percentage of the known length, e.g. 512000 of 1024000 bytes gives 50;
                        // skipped when the length is unknown, where getContentLength returns -1.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("tatat", String.valueOf(e.getMessage()));
                return "error";
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            if (file_url != null) {
                // A non-null result means the download threw, so an error is shown and no screen
                // is opened.
                CommonUtilities.hideLoading(customProcessing);
                CommonUtilities.showSnack(question_container.getRootView(), "Something went wrong");
                return;
            }
            // Rebuilds the expected file location from user_id, Pte/Audio/ and the name audio.mp3
            // that setUpQuestion passed to execute.
            path = CommonUtilities.getPath(getApplicationContext(), SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"), "");
            myFile = new File(path + "/" + "Pte/Audio/" + "audio.mp3");
            // The next screen is started, with this file as audio_path, only when the file exists;
            // otherwise this method does nothing further.
            if (myFile.exists()) {
                CommonUtilities.hideLoading(customProcessing);
                Intent audio = new Intent(getApplicationContext(), PracticeQuestionType1.class);
                audio.putExtra("data", result);
                audio.putExtra("intent_data", data);
                audio.putExtra("testid", testid);
                audio.putExtra("quesId", quesId);

                audio.putExtra("q_number", "" + quesPos);
                audio.putExtra("have_audio", true);
                audio.putExtra("ques_list", ques_list);
                audio.putExtra("category_id", category_id);
                audio.putExtra("audio_path", path + "/" + "Pte/Audio/" + "audio.mp3");

                startActivity(audio);
                finish();
            }
        }
    }
}
