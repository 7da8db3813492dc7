/*
 * Sends the current user's pending tests to the SubmitTestJson endpoint from an AsyncTask, or
 * synchronously when upload() is called directly. upload() takes every test whose DTflag is not
 * 'Y' and loads its ttakenId, language and main_cat_id. It posts the encoded JSON when the device
 * is online. For each test it then calls onUploaded with the reply, or with an empty string when
 * there is none. onUploaded reads testId and pref_idd from fields that upload() sets just before.
 * On an accepted reply it deletes the test from five tables. In every case it sends a broadcast,
 * limited to this app's package, carrying the message and main_cat_id.
 */
package com.telranix.android.sealink.backgroundservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.net.URLEncoder;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadTest extends AsyncTask<String, Integer, String> {
    DBHelper dbhelper;
    /**
     * testId, result and pref_idd are overwritten on each loop pass and read back by onUploaded
     * and sendBroadCast, so they always describe the test being handled.
     */
    String json, testId;
    String category_Id;
    protected String response;
    String result, ttaken, pref_id, language, lang_id;
    public static String imageUrl = "";
    protected Context context;

    protected int serverResponseCode;

    /**
     * The context is used for preferences, the database, network status and broadcasts, and must
     * stay valid until upload() returns.
     */
    public UploadTest(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Copied from pref_id inside the loop so every broadcast carries the main_cat_id of the test
     * it reports on.
     */
    String pref_idd = "";

    /**
     * setPackage limits delivery to receivers inside this app.
     */
    public void sendBroadCast(String action, String extra) {
        Intent intent = new Intent();

        intent.setAction(action);
        intent.putExtra("message", extra);
        intent.putExtra("main_cat_id", pref_idd);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Turns one server reply into local cleanup plus a broadcast; testId must already hold the
     * matching test.
     */
    protected void onUploaded(String result) {
        CommonUtilities._Log(CommonUtilities.logs.e, "result", "submit test json result= " + result + " testid= " + testId);
        // With the database closed or missing, the reply is only logged: no rows change and no
        // broadcast is sent.
        if (dbhelper != null && dbhelper.dbOpenCheck()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                CommonUtilities._Log(CommonUtilities.logs.e, "resultSANDEEP", "result= " + result + " testid= " + testId);
                // Example: {"success":1} or {"success":0,"update_entry":1} both land here;
                // {"success":0} alone falls to the error branch; a missing "success" key throws
                // into the catch.
                if (jsonObject.getInt("success") == 1
                        ||
                        ((jsonObject.has("update_entry")) && (jsonObject.getInt("update_entry") == 1))
                ) {
                    // The test rows are removed by exact test_id; the resume and not-visited rows
                    // are removed only for this user.
                    ContentValues cv = new ContentValues();
                    cv.put("DTflag", "Y");
                    dbhelper.updateDTFlag("test_info", cv, "test_id = '" + testId + "'", null);
                    dbhelper.updateDTFlag("test_details", cv, "test_id = '" + testId + "'", null);
                    dbhelper.deleteRecords("test_details", "test_id = '" + testId + "'", null);
                    dbhelper.deleteRecords("test_info", "test_id = '" + testId + "'", null);

                    dbhelper.deleteRecords("resume_question", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
                    dbhelper.deleteRecords("resume_test", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
                    dbhelper.deleteRecords("question_not_visited", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);

                    sendBroadCast(
                            "TEST_UPLOADED"
                            , ""
                    );

                } else if (jsonObject.getInt("success") == 0
                        &&
                        ((jsonObject.has("update_entry")) && (jsonObject.getInt("update_entry") == 1))
                ) {
                    ContentValues cv = new ContentValues();
                    cv.put("DTflag", "Y");
                    dbhelper.updateDTFlag("test_info", cv, "test_id = '" + testId + "'", null);
                    dbhelper.updateDTFlag("test_details", cv, "test_id = '" + testId + "'", null);
                    dbhelper.deleteRecords("test_details", "test_id = '" + testId + "'", null);
                    dbhelper.deleteRecords("test_info", "test_id = '" + testId + "'", null);

                    dbhelper.deleteRecords("resume_question", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
                    dbhelper.deleteRecords("resume_test", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
                    dbhelper.deleteRecords("question_not_visited", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);

                    sendBroadCast(
                            "TEST_ALREADY_UPLOADED"
                            , jsonObject.getString("message")
                    );
                } else {
                    // The error text comes from checkErrorMessage applied to the whole raw reply,
                    // not from a "message" key.
                    String message = CommonUtilities.checkErrorMessage(result);

                    sendBroadCast(
                            "TEST_UPLOAD_ERROR"
                            , message
                    );
                }

            } catch (Exception e) {
                TCYClassrooms.token2 = "";
                e.printStackTrace();
                sendBroadCast(
                        "TEST_UPLOAD_ERROR"
                        , "Something went wrong."
                );
            }
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "Background Service", "Error");
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        return upload();
    }

    /**
     * Public and blocking; a direct call must not come from the main thread, because Android
     * rejects network calls there.
     */
    public String upload() {
        try {
            dbhelper = CommonUtilities.getDBObject(context);
            CommonUtilities._Log(CommonUtilities.logs.e, "Background service", "Background service class " + SharedPrefManager.getPrefVal(context, "user_id") +
                    dbhelper.getFullCount("test_info", "DTflag like 'N' AND user_id like '" + SharedPrefManager.getPrefVal(context, "user_id") + "'"));
            String userId = SharedPrefManager.getPrefVal(context, "user_id");
            // Same pending rule as BackgroundUploading: DTflag not 'Y' for this user; with none
            // pending, only a log line is written.
            if (dbhelper.getFullCount("test_info", "DTflag not like 'Y' AND user_id like '" +
                    SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                String[] testIds = dbhelper.getValues(false, "test_info", "test_id",
                        "DTflag not like 'Y' AND user_id like '" +
                                SharedPrefManager.getPrefVal(context, "user_id") + "'", "id");
                for (String testId : testIds) {
                    this.testId = testId;
                    // Cleared per test so an offline or failed request yields "" instead of the
                    // previous test's reply.
                    result = "";

                    ttaken = dbhelper.getValue("test_info", "ttakenId", "test_id like '" +
                            testId + "' AND user_id = '" +
                            SharedPrefManager.getPrefVal(context, "user_id") + "'");

                    category_Id = dbhelper.getValue("test_json", "main_cat_id", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");

                    language = dbhelper.getValue("test_info", "language", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");

                    pref_id = dbhelper.getValue("test_json", "main_cat_id", "test_id like '" + testId + "' AND " +
                            "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                    pref_idd = pref_id;

                    json = CommonUtilities.genUploadData(context, testId, 0, "", "", pref_id);
                    CommonUtilities._Log(CommonUtilities.logs.e, "taramdfjgsdf", "" + json);

                    String mainUrl = CommonUtilities.getDomainOneUrl(context);
                    CommonUtilities._Log(CommonUtilities.logs.e, "URLEncoder result=  ", "" + URLEncoder.encode(json, "utf-8"));
                    String url = mainUrl + "/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson";

                    FormBody.Builder formBuilder = new FormBody.Builder();
                    CommonUtilities._Log(CommonUtilities.logs.e, "userId=  ", userId + " ttakenid " + ttaken);
                    formBuilder.add("uid", userId);
                    // Only a language equal to "hindi" in any case sends lang_id 2; any other
                    // value sends 1, and a null language throws to the outer catch.
                    if (language.equalsIgnoreCase("hindi")) {
                        lang_id = "2";
                    } else {
                        lang_id = "1";
                    }
                    formBuilder.add("lang_id", lang_id);
                    formBuilder.add("ttakenid", ttaken);
                    // The JSON is URL-encoded here and form-encoded again by FormBody.
                    formBuilder.add("json", URLEncoder.encode(json, "utf-8"));
                    formBuilder.add("platform", "android");
                    formBuilder.add("version", "" + CommonUtilities.getAppVersion(context));
                    formBuilder.add("dev", "1");
                    formBuilder.add("user_idd", SharedPrefManager.getPrefVal(context, "user_id"));
                    formBuilder.add("beta_idd", SharedPrefManager.getPrefVal(context, "beta_id"));
                    // Both static tokens are cleared right before the request header is built with
                    // getToken.
                    TCYClassrooms.token2 = "";
                    TCYClassrooms.token = "";

                    CommonUtilities._Log(CommonUtilities.logs.e, "process_gen",
                            "process_gen_url" + url + " uid= " + userId + " ttakenid= " + ttaken + " json= " + URLEncoder.encode(json, "utf-8"));
                    OkHttpClient client = new OkHttpClient();
                    // When offline no request is made; onUploaded still runs with "" and reports
                    // the generic upload error.
                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                        FormBody formBody = formBuilder.build();
                        Request request = new Request.Builder()
                                .url(url)
                                .addHeader("token", CommonUtilities.getToken(context, ""))
                                .post(formBody)
                                .build();

                        try {
                            Response response = client.newCall(request).execute();
                            // A non-2xx status broadcasts an empty error message here and leaves
                            // result as "".
                            if (response.isSuccessful()) {
                                result = Objects.requireNonNull(response.body()).string();
                            } else {
                                sendBroadCast("TEST_UPLOAD_ERROR", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Background service  ", "No Internet Background else");
                    }
                    // Runs for every pending test, whatever the outcome, so each test gets at
                    // least one broadcast while the database is open.
                    onUploaded(result);
                }
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "Background service  ", "Background else");
            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Background service  ", "Exception " + e);
            e.printStackTrace();
        }
        // The field value is returned, so after an early exception it still holds the last reply
        // stored.
        return result;
    }

}
