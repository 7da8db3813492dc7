/*
 * Fetches the store details page for this app's package on a background thread and pulls a
 * published version string out of its HTML. When the marker text is missing or anything throws, it
 * falls back to the installed version name from CommonUtilities. The task has no onPostExecute, so
 * the value is available only as the task's result, for example through get().
 */
package com.telranix.android.sealink.network;

import android.content.Context;
import android.os.AsyncTask;

import com.telranix.android.sealink.utils.CommonUtilities;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CallAddrGetVersion extends AsyncTask<String, Void, String> {
    Context context;
    String result = "";
    String url;
    int Servicetype;

    public CallAddrGetVersion(Context context) {
        this.context=context;
        url = "https://play.google.com/store/apps/details?id="+context.getPackageName()+"&hl=en";
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrGet", "Servicetype=" + Servicetype + " url=" + url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            Response response = client.newCall(request).execute();
            result=response.body().string();
            if(result!=null && result.contains("softwareVersion")) {
                // Takes the text after the first softwareVersion marker and cuts it between its
                // first > and its first <. For a segment "> 1.4 </span>" this yields 1.4 after
                // trim. If < comes before >, substring throws and the catch supplies the fallback.
                result=result.split("softwareVersion")[1].substring(result.split("softwareVersion")[1].indexOf(">") + 1, result.split("softwareVersion")[1].indexOf("<")).trim();
                CommonUtilities._Log(CommonUtilities.logs.e,"softwareVersion","if result="+result);
            }
            else
            {
                result= CommonUtilities.getAppVersionName(context);
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrGet", "Version result v=" + result);
        }
        catch (Exception e) {
            result=CommonUtilities.getAppVersionName(context);
            e.printStackTrace();
        }
        return result;
    }


}
