package com.telranix.android.sealink.network;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;

public class CallAddrVolleyPOST extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "CallAddr volley";

    CommonUtilities.SERVICE_TYPE Servicetype;
    OnWebServiceResult resultListener;
    String url;
    Context context;
    Map<String, String> paramss;
    int method;
    private final String tag_json_obj = "jobj_req";

    public CallAddrVolleyPOST(Context context, Map<String, String> p_variable, int method, String url, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult listener) {

        this.context = context;
        this.paramss = p_variable;
        p_variable.put("device_id", CommonUtilities.deviceID(context));
        p_variable.put("device_details", CommonUtilities.deviceDetails());
        p_variable.put("app_flag", "422");
        p_variable.put("version", "" + CommonUtilities.getAppVersion(context));
        p_variable.put("platform", "android");
        p_variable.put("app_type", "mycoach");
        p_variable.put("dev", "1");
        p_variable.put("user_type", "" + SharedPrefManager.getIntPrefVal(context, "user_type"));
        p_variable.put("user_idd", SharedPrefManager.getPrefVal(context, "user_id"));
        p_variable.put("beta_idd", SharedPrefManager.getPrefVal(context, "beta_id"));
        this.url = url;
        this.resultListener = listener;
        this.Servicetype = Servicetype;
        this.method = method;

        TCYClassrooms.token = CommonUtilities.getToken(context, TCYClassrooms.token2);

        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrVolleyPOST " + Servicetype, "class_name= " + context.getClass().getSimpleName());
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrVolleyPOST", "url= " + url + " params=" + paramss.toString());

        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrVolleyPOST", " =  header token gone from front end= " + (TCYClassrooms.token != null));
    }

    @Override
    protected Void doInBackground(Void... voids) {

        StringRequest strReq = new StringRequest(method, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrVolleyPOST", "response= " + response);
                    resultListener.getWebResponse(response, Servicetype, true);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {

                    TCYClassrooms.token2 = "";

                    resultListener.getWebResponse("", Servicetype, false);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("token", TCYClassrooms.token);
                params.put("Accept", "application");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramss;
            }

            @Override
            public String getCacheKey() {

                String cacheKey = super.getCacheKey();

                cacheKey = generateCacheKeyWithParam(cacheKey, paramss);

                return cacheKey;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                try {

                    CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrVolleyPOST=", " header" + response.headers.keySet().toString());

                    TCYClassrooms.token2 = response.headers.get("Token");

                    CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrVolleyPOST=", " header token came from backend= " + (TCYClassrooms.token2 != null));

                } catch (Exception ex) {

                    TCYClassrooms.token2 = "";

                    ex.printStackTrace();
                }

                return super.parseNetworkResponse(response);
            }
        };

        int socketTimeout = 30000;// 30 seconds

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);

        strReq.setShouldCache(false);

        TCYClassrooms.getmInstance().addToRequestQueue(strReq, tag_json_obj);

        return null;
    }

    public static String generateCacheKeyWithParam(String cacheKey, Map<String, String> params) {

        for (Map.Entry<String, String> entry : params.entrySet()) {

            cacheKey += entry.getKey() + "=" + entry.getValue();

        }

        return cacheKey;
    }

}
