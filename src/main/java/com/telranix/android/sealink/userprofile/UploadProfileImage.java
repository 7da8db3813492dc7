/*
 * Compresses a chosen image and posts it as a multipart form to the profile photo endpoint,
 * showing a progress dialog that the user cannot cancel while the request runs. The constructor
 * stores the context, source path and id, creates the dialog and OkHttp client, and takes the
 * upload file name from the path. startUploading then compresses the image, builds the form,
 * checks connectivity and queues the call. The asynchronous callback dismisses the dialog, reads
 * the JSON reply and shows its message on MyProfile.parent. On success it casts the context to
 * MyProfile to refresh the screen, so callers must pass that activity.
 */
package com.telranix.android.sealink.userprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.CompressImageUtil;
import com.telranix.android.sealink.utils.CustomRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CustomRequestBody is handed this object as its ProgressListener, so upload progress is reported
 * back through transferred.
 */
public class UploadProfileImage implements CustomRequestBody.ProgressListener {
    protected ProgressDialog dialog = null;
    protected Context mContext = null;
    /**
     * Relative path that is appended to CommonUtilities.getDomainTwoUrl to form the POST target.
     */
    protected String upLoadServerUri = "/app/common_services/module_student_records.php/photo_change_request";
    private final OkHttpClient client;
    private final String token = "";
    private final String token2 = "";
    String uploadFileName;
    String betaId;
    protected String response;
    RequestBody requestBody;
    Scanner s;
    private String url = "";
    private String fileName;

    private CustomRequestBody customrequestBody;

    public UploadProfileImage(Context context, String uploadFileName, String betaId) {
        super();
        mContext = context;
        // The dialog is built here, so the context must be one that can host a dialog. Because it
        // is not cancelable, only the network callbacks dismiss it once it is shown.
        dialog = new ProgressDialog(mContext);
        dialog.setCancelable(false);
        this.uploadFileName = uploadFileName;
        this.betaId = betaId;
        dialog.setMessage("Uploading image");
        client = new OkHttpClient();

        // The file name is the last segment after '/'. For example, "/storage/pics/a.jpg" splits
        // into ["", "storage", "pics", "a.jpg"] and gives "a.jpg". An empty path leaves fileName
        // null.
        if (!this.uploadFileName.equalsIgnoreCase("")) {
            String[] words = this.uploadFileName.split("/");
            fileName = words[words.length - 1];
        }
    }

    public void startUploading() {
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "upload image", "=" + betaId + " src=" + uploadFileName + " name=" + fileName);
            CompressImageUtil.getInstance();
            // The compressed copy is what gets uploaded; its path comes from CompressImageUtil
            // rather than from uploadFileName.
            String filePath = CompressImageUtil.compressImage(uploadFileName);
            File sourceFile = new File(filePath);
            // Wraps the compressed file as an "image/jpg" body and passes this object as its
            // progress listener.
            customrequestBody = new CustomRequestBody(sourceFile, "image/jpg", this);
            // Most form fields are fixed literals; only beta_id, version and the photo part change
            // per call. The photo part is named with fileName from the source path, not the
            // compressed file's name.
            requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("action", "multiple_images")
                    .addFormDataPart("beta_id", betaId)
                    .addFormDataPart("type", "3")
                    .addFormDataPart("version", "" + CommonUtilities.getAppVersion(mContext))
                    .addFormDataPart("platform", "android")
                    .addFormDataPart("app_type", "mycoach")
                    .addFormDataPart("app_flag", "422")
                    .addFormDataPart("app_flag_final", "422")
                    .addFormDataPart("photo", fileName, customrequestBody)
                    .build();

            // This only writes a query-style summary of the form fields to the log; nothing here
            // is sent.
            CommonUtilities._Log(CommonUtilities.logs.e, "upload image", "=action=multiple_images" + "&beta_id=" + betaId
                    + "&type=3" + "&version=" + CommonUtilities.getAppVersion(mContext)
                    + "&platformandroid"
                    + "&app_typemycoach"
                    + "&app_flag422"
                    + "&app_flag_final422"
                    + "&photo=" + fileName);

            url = CommonUtilities.getDomainTwoUrl(mContext) + upLoadServerUri + "action=multiple_images"
                    + "&beta_id=" + betaId
                    + "&type=3" + "&version=" + CommonUtilities.getAppVersion(mContext)
                    + "&platformandroid"
                    + "&app_typemycoach"
                    + "&app_flag422"
                    + "&app_flag_final422"
                    + "&photo=" + fileName;

            // The request posts to the base URL with no query string, so the server gets every
            // field from the multipart body.
            Request request = new Request.Builder()
                    .url(CommonUtilities.getDomainTwoUrl(mContext) + upLoadServerUri)
                    .post(requestBody)
                    .build();

            // With no connection the method ends quietly: no dialog is shown, no request is made
            // and no message appears.
            if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
                dialog.show();
                // OkHttp runs these callbacks on a background thread. For that reason the success
                // path moves the screen refresh onto the UI thread with runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dialog.dismiss();
                        CommonUtilities.showSnack(MyProfile.parent, "Something went wrong. Please try later");
                        CommonUtilities._Log(CommonUtilities.logs.e, "Failure", "Image Upload Failed");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dialog.dismiss();
                        // The whole body is read as a string and the HTTP status code is never
                        // checked, so any reply is handled by the same JSON logic.
                        String jsonResponse = response.body().string();
                        CommonUtilities._Log(CommonUtilities.logs.e, "Response", jsonResponse);
                        if (jsonResponse.isEmpty()) {
                            CommonUtilities.showSnack(MyProfile.parent, "Something went wrong. Please try later");
                        } else {
                            try {
                                // The reply must contain string-readable "message" and "success"
                                // keys. If either is missing, a JSONException is only printed and
                                // no message reaches the user.
                                JSONObject object = new JSONObject(jsonResponse);
                                String errorMsg = object.getString("message");
                                String errorCode = object.getString("success");
                                // Only a "success" value equal to "1", compared without case,
                                // counts as success. That path shows the server message and then
                                // calls executeQuery("1") on the MyProfile activity.
                                if (errorCode.equalsIgnoreCase("1")) {
                                    CommonUtilities.showSnack(MyProfile.parent, errorMsg);
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Response", "success");
                                    ((MyProfile) mContext).runOnUiThread(() -> ((MyProfile) mContext).executeQuery("1"));
                                } else {
                                    CommonUtilities.showSnack(MyProfile.parent, errorMsg);
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Response", "Failure");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception from compression, file handling or form building ends up here. It is
            // logged with its stack trace and the user sees a short toast instead of the dialog.
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(ex));
            Toast.makeText(mContext, "Error Occured please close this app and open the screen again." ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Transfer counts from CustomRequestBody arrive here; the body is empty, so they do not update
     * the dialog.
     */
    @Override
    public void transferred(int num) {

    }

    public interface GetRefresh {
        void getRefresh(int id);
    }
}
