package com.telranix.android.sealink.network;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class Upload_Audio extends AsyncTask<String, Void, String> {

    Context context;
    String result = "", url, q_id, t_id;
    private long endTime, startTime;
    File file;
    boolean isSuccessfull;

    CommonUtilities.SERVICE_TYPE Servicetype;
    OnWebServiceResult resultListener;


    public Upload_Audio(Context context3, String uploadUrl, File uploadfile, String questionId, String testId, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult listener) {

        context = context3;
        url = uploadUrl;
        file = uploadfile;
        q_id = questionId;
        t_id = testId;
        resultListener = listener;
        this.Servicetype = Servicetype;

        isSuccessfull = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {

        String type = getMimeType(file.getPath());
        String path = file.getAbsolutePath();

        OkHttpClient client = CommonUtilities.getUnsafeOkHttpClientTimeSmall(Servicetype);

        RequestBody payload = RequestBody.create(MediaType.parse(type), file);

        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("dev", "1")
                .addFormDataPart("platform", "android")
                .addFormDataPart("app_flag", "422")
                .addFormDataPart("app_type", "mycoach")
                .addFormDataPart("client_id", SharedPrefManager.getPrefVal(context, "client_id"))
                .addFormDataPart("version", "" + CommonUtilities.getAppVersion(context))
                .addFormDataPart("device_id", CommonUtilities.deviceID(context))
                .addFormDataPart("device_details", CommonUtilities.deviceDetails())
                .addFormDataPart("user_type", "" + SharedPrefManager.getIntPrefVal(context, "user_type"))
                .addFormDataPart("user_idd", SharedPrefManager.getPrefVal(context, "user_id"))
                .addFormDataPart("beta_idd", SharedPrefManager.getPrefVal(context, "beta_id"))
                .addFormDataPart("beta_id", "" + SharedPrefManager.getPrefVal(context, "beta_id"))
                .addFormDataPart("cms_id", "" + SharedPrefManager.getPrefVal(context, "user_id"))
                .addFormDataPart("userId", SharedPrefManager.getPrefVal(context, "user_id"))
                .addFormDataPart("testId", t_id)
                .addFormDataPart("practiceQuestionTest", "1")
                .addFormDataPart("questionId", q_id)
                .addFormDataPart("userFile", path.substring(path.lastIndexOf("/") + 1)
                        , payload)
                .build();


        CommonUtilities._Log(CommonUtilities.logs.e, "UPLOAD_AUDIO", "https://testing.example/testPlatforms/saveUserResponse.php" +
                "\ntype" + type +
                "\ndev" + "1" +
                "\nplatform" + "android" +
                "\napp_flag" + "422" +
                "\napp_type" + "mycoach" +
                "\nclient_id" + SharedPrefManager.getPrefVal(context, "client_id") +
                "\nversion" + CommonUtilities.getAppVersion(context) +
                "\ndevice_id" + CommonUtilities.deviceID(context) +
                "\ndevice_details" + CommonUtilities.deviceDetails() +
                "\nuser_type" + SharedPrefManager.getIntPrefVal(context, "user_type") +
                "\nuser_idd" + SharedPrefManager.getPrefVal(context, "user_id") +
                "\nbeta_idd" + SharedPrefManager.getPrefVal(context, "beta_id") +
                "\nbeta_id" + SharedPrefManager.getPrefVal(context, "beta_id") +
                "\ncms_id" + SharedPrefManager.getPrefVal(context, "user_id") +
                "\nuserId" + SharedPrefManager.getPrefVal(context, "user_id") +
                "\ntestId" + t_id +
                "\npracticeQuestionTest" + "1" +
                "\nquestionId" + q_id +
                "\nuserFile" + path.substring(path.lastIndexOf("/") + 1)
                + payload);

        Request request = new Request.Builder().url(url).post(requestBody).build();

        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr " + Servicetype, "class_name= " + context.getClass().getSimpleName());

        try {

            result = client.newCall(request).execute().body().string();

            // only checks that the response parses as JSON
            try {

                JSONObject jsonObject_1 = new JSONObject(result);

            } catch (Exception ex) {

                CommonUtilities.sendErrorReport(context, Servicetype, result, ex);

            }

        } catch (Exception e) {

            CommonUtilities.sendErrorReport(context, Servicetype, result, e);

            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr ", "Exception=" + e);

            isSuccessfull = false;

            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr ", "service_type= " + Servicetype + " result= " + result);

        resultListener.getWebResponse(result, Servicetype, isSuccessfull);
    }

    private String getMimeType(String path) {

        String ext = MimeTypeMap.getFileExtensionFromUrl(path);

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
