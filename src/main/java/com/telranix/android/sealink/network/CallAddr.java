/*
 * Runs one form-encoded POST with OkHttp off the main thread and hands the reply text to an
 * OnWebServiceResult listener. The caller builds a FormBody.Builder and starts the task. Unless
 * assign is set, doInBackground adds shared device, app and user fields from SharedPrefManager and
 * refreshes the token. It then sends that token in a header and keeps the token header of the
 * reply. onPostExecute runs on the main thread and passes either the body or a fixed unauthorized
 * error to the listener. Both tokens live in static fields of TCYClassrooms, which the Volley task
 * also clears.
 */
package com.telranix.android.sealink.network;

import android.content.Context;
import android.os.AsyncTask;

import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallAddr extends AsyncTask<String, Void, String> {
    Context context;
    String result = "";
    String url;
    FormBody.Builder formBody;
    CommonUtilities.SERVICE_TYPE Servicetype;
    OnWebServiceResult resultListener;
    /**
     * Starts true in both constructors and turns false on a non-2xx reply or on any exception; it
     * is passed to the listener as is.
     */
    boolean isSuccessfull;
    /**
     * When true, the caller's form is sent as built: the shared fields are not added and the token
     * is not refreshed, so the header reuses whatever token is already stored.
     */
    boolean assign=false;

    public CallAddr(Context context, String url, FormBody.Builder formBody, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult resultListener) {
        this.context = context;
        this.formBody = formBody;
        this.url = url;
        this.resultListener = resultListener;
        this.Servicetype = Servicetype;
        isSuccessfull=true;
    }
    public CallAddr(Context context, String url, FormBody.Builder formBody, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult resultListener,boolean assign) {
        this.context = context;
        this.formBody = formBody;
        this.url = url;
        this.resultListener = resultListener;
        this.Servicetype = Servicetype;
        isSuccessfull=true;
        this.assign=assign;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = CommonUtilities.getUnsafeOkHttpClientTimeSmall(Servicetype);
        if(!assign) {
            formBody.add("dev", "1");
            formBody.add("platform", "android");
            formBody.add("app_flag", "422");
            formBody.add("app_type", "mycoach");
            formBody.add("client_id", SharedPrefManager.getPrefVal(context, "center_id"));
            formBody.add("version", "" + CommonUtilities.getAppVersion(context));
            formBody.add("device_id", CommonUtilities.deviceID(context));
            formBody.add("device_details", CommonUtilities.deviceDetails());
            formBody.add("user_type", "" + SharedPrefManager.getIntPrefVal(context, "user_type"));

            formBody.add("user_idd", SharedPrefManager.getPrefVal(context, "user_id"));
            formBody.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            formBody.add("beta_idd", SharedPrefManager.getPrefVal(context, "beta_id"));
            formBody.add("beta_id", ""+ SharedPrefManager.getPrefVal(context, "beta_id"));
            formBody.add("cms_id", ""+SharedPrefManager.getPrefVal(context, "user_id"));
            // Recomputes the outgoing token from the token2 value kept from the previous reply,
            // before the request is built, so the header below carries the new value.
            TCYClassrooms.token = CommonUtilities.getToken(context, TCYClassrooms.token2);
        }


        FormBody formBody1 = formBody.build();

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("token", TCYClassrooms.token)
                .post(formBody1);

        Request request = builder.build();

        // For SCAN_OMR the request is rebuilt with the same form body plus an explicit
        // Content-Type header; only the headers differ.
        if (Servicetype == CommonUtilities.SERVICE_TYPE.SCAN_OMR) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("token", TCYClassrooms.token)
                    .addHeader("Content-Type", "application/json")
                    .post(formBody1)
                    .build();
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr "+Servicetype,  "class_name= " +context.getClass().getSimpleName());
        // The logged body has = turned into : and & into line breaks, so a=1&b=2 logs as a:1 and
        // b:2 on separate lines, with values still URL-encoded.
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr "+Servicetype, "url= " + url + " params=" + bodyToString(request).replace("=", ":").replace("&", "\n"));
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr ", " header token gone from front end");

        try {
            Response response = client.newCall(request).execute();

            // OkHttp returns null when the reply has no token header, so token2 can become null
            // here; that value then reaches isValidEnc and the next token refresh.
            TCYClassrooms.token2 = response.header("token");
            long starttime=response.sentRequestAtMillis();
            double time=response.receivedResponseAtMillis();
            double timetaken=Math.floor(time-starttime);

            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr "+Servicetype, "Response time in millis="+timetaken);
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr ", " header token came from backend");

            if (!response.isSuccessful()) {
                isSuccessfull = false;
                if (response.code() == 200) {
                    result = response.toString();
                    if (!result.equals("") && !result.equals("null")) {
                        int len = result.length();
                    }
                }
            } else {
                result = Objects.requireNonNull(response.body()).string();
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr ", "Exception=" + e);
            TCYClassrooms.token2 = "";
            TCYClassrooms.token = "";
            isSuccessfull = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr ",  "service_type= " + Servicetype + " result= " + result);
        // The reply is handed over only when isValidEnc accepts the token2 kept from this call.
        // Otherwise the listener gets a fixed JSON string with success 0 and an unauthorized
        // message, still paired with the real isSuccessfull value.
        if(CommonUtilities.isValidEnc(context,TCYClassrooms.token2))
        resultListener.getWebResponse(result, Servicetype, isSuccessfull);
        else {
            CommonUtilities._Log(CommonUtilities.logs.e, "enc=", "=false");
            resultListener.getWebResponse("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", Servicetype, isSuccessfull);
        }
    }

    /**
     * Writes the request body into an okio Buffer to get loggable text; any failure returns a
     * fixed marker string instead of throwing, so logging cannot stop the request.
     */
    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            Objects.requireNonNull(copy.body()).writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            return "did not work";
        }
    }
    /**
     * Returns true if the text parses as a JSON object or, failing that, as a JSON array; an empty
     * string or any other text returns false.
     */
    public boolean isJSONValid(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
        } catch (JSONException ex) {
            try {
                JSONArray jsonArray = new JSONArray(response);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

}
