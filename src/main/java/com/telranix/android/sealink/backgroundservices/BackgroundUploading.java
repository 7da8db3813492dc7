/*
 * Uploads every locally stored test for the current user whose DTflag is not 'Y' to the
 * SubmitTestJson endpoint, one blocking request per test, on a JobIntentService worker thread.
 * onHandleWork reads each test's ttakenId, language and main_cat_id from the database, builds the
 * JSON payload, and posts it as a form. It then hands the raw reply to publishResults.
 * publishResults parses the reply. On success it marks the test's rows 'Y', clears the test's
 * local tables and broadcasts TEST_UPLOADED. Otherwise it broadcasts TEST_UPLOAD_ERROR with the
 * server's message.
 */
package com.telranix.android.sealink.backgroundservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.net.URLEncoder;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BackgroundUploading extends JobIntentService {
    DBHelper dbhelper;
    /**
     * Per-test values reassigned on every loop pass; only testId, result and the local userId
     * reach publishResults, and they are passed as arguments.
     */
    String json, testId, result, ttaken, pref_id, language, lang_id,xml;

    /**
     * JobIntentService needs the same job id every time work for this class is enqueued, so every
     * call shares this constant.
     */
    static final int JOB_ID = 7001;

    /**
     * Static entry point: callers pass the Intent here instead of starting the service directly;
     * the Intent's extras are not read by onHandleWork.
     */
    public static void enqueueWork(Context context, Intent work) {

        CommonUtilities._Log(CommonUtilities.logs.e, "enqueueWork","inside");

        enqueueWork(context, BackgroundUploading.class, JOB_ID, work);
    }
    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // Both static token fields on TCYClassrooms are cleared before any request and again
            // in every catch below.
            TCYClassrooms.token2 = "";
            TCYClassrooms.token = "";

            dbhelper = CommonUtilities.getDBObject(this);
            String userId = SharedPrefManager.getPrefVal(getApplicationContext(), "user_id");
            // Pending means DTflag not 'Y' for this user; with a count of zero nothing is queried
            // or sent.
            if (dbhelper.getFullCount("test_info",
                    "DTflag not like 'Y' AND user_id like '" +
                            SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'") > 0) {
                String[] testIds = dbhelper.getValues(false, "test_info", "test_id",
                        "DTflag not like 'Y' AND user_id like '" +
                                SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", "id");
                // A null language or any other exception escapes to the outer catch, which ends
                // the loop, so later tests wait for the next run.
                for(String testId:testIds) {
                this.testId=testId;
                    ttaken = dbhelper.getValue("test_info", "ttakenId", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");

                    language = dbhelper.getValue("test_info", "language", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");

                    pref_id = dbhelper.getValue("test_json", "main_cat_id", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");
                    CommonUtilities._Log(CommonUtilities.logs.e, "prefId", " "+pref_id);
                    json = CommonUtilities.genUploadData(getApplicationContext(), testId, 0, "", "", pref_id);
                    CommonUtilities._Log(CommonUtilities.logs.e, "json==", json);

                    OkHttpClient client = new OkHttpClient();
                    String url = CommonUtilities.getDomainOneUrl(this)+"/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson";

                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("uid", userId);
                    // Only a language equal to "hindi" in any case sends lang_id 2; every other
                    // value, including empty, sends 1.
                    if (language.equalsIgnoreCase("hindi")) {
                        lang_id = "2";
                    } else {
                        lang_id = "1";
                    }
                    formBuilder.add("lang_id", lang_id);
                    formBuilder.add("ttakenid", ttaken);
                    // The JSON is URL-encoded here and FormBody form-encodes the value again, so
                    // the body carries it encoded twice.
                    formBuilder.add("json", URLEncoder.encode(json, "utf-8"));
                    formBuilder.add("app_type", "mycoach");
                    formBuilder.add("client_id", SharedPrefManager.getPrefVal(getApplicationContext(), "client_id"));
                    formBuilder.add("version", "" + CommonUtilities.getAppVersion(getApplicationContext()));
                    formBuilder.add("user_id", SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"));
                    formBuilder.add("platform", "android");
                    formBuilder.add("dev", "1");
                    formBuilder.add("beta_idd", SharedPrefManager.getPrefVal(getApplicationContext(), "beta_id"));

                    CommonUtilities._Log(CommonUtilities.logs.e, "json ", "" + URLEncoder.encode(json, "utf-8"));
                    CommonUtilities._Log(CommonUtilities.logs.e, "process_gen",
                            "process_gen_url " + url + " uid= " + userId + " ttakenid= " + ttaken);

                    FormBody formBody = formBuilder.build();
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("token", CommonUtilities.getToken(this, ""))
                            .post(formBody)
                            .build();

                    // Reset so a failed call passes null to publishResults rather than the
                    // previous test's reply.
                    result = null;
                    try {
                        // execute() blocks, which is acceptable because onHandleWork already runs
                        // off the main thread.
                        Response response = client.newCall(request).execute();
                        TCYClassrooms.token2 = "";
                        if (!response.isSuccessful()) {
                            result = response.toString();
                        }
                        result = Objects.requireNonNull(response.body()).string();
                    } catch (Exception e) {
                        TCYClassrooms.token2 = "";
                        TCYClassrooms.token = "";
                        e.printStackTrace();
                    }
                    publishResults(result, testId, userId);
                }
            }
        } catch (Exception e) {
            TCYClassrooms.token2 = "";
            TCYClassrooms.token = "";
            e.printStackTrace();
        }
    }
    /**
     * Only acts while the database is still open; otherwise the reply is logged and dropped with
     * no broadcast.
     */
    private void publishResults(String result, String testId, String userId) {
        CommonUtilities._Log(CommonUtilities.logs.e, "result", "result= " + result + " testid= " + testId);
        if (dbhelper != null && dbhelper.dbOpenCheck()) {
            try {

                JSONObject jsonObject = new JSONObject(result);
                // A reply like {"success":1,"message":"Saved"} takes this branch and broadcasts
                // "Saved"; a missing "success" key throws into the catch.
                if (jsonObject.getInt("success") == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("DTflag", "Y");
                    // Both tables are flagged 'Y' before the full delete, so the rows leave the
                    // pending query even if deleteTestAllTables fails.
                    dbhelper.updateDTFlag("test_info", cv, "test_id like '" + testId + "'", null);
                    dbhelper.updateDTFlag("test_details", cv, "test_id like '" + testId + "'", null);
                    CommonUtilities.deleteTestAllTables(getApplicationContext(), testId, userId, false);
                    String message = "";
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    sendBroadCast(
                            "TEST_UPLOADED"
                            , message
                    );
                } else {
                    String message = "";
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    sendBroadCast(
                            "TEST_UPLOAD_ERROR"
                            , message
                    );


                }

            } catch (Exception e) {
                TCYClassrooms.token2 = "";
                TCYClassrooms.token = "";
                e.printStackTrace();
                sendBroadCast(
                        "TEST_UPLOAD_ERROR",
                        "Something went wrong. Please try later"
                );
            }

        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * No package is set on this Intent, unlike UploadTest.sendBroadCast, so any registered
     * receiver for the action can get it.
     */
    public void sendBroadCast(String action, String extra) {
        Intent intent = new Intent();

        intent.putExtra("message", extra);
        intent.setAction(action);
        sendBroadcast(intent);
    }


}
