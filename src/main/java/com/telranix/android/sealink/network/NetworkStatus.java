package com.telranix.android.sealink.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.telranix.android.sealink.utils.CommonUtilities;

public class NetworkStatus {

    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo, mobileInfo;
    boolean connected = false;

    private static final NetworkStatus instance = new NetworkStatus();
    static Context context;

    public static NetworkStatus getInstance(Context ctx) {
        context = ctx;
        return instance;
    }

    public boolean isOnline(Context con){
    try {
        connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            connected = true;
        } else
            connected = false;
    } catch(Exception e){
        e.printStackTrace();
        Toast.makeText(context, "Check Connectivity Exception: " + e.getMessage(),
                Toast.LENGTH_SHORT).show();
    }
    return connected;
    }

    public boolean isConnectedToInternet() {

        if (context == null) {
            return false;
        } else {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    NetworkCapabilities capabilities =
                            cm.getNetworkCapabilities(cm.getActiveNetwork());
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return true;
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return true;
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return true;
                        }
                    }
                } else {

                    try {
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                        if (networkInfo != null) {
                            if (networkInfo.isConnected()) {
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "update_statut", "" + e.getMessage());
                    }
                }
            }

        }

        CommonUtilities._Log(CommonUtilities.logs.e, "update_status", "Network is available : FALSE ");
        return false;

    }

}
