/*
 * Uploads one photographed answer sheet in the background and records the server's paper lot id
 * for it. onHandleIntent accepts only the upload_single_sheet operation and hands the serialized
 * UploadSheetBean to uploadSingleSheet. That method fills in a missing lot id from the local
 * tests_sheet table, then builds a multipart form with the compressed image. It posts the form
 * asynchronously with the shared token held in TCYClassrooms. On a reply with success 1, the new
 * lot id goes to preferences, the bean and the database, and the bean is broadcast to
 * UploadSheetResponseReceiver. A network failure is also broadcast, with the bean unchanged.
 */
package com.telranix.android.sealink.backgroundservices;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.broadcastreceiver.UploadSheetResponseReceiver;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.models.UploadSheetBean;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.CompressImageUtil;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, intents are handled one at a time on a worker thread. The upload itself is
 * handed to OkHttp, so its callbacks run on OkHttp's threads.
 */
public class BackgroundSheetUploading extends IntentService {
    List<UploadSheetBean> SheetData;
    ArrayList<String> pics;

    String image_row = "0";
    String lot_id = "0";

    /**
     * Null until onHandleIntent fetches it. The upload callback uses it later for the status and
     * lot id updates.
     */
    DBHelper dbHelper;

    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;
    String Title, Message;
    String originalURL = "";

    public BackgroundSheetUploading() {
        super("BackgroundSheetUploading");
        dbHelper = null;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        dbHelper = CommonUtilities.getDBObject(getApplicationContext());
        originalURL="https://cms.upload-service.example/apps/sheet_app/images_file.php?action=multiple_images";
        // The intent must carry an operation extra. getStringExtra returns null when it is
        // missing, and this call then throws. Any other operation is ignored.
        if (intent.getStringExtra("operation").equalsIgnoreCase("upload_single_sheet")) {
            UploadSheetBean uploadSheetBean = (UploadSheetBean) intent.getSerializableExtra("data");
            if (uploadSheetBean != null) {
                uploadSingleSheet(uploadSheetBean);
            }
        }
    }

    private void uploadSingleSheet(final UploadSheetBean bean) {
        MediaType MEDIA_TYPE = MediaType.parse("image/jpg");

        // Offline, nothing is sent and no broadcast goes out, so listeners hear nothing about this
        // sheet.
        if (NetworkStatus.getInstance(getApplicationContext()).isConnectedToInternet()) {
            // Defaulting to "0" lets the parseInt below run for a bean that never had a lot id.
            if (bean.getPaper_lot_id() == null) {
                bean.setPaper_lot_id("0");
            }

            // Take the lot id from the locally stored sheet when the bean has none yet
            if (Integer.parseInt(bean.getPaper_lot_id()) == 0) {
                // Only the first row for this user and test is used. Column 5 of select * is taken
                // as the lot id, so this depends on the column order of tests_sheet.
                Cursor cursor = dbHelper.getRows("select * from tests_sheet where user_id=? and test_id=?", new String[]{bean.getUser_id(), bean.getTestId()});
                if (cursor.moveToFirst()) {
                    bean.setPaper_lot_id(cursor.getString(5));
                }
            }


            OkHttpClient client = new OkHttpClient();
            CommonUtilities._Log(CommonUtilities.logs.e, "File Size", "greater");
            // The photo part is a compressed copy of the file at the bean's image path, sent as
            // image/jpg and named after the sheet number. The other parts are plain form fields
            // from the bean and fixed values.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", bean.getUser_id())
                    .addFormDataPart("test_id", bean.getTestId())
                    .addFormDataPart("sheet_no", bean.getSheetNumber())
                    .addFormDataPart("paper_lot_id", bean.getPaper_lot_id())
                    .addFormDataPart("order_id", bean.getOrder_id())
                    .addFormDataPart("product_id", bean.getProduct_id())
                    .addFormDataPart("dev", "1")
                    .addFormDataPart("app_type", "mycoach")
                    .addFormDataPart("app_flag", String.valueOf(422))
                    .addFormDataPart("platform", "android")
                    .addFormDataPart("beta_idd", SharedPrefManager.getPrefVal(this, "beta_id"))
                    .addFormDataPart("photo", bean.getSheetNumber() + ".jpg", RequestBody.create(MEDIA_TYPE, new File(new CompressImageUtil().compressImage(bean.getImage_url()))))
                    .build();


            CommonUtilities._Log(CommonUtilities.logs.e, "userId", bean.getUser_id());


            // The shared token is refreshed just before use, because the callbacks overwrite or
            // clear it.
            TCYClassrooms.token = CommonUtilities.getToken(getApplicationContext(),TCYClassrooms.token);


            Request request = new Request.Builder().url(originalURL)
                .addHeader("token", TCYClassrooms.token)
                .post(requestBody).build();

            // enqueue returns at once, so onHandleIntent finishes before the reply arrives. The
            // callbacks keep using the captured bean and dbHelper.
            final Call call = client.newCall(request);
            // The sheet number must parse as an int, since it doubles as the notification id here
            // and in both callbacks.
            startProgress("Sheet" + bean.getSheetNumber(),Integer.parseInt(bean.getSheetNumber()));
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, IOException e) {
                    // On a network failure the shared token is cleared and the bean is broadcast
                    // with its upload status unchanged.
                    TCYClassrooms.token="";
                    StopNotificationProgress(Integer.parseInt(bean.getSheetNumber()), "Upload failed");
                    sendBroadcastIntent(bean);
                    CommonUtilities._Log(CommonUtilities.logs.e, "Failure", "from failure section");
                    CommonUtilities._Log(CommonUtilities.logs.e, "BackgroundSheet", Log.getStackTraceString(e));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The token header from every reply replaces the shared token, even on an HTTP
                    // error. The body can be read only once, so it is kept in result for both
                    // checks below.
                    TCYClassrooms.token = response.header("token");
                    String result = Objects.requireNonNull(response.body()).string();
                    // "Upload complete" needs both an HTTP success and a body that
                    // CommonUtilities.checkSuccess accepts. Anything else is reported as failed.
                    if (response.isSuccessful() && CommonUtilities.checkSuccess(result)) {

                        StopNotificationProgress(Integer.parseInt(bean.getSheetNumber()), "Upload complete");
                    } else {
                        StopNotificationProgress(Integer.parseInt(bean.getSheetNumber()), "Upload Failed");
                        CommonUtilities._Log(CommonUtilities.logs.e, "Response", result);
                    }


                    // The database is updated only on an HTTP success, and then only if the JSON
                    // success field is exactly 1.
                    if (response.isSuccessful()) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "after checking status", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Example: a reply with success 1 and paper_lot_id "57" sets
                            // tab_lot_id to 57, marks the bean upload_status "1" with lot id 57,
                            // and writes both to the database. It then exports it and broadcasts.
                            // The lot id must be numeric, because a NumberFormatException is not
                            // caught by the JSONException handler.
                            if (jsonObject.getInt("success") == 1) {
                                String papelot_id = jsonObject.getString("paper_lot_id");
                                SharedPrefManager.setIntPrefVal(getApplicationContext(), "tab_lot_id", Integer.parseInt(papelot_id));
                                bean.setUpload_status("1");
                                bean.setPaper_lot_id(papelot_id);
                                dbHelper.updateSheetUploadStatus(bean);
                                dbHelper.updateSheetUploadLotId(bean);
                                CommonUtilities.exportDB(getApplicationContext());
                                CommonUtilities._Log(CommonUtilities.logs.e, "paperlotid", jsonObject.getString("paper_lot_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "executed", "executed");
                                sendBroadcastIntent(bean);
                            } else {
                                CommonUtilities._Log(CommonUtilities.logs.e, "Something is", "wrong");
                                CommonUtilities.exportDB(getApplicationContext());
                            }
                        } catch (JSONException e) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            CommonUtilities._Log(CommonUtilities.logs.e, "Error", sw.toString());
                        }
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Response else part", result);
                    }
                }
            });

            CommonUtilities._Log(CommonUtilities.logs.e, "Sent", "Request");


        }
    }


    public void startProgress(final String title, final int sheetNo) {
        new Thread(() -> {
            for (int i = 0; i <= 100; i = i + 5) {
            }
        }).start();
    }



    public void StopNotificationProgress(final int taskId, String message) {
    }

    /**
     * The bean travels as the data extra under the PROCESS_RESPONSE action, so a receiver can read
     * its upload status and lot id.
     */
    public void sendBroadcastIntent(UploadSheetBean bean) {
        Intent intent = new Intent();
        intent.setAction(UploadSheetResponseReceiver.PROCESS_RESPONSE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("data", bean);
        sendBroadcast(intent);
    }
}
