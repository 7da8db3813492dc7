/*
 * Runs one GET request off the main thread and hands the body back to a listener on the main
 * thread, tagged with its service type. Before each call it builds the token header from the
 * shared TCYClassrooms token fields. After each call it saves the token header of the reply, so
 * the next request can use it. A failure gives an empty string and a false success flag, and never
 * throws.
 */
package com.telranix.android.sealink.network;

import android.content.Context;
import android.os.AsyncTask;

import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.Objects;

import okhttp3.Request;
import okhttp3.Response;

public class CallAddrGet extends AsyncTask<String, Void, String> {
    Context context;
    String url;
    CommonUtilities.SERVICE_TYPE Servicetype;
    OnWebServiceResult resultListener;
    /**
     * This starts true and is set false only on a non-2xx reply or an exception; the listener gets
     * it together with the result.
     */
    boolean isSuccessfull = true;

    public CallAddrGet(Context context, String url, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult resultListener) {
        this.context = context;
        this.url = url;
        this.Servicetype = Servicetype;
        this.resultListener = resultListener;
    }

    @Override
    protected String doInBackground(String... params) {
        // On any failure the listener gets this empty string, not null, so callers can test
        // result.isEmpty().
        String result = "";
        // The token is worked out again on every run from the token saved by the last reply, so
        // requests made one after another pass the token along.
        TCYClassrooms.token = CommonUtilities.getToken(context, TCYClassrooms.token2);
        Request request = new Request.Builder().url(url).addHeader("token", TCYClassrooms.token).get().build();
        // Try-with-resources closes the Response, and with it the body, even when reading fails.
        try (Response response = CommonUtilities.getUnsafeOkHttpClientTimeSmall(Servicetype).newCall(request).execute()) {
            // The reply's token header is stored even for a non-2xx reply. OkHttp's header()
            // returns null when the header is absent, so token2 can become null.
            TCYClassrooms.token2 = response.header("token");
            // A null body makes requireNonNull throw; the catch below turns that into a failed
            // result.
            if (response.isSuccessful())
                result = Objects.requireNonNull(response.body()).string();
            else
                isSuccessfull = false;
        } catch (Exception e) {
            // Any exception, including a timeout or a bad URL, is only logged, and the empty
            // result still reaches the listener.
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrGet ", "Exception=" + e);
            isSuccessfull = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread, so the listener can touch views directly.
        resultListener.getWebResponse(result, Servicetype, isSuccessfull);
    }
}
