/*
 * Queues one Volley StringRequest and reports its outcome to an OnWebServiceResult listener. The
 * constructor adds shared device, app and user fields to the caller's parameter map.
 * doInBackground only builds the request, adds it to the shared queue of TCYClassrooms and returns
 * at once, so the network call and the callbacks run through Volley, not this AsyncTask. For GET,
 * getUrl uses up that map to build the query string; for other methods Volley reads the map
 * through getParams. Any error clears the stored token2 and reports an empty, unsuccessful body.
 */
package com.telranix.android.sealink.network;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CallAddrVolleyGET extends AsyncTask<Void, Void, Void> {
    Context context;
    String url = "";
    OnWebServiceResult resultListener;
    CommonUtilities.SERVICE_TYPE Servicetype;
    Map<String,String> paramss=new HashMap<>();
    private static final String TAG = "CallAddr";
    private final String tag_json_obj = "jobj_req";
    int method;
    boolean isSuccessfull=true;

    public CallAddrVolleyGET(Context context, Map<String,String> params,int method,  String url, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult resultListener) {
        this.context = context;
        // The caller's map is used directly, not copied, so the added keys appear in it too. An
        // unmodifiable map makes put throw UnsupportedOperationException, and a null map throws
        // NullPointerException on the first put.
        this.paramss=params;
        paramss.put("device_id", CommonUtilities.deviceID(context));
        paramss.put("app_flag", "422");
        paramss.put("version", ""+CommonUtilities.getAppVersion(context));
        paramss.put("platform", "android");
        paramss.put("app_type", "mycoach");
        paramss.put("user_type", "" + SharedPrefManager.getIntPrefVal(context,"user_type"));
        paramss.put("user_idd", SharedPrefManager.getPrefVal(context,"user_id"));
        paramss.put("beta_idd", SharedPrefManager.getPrefVal(context,"beta_id"));

        this.url = url;
        this.resultListener = resultListener;
        this.Servicetype = Servicetype;
        this.method=method;
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrVolleyGET "+Servicetype,  "class_name= " +context.getClass().getSimpleName());
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrVolleyGET", "url= " + url + " params=" + paramss.toString().replace("=", ":").replace("&", "\n"));

    }

    @Override
    protected Void doInBackground(Void... voids) {
        StringRequest jsonObjReq = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try
                {
                    // isSuccessfull is never changed in this class, so a delivered response always
                    // reports true; anything the listener throws is caught here instead of
                    // reaching Volley.
                    resultListener.getWebResponse(s, Servicetype, isSuccessfull);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error the stored token2 is cleared, and the listener gets an empty
                // body with false.
                TCYClassrooms.token2="";
                resultListener.getWebResponse("", Servicetype, false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramss;
            }

            @Override
            public String getUrl() {

                // For GET the params are moved into the query string once
                if(method==Request.Method.GET){

                    // Builds base?k1=v1&k2=v2 in HashMap iteration order, which is unspecified, so
                    // {a=1, b=2} may give ?a=1&b=2 or ?b=2&a=1. Removing each entry leaves the map
                    // empty. Later calls then skip the loop and return the stored url, and
                    // getParams returns an empty map.
                    StringBuilder ur=new StringBuilder(url);
                    int count=1;
                    Iterator iterator = paramss.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry pair = (Map.Entry) iterator.next();
                        if (count == 1) {
                            ur.append("?" + pair.getKey() + "=" + pair.getValue());
                        } else {
                            ur.append("&" + pair.getKey() + "=" + pair.getValue());
                        }
                        iterator.remove();
                        count++;
                    }

                    url=ur.toString();
                }
                return url;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new header map is built on each call, so no header state is shared between
                // requests.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("abc", "value");
                headers.put("Accept" ,"application");

                return headers;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        // Sets a 120000 ms timeout with one retry. With multiplier 1.0, DefaultRetryPolicy adds
        // the current timeout to itself, so the retry waits up to 240000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120 * 1000,
                1,
                1.0f));
        // Adding request to request queue
        jsonObjReq.setShouldCache(false);
        TCYClassrooms.getmInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    public static String generateCacheKeyWithParam(String url,Map<String, String> params) {
        String urlWithParams=null;

       return urlWithParams;
    }

}
