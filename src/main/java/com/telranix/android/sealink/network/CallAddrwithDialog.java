package com.telranix.android.sealink.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.utils.CommonUtilities;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class CallAddrwithDialog extends AsyncTask<String, Void, String> {
    String result;
    String uriAddr;
    Context context;
    OnWebServiceResult webResult;
    FormBody.Builder postParametrs;
    String TAG = "CallAddr";
    CommonUtilities.SERVICE_TYPE mType;
    CallAddrwithDialog service;

    ProgressDialog dialog;
    String message;
    boolean cancelable;
    boolean touchCancel;

    public CallAddrwithDialog(Context context, String uri, FormBody.Builder post_parameters, CommonUtilities.SERVICE_TYPE callback, OnWebServiceResult webResult, ProgressDialog dialog, String message, boolean cancelable, boolean touchCancel) {
        mType = callback;
        uriAddr = uri;
        this.context = context;
        this.webResult = webResult;
        this.postParametrs = post_parameters;
        this.dialog = dialog;
        this.service = service;
        this.message = message;
        this.cancelable = cancelable;
        this.touchCancel = touchCancel;
    }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            CommonUtilities.showLoadingfromAsync(context, this, message, cancelable, touchCancel);

        }

        @Override
        protected String doInBackground(String... args) {
            try {

                OkHttpClient client = CommonUtilities.getUnsafeOkHttpClient();

                postParametrs.add("dev", "1");
                postParametrs.add("version", "" + CommonUtilities.getAppVersion(context));
                postParametrs.add("device_id", CommonUtilities.deviceID(context));
                postParametrs.add("platform", "android");
                postParametrs.add("app_flag", "13");

                TCYClassrooms.token = CommonUtilities.getToken(context, TCYClassrooms.token);

                FormBody form = postParametrs.build();
                Request.Builder requestBuilder = new Request.Builder()
                        .url(uriAddr)
                        .addHeader("token", TCYClassrooms.token)
                        .post(form);

                Request request = requestBuilder.build();
                CommonUtilities._Log(CommonUtilities.logs.e,"body",bodyToString(request));
                try {

                    Response response = client.newCall(request).execute();

                    TCYClassrooms.token = response.header("token");

                    if (!response.isSuccessful()) {
                        result = "" + response.toString();
                    }
                    result = response.body().string();

                } catch (Exception ex) {

                    TCYClassrooms.token = "";
                    ex.printStackTrace();

                }

                return result;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private static String bodyToString(final Request request) {
            try {
                final Request copy = request.newBuilder().build();
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            } catch (Exception e) {
                return "did not work";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            CommonUtilities.hideLoadingfromAsync(dialog);

            boolean verify = CommonUtilities.isValidEnc(context, TCYClassrooms.token);

            if (!verify) {
                CommonUtilities._Log(CommonUtilities.logs.e,"enc=","=false");
                result = "{\"success\":0,\"message\":\"Error: Unauthorized access\"}";
            }

            webResult.getWebResponse(result, mType, true);

        }
    }
