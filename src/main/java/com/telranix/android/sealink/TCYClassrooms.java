package com.telranix.android.sealink;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telranix.android.sealink.utils.CommonUtilities;

public class TCYClassrooms extends Application {
    public static String token = "";
    public static String token2 = "";
    private static TCYClassrooms mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized TCYClassrooms getmInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? "TCYClassrooms" : tag);
        getRequestQueue().add(req);
    }

    public void trackScreenView(String screenName) {
        CommonUtilities._Log(CommonUtilities.logs.i, "screen", screenName);
    }
}
