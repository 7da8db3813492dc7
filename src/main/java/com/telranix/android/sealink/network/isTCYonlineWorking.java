package com.telranix.android.sealink.network;

import android.content.Context;
import android.os.AsyncTask;

import com.telranix.android.sealink.utils.CommonUtilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class isTCYonlineWorking extends AsyncTask<String, Void, String> {

    String webUrl;
    Context context;
    boolean isWorking = false;
    ClickListener clickListener ;

    public isTCYonlineWorking(Context context, String webUrls, ClickListener clickListener) {
        this.context = context;
        this.webUrl = webUrls;
        this.clickListener = clickListener;
    }

    protected String doInBackground(String... arg0) {


        try {

            URL url = new URL(webUrl);
            CommonUtilities._Log(CommonUtilities.logs.e, "marcus", webUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(30 * 1000);
            connection.connect();

            if (connection.getResponseCode() == 200) {

                isWorking = true;
            } else
                isWorking = false;

        } catch (MalformedURLException e1) {
            isWorking = false;
            e1.printStackTrace();

        } catch (IOException e2) {
            isWorking = false;
            // Connection error
            e2.printStackTrace();

        }

        return "";
    }

    protected void onPostExecute(String a) {
        super.onPostExecute(a);
        if (clickListener != null) {
            clickListener.websiteStatus(isWorking);

        }

    }

    public interface ClickListener {
        void websiteStatus(boolean isWorking);

    }

    public void setClickListener(ClickListener clickListener){
        this.clickListener =clickListener;
    }

}
